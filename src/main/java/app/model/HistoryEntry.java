/*
 * Holds one history row: its id, the name, the word id, the language id and a count, all set once
 * through the constructor and then only read.
 */
package app.model;

public class HistoryEntry {

    private int count;
    private String name;
    private int langId;
    private int wordId;
    private int id;

    /**
     * Argument order is id, name, wordId, langId, count, which is not the order of the fields.
     */
    public HistoryEntry(int id, String name, int wordId, int langId, int count) {
        this.langId = langId;
        this.name = name;
        this.count = count;
        this.wordId = wordId;
        this.id = id;
    }

    public int getId() {
        return id;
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
