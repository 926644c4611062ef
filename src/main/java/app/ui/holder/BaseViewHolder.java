/*
 * Common base for the list's view holders, with two bind overloads that do nothing. Each subclass
 * overrides the one its adapter calls, with or without a FavoriteFolder.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.list.ListItem;
import app.model.FavoriteFolder;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Context context, ListItem item) {
    }

    public void bind(Context context, ListItem item, FavoriteFolder folder) {
    }
}
