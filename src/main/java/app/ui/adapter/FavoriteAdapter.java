/*
 * Lists favorite folders as tiles, each showing the folder's image over a badge in its color, with
 * its name and word count. A tap opens FavoriteViewActivity and a long press opens
 * NewFavoriteActivity. Both pass the folder's id, image, color and name and start the activity for
 * a result under request code 102, so the hosting activity handles both returns in one place.
 * setItems swaps in a new list and redraws every row.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.NewFavoriteActivity;

import app.model.FavoriteFolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FavoriteFolder> items;
    private Context context;

    public FavoriteAdapter(Context context, List<FavoriteFolder> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        // context must be an Activity, since both click handlers cast it to start activities for a
        // result.
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FavoriteFolder getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<FavoriteFolder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorite_item, parent, false);
        }

        final FavoriteFolder folder = getItem(position);
        View coloredView = convertView.findViewById(R.id.favorite_color);

        // The counter badge, counter and name are made visible explicitly; the color and image
        // choosers inflate this same layout without touching these views.
        convertView.findViewById(R.id.favorite_counter_image).setVisibility(View.VISIBLE);
        TextView counterView = (TextView) convertView.findViewById(R.id.favorite_counter);
        TextView tvFavoriteName = (TextView) convertView.findViewById(R.id.tvFavItemName);
        counterView.setVisibility(View.VISIBLE);
        tvFavoriteName.setVisibility(View.VISIBLE);

        // The text shrinks as the count gets longer so it fits the badge: 42 is drawn at 14sp, 350
        // at 10sp and 4200 at 8sp.
        if (folder.getWordCount() < 100) counterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        else if (folder.getWordCount() < 1000) counterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        else if (folder.getWordCount() < 10000) counterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        // Appending "" turns the int count into text. Passing the int alone would make setText
        // treat it as a string resource id.
        counterView.setText(folder.getWordCount() + "");
        tvFavoriteName.setText(folder.getName());

        ImageView imageView = (ImageView) convertView.findViewById(R.id.favorite_image);
        imageView.setImageDrawable(ContextCompat.getDrawable(context, context
                .getResources().getIdentifier(folder.getImage(), "drawable", context.getPackageName())));
        // getColor must return a string Color.parseColor accepts, such as "#3F51B5".
        int color = Color.parseColor(folder.getColor());
        ((GradientDrawable) coloredView.getBackground()).setColor(color);

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(context, NewFavoriteActivity.class);
                intent.putExtra("id", folder.getId());
                intent.putExtra("image", folder.getImage());
                intent.putExtra("color", folder.getColor());
                intent.putExtra("name", folder.getName());
                ((Activity) context).startActivityForResult(intent, 102);
                // Returning true marks the long press as consumed, so no normal click follows it.
                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FavoriteViewActivity.class);
                intent.putExtra("id", folder.getId());
                intent.putExtra("image", folder.getImage());
                intent.putExtra("color", folder.getColor());
                intent.putExtra("name", folder.getName());
                ((Activity) context).startActivityForResult(intent, 102);
            }
        });
        return convertView;
    }
}
