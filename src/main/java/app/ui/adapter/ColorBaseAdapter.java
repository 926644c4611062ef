/*
 * Supplies color swatches read from the colors string array, one row per entry, and hands the
 * tapped color string to a subclass through onColorSelected. Each row reuses a recycled view when
 * one is offered. It then paints that view's swatch and rebinds its click listener, so the
 * listener always reports the entry the row currently shows.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

abstract public class ColorBaseAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] colors;

    protected ColorBaseAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Each entry must be a string Color.parseColor accepts, such as "#FF5722", or getView
        // throws IllegalArgumentException.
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
            convertView = inflater.inflate(R.layout.item_color, parent, false);
        }

        // The color_view background in item_color must be a GradientDrawable; setColor changes its
        // fill and keeps its shape.
        View colorView = convertView.findViewById(R.id.color_view);
        ((GradientDrawable) colorView.getBackground()).setColor(Color.parseColor(colors[position]));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onColorSelected(colors[position]);
            }
        });
        return convertView;
    }

    public abstract void onColorSelected(String color);
}
