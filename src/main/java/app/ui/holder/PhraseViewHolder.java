/*
 * Shows a Label in a list row with an optional speech button. The holder is its own click and
 * long-click listener: the play button speaks the label with a progress indicator, a row tap opens
 * the term when the host is MainActivity, and a long press copies the text. The listeners read the
 * context and label set by bind, so they assume bind has run.
 */
package app.ui.holder;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.MainActivity;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.TtsPlayer;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.list.ListItem;
import app.model.Label;

public class PhraseViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private TextView wordName;
    private ImageButton buttonPlay;
    private RelativeLayout playLayout;
    private ProgressBar progressBar;

    private Label item;
    private Context context;

    public PhraseViewHolder(View itemView) {
        super(itemView);
        wordName = (TextView) itemView.findViewById(R.id.tvWordName);
        buttonPlay = (ImageButton) itemView.findViewById(R.id.btnPlayTranslation);
        playLayout = (RelativeLayout) itemView.findViewById(R.id.rlPlayTranslation);
        buttonPlay.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        progressBar = itemView.findViewById(R.id.progressPlayTranslation);
    }

    @Override
    public void bind(final Context context, ListItem item) {
        this.context = context;
        this.item = (Label) item;
        wordName.setText(this.item.getName());

        // The play area shows only for languages AppHelper reports as supported. GONE also removes
        // the space it takes.
        if (AppHelper.isSupported(this.item.getLangId())) {
            playLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The play button and the row share this handler and are told apart by view id.
        if (view.getId() == R.id.btnPlayTranslation) {
            TtsPlayer.getInstance(context).playWithIndicator(item.toWordEntry(), buttonPlay, progressBar);
        } else {
            // This compares simple class names, so only a context whose class is named
            // MainActivity opens the term. Anywhere else a row tap does nothing.
            if (context.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
                ((MainActivity) context).showTerm(this.item);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        AppHelper.getInstance(context).copyToClipboard(item.getName());
        // Returning true consumes the long press.
        return true;
    }
}
