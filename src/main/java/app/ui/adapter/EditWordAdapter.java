/*
 * Edits a list of translation words in place. Each row is an EditText whose typed text is written
 * straight back into the matching Word, plus a button that removes that Word. The caller's own
 * list is changed by addWord, by removal and by typing. getWords returns that same list, so the
 * caller reads the result from it after editing. Each holder owns one WordTextWatcher, whose
 * target index is reset on every bind.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;

import app.model.Theme;
import app.model.Word;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class EditWordAdapter extends RecyclerView.Adapter<EditWordAdapter.EditWordViewHolder> {

    private List<Word> words;
    private Theme theme;
    private int langId;
    private Context context;

    /**
     * langId serves both as the language of new rows and as the source of every field's hint.
     */
    public EditWordAdapter(List<Word> words, Theme theme, int langId, Context context) {
        this.words = words;
        this.theme = theme;
        this.langId = langId;
        this.context = context;
    }

    public void addWord() {
        // New rows start with an empty name in the translation language.
        words.add(new Word("", langId));
        notifyDataSetChanged();
    }

    public List<Word> getWords() {
        return words;
    }

    @Override
    public EditWordViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.edit_word_item, viewGroup, false);
        return new EditWordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EditWordViewHolder holder, final int position) {

        Word word = words.get(position);
        // The index must be set before setText, because setText fires onTextChanged. If it were
        // set afterwards, the recycled row's previous index would receive this word's name.
        holder.watcher.setPosition(position);
        holder.translationEdit.setText(word.getName());
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; after the full refresh that follows,
                // every row is rebound and gets a fresh index.
                words.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    class EditWordViewHolder extends RecyclerView.ViewHolder {

        private EditText translationEdit;
        private ImageButton removeButton;
        private WordTextWatcher watcher;

        public EditWordViewHolder(View itemView) {
            super(itemView);

            translationEdit = (EditText) itemView.findViewById(R.id.etTranslation);
            removeButton = (ImageButton) itemView.findViewById(R.id.btnRemoveTranslation);
            // One watcher is made per holder and kept for its whole life, so rebinding only moves
            // its index and never stacks extra listeners on the field.
            watcher = new WordTextWatcher();
            translationEdit.addTextChangedListener(watcher);

            // Colors and hint depend only on the theme and the language, not on the row, so they
            // are applied once when the holder is made.
            removeButton.setColorFilter(theme.getPrimaryColor());
            translationEdit.setHint(AppHelper.getLanguageName(context, langId));
            translationEdit.setTextColor(theme.getPrimaryColor());
            translationEdit.setHintTextColor(Color.parseColor("#DFDFDF"));
        }
    }

    private class WordTextWatcher implements TextWatcher {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change replaces the word's whole name with the field's full current text.
            words.get(position).setName(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
