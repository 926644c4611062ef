/*
 * List row pairing a Word with the FavoriteFolder it appears under; fillTranslations reads the
 * word from a CategoryItem at the head of a list.
 */
package app.list;

import app.model.FavoriteFolder;
import app.model.Word;

public class CategoryItem implements ListItem {

    private Word word;
    private FavoriteFolder category;

    public CategoryItem(Word word, FavoriteFolder category) {
        this.word = word;
        this.category = category;
    }

    public void setCategory(FavoriteFolder category) {
        this.category = category;
    }

    public FavoriteFolder getCategory() {
        return category;
    }

    public Word getWord() {
        return word;
    }

    // list view type
    @Override
    public int getType() {
        // Shares view type 2 with TextItem and TitleItem.
        return 2;
    }
}
