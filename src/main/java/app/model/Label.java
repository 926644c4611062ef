package app.model;

import dordelin.alldict.com.base.util.AppHelper;
import app.list.ListItem;

/**
 * A label for a dictionary term, with an optional prefix.
 */
public class Label implements ListItem {

    private int id;
    private int langId;

    private String name;
    private String prefix;

    public Label(int id, String name, int lId) {
        this.id = id;
        this.name = name;
        this.langId = lId;
        this.prefix = "";
    }

    /**
     * Drops the first character of a non-empty prefix, for example "-ing" becomes "ing".
     */
    public void setPrefix(String prefix) {
        if (prefix.length() > 0)
            this.prefix = prefix.substring(1);
        else this.prefix = prefix;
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

    public String getPrefix() {
        return prefix;
    }

    public Label(String name, int lId) {
        this.name = name.toLowerCase();
        this.langId = lId;
        this.prefix = "";
    }

    @Override
    public int getType() {
        return 3;
    }
}
