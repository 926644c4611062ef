/*
 * Feeds a drop-down of word suggestions from a Label list held by reference, so whatever the
 * caller puts in that list is what gets shown. Every row shows the label's name with either a
 * history icon or a search icon, and showHistory picks one for the whole adapter. The filter does
 * not narrow anything: it reports the current list and its size, then tells the view to redraw.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;

import app.model.Label;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class WordSuggestAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Label> words;
    private boolean showHistory;

    public WordSuggestAdapter(Context context, List<Label> list, boolean showHistory) {
        this.context = context;
        this.words = list;
        this.showHistory = showHistory;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Filter getFilter() {
        // Returns a new WordFilter on each call; the filter holds no state of its own.
        return new WordFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, but their views are looked up with findViewById on every call because
        // no holder is cached.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.word_dropdown_item, parent, false);
        }

        Label label = getItem(position);

        TextView nameView = convertView.findViewById(R.id.tvDropDownName);
        nameView.setText(label.getName());

        ImageView icon = convertView.findViewById(R.id.ivIcon);
        if (showHistory) {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_history_gray_24dp));
        } else {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search_gray_24dp));
        }

        return convertView;
    }

    @Override
    public Label getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than the Label itself.
        return position;
    }

    private class WordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();

            filterResults.values = words;
            filterResults.count = words.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread; the results are not copied anywhere because the adapter
            // already reads the same list.
            notifyDataSetChanged();
        }
    }
}
