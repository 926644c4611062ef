/*
 * Feeds a RecyclerView with a mixed list of ListItem rows, choosing the holder class from each
 * item's integer type and letting the holder's bind(context, item) fill it in. setItems swaps the
 * whole list and redraws every row.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;

import app.list.ListItem;
import app.ui.holder.AdViewHolder;
import app.ui.holder.BaseViewHolder;
import app.ui.holder.HeaderViewHolder;
import app.ui.holder.PhraseViewHolder;
import app.ui.holder.TopHeaderViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class WordListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<ListItem> items;
    private Context context;

    /**
     * A single ad holder kept for the adapter's lifetime; onCreateViewHolder hands back this same
     * instance every time type 4 is requested.
     */
    private AdViewHolder adsHolder;

    public WordListAdapter(List<ListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ListItem item = items.get(position);
        holder.bind(context, item);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Types other than 2, 3, 4 and 5 return null, so every ListItem given to this adapter must
        // report one of these four.
        switch (viewType) {
            // header
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.list_header_item, parent, false);
                return new HeaderViewHolder(v);

            // word
            case 3:
                v = LayoutInflater.from(context).inflate(R.layout.list_word_item, parent, false);
                return new PhraseViewHolder(v);

            // top header
            case 5:
                v = LayoutInflater.from(context).inflate(R.layout.list_top_header_item, parent, false);
                return new TopHeaderViewHolder(v);

            // full-width ad, created once and reused
            case 4:
                if (adsHolder == null) {
                    adsHolder = new AdViewHolder(LayoutInflater.from(context)
                            .inflate(R.layout.list_ads_full_item, parent, false));
                }
                return adsHolder;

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
        // The item's own type value is passed straight to onCreateViewHolder as viewType.
        return items.get(position).getType();
    }
}
