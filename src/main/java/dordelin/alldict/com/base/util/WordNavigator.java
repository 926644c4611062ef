package dordelin.alldict.com.base.util;

import android.content.Context;

import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.SortOption;
import app.model.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's word list: the words of one folder in the chosen order, the position being
 * played and the type filter (ALL, WORD or TRANSLATION) that says what is spoken.
 */
public class WordNavigator {

    private static WordNavigator instance;

    private List<Word> words = new ArrayList<>();
    private FavoriteFolder folder;
    private int index;
    private SortOption.SortType currentFilter = SortOption.SortType.ALL;

    public static synchronized WordNavigator getInstance() {
        if (instance == null) {
            instance = new WordNavigator();
        }
        return instance;
    }

    /**
     * Loads the folder's words and starts again from the first one.
     */
    public void loadWords(Context context, FavoriteFolder folder, SortOption order) {
        words = VocabularyStore.getInstance(context).getWordsInFavorite(folder, order);
        this.folder = folder;
        index = 0;
    }

    /**
     * The folder whose words were loaded last; the player's notification reopens it.
     */
    public FavoriteFolder getFolder() {
        return folder;
    }

    public List<Word> getWords() {
        return words;
    }

    /**
     * The word at the position, with its translations read on first use.
     */
    public Word getWord(Context context, int position) {
        Word word = words.get(position);
        if (word.getTranslations() == null) {
            word.setTranslations(VocabularyStore.getInstance(context).getTranslations(word));
        }
        return word;
    }

    public Word getCurrentWord(Context context) {
        return getWord(context, index);
    }

    public void setCurrentFilter(SortOption.SortType filter) {
        currentFilter = filter;
    }

    public SortOption.SortType getCurrentFilter() {
        return currentFilter;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Moves to the next word, from the last back to the first.
     */
    public int nextWord() {
        if (!words.isEmpty()) {
            index = (index + 1) % words.size();
        }
        return index;
    }

    /**
     * Moves to the previous word, from the first on to the last.
     */
    public int previousWord() {
        if (!words.isEmpty()) {
            index = (index - 1 + words.size()) % words.size();
        }
        return index;
    }
}
