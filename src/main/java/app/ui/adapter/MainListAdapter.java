/*
 * Shows a word-entry list for one favourite folder, mapping each ListItem's type to a card-header,
 * word or top-header holder and binding each with the context and the folder. setLabelColor stores
 * a label colour on the first entry's word and persists it.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;

import app.database.VocabularyStore;
import app.list.EntryItem;
import app.list.ListItem;
import app.model.FavoriteFolder;
import app.ui.holder.BaseViewHolder;
import app.ui.holder.CardHeaderViewHolder;
import app.ui.holder.TopHeaderWordViewHolder;
import app.ui.holder.WordViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MainListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<ListItem> items;
    private Context context;
    /**
     * The folder that is passed to every holder's bind call.
     */
    private FavoriteFolder folder;

    public MainListAdapter(List<ListItem> items, Context context, FavoriteFolder folder) {
        this.items = items;
        this.context = context;
        this.folder = folder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ListItem item = items.get(position);
        holder.bind(context, item, folder);
    }

    /**
     * Requires the first item to be an EntryItem. The colour is saved as that word's label colour,
     * written through updateBookmark, and then every row is redrawn.
     */
    public void setLabelColor(String color) {
        EntryItem item = (EntryItem) items.get(0);
        item.getWord().setBookmark(color);
        VocabularyStore.getInstance(context).updateBookmark(item.getWord());
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Only types 2, 3 and 5 are handled here; any other type returns null, so the list must
        // hold only these.
        switch (viewType) {
            // header
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.list_header_item, parent, false);
                return new CardHeaderViewHolder(v);

            // word
            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.list_word_item, parent, false);
                return new WordViewHolder(v);

            // top header
            case 5:
                v = LayoutInflater.from(context).inflate(R.layout.list_top_header_item, parent, false);
                return new TopHeaderWordViewHolder(v);

            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }
}
