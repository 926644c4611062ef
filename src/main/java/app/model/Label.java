package app.model;

import dordelin.alldict.com.base.util.AppHelper;
import app.list.ListItem;

/**
 * A label for a dictionary term, with an optional transcription.
 */
public class Label implements ListItem {

    private int id;
    private int langId;

    private String name;
    private String transcription;

    public Label(int id, String name, int langId) {
        this.id = id;
        this.name = name;
        this.langId = langId;
        this.transcription = "";
    }

    /**
     * Drops the first character of a non-empty transcription, the mark that the dictionary keeps
     * before it: "/kitāb" becomes "kitāb".
     */
    public void setTranscription(String transcription) {
        if (transcription.length() > 0)
            this.transcription = transcription.substring(1);
        else this.transcription = transcription;
    }

    public WordEntry toWordEntry() {
        return new WordEntry(name, AppHelper.getLanguageCodeFor(langId));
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

    public String getTranscription() {
        return transcription;
    }

    public Label(String name, int langId) {
        this.name = name.toLowerCase();
        this.langId = langId;
        this.transcription = "";
    }

    @Override
    public int getType() {
        return 3;
    }
}
