/*
 * Renders a mixed list used when adding a word to a favorite folder. Each item reports its own
 * view type, which selects a header holder or a word holder, and each holder binds itself from its
 * item. The first item is expected to be a CategoryItem, which setFolder and setLabelColor update
 * before redrawing every row.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;

import app.list.CategoryItem;
import app.list.ListItem;
import app.model.FavoriteFolder;
import app.ui.holder.AddFavTranslationViewHolder;
import app.ui.holder.AddFavViewHolder;
import app.ui.holder.BaseViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SectionWordAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<ListItem> items;
    private Context context;

    public SectionWordAdapter(List<ListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v;
        BaseViewHolder viewHolder;
        // view type 2 is the header row, 3 is a word row
        switch (viewType) {
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.add_fav_header_item, viewGroup, false);
                viewHolder = new AddFavViewHolder(v);
                break;
            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.add_fav_word_item, viewGroup, false);
                viewHolder = new AddFavTranslationViewHolder(v);
                break;
            default:
                // Only types 2 and 3 get a holder; items must never report any other type, because
                // no holder is returned for it.
                viewHolder = null;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {

        ListItem item = items.get(position);
        // Binding is left to the holder, which receives the context along with its item.
        baseViewHolder.bind(context, item);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Item 0 must be a CategoryItem, or the cast throws ClassCastException; an empty list throws
     * IndexOutOfBoundsException.
     */
    public void setFolder(FavoriteFolder folder) {
        ((CategoryItem)items.get(0)).setCategory(folder);
        notifyDataSetChanged();
    }

    public void setLabelColor(String color) {
        ((CategoryItem)items.get(0)).getWord().setBookmark(color);
        notifyDataSetChanged();
    }
}
