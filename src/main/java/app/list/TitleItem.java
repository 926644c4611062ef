/*
 * Section heading row holding a display string; getTranslationItems inserts one whenever the
 * category changes.
 */
package app.list;

public class TitleItem implements ListItem {
    private String text;

    public TitleItem(String text) {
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
