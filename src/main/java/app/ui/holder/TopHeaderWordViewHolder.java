/*
 * Renders the header of a saved word's detail view and tints the language name and buttons in the
 * folder's colour. Besides play and copy, it has an always-visible bookmark button that opens the
 * colour chooser and is tinted with the word's label colour. Only the three-argument bind is
 * overridden, and every listener is rebuilt on each bind around the bound word and context.
 */
package app.ui.holder;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.ColorCompat;
import dordelin.alldict.com.base.util.TtsPlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.favorites.dialog.ColorChooseDialog;
import app.list.EntryItem;
import app.list.ListItem;
import app.model.FavoriteFolder;
import app.model.Word;

public class TopHeaderWordViewHolder extends BaseViewHolder {
    private TextView langNameView;
    private TextView wordNameView;
    private TextView transcriptionView;
    private ImageButton playButton;
    private ImageButton copyButton;
    private ImageButton bookmarkButton;
    private RelativeLayout playLayout;

    public TopHeaderWordViewHolder(View itemView) {
        super(itemView);
        langNameView = (TextView) itemView.findViewById(R.id.tvTopHeaderLangName);
        playButton = (ImageButton) itemView.findViewById(R.id.btnTopHeaderPlayWord);
        wordNameView = (TextView) itemView.findViewById(R.id.tvTopHeaderWordName);
        copyButton = (ImageButton) itemView.findViewById(R.id.btnTopHeaderCopyWord);
        playLayout = (RelativeLayout) itemView.findViewById(R.id.rlTopHeaderPlay);
        bookmarkButton = (ImageButton) itemView.findViewById(R.id.btnBookmark);
        transcriptionView = (TextView) itemView.findViewById(R.id.tvTopHeaderWordTranscription);
        // Made visible once here; bind never hides it.
        bookmarkButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(final Context context, ListItem item, FavoriteFolder folder) {
        // Requires an EntryItem; the Word is unwrapped from it.
        final Word word = ((EntryItem) item).getWord();
        // The folder colour must be parseColor-compatible, for example "#3F51B5". SRC_ATOP paints
        // the icons in that colour and keeps their transparency.
        int color = Color.parseColor(folder.getColor());
        langNameView.setTextColor(color);
        playButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        copyButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);


        langNameView.setText(AppHelper.getLanguageName(context, word.getLangId()));
        wordNameView.setText(word.getName());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays without a progress indicator, unlike the header for unsaved terms.
                TtsPlayer.getInstance(context).playWord(word.toWordEntry());
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance(context).copyToClipboard(word.getName());
            }
        });
        if (AppHelper.isSupported(word.getLangId())) {
            playLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.GONE);
        }

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorChooseDialog dialog = new ColorChooseDialog();
                // The context must be an AppCompatActivity to reach the support fragment manager.
                // The tag names this dialog instance.
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "ViewHolderTopHeaderLWDetail");
            }
        });

        // As in AddFavViewHolder, the label colour tints the bookmark; null gives gray.
        if (word.getBookmark() != null) {
            // The single-argument setColorFilter applies SRC_ATOP, as the explicit calls above do.
            bookmarkButton.setColorFilter(Color.parseColor(word.getBookmark()));
        } else {
            bookmarkButton.setColorFilter(ColorCompat.getColorCompat(context, R.color.theme_text_gray));
        }

        // The transcription is shown in its view, hidden when null or empty.
        if (word.getTranscription() != null && word.getTranscription().length() > 0) {
            transcriptionView.setVisibility(View.VISIBLE);
            transcriptionView.setText(word.getTranscription());
        } else {
            transcriptionView.setVisibility(View.GONE);
        }
    }
}
