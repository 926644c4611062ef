/*
 * Lists other dictionaries as pairs of strings. The first value of each StringPair is shown as the
 * row text, and the second picks which store listing a tap opens. It reuses the history row layout
 * and fills only its name view.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;

import app.model.StringPair;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MoreDictAdapter extends RecyclerView.Adapter<MoreDictAdapter.DictViewHolder> {

    private List<StringPair> items;
    private Context context;

    public MoreDictAdapter(List<StringPair> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public DictViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.history_item, viewGroup, false);
        return new DictViewHolder(v);
    }

    class DictViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        public DictViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tvHistoryName);
        }
    }

    @Override
    public void onBindViewHolder(DictViewHolder holder, int position) {

        // The listener captures this row's pair and is set again on every bind, so a recycled view
        // always opens the pair it currently shows.
        final StringPair item = items.get(position);
        // The count view in history_item is left as the layout defines it.
        holder.nameView.setText(item.getFirst());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store listing for the package "dordelin.alldict." plus the second
                // value, e.g. suffix "en" gives "dordelin.alldict.en".
                intent.setData(Uri.parse("market://details?id=dordelin.alldict." + item.getSecond()));
                // If no installed app handles market: links, startActivity throws
                // ActivityNotFoundException, and nothing here catches it.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
