/*
 * List row wrapping a Label; getTranslationItems puts one at the top of a word's translation list,
 * with view type 5.
 */
package app.list;

import app.model.Label;

public class WordItem implements ListItem {
    private Label term;

    public WordItem(Label term) {
        this.term = term;
    }

    public Label getTerm() {
        return term;
    }

    // list view type
    @Override
    public int getType() {
        return 5;
    }
}
