/*
 * Shows every color from the colors array as a preview of a favorite-folder icon. Each row draws
 * the one drawable named by imageName over a badge filled with that row's color. Tapping a row
 * passes its color string to NewFavoriteActivity.applyColor, so the adapter must be built with
 * that activity as its context.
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

public class ColorPickerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String imageName;
    private Context context;

    private String[] colors;

    public ColorPickerAdapter(Context context, String imageName) {
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // imageName must be the name of a drawable resource in this package. For an unknown name
        // getIdentifier returns 0, and the drawable lookup in getView then fails.
        this.imageName = imageName;
        this.colors = context.getResources().getStringArray(R.array.colors);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public String getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // favorite_item is the same layout the folder list and the image chooser inflate; only
            // the badge and the image are set here.
            convertView = inflater.inflate(R.layout.favorite_item, parent, false);
        }

        View coloredView = convertView.findViewById(R.id.favorite_color);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.favorite_image);
        imageView.setImageDrawable(ContextCompat.getDrawable(context, context
                .getResources().getIdentifier(this.imageName, "drawable", context.getPackageName())));
        ((GradientDrawable) coloredView.getBackground()).setColor(Color.parseColor(colors[position]));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewFavoriteActivity) context).applyColor(colors[position]);
            }
        });
        return convertView;
    }
}
