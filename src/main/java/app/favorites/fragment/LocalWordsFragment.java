/*
 * Lists the words of one favourite folder, filtered by a search query and by two spinners, and
 * shows a count of the rows. One spinner sets the sort order and the other sets the learning
 * state. onCreateView restores both spinners' positions from AppSettings and sets up the list.
 * updateWordList then queries VocabularyStore with the folder, the query and both selected
 * SortOptions, creating the adapter on the first load and reusing it afterwards. An optional
 * target word id from the arguments scrolls the list to the word that has that id or has a
 * translation with it. The add button opens NewWordActivity for this folder.
 */
package app.favorites.fragment;

import app.ui.adapter.LocalWordAdapter;
import app.ui.adapter.SortSpinnerAdapter;
import app.model.SortOption;
import app.model.Word;
import app.model.FavoriteFolder;
import app.database.VocabularyStore;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.NewWordActivity;
import dordelin.alldict.com.base.util.AppSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class LocalWordsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private FavoriteFolder favorite;
    private RecyclerView wordList;
    private LocalWordAdapter wordAdapter;
    /**
     * The query starts empty rather than null, because updateWordList skips the load when the
     * query is null.
     */
    private String query = "";
    private TextView countText;
    private Spinner sortSpinner;
    private Spinner learnSpinner;
    /**
     * -1 means there is no word to scroll to, and it is also the default when the argument is
     * absent.
     */
    private int targetWordId = -1;

    /**
     * Returns the adapter's item count, and fails before the first list load.
     */
    public int getWordCount() { return wordAdapter.getItemCount(); }

    /**
     * Closes any open action mode on the adapter before the list changes. It does nothing before
     * the first load.
     */
    public void resetWordAdapter() {
        if (wordAdapter != null) {
            wordAdapter.dismissActionMode();
        }
    }

    public void updateWordList() {
        // Each guard covers a case where the load cannot run yet: no folder from the arguments, a
        // null query, or a view that has not been created.
        if (favorite != null && query != null && sortSpinner != null) {
            List<Word> result = VocabularyStore.getInstance(getActivity()).searchWordsInFavorite(
                    favorite, query, (SortOption) sortSpinner.getSelectedItem(), (SortOption) learnSpinner.getSelectedItem());
            // Reusing the adapter keeps its state, and a new one is made only for the first
            // result.
            if (wordAdapter != null) {
                wordAdapter.setWords(result);
            } else {
                wordAdapter = new LocalWordAdapter(result, getActivity(), favorite, this);
                wordList.setAdapter(wordAdapter);
            }

            updateCountText();
            // The scan stops at the first row whose id, or any of whose translation ids, equals
            // the target. For example, if the target is the id of the second translation in row 3,
            // the list scrolls to position 3. The target is kept, so each later reload scrolls
            // again.
            if (targetWordId != -1) {
                for (int i = 0; i < result.size(); i++) {
                    Word word = result.get(i);
                    if (word.getId() == targetWordId) {
                        wordList.scrollToPosition(i);
                        break;
                    }
                    for (int j = 0; j < word.getTranslations().size(); j++) {
                        if (word.getTranslations().get(j).getId() == targetWordId) {
                            wordList.scrollToPosition(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    public void updateCountText() {
        // The count is read from the adapter, so this must run after the adapter is set.
        String text = wordAdapter.getItemCount() + " " + getString(R.string.items_count);
        countText.setText(text);
    }

    /**
     * A null query is stored but loads nothing until a non-null one arrives.
     */
    public void setQuery(String query) {
        this.query = query;
        updateWordList();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With a null view, the highlight and the saved position are not updated, but the reload
        // below still runs.
        if (view != null) {
            switch (parent.getId()) {
                case R.id.spLocalWordSort:
                    SortSpinnerAdapter sortAdapter = (SortSpinnerAdapter) sortSpinner.getAdapter();
                    // The adapter marks the chosen row itself, so it needs the position and a
                    // redraw.
                    sortAdapter.setSelectedPosition(position);
                    sortAdapter.notifyDataSetChanged();
                    // Saving the position lets onCreateView restore it next time.
                    AppSettings.getInstance(getActivity()).setLastSpinnerWords(position);
                    break;
                case R.id.spLocalWordLearn:
                    SortSpinnerAdapter learnAdapter = (SortSpinnerAdapter) learnSpinner.getAdapter();
                    learnAdapter.setSelectedPosition(position);
                    learnAdapter.notifyDataSetChanged();
                    AppSettings.getInstance(getActivity()).setLastSpinnerLearnWords(position);
                    break;
            }
        }

        // The list reloads only after the first callback, and resetWordAdapter first closes any
        // action mode tied to the old rows.
        if (!firstSelection) {
            resetWordAdapter();
            updateWordList();
        }
        firstSelection = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // The first selection callback comes from setting up the spinners, not from the user
    private boolean firstSelection = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            favorite = new FavoriteFolder(args.getInt("id"), args.getString("name"),
                    args.getString("color"), args.getString("image"));
            targetWordId = args.getInt("wordId", -1);
        }

        View root = inflater.inflate(R.layout.fragment_local_words, container, false);
        countText = (TextView) root.findViewById(R.id.tvLocalWordCount);
        wordList = (RecyclerView) root.findViewById(R.id.lvLocalWords);

        sortSpinner = (Spinner) root.findViewById(R.id.spLocalWordSort);
        // The saved position goes both to the adapter, for its highlight, and to setSelection. The
        // listener is attached only after that.
        SortSpinnerAdapter sortAdapter = new SortSpinnerAdapter(getActivity(), sortOptions(), AppSettings.getInstance(getActivity()).getLastSpinnerWords());
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(AppSettings.getInstance(getActivity()).getLastSpinnerWords());
        sortSpinner.setOnItemSelectedListener(this);

        learnSpinner = (Spinner) root.findViewById(R.id.spLocalWordLearn);
        SortSpinnerAdapter learnAdapter = new SortSpinnerAdapter(getActivity(), learnOptions(), AppSettings.getInstance(getActivity()).getLastSpinnerLearnWords());
        learnSpinner.setAdapter(learnAdapter);
        learnSpinner.setSelection(AppSettings.getInstance(getActivity()).getLastSpinnerLearnWords());
        learnSpinner.setOnItemSelectedListener(this);

        FloatingActionButton fab = (FloatingActionButton) root.findViewById(R.id.fabAddWord);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewWordActivity.class);
                intent.putExtra("id", favorite.getId());
                intent.putExtra("image", favorite.getImage());
                intent.putExtra("color", favorite.getColor());
                intent.putExtra("name", favorite.getName());
                // Launched through the activity with request code 2, the same way LearnFragment
                // launches LearnActivity.
                getActivity().startActivityForResult(intent, 2);
                ((FavoriteViewActivity)getActivity()).showInterstitialAd();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        wordList.setLayoutManager(llm);

        return root;
    }

    /**
     * The positions here must match the saved spinner index, so reordering these entries changes
     * which option a saved index restores. Name and date each appear twice, once for each
     * direction.
     */
    private List<SortOption> sortOptions() {
        List<SortOption> options = new ArrayList<>();
        options.add(new SortOption(getString(R.string.sort_by_name), SortOption.SortType.NAME_UP, false, true));
        options.add(new SortOption(getString(R.string.sort_by_date), SortOption.SortType.DATE_DOWN, true, true));
        options.add(new SortOption(getString(R.string.sort_by_name), SortOption.SortType.NAME_DOWN, true, true));
        options.add(new SortOption(getString(R.string.sort_by_date), SortOption.SortType.DATE_UP, false, true));
        options.add(new SortOption(getString(R.string.bookmark), SortOption.SortType.LABEL, true, false));
        return options;
    }

    /**
     * The same rule applies here: the saved learn index picks an entry by this order.
     */
    private List<SortOption> learnOptions() {
        List<SortOption> options = new ArrayList<>();
        options.add(new SortOption(getString(R.string.all), SortOption.SortType.ALL, false, false));
        options.add(new SortOption(getString(R.string.learn), SortOption.SortType.LEARN, true, false));
        options.add(new SortOption(getString(R.string.learned), SortOption.SortType.LEARNED, true, false));
        options.add(new SortOption(getString(R.string.errors), SortOption.SortType.ERRORS, true, false));
        return options;
    }
}
