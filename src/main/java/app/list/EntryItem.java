/*
 * List row wrapping a single Word, reported with view type 5, the same as WordItem.
 */
package app.list;

import app.model.Word;

public class EntryItem implements ListItem {

    private Word word;

    public EntryItem(Word w) {
        word = w;
    }

    public Word getWord() {
        return word;
    }

    // list view type
    @Override
    public int getType() {
         return 5;
    }
}
