package app.list;

/**
 * The ad row of the dictionary list, shown by AdViewHolder.
 */
public class AdItem implements ListItem {

    // list view type
    @Override
    public int getType() {
        return 4;
    }
}
