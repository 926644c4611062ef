/*
 * Shows every drawable named in the images array as a favorite-folder icon, each over a badge
 * filled with the one color given at construction. Tapping a row passes its image name to
 * NewFavoriteActivity.applyImage, so the adapter must be built with that activity as its context.
 * It mirrors the color picker with the roles of color and image swapped.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.NewFavoriteActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class ImageChooserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String color;
    private Context context;

    private String[] images;

    public ImageChooserAdapter(Context context, String color) {
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.color = color;
        // Each entry must name a drawable resource in this package, since getView resolves it by
        // name through getIdentifier.
        this.images = context.getResources().getStringArray(R.array.images);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public String getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorite_item, parent, false);
        }

        // color must be a string Color.parseColor accepts, such as "#4CAF50"; it is applied to
        // every row alike.
        View coloredView = convertView.findViewById(R.id.favorite_color);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.favorite_image);
        imageView.setImageDrawable(ContextCompat.getDrawable(context, context
                .getResources().getIdentifier(images[position], "drawable", context.getPackageName())));
        ((GradientDrawable) coloredView.getBackground()).setColor(Color.parseColor(color));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewFavoriteActivity) context).applyImage(images[position]);
            }
        });

        return convertView;
    }
}
