package app.model;

public class HistoryEntry {

    private int count;
    private String name;
    private int langId;
    private int wordId;

    /**
     * The count parameter is ignored; getCount returns timesSearched.
     */
    public HistoryEntry(int wordId, String name, int count, int langId, int timesSearched) {
        this.langId = langId;
        this.name = name;
        this.count = timesSearched;
        this.wordId = wordId;
    }

    public int getCount() {
        return count;
    }

    public int getWordId() {
        return wordId;
    }

    public int getLangId() {
        return langId;
    }

    public String getName() {
        return name;
    }
}
