/*
 * Fills a plain section header with a TitleItem's text through the two-argument bind. The folder
 * overload is inherited and does nothing.
 */
package app.ui.holder;

import dordelin.alldict.arhi.R;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.list.ListItem;
import app.list.TitleItem;

public class HeaderViewHolder extends BaseViewHolder {
    private TextView headerName;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerName = (TextView) itemView.findViewById(R.id.tvHeaderName);
    }

    @Override
    public void bind(Context context, ListItem item) {
        // Any other ListItem type throws ClassCastException here.
        TitleItem titleItem = (TitleItem) item;
        headerName.setText(titleItem.getText());
    }
}
