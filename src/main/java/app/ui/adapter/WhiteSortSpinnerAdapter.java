/*
 * Renders sort options in a Spinner whose closed view uses the white item layout, while drop-down
 * rows use the standard sort item layout. Reversible options show an arrow rotated by enabled
 * state. In the drop-down, the row at selectedPosition is bold and tinted with the theme's primary
 * color. Unselected drop-down rows get gray text and lose any icon tint, so the image shows its
 * own colors. The selected index comes from the caller and is not read from the Spinner.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;

import app.model.SortOption;
import dordelin.alldict.com.base.util.ColorCompat;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class WhiteSortSpinnerAdapter extends ArrayAdapter<SortOption> {

    private int primaryColor;
    private List<SortOption> items;
    private int selectedPosition;

    static class SpinnerViewHolder {
        public TextView label;
        public ImageView icon;
    }

    public WhiteSortSpinnerAdapter(Context context, List<SortOption> items, int selectedPosition) {
        // buildView inflates its own layouts, so the resource given to super does not decide how
        // rows look.
        super(context, R.layout.sort_spinner_wihte_item, items);

        TypedValue typedValue = new TypedValue();
        // Resolves colorPrimary from the context's theme once; typedValue.data then holds the
        // color int for the highlight.
        context.getTheme().resolveAttribute(R.attr.colorPrimary,typedValue,true);

        this.primaryColor = typedValue.data;

        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Stores the index only; rows already drawn keep their styling until buildView runs for them
     * again.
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

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The layout depends on the call that creates the row: drop-down rows get the standard
            // item and the closed view gets the white one. A recycled view keeps the layout it was
            // created with.
            convertView = inflater.inflate(dropDown ? R.layout.sort_spinner_item : R.layout.sort_spinner_wihte_item, parent, false);

            holder = new SpinnerViewHolder();
            holder.label = convertView.findViewById(R.id.tvSpinnerText);
            holder.icon = convertView.findViewById(R.id.ivSpinnerImage);

            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        SortOption item = items.get(position);

        holder.label.setText(item.getName());
        if (item.isReversed()) {
            holder.icon.setVisibility(View.VISIBLE);

            // Enabled gives a 90-degree arrow and disabled gives -90; non-reversed options hide
            // the icon entirely.
            if (item.isEnabled()) {
                holder.icon.setRotation(90f);
            } else {
                holder.icon.setRotation(-90f);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        if (dropDown) {
            if (position == selectedPosition) {
                holder.label.setTextColor(primaryColor);
                holder.icon.setColorFilter(primaryColor);

                holder.label.setTypeface(null,Typeface.BOLD);
            } else {
                // A recycled row that was once selected gets the layout's colors back.
                holder.label.setTextColor(ColorCompat.getColorCompat(getContext(), R.color.theme_text_gray_dark));
                holder.icon.clearColorFilter();
                holder.label.setTypeface(null,Typeface.NORMAL);
            }
        }

        return convertView;
    }
}
