/*
 * Shows a folder section heading on a card tinted with the folder's colour. Only the
 * three-argument bind is overridden, so a two-argument call does nothing here.
 */
package app.ui.holder;

import dordelin.alldict.arhi.R;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.list.ListItem;
import app.list.TextItem;
import app.model.FavoriteFolder;

public class CardHeaderViewHolder extends BaseViewHolder {
    private TextView headerName;
    private CardView cardView;

    public CardHeaderViewHolder(View itemView) {
        super(itemView);
        headerName = (TextView) itemView.findViewById(R.id.tvHeaderName);
        cardView = (CardView) itemView.findViewById(R.id.cardHeader);
    }

    @Override
    public void bind(Context context, ListItem item, FavoriteFolder folder) {
        // Requires a TextItem and a non-null folder whose colour string parseColor accepts, such
        // as "#3F51B5"; otherwise this line or the one below throws.
        TextItem ti = (TextItem) item;
        headerName.setText(ti.getText());
        int color = Color.parseColor(folder.getColor());
        cardView.setCardBackgroundColor(color);
    }
}
