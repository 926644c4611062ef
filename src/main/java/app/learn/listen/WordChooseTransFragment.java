/*
 * Runs a multiple-choice exercise: a word is shown with its transcription and may be spoken, and
 * four cards offer candidate translations from VocabularyStore.getRandomDistractors. selectOption
 * colours the correct card and any wrong pick, records the result, and starts a Timer. After 2
 * seconds, and once speech has stopped, the Timer moves on through onQuestionFinished. The timer
 * field is shared state: non-null means the current word has already been answered, so another tap
 * advances at once. loadWord and onDestroyView clear it. bindViews itself calls
 * refreshOnOffButtons and loadWord, so onCreateView must create the session first.
 */
package app.learn.listen;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.ColorCompat;
import dordelin.alldict.com.base.util.LanguageButtonColorizer;
import dordelin.alldict.com.base.util.TtsPlayer;
import dordelin.alldict.com.base.util.WordPicker;

import app.list.LearnCallback;
import app.database.VocabularyStore;
import app.model.Lesson;
import app.model.Word;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WordChooseTransFragment extends Fragment implements View.OnClickListener, LearnCallback {

    /**
     * Parallel to optionTextViews and options. Index 0 to 3 is card 1 to 4, and selectOption uses
     * one index across all three lists.
     */
    private ArrayList<CardView> optionCards;
    private ArrayList<TextView> optionTextViews;
    private TextView wordNameView;

    private Word currentWord;
    private TextView onOffButton1;
    private TextView onOffButton2;
    private LearnActivity activity;
    private ImageButton playInfoButton;
    private CheckBox learnedCheck;
    /**
     * Filled per word, and its size must not exceed four because each index is looked up in the
     * view lists.
     */
    private List<Word> options;
    /**
     * The three colours are resolved once in bindViews. colorDefault is also the text colour on
     * highlighted cards.
     */
    private int colorDefault;
    private int colorWrong;
    private int colorRight;

    /**
     * Non-null only between an answer and the move to the next word.
     */
    private Timer timer;
    private WordPicker session;

    /**
     * In random mode loadWord does not run, so the pending timer is cancelled here to stop a later
     * advance.
     */
    private void onQuestionFinished() {
        if (!activity.isRandom()) {
            loadWord();
        } else {
            cancelTimer();
            activity.showRandomLesson();
        }
    }

    /**
     * Resets only the card backgrounds, because loadWord resets the text colours. Autoplay speaks
     * the word only when its language is not the native one. selectOption covers the other case by
     * speaking the correct option.
     */
    private void updateOptionColors() {
        for (CardView b : optionCards) {
            b.setCardBackgroundColor(colorDefault);
        }

        if (AppHelper.isSupported(currentWord.getLangId())) {
            playInfoButton.setVisibility(View.VISIBLE);
            if (AppSettings.getInstance(getActivity()).isAutoPlay()) {
                if (AppSettings.getInstance(getActivity()).getNativeLangId() != currentWord.getLangId()) {
                    TtsPlayer.getInstance(getActivity()).playWord(currentWord.toWordEntry());
                }
            }
        } else {
            playInfoButton.setVisibility(View.GONE);
        }
    }

    private void refreshOnOffButtons() {

        LanguageButtonColorizer.applyLanguageColors(onOffButton1, onOffButton2,
                session.getMode().toString(), activity.getThemeHelper(), getActivity());
    }

    /**
     * Setting the field to null matters: selectOption reads null as "not yet answered", and the
     * UI-thread check compares this field with the timer it started.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void bindViews(View v) {
        wordNameView = (TextView) v.findViewById(R.id.tvWordName);
        playInfoButton = (ImageButton) v.findViewById(R.id.btnPlayWordInfo);
        TextView opt1 = (TextView) v.findViewById(R.id.tvOption1);
        TextView opt2 = (TextView) v.findViewById(R.id.tvOption2);
        TextView opt3 = (TextView) v.findViewById(R.id.tvOption3);
        TextView opt4 = (TextView) v.findViewById(R.id.tvOption4);
        CardView btnOption1 = (CardView) v.findViewById(R.id.btnOption1);
        CardView btnOption2 = (CardView) v.findViewById(R.id.btnOption2);
        CardView btnOption3 = (CardView) v.findViewById(R.id.btnOption3);
        CardView btnOption4 = (CardView) v.findViewById(R.id.btnOption4);

        ImageButton btnSkip = (ImageButton) v.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);
        btnSkip.setColorFilter(activity.getThemeHelper().getPrimaryColor());
        learnedCheck = (CheckBox) v.findViewById(R.id.cbLearned);
        learnedCheck.setOnClickListener(this);

        onOffButton1 = (TextView) v.findViewById(R.id.btnOnOff1);
        onOffButton2 = (TextView) v.findViewById(R.id.btnOnOff2);
        onOffButton1.setOnClickListener(this);
        onOffButton2.setOnClickListener(this);

        btnOption1.setOnClickListener(this);
        btnOption2.setOnClickListener(this);
        btnOption3.setOnClickListener(this);
        btnOption4.setOnClickListener(this);

        playInfoButton.setOnClickListener(this);
        playInfoButton.setColorFilter(activity.getThemeHelper().getPrimaryColor());

        // The word name view gets a font loaded from the app's assets.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "lsansuni.ttf");
        wordNameView.setTypeface(font);

        optionTextViews = new ArrayList<TextView>();
        optionTextViews.add(opt1);
        optionTextViews.add(opt2);
        optionTextViews.add(opt3);
        optionTextViews.add(opt4);

        optionCards = new ArrayList<CardView>();
        optionCards.add(btnOption1);
        optionCards.add(btnOption2);
        optionCards.add(btnOption3);
        optionCards.add(btnOption4);

        colorDefault = ColorCompat.getColorCompat(getActivity(), R.color.theme_white);
        colorWrong =  ColorCompat.getColorCompat(getActivity(), R.color.theme_error_answer);
        colorRight =  ColorCompat.getColorCompat(getActivity(), R.color.theme_good_answer);

        // Both calls read the session, which onCreateView creates before calling bindViews.
        refreshOnOffButtons();

        loadWord();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling removes a task that has not run yet. A task already waiting on speech still
        // posts its runnable, but the cleared field stops it from advancing.
        cancelTimer();
    }

    public void loadWord() {

        if (session == null) return;

        // Cancelled first so an advance left over from the previous answer cannot fire on the new
        // word, and so the next tap counts as an answer.
        cancelTimer();

        activity.slideOutOldLesson();

        currentWord = session.nextWord();

        // Same rule as the listening exercise: the box is checked from an error count of 6 upward.
        if (currentWord.getErrorCount() >= 6) {
            learnedCheck.setChecked(true);
        } else {
            learnedCheck.setChecked(false);
        }

        // Depends only on currentWord, so it can run before the options are fetched.
        updateOptionColors();


        options = VocabularyStore.getInstance(activity).getRandomDistractors(currentWord,  activity.getFolder().getId());

        String nameText = currentWord.getName();
        // The transcription goes on a second line at 70% size. For example, name "cat" and
        // transcription "pet" give "cat\npet" (length 7), and the span covers 4 to 7.
        if (currentWord.getTranscription().length() > 0) {
            nameText += "\n" + currentWord.getTranscription();
            Spannable styledName = new SpannableString(nameText);
            styledName.setSpan(new RelativeSizeSpan(0.7f), nameText.length() - currentWord.getTranscription().length(), nameText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            wordNameView.setText(styledName);
        } else {
            wordNameView.setText(nameText);
        }

        for (int i = 0; i < options.size(); i++) {

            // Text colour goes back to the theme colour because selectOption set highlighted cards
            // to colorDefault.
            optionTextViews.get(i).setTextColor(activity.getThemeHelper().getPrimaryColor());
            optionTextViews.get(i).setText(options.get(i).getName());
        }
    }

    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btnPlayWordInfo) {
            TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());
        } else if (id == R.id.btnOption1) {
            selectOption(0);
        } else if (id == R.id.btnOption2) {
            selectOption(1);
        } else if (id == R.id.btnOption3) {
            selectOption(2);
        } else if (id == R.id.btnOption4) {
            selectOption(3);
        } else if (id == R.id.tvWordName) {
            onQuestionFinished();
        } else if (id == R.id.btnSkip) {
            // Skipping adds 2 to the word's count with no highlighting, compared with 1 for a
            // correct pick.
            VocabularyStore.getInstance(activity).increaseCount(currentWord, 2);
            onQuestionFinished();
        } else if (id == R.id.btnOnOff1) {
            AppSettings.getInstance(getActivity()).switchLanguage(0, session.getMode().toString());
            refreshOnOffButtons();
        } else if (id == R.id.btnOnOff2) {
            AppSettings.getInstance(getActivity()).switchLanguage(1, session.getMode().toString());
            refreshOnOffButtons();
        } else if (id == R.id.cbLearned) {
            if (learnedCheck.isChecked()) {
                VocabularyStore.getInstance(activity).setLearned(currentWord, true);
            } else {
                VocabularyStore.getInstance(activity).setLearned(currentWord, false);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_word_choose_trans, container, false);

        activity = (LearnActivity) getActivity();
        session = new WordPicker(activity, Lesson.LessonType.WORD_CHOOSE_TRANS, activity.getFolder().getId(), false);

        bindViews(v);

        return v;
    }

    /**
     * A tap while the timer is pending moves on immediately instead of being scored again.
     */
    private void selectOption(int pos) {
        if (timer != null) {
            onQuestionFinished();
            return;
        }

        // The correct index is the first option accepted as a translation, and stays 0 if none
        // match. For example, options dog, cat, sun, sea with cat as a translation give 1. Tapping
        // card 3 then colours card 1 right and card 3 wrong.
        int correctAnswer = 0;
        for (int i = 0; i < options.size(); i++) {
            if (currentWord.matchesTranslation(options.get(i).getName())) {
                correctAnswer = i;
                break;
            }
        }

        // The correct card is always highlighted. A wrong pick also colours the tapped card, while
        // a right pick leaves only one card green.
        optionTextViews.get(correctAnswer).setTextColor(colorDefault);
        optionCards.get(correctAnswer).setCardBackgroundColor(colorRight);

        if (correctAnswer != pos)
        {
            optionTextViews.get(pos).setTextColor(colorDefault);
            optionCards.get(pos).setCardBackgroundColor(colorWrong);
            VocabularyStore.getInstance(activity).markError(currentWord);
        } else {
            VocabularyStore.getInstance(activity).increaseCount(currentWord, 1);
        }

        // When the shown word is in the native language, the correct option is spoken instead, so
        // the foreign side is heard after answering.
        if (AppSettings.getInstance(getActivity()).isAutoPlay()) {
            if (AppSettings.getInstance(getActivity()).getNativeLangId() == currentWord.getLangId()) {
                TtsPlayer.getInstance(getActivity()).playWord(options.get(correctAnswer).toWordEntry());
            }
        }

        timer = new Timer();
        // The local copy lets the posted runnable tell whether this timer is still the current
        // one.
        final Timer answerTimer = timer;
        // The task runs on the Timer's background thread after 2000 ms and polls TtsPlayer every
        // 200 ms until speech ends. It then posts to the UI thread, because onQuestionFinished
        // touches views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // wait until the spoken word has finished before moving on
                while (TtsPlayer.getInstance(activity).isPlaying()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A timer cancelled meanwhile, by a second tap or the view going away,
                        // no longer advances.
                        if (timer == answerTimer) onQuestionFinished();
                    }
                });
            }
        }, 2000);
    }

}
