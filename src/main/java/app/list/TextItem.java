/*
 * List row carrying a text string, reported with view type 2 like TitleItem.
 */
package app.list;

public class TextItem implements ListItem {
    private String text;

    public TextItem(String text, String key) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    // list view type
    @Override
    public int getType() {
        return 2;
    }
}
