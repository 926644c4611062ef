/*
 * Binds one Word as a checkable translation row and writes the checkbox state straight back into
 * the word's selected flag, so the bound data follows the UI. A tap anywhere on the row toggles
 * the checkbox, which then fires the same listener.
 */
package app.ui.holder;

import dordelin.alldict.arhi.R;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.list.ListItem;
import app.model.Word;

/**
 * A selectable translation row; the checkbox mirrors the word's selected flag.
 */
public class AddFavTranslationViewHolder extends BaseViewHolder {
    private CheckBox checkBox;
    private TextView translationName;
    private Word item;

    public AddFavTranslationViewHolder(View itemView) {
        super(itemView);
        translationName = itemView.findViewById(R.id.tvAddFavTransName);
        checkBox = itemView.findViewById(R.id.cbAddFavCheck);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // item is assigned only in bind, so this listener depends on bind having run
                // first.
                item.setSelected(isChecked);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row taps go through the checkbox, so the flag is updated in one place.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    @Override
    public void bind(Context context, ListItem item) {
        // The item is assigned before setChecked below, so the listener that call triggers writes
        // to this word and not to the row's previous one.
        this.item = (Word) item;
        translationName.setText(this.item.getName());
        checkBox.setChecked(this.item.isSelected());
    }
}
