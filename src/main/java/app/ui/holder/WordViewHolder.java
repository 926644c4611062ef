/*
 * Shows one saved word in a folder list, coloured with the folder's colour. The holder listens to
 * its own row and play button: the button speaks the word, a row tap starts MainActivity with the
 * word's name and language id, and a long press copies the word. The listeners read the context
 * and word stored by bind.
 */
package app.ui.holder;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.MainActivity;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.TtsPlayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.list.ListItem;
import app.model.FavoriteFolder;
import app.model.Word;

public class WordViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private TextView wordName;
    private ImageButton playButton;
    private RelativeLayout playLayout;
    private Context context;
    private Word word;

    public WordViewHolder(View itemView) {
        super(itemView);
        wordName = (TextView) itemView.findViewById(R.id.tvWordName);
        playButton = (ImageButton) itemView.findViewById(R.id.btnPlayTranslation);
        playLayout = (RelativeLayout) itemView.findViewById(R.id.rlPlayTranslation);
        playButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void bind(Context context, ListItem item, FavoriteFolder folder) {
        this.context = context;
        // The ListItem is cast straight to Word, whereas the word header unwraps an EntryItem.
        word = (Word) item;
        wordName.setText(word.getName());
        // One parsed colour drives both the play-icon tint and the text colour.
        int color = Color.parseColor(folder.getColor());
        playButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        wordName.setTextColor(color);
        if (AppHelper.isSupported(word.getLangId())) {
            playLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The button and the row share this handler and are told apart by id.
        if (view.getId() == R.id.btnPlayTranslation) {
            TtsPlayer.getInstance(context).playWord(word.toWordEntry());
        } else {
            // Opens MainActivity for this word, using the extras keys "name" and "langId".
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("name", word.getName());
            intent.putExtra("langId", word.getLangId());
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        AppHelper.getInstance(context).copyToClipboard(word.getName());
        // Returning true consumes the long press.
        return true;
    }
}
