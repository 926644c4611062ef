/*
 * Lists phrase pairs and renders both the original and the translation of each HighlightPair as
 * HTML, so markup in those strings shows as styled text. Tapping a row copies the pair's
 * plain-text form to the clipboard through the AppHelper instance. The favourite button hands the
 * pair to the hosting PhraseActivity so a folder can be chosen. The same context serves both
 * AppHelper and that activity call, so the button only works when the context is a PhraseActivity.
 */
package app.ui.adapter;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.PhraseActivity;
import dordelin.alldict.com.base.util.AppHelper;

import app.model.HighlightPair;

import androidx.core.text.HtmlCompat;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PhraseAdapter extends RecyclerView.Adapter<PhraseAdapter.PhraseViewHolder> {

    private List<HighlightPair> phrases;
    private Context context;

    class PhraseViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView transView;
        private ImageButton favButton;

        public PhraseViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvPhraseName);
            transView = itemView.findViewById(R.id.tvPhraseTrans);
            favButton = itemView.findViewById(R.id.btnAddPhraseToFav);
        }
    }

    public PhraseAdapter(List<HighlightPair> phrases, Context context) {
        this.phrases = phrases;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PhraseViewHolder holder, int position) {
        // Final so both click listeners below capture the pair from this bind.
        final HighlightPair pair = phrases.get(position);

        // API 24 added Html.fromHtml with a flags argument; older devices go through HtmlCompat
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.nameView.setText(Html.fromHtml(pair.getOriginal(), Html.FROM_HTML_MODE_LEGACY));
            holder.transView.setText(Html.fromHtml(pair.getTranslation(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.nameView.setText(HtmlCompat.fromHtml(pair.getOriginal(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.transView.setText(HtmlCompat.fromHtml(pair.getTranslation(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        // The listener is replaced on every bind, so a recycled row copies the pair it shows now,
        // not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper helper = AppHelper.getInstance(context);
                helper.copyToClipboard(pair.toPlainText());
            }
        });

        // The context is cast to PhraseActivity here, so this adapter needs that activity as its
        // context for the button to work.
        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhraseActivity)context).chooseFolder(pair);
            }
        });
    }

    @Override
    public PhraseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_phrase_item, parent, false);
        return new PhraseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return phrases.size();
    }
}
