/*
 * Lists the words of one favourite folder in a RecyclerView and adds a multi-select contextual
 * action mode on top. A long press starts an ActionMode with this adapter as its callback and
 * selects the pressed row. Later taps toggle rows in a position-keyed SparseBooleanArray, the mode
 * title shows the count, and deselecting the last row closes the mode. The mode's menu deletes the
 * selected words from both the list and VocabularyStore, or hands them to MapChooseDialog to copy
 * or move. Outside the mode a tap opens LocalWordDetailActivity, and each row also offers TTS
 * playback and a learned checkbox that is written straight to the store.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.LocalWordDetailActivity;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.TtsPlayer;

import app.database.VocabularyStore;
import app.favorites.dialog.MapChooseDialog;
import app.favorites.fragment.LocalWordsFragment;
import app.model.FavoriteFolder;
import app.model.Word;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LocalWordAdapter extends RecyclerView.Adapter<LocalWordAdapter.LocalWordViewHolder>
        implements ActionMode.Callback {
    private List<Word> words;
    private Context context;
    private FavoriteFolder folder;

    private ActionMode actionMode;
    /**
     * Holds selected adapter positions. Only true entries are stored, so its size is the selected
     * count.
     */
    private SparseBooleanArray selection;

    /**
     * The fragment that is told to refresh its word count after a delete.
     */
    private LocalWordsFragment callback;

    public LocalWordAdapter(List<Word> words, Context context, FavoriteFolder folder, LocalWordsFragment callback) {
        this.words = words;
        this.context = context;
        this.folder = folder;
        this.callback = callback;
        this.selection = new SparseBooleanArray();
    }

    /**
     * Toggles the row, then retitles the mode with the new count, such as "3 " followed by the
     * selected_count string. It must only be called while actionMode is set, and it ends the mode
     * when the last row is deselected.
     */
    private void updateSelection(int pos) {
        toggleSelection(pos);
        String title = getSelectedCount() + " " + context.getString(R.string.selected_count);
        actionMode.setTitle(title);

        if(selection.size() == 0) {
            dismissActionMode();
        }
    }

    /**
     * Deselecting deletes the key instead of storing false, which keeps selection.size() equal to
     * the number of selected rows. The item is redrawn so its activated state follows.
     */
    private void toggleSelection(int position) {
        if (selection.get(position, false)) {
            selection.delete(position);
        }
        else {
            selection.put(position, true);
        }
        notifyItemChanged(position);
    }

    private void clearSelection() {
        selection.clear();
        notifyDataSetChanged();
    }

    private int getSelectedCount() {
        return selection.size();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the returned positions run from
     * lowest to highest.
     */
    private List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selection.size());
        for (int i = 0; i < selection.size(); i++) {
            positions.add(selection.keyAt(i));
        }
        return positions;
    }

    /**
     * Both this method and onDestroyActionMode null the mode and clear the selection, so the
     * adapter resets whether the mode is closed from code or by the system. The null check makes a
     * second call do nothing.
     */
    public void dismissActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            clearSelection();
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_local_woord:
                List<Integer> selectedItemPositions = getSelectedPositions();
                if (selectedItemPositions.size() > 0) {
                    List<Word> wordsToDelete = new ArrayList<>();

                    // Rows are removed from the highest position down, so each removal leaves the
                    // indices still to be removed unchanged. With rows 1 and 4 selected, index 4
                    // goes first, then index 1.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int position = selectedItemPositions.get(i);
                        wordsToDelete.add(words.get(position));
                        // position is a primitive int, so List.remove treats it as an index rather
                        // than as an object to search for.
                        words.remove(position);
                    }

                    // The removed words are deleted from the store in one call. Dismissing the
                    // mode then clears the selection and calls notifyDataSetChanged, which redraws
                    // the shortened list.
                    VocabularyStore.getInstance(context).deleteWords(wordsToDelete);
                    dismissActionMode();

                    AppHelper.getInstance(context).showToast(context.getString(R.string.deleted));
                    callback.updateCountText();
                }
                return true;
            case R.id.action_copy_word:
                selectedItemPositions = getSelectedPositions();

                if (selectedItemPositions.size() > 0) {
                    // Words are collected in descending position order, like the delete branch,
                    // but the adapter's list is left unchanged.
                    List<Word> wordsToCopy = new ArrayList<>();

                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int position = selectedItemPositions.get(i);
                        wordsToCopy.add(words.get(position));
                    }

                    // The dialog gets its transfer mode and its words before it is shown with the
                    // host Activity's fragment manager, so the context must be an Activity.
                    MapChooseDialog dialog = new MapChooseDialog();
                    dialog.setMode(MapChooseDialog.TransferMode.COPY);
                    dialog.setFavorites(wordsToCopy);
                    dialog.show(((Activity) context).getFragmentManager(), "map_choose");
                }
                return true;
            case R.id.action_move_word:
                selectedItemPositions = getSelectedPositions();

                if (selectedItemPositions.size() > 0) {
                    List<Word> wordsToMove = new ArrayList<>();

                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int position = selectedItemPositions.get(i);
                        wordsToMove.add(words.get(position));
                    }

                    // This branch is the same as copy except for the MOVE transfer mode.
                    MapChooseDialog dialog = new MapChooseDialog();
                    dialog.setMode(MapChooseDialog.TransferMode.MOVE);
                    dialog.setFavorites(wordsToMove);
                    dialog.show(((Activity) context).getFragmentManager(), "map_choose");
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_local_word, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // This also runs when the user closes the mode, so the selection is cleared on that path
        // too.
        actionMode = null;
        clearSelection();
    }

    /**
     * Holds one row's views. The transcription view gets the lsansuni.ttf font, which is loaded
     * from assets each time a holder is created.
     */
    class LocalWordViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView translationView;
        private TextView transcriptionView;
        private ImageButton playButton;
        private RelativeLayout playLayout;

        private CheckBox learnedCheck;
        private ImageView errorIcon;
        private ImageButton bookmarkButton;

        public LocalWordViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvLocalWordName);
            translationView = itemView.findViewById(R.id.tvLocalTransName);
            playButton = itemView.findViewById(R.id.btnPlayLocalWord);
            transcriptionView = itemView.findViewById(R.id.tvLocalTranscription);

            Typeface font = Typeface.createFromAsset(context.getAssets(), "lsansuni.ttf");
            transcriptionView.setTypeface(font);

            playLayout = itemView.findViewById(R.id.rlPlayLocalWord);

            learnedCheck = itemView.findViewById(R.id.cbLearned);
            errorIcon = itemView.findViewById(R.id.ivError);
            bookmarkButton = itemView.findViewById(R.id.btnBookmark);
        }
    }

    public void setWords(List<Word> words) {
        this.words = words;
        notifyDataSetChanged();
    }

    @Override
    public LocalWordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_word_item, parent, false);
        return new LocalWordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LocalWordViewHolder holder, final int position) {
        // The click and long-click listeners below capture this bind-time position.
        final Word word = words.get(position);
        holder.nameView.setText(word.getName());

        boolean first = true;
        String translations = "";

        // Translation names are joined with ", ", so "a", "b" and "c" give "a, b, c"; a word with
        // no translations shows an empty string.
        for (Word translation: word.getTranslations()) {
            if (!first) {
                translations += ", ";
            }

            first = false;
            translations += translation.getName();
        }

        // The folder's colour string must be parseable by Color.parseColor. It tints the play
        // button and the word name.
        int color = Color.parseColor(folder.getColor());
        holder.playButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        holder.translationView.setText(translations);
        holder.nameView.setTextColor(color);

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TtsPlayer.getInstance(context).playWord(word.toWordEntry());
            }
        });

        // The activated state mirrors the selection, so recycled rows show the correct highlight.
        holder.itemView.setActivated(selection.get(position, false));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the mode is active a tap only toggles selection; otherwise it opens the
                // detail screen for a result with request code 2, which needs a
                // FavoriteViewActivity context.
                if (actionMode != null) {
                    updateSelection(position);
                }
                else {
                    Intent intent = new Intent(context, LocalWordDetailActivity.class);
                    intent.putExtra("id", folder.getId());
                    intent.putExtra("image", folder.getImage());
                    intent.putExtra("color", folder.getColor());
                    intent.putExtra("name", folder.getName());
                    intent.putExtra("wordId", word.getId());
                    ((FavoriteViewActivity) context).startActivityForResult(intent, 2);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionMode == null) {
                    // A long press starts the mode only when none is running. Returning true
                    // consumes the press, so a long press never also fires the tap listener.
                    actionMode = ((Activity) context).startActionMode(LocalWordAdapter.this);
                    updateSelection(position);
                }
                return true;
            }
        });

        // Playback controls are shown only for languages that AppHelper.isSupported accepts.
        if (AppHelper.isSupported(word.getLangId())) {
            holder.playLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.playLayout.setVisibility(View.GONE);
        }

        // Removes the listener left by an earlier bind of this recycled holder before the check
        // state is set; a new one is attached further down.
        holder.learnedCheck.setOnClickListener(null);
        // An error count of 6 or more shows as checked. A count below -1 shows the error icon.
        if (word.getErrorCount() >= 6) {
            holder.learnedCheck.setChecked(true);
        }
        else {
            holder.learnedCheck.setChecked(false);
        }

        if (word.getErrorCount() < -1) {
            holder.errorIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.errorIcon.setVisibility(View.GONE);
        }

        // When present, the word's label colour is parsed to tint the bookmark button, so it must
        // be a valid colour string.
        if (word.getBookmark() != null) {
            holder.bookmarkButton.setColorFilter(Color.parseColor(word.getBookmark()));
            holder.bookmarkButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.bookmarkButton.setVisibility(View.GONE);
        }

        // The store is updated with the box's new state, then every row is rebound.
        holder.learnedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (holder.learnedCheck.isChecked()) {
                    VocabularyStore.getInstance(context).setLearned(word, true);
                }
                else {
                    VocabularyStore.getInstance(context).setLearned(word, false);
                }

                 notifyDataSetChanged();
            }
        });

        // The transcription fills its view, and an empty transcription hides that view.
        if (word.getTranscription() != null) {
            if (word.getTranscription().length() > 0) {
                holder.transcriptionView.setText(word.getTranscription());
                holder.transcriptionView.setVisibility(View.VISIBLE);
            }
            else {
                holder.transcriptionView.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return words.size();
    }
}
