/*
 * Supplies the rows of a folder-choosing list, each showing a folder's name and its image on a
 * background filled with the folder's colour. Rows are recycled through convertView, and a holder
 * stored in the view's tag avoids repeated view lookups.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;

import app.model.FavoriteFolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class MapChooseAdapter extends ArrayAdapter<FavoriteFolder> {
    private List<FavoriteFolder> items;
    private Context context;

    public MapChooseAdapter(List<FavoriteFolder> items, Context context) {
        // The list goes to ArrayAdapter, which counts rows from it, and is also kept here for
        // getView to read.
        super(context, R.layout.map_list_item, items);

        this.items = items;
        this.context = context;
    }

    static class MapItemViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        MapItemViewHolder holder;

        // A new row is inflated only when no recycled one is offered. Its holder is kept as the
        // view's tag for later reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.map_list_item, parent, false);

            holder = new MapItemViewHolder();
            holder.textView = convertView.findViewById(R.id.tvMapChooseText);
            holder.imageView = convertView.findViewById(R.id.ivMapChooseImage);
            convertView.setTag(holder);
        }
        else {
            holder = (MapItemViewHolder) convertView.getTag();
        }

        FavoriteFolder item = items.get(index);
        holder.textView.setText(item.getName());

        // The image name must match a drawable resource, since getIdentifier returns 0 otherwise.
        // The image's background must be a GradientDrawable to take the parsed folder colour.
        Drawable drawable = ContextCompat.getDrawable(context,
                context.getResources().getIdentifier(item.getImage(),
                        "drawable", context.getPackageName()));

        holder.imageView.setImageDrawable(drawable);
        ((GradientDrawable) holder.imageView.getBackground()).setColor(Color.parseColor(item.getColor()));

        return convertView;
    }
}
