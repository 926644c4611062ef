/*
 * Shows one word as a player card with two language toggle buttons, looked up by the "id" argument
 * through WordNavigator. The name line adds the transcription below the name at 70% size, and the
 * translation line joins the translation names. Each toggle flips one language setting for the
 * player screen in AppSettings, recolours both buttons and asks PlayerActivity to reload its
 * words.
 */
package app.favorites.fragment;

import app.model.Word;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.PlayerActivity;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.LanguageButtonColorizer;
import dordelin.alldict.com.base.util.WordNavigator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class PlayerFragment extends Fragment implements View.OnClickListener {

    /**
     * The id stays -1 when no arguments are given, and the lookup is then skipped.
     */
    private int wordId = -1;
    private TextView onOffButton1;
    private TextView onOffButton2;
    private PlayerActivity player;
    private Word word;

    private void refreshLabels() {
        // Both buttons are coloured from the player screen's settings key and the host's theme
        // helper.
        LanguageButtonColorizer.applyLanguageColors(onOffButton1, onOffButton2, PlayerActivity.class.getName(), player.getThemeHelper(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_player, container, false);

        // The host is cast to PlayerActivity because the buttons need it for theming and for
        // reloads.
        player = (PlayerActivity) getActivity();
        onOffButton1 = (TextView) root.findViewById(R.id.btnOnOff1);
        onOffButton2 = (TextView) root.findViewById(R.id.btnOnOff2);
        onOffButton1.setOnClickListener(this);
        onOffButton2.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            wordId = args.getInt("id");
        }

        if (wordId != -1) {
            word = WordNavigator.getInstance().getWord(getActivity(), wordId);
        }

        TextView name = (TextView) root.findViewById(R.id.tvName);
        TextView translation = (TextView) root.findViewById(R.id.tvTransaltion);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "lsansuni.ttf");
        name.setTypeface(typeface);

        String nameText = word.getName();
        if (word.getTranscription().length() > 0) {
            nameText += "\n" + word.getTranscription();
            Spannable styledName = new SpannableString(nameText);
            // The span covers only the appended transcription. For the name "cat" and the
            // transcription "kat", the text "cat\nkat" has length 7, so the span runs from 7 - 3 =
            // 4 to 7.
            styledName.setSpan(new RelativeSizeSpan(0.7f), nameText.length() - word.getTranscription().length(), nameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setText(styledName);
        } else {
            name.setText(nameText);
        }

        translation.setText(word.joinTranslationNames());

        refreshLabels();

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOnOff1:
                // Indexes 0 and 1 pick the first and second language. The labels are refreshed
                // before the reload so the buttons show the new state at once.
                AppSettings.getInstance(getActivity()).switchLanguage(0, PlayerActivity.class.getName());
                refreshLabels();
                player.reloadWords();
                break;
            case R.id.btnOnOff2:
                AppSettings.getInstance(getActivity()).switchLanguage(1, PlayerActivity.class.getName());
                refreshLabels();
                player.reloadWords();
                break;
        }
    }
}
