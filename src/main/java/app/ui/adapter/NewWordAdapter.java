/*
 * Lets the user type new word pairs into a RecyclerView list and writes each change straight back
 * into the WordPair list the adapter was given. Each row holder owns two TextWatchers. They are
 * attached once, then pointed at the row's position on every bind, so typed text lands in the
 * first or second Word of that pair. The mode decides which of the two language indices goes in
 * the first field and which in the second, both for the hints and for new blank rows. The caller
 * reads the edited pairs back through getWords, which returns the same list the adapter changes.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;

import app.model.Theme;
import app.model.Word;
import app.model.WordPair;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NewWordAdapter extends RecyclerView.Adapter<NewWordAdapter.WordViewHolder> {

    private Theme theme;
    private List<WordPair> words;
    private Context context;
    /**
     * 0 puts language 0 in the first field and language 1 in the second; any other value swaps
     * them.
     */
    private int mode;

    /**
     * Inner (non-static) class, so its constructor reads the adapter's theme, mode and context,
     * which the adapter's constructor sets before any holder can be created.
     */
    class WordViewHolder extends RecyclerView.ViewHolder {
        private EditText wordOneInput;
        private EditText wordTwoInput;
        private ImageButton closeButton;
        private TextView counterView;
        private WordOneWatcher watcherOne;
        private WordTwoWatcher watcherTwo;

        public WordViewHolder(View itemView) {
            super(itemView);

            wordOneInput = itemView.findViewById(R.id.etWord1);
            wordTwoInput = itemView.findViewById(R.id.etWord2);
            closeButton = itemView.findViewById(R.id.btnClose);
            counterView = itemView.findViewById(R.id.tvCounter);

            // One watcher per field per holder, kept as fields so onBindViewHolder can move it to
            // a new position instead of adding another listener on each bind.
            watcherOne = new WordOneWatcher();
            watcherTwo = new WordTwoWatcher();

            wordOneInput.addTextChangedListener(watcherOne);
            wordTwoInput.addTextChangedListener(watcherTwo);

            closeButton.setColorFilter(theme.getPrimaryColor());

            wordOneInput.setHintTextColor(Color.parseColor("#DFDFDF"));
            wordTwoInput.setHintTextColor(Color.parseColor("#DFDFDF"));

            if (mode == 0) {
                wordOneInput.setHint(AppHelper.getLanguageName(context, 0));
                wordTwoInput.setHint(AppHelper.getLanguageName(context, 1));
            } else {
                wordOneInput.setHint(AppHelper.getLanguageName(context, 1));
                wordTwoInput.setHint(AppHelper.getLanguageName(context, 0));
            }
        }
    }

    /**
     * Copies the second field into the second Word of the pair at the position last given by
     * setPosition, on every change, so the model matches the screen without an explicit save.
     */
    private class WordTwoWatcher implements TextWatcher {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            words.get(position).getSecond().setName(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class WordOneWatcher implements TextWatcher {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            words.get(position).getFirst().setName(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public NewWordAdapter(List<WordPair> words, Theme theme, Context context, int mode) {
        this.words = words;
        this.theme = theme;
        this.context = context;
        this.mode = mode;
    }

    /**
     * Appends three blank pairs, each Word built with an empty name and the 0/1 index in the same
     * order as this mode's hints, then redraws the whole list.
     */
    public void addEmptyRows() {
        for (int i = 0; i < 3; i++) {
            if (mode == 0) {
                Word first = new Word("", 0);
                Word second = new Word("", 1);
                words.add(new WordPair(first, second));
            } else {
                Word first = new Word("", 1);
                Word second = new Word("", 0);
                words.add(new WordPair(first, second));
            }
        }
        notifyDataSetChanged();
    }

    public List<WordPair> getWords() {
        return words;
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        WordPair word = words.get(position);
        // Positions move before setText because setText fires the watchers; with the old position
        // still set, they would copy this row's text into the pair the holder showed before.
        holder.watcherOne.setPosition(position);
        holder.watcherTwo.setPosition(position);

        holder.wordOneInput.setText(word.getFirst().getName());
        holder.wordTwoInput.setText(word.getSecond().getName());

        // Numbering is 1-based: (position + 1) is added before the string is joined, so position 0
        // shows "1.".
        holder.counterView.setText(position+1 + ".");

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the pair at this row's bound position, then redraws all rows so counters
                // and watcher positions are bound again.
                words.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_word_item, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }
}
