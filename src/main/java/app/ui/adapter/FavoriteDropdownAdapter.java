/*
 * Drives a dropdown of words kept in favorites. Each row shows the word, its joined translations,
 * and the name, image and color of the folder it belongs to. A tap opens that folder on the word.
 * The caller supplies the list and it is never narrowed here; the filter only reports the current
 * list and refreshes the rows.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;

import app.model.Word;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

public class FavoriteDropdownAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Word> items;

    public FavoriteDropdownAdapter(Context context, List<Word> items) {
        this.context = context;
        this.items = items;
    }

    public List<Word> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Word getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // A new filter is created on each call, and each one reads the adapter's list at the
        // moment it runs.
        return new WordFilter();
    }

    private class WordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            filterResults.values = items;
            filterResults.count = items.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Rows are redrawn from items, not from results, which hold the same list anyway.
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.favorite_dropdown_item, parent, false);

        // Every word here must have a favorite folder attached, since the row's name, image and
        // color are all read from it.
        final Word word = getItem(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavorite(word);
            }
        });
        ((TextView)convertView.findViewById(R.id.tvWordName)).setText(word.getName());
        ((TextView)convertView.findViewById(R.id.tvTransName)).setText(word.joinTranslationNames());
        ((TextView)convertView.findViewById(R.id.tvFavName)).setText(word.getFavorite().getName());

        ImageView favMapIv = convertView.findViewById(R.id.ivFavMap);
        Drawable drawable = ContextCompat.getDrawable(context, context
                .getResources().getIdentifier(word.getFavorite().getImage(),
                        "drawable", context.getPackageName()));
        // After the image is set, the ivFavMap background, which must be a GradientDrawable, is
        // filled with the folder's color behind it.
        favMapIv.setImageDrawable(drawable);
        ((GradientDrawable) favMapIv.getBackground()).setColor(Color.parseColor(word.getFavorite().getColor()));

        return convertView;
    }

    private void openFavorite(Word word) {

        Intent intent = new Intent(context, FavoriteViewActivity.class);
        intent.putExtra("id", word.getFavorite().getId());
        intent.putExtra("image", word.getFavorite().getImage());
        intent.putExtra("color", word.getFavorite().getColor());
        intent.putExtra("name", word.getFavorite().getName());
        // Unlike a tap in the folder list, this intent also carries the word's id. Plain
        // startActivity is used, so no result comes back here.
        intent.putExtra("wordId", word.getId());
        context.startActivity(intent);
    }
}
