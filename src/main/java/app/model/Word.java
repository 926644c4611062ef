/*
 * Represents a word row together with its translations, its favourites folder, list state
 * (checked, selected), error count, bookmark and transcription. The language code and isPrimary
 * are derived from langId through AppHelper, not stored. Each constructor fills a different subset
 * of fields, and the others keep Java defaults (0, null, false). setTranslations must be called
 * before joinTranslationNames or matchesTranslation, because both iterate the list and a null list
 * throws NullPointerException. As a ListItem it reports type 3, the same as Label.
 */
package app.model;

import android.util.Log;

import dordelin.alldict.com.base.util.AppHelper;
import app.list.ListItem;

import java.util.List;

public class Word implements ListItem {

    private int id;
    private int langId;
    private int favId;
    private int resultId;
    private int errorCount;

    private String name;
    private String bookmark;
    private String transcription;

    private boolean checked;
    private boolean selected;

    private List<Word> translations;
    private FavoriteFolder favorite;

    /**
     * Sets only the id and folder id; name and transcription stay null.
     */
    public Word(int id, int favId) {
        this.id = id;
        this.favId = favId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public WordEntry toWordEntry() {
        return new WordEntry(name, getLanguage());
    }

    /**
     * A Word carries no audio bytes, so it never has audio of its own to save.
     */
    public boolean hasAudio() {
        // Always false, whatever the word's state.
        return false;
    }

    public String getLanguage() {
        return AppHelper.getLanguageCodeFor(langId);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public int getFavId() {
        return favId;
    }

    public FavoriteFolder getFavorite() {
        return favorite;
    }

    /**
     * transcription starts empty and both flags start false; favId and errorCount stay 0.
     */
    public Word(int id, String name, int langId, String bookmark) {
        this.id = id;
        this.name = name;
        this.langId = langId;
        this.checked = false;
        this.selected = false;
        this.transcription = "";
        this.bookmark = bookmark;
    }

    public int getId() {
        return id;
    }

    public int getLangId() {
        return langId;
    }

    public String getName() {
        return name;
    }

    public int getResultId() {
        return resultId;
    }

    /**
     * Joins the translation names with ", ": translations "cat" and "kitten" give "cat, kitten",
     * and an empty list gives "".
     */
    public String joinTranslationNames() {
        String joined = "";
        boolean first = true;
        for (Word t : translations) {
            if (!first) joined += ", ";
            joined += t.getName();
            first = false;
        }
        return joined;
    }

    public String getTranscription() {
        // Some constructors leave transcription null, so null is reported as "".
        return transcription == null ? "" : transcription;
    }

    public List<Word> getTranslations() {
        return translations;
    }

    public boolean isPrimary() {
        // Decided by whether AppHelper supports the language id, not by a stored column.
        return AppHelper.isSupported(langId);
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTranslations(List<Word> translations) {
        this.translations = translations;
    }

    public void setResultId(int resultId) {
        this.resultId = resultId;
    }

    @Override
    public int getType() {
        return 3;
    }

    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    public String getBookmark() {
        return bookmark;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean matchesTranslation(String query) {

        // Returns true at the first translation that matchesWord accepts and logs the outcome
        // either way.
        for (Word translation : translations) {
            if (translation.matchesWord(query)) {

                Log.i("isTransConstaintWord", name + " || " + query + "true");
                return true;
            }
        }
        Log.i("isTransConstaintWord", name + " || " + query + "false");
        return false;
    }

    public boolean matchesWord(final String query) {
        // Both sides are lower-cased and trimmed, then compared for equality: "  Cat " matches
        // "cat", but "cats" does not.
        String wordNameMatch = name.toLowerCase().trim();
        String queryMatch = query.toLowerCase().trim();
        return wordNameMatch.equals(queryMatch);
    }

    public void setFavorite(FavoriteFolder favorite) {
        this.favorite = favorite;
    }

    public Word(String name, int langId) {
        // The name is stored lower-cased.
        this.name = name.toLowerCase();
        this.langId = langId;
        this.transcription = "";
    }

    public Word(int id, String name) {
        // langId stays 0 and the name is kept as given.
        this.id = id;
        this.name = name;
        this.transcription = "";
    }
}
