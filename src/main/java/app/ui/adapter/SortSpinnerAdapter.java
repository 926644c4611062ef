/*
 * Renders a Spinner of sort options, with the closed view and the drop-down rows both built by one
 * buildView method. A row's arrow icon appears only for reversible options, and its rotation
 * reflects the option's enabled state. In the drop-down, the row at selectedPosition is drawn bold
 * in the theme's primary color, and every other row is reset to gray so recycled rows don't keep
 * an old highlight. The selection is whatever the caller last passed in; the adapter does not
 * follow the Spinner's own selection.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.ColorCompat;

import app.model.SortOption;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SortSpinnerAdapter extends ArrayAdapter<SortOption> {

    private int primaryColor;
    private List<SortOption> items;
    /**
     * Index of the highlighted drop-down row, compared with position in buildView, so a value
     * outside 0..count-1 highlights nothing.
     */
    private int selectedPosition;

    static class SpinnerViewHolder {
        public TextView label;
        public ImageView icon;
    }

    public SortSpinnerAdapter(Context context, List<SortOption> items, int selectedPosition) {
        super(context, R.layout.sort_spinner_item, items);

        // Resolves the theme's colorPrimary attribute once; with references resolved, data holds
        // the final color int used for the highlight.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary,typedValue,true);
        this.primaryColor = typedValue.data;

        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Only stores the index; rows already on screen keep their colors until they are built again.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return buildView(position,convertView,parent,true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent, false);
    }

    private View buildView(int position, View convertView, ViewGroup parent, boolean dropDown) {
        SpinnerViewHolder holder;

        // Holder pattern: a new row caches its views in its tag, and a recycled row reads them
        // back and skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.sort_spinner_item, parent, false);

            holder = new SpinnerViewHolder();
            holder.label = convertView.findViewById(R.id.tvSpinnerText);
            holder.icon = convertView.findViewById(R.id.ivSpinnerImage);
            // The gray tint is set at inflation; drop-down rows that are not selected set it again.
            holder.icon.setColorFilter(ColorCompat.getColorCompat(getContext(), R.color.theme_text_gray_dark), PorterDuff.Mode.SRC_ATOP);

            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        SortOption item = items.get(position);

        holder.label.setText(item.getName());
        // A reversed option that is enabled points its arrow at 90 degrees and a disabled one at
        // -90; options that are not reversed hide the icon with GONE, so it takes no space.
        if (item.isReversed()) {
            holder.icon.setVisibility(View.VISIBLE);

            if (item.isEnabled()) {
                holder.icon.setRotation(90f);
            } else {
                holder.icon.setRotation(-90f);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // The closed view skips this block, so its colors are only those set at inflation.
        if (dropDown) {
            if (position == selectedPosition) {
                holder.label.setTextColor(primaryColor);
                holder.icon.setColorFilter(primaryColor);

                holder.label.setTypeface(null,Typeface.BOLD);
            } else {
                // A recycled row that was once selected gets the layout's gray back.
                int gray = ColorCompat.getColorCompat(getContext(), R.color.theme_text_gray_dark);
                holder.label.setTextColor(gray);
                holder.icon.setColorFilter(gray, PorterDuff.Mode.SRC_ATOP);
                holder.label.setTypeface(null,Typeface.NORMAL);
            }
        }

        return convertView;
    }
}
