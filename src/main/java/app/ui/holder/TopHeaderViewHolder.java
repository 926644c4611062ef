/*
 * Renders the header above a term's translations: language, term, transcription, play and copy
 * buttons, a favourites shortcut and a link to example sentences. bind looks the term up in
 * VocabularyStore by name, and the favourites button appears only when a saved word is found;
 * tapping it opens that word's folder. Every listener is rebuilt on each bind around the bound
 * term, word and context, so a recycled header acts on its newest item.
 */
package app.ui.holder;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.PhraseActivity;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.ColorCompat;
import dordelin.alldict.com.base.util.TtsPlayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.VocabularyStore;
import app.list.ListItem;
import app.list.WordItem;
import app.model.FavoriteFolder;
import app.model.Label;
import app.model.Word;

public class TopHeaderViewHolder extends BaseViewHolder {
    private TextView langNameView;
    private TextView wordNameView;
    private TextView phrasesView;
    private TextView transcriptionView;
    private ImageButton playButton;
    private ImageButton copyButton;
    private ImageButton favoriteButton;
    private ProgressBar progressBar;
    private RelativeLayout playLayout;

    public TopHeaderViewHolder(View itemView) {
        super(itemView);
        langNameView = (TextView) itemView.findViewById(R.id.tvTopHeaderLangName);
        playButton = (ImageButton) itemView.findViewById(R.id.btnTopHeaderPlayWord);
        wordNameView = (TextView) itemView.findViewById(R.id.tvTopHeaderWordName);
        transcriptionView = (TextView) itemView.findViewById(R.id.tvTopHeaderWordTranscription);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressTopHeader);
        copyButton = (ImageButton) itemView.findViewById(R.id.btnTopHeaderCopyWord);
        favoriteButton = (ImageButton) itemView.findViewById(R.id.btnShowInFavotites);
        playLayout = (RelativeLayout) itemView.findViewById(R.id.rlTopHeaderPlay);
        phrasesView = (TextView) itemView.findViewById(R.id.tvPhrases);
    }

    @Override
    public void bind(Context context, ListItem item) {
        // Requires a WordItem; the header reads everything from its Label.
        Label term = ((WordItem) item).getTerm();
        // A null result means the term is not saved. That hides the favourites button, so its
        // click handler cannot run with a null word.
        final Word word = VocabularyStore.getInstance(context).findWordByName(term.getName());
        if (word != null) {
            favoriteButton.setVisibility(View.VISIBLE);
        } else {
            favoriteButton.setVisibility(View.GONE);
        }
        // Converts the language id into a display name for the top line.
        langNameView.setText(AppHelper.getLanguageName(context, term.getLangId()));
        wordNameView.setText(term.getName());
        // getTranscription must not be null; an empty transcription hides its line.
        if (term.getTranscription().length() > 0) {
            transcriptionView.setVisibility(View.VISIBLE);
            transcriptionView.setText(term.getTranscription());
        } else {
            transcriptionView.setVisibility(View.GONE);
        }

        // Speaks the term and shows the progress bar during playback. The listener is replaced on
        // each bind.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TtsPlayer.getInstance(context).playWithIndicator(term.toWordEntry(), playButton, progressBar);
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance(context).copyToClipboard(term.getName());
            }
        });
        // As in the other holders, play is offered only for supported languages.
        if (AppHelper.isSupported(term.getLangId())) {
            playLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.GONE);
        }

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The word's folder is looked up by favId when the button is tapped, not when the
                // row is bound.
                FavoriteFolder folder = VocabularyStore.getInstance(context).getFavorite(word.getFavId());
                showFavorite(context, folder, word);
            }
        });
        // The tint is theme blue on each bind, whatever the folder's colour.
        favoriteButton.setColorFilter(ColorCompat.getColorCompat(context, R.color.theme_blue), PorterDuff.Mode.SRC_ATOP);
        // For the term "cat", the text is the sentences_with string followed by " 'cat'".
        phrasesView.setText(context.getString(R.string.sentences_with) + " '" + term.getName() + "'");
        phrasesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PhraseActivity with the term's name and language id under the keys "name"
                // and "langId".
                Intent intent = new Intent(context, PhraseActivity.class);
                intent.putExtra("name", term.getName());
                intent.putExtra("langId", term.getLangId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Opens FavoriteViewActivity with the folder's id, image, colour and name plus the word's id.
     * folder must be non-null, or this throws.
     */
    private void showFavorite(Context context, FavoriteFolder folder, Word word) {
        Intent intent = new Intent(context, FavoriteViewActivity.class);
        intent.putExtra("id", folder.getId());
        intent.putExtra("image", folder.getImage());
        intent.putExtra("color", folder.getColor());
        intent.putExtra("name", folder.getName());
        intent.putExtra("wordId", word.getId());
        context.startActivity(intent);
    }
}
