/*
 * Runs a listening quiz in which the spoken word must be matched to its translation among four
 * cards. onCreateView builds a WordPicker, binds the views, colours two language toggle buttons
 * from settings keyed by the lesson mode, and loads the first question. A card tap grades the
 * choice against matchesTranslation, records the result in VocabularyStore and may speak either
 * the answer or the word, depending on the native language setting. It then arms a Timer that
 * waits for speech and posts advance() to the UI thread. The timer field gates grading: while it
 * is set, taps advance instead, and cancelTimer clears it so that stale callbacks do nothing.
 */
package app.learn.listen;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.util.LanguageButtonColorizer;
import dordelin.alldict.com.base.util.WordPicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.ColorCompat;
import dordelin.alldict.com.base.util.TtsPlayer;
import app.database.VocabularyStore;
import app.list.LearnCallback;
import app.model.Lesson;
import app.model.Word;

/**
 * @brief Lesson in which a word is played aloud and the user picks its translation from four options
 *
 */
public class ListenChooseTransFragment extends Fragment
        implements View.OnClickListener, LearnCallback {

    /**
     * Labels and cards share indexes 0 to 3 with options, so one index picks a choice's text, card
     * and word.
     */
    private ArrayList<TextView> optionLabels;
    private ArrayList<CardView> optionCards;
    /**
     * Holds the current question's choices; selectOption looks for the translation match in this
     * list.
     */
    private List<Word> options;
    private int colorError;
    private int colorGood;
    private Word currentWord;
    private int colorWhite;
    private WordPicker quizHelper;
    private LearnActivity activity;
    /**
     * Two language toggles, indexes 0 and 1 for switchLanguage; a click on either one recolours
     * both.
     */
    private TextView onOffButton1;
    private TextView onOffButton2;
    /**
     * Set between grading an answer and cancelTimer; while it is set, card taps advance instead of
     * grading.
     */
    private Timer timer;
    private CheckBox learnedCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_listen_choose_trans, container, false);
        // Assumes a LearnActivity host; any other host throws ClassCastException on this cast.
        activity = (LearnActivity) getActivity();
        // The picker must exist before refreshOnOffLabels and loadQuestion, which read its mode
        // and skip work while it is null.
        quizHelper = new WordPicker(activity, Lesson.LessonType.LISTEN_CHOOSE_TRANS, activity.getFolder().getId(), false);

        setupViews(root);
        // Colours the toggles before the first question, so they show the stored setting from the
        // start.
        refreshOnOffLabels();
        loadQuestion();
        return root;
    }

    /**
     * In random mode the timer is cancelled before the activity replaces the lesson; otherwise
     * loadQuestion cancels it.
     */
    private void advance() {
        if (!activity.isRandom()) {
            loadQuestion();
        } else {
            cancelTimer();
            activity.showRandomLesson();
        }
    }

    /**
     * Removes the previous question's green and red highlights.
     */
    private void resetCardColors() {
        for (CardView card : optionCards)
            card.setCardBackgroundColor(colorWhite);
    }

    /**
     * The buttons are coloured from settings that are keyed by the lesson type name, the same key
     * switchLanguage writes under in onClick.
     */
    private void refreshOnOffLabels() {
        LanguageButtonColorizer.applyLanguageColors(onOffButton1, onOffButton2,
                quizHelper.getMode().toString(),
                activity.getThemeHelper(),
                getActivity());
    }

    private void cancelTimer() {
        if (timer != null) {
            // Clearing the field also disarms queued callbacks, because they advance only while
            // the field still holds their own timer.
            timer.cancel();
            timer = null;
        }
    }

    private void setupViews(View root) {

        CircleButton btnPlayWord = (CircleButton) root.findViewById(R.id.btnPlayWord);
        btnPlayWord.setOnClickListener(this);
        btnPlayWord.setColor(activity.getThemeHelper().getPrimaryColor());

        TextView opt1 = (TextView) root.findViewById(R.id.tvOption1);
        TextView opt2 = (TextView) root.findViewById(R.id.tvOption2);
        TextView opt3 = (TextView) root.findViewById(R.id.tvOption3);
        TextView opt4 = (TextView) root.findViewById(R.id.tvOption4);
        CardView btnOption1 = (CardView) root.findViewById(R.id.btnOption1);
        CardView btnOption2 = (CardView) root.findViewById(R.id.btnOption2);
        CardView btnOption3 = (CardView) root.findViewById(R.id.btnOption3);
        CardView btnOption4 = (CardView) root.findViewById(R.id.btnOption4);

        learnedCheckBox = (CheckBox) root.findViewById(R.id.cbLearned);
        learnedCheckBox.setOnClickListener(this);

        onOffButton1 = (TextView) root.findViewById(R.id.btnOnOff1);
        onOffButton2 = (TextView) root.findViewById(R.id.btnOnOff2);

        onOffButton1.setOnClickListener(this);
        onOffButton2.setOnClickListener(this);

        ImageButton btnSkip = (ImageButton) root.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);
        btnSkip.setColorFilter(activity.getThemeHelper().getPrimaryColor());

        btnOption1.setOnClickListener(this);
        btnOption2.setOnClickListener(this);
        btnOption3.setOnClickListener(this);
        btnOption4.setOnClickListener(this);

        optionLabels = new ArrayList<>();
        optionLabels.add(opt1);
        optionLabels.add(opt2);
        optionLabels.add(opt3);
        optionLabels.add(opt4);

        optionCards = new ArrayList<>();
        optionCards.add(btnOption1);
        optionCards.add(btnOption2);
        optionCards.add(btnOption3);
        optionCards.add(btnOption4);

        // Resolved once per view creation and reused for correct, wrong and reset colouring.
        colorWhite = ColorCompat.getColorCompat(getActivity(), R.color.theme_white);
        colorError = ColorCompat.getColorCompat(getActivity(), R.color.theme_error_answer);
        colorGood = ColorCompat.getColorCompat(getActivity(), R.color.theme_good_answer);
    }

    public void loadQuestion() {
        if (quizHelper != null) {
            // Stops any pending auto-advance, so it cannot jump past the question being built.
            cancelTimer();
            activity.slideOutOldLesson();

            currentWord = quizHelper.nextWord();

            // The learned box starts checked from an error count of 6 upward: a count of 6 checks
            // it and a count of 5 does not.
            if (currentWord.getErrorCount() >= 6) {
                learnedCheckBox.setChecked(true);
            } else {
                learnedCheckBox.setChecked(false);
            }

            resetCardColors();
            // Each returned word fills one label in order; more than four entries would make
            // optionLabels.get(4) throw.
            options = VocabularyStore.getInstance(activity)
                    .getRandomDistractors(currentWord, activity.getFolder().getId());

            for (int i = 0; i < options.size(); i++) {
                optionLabels.get(i).setTextColor(activity.getThemeHelper().getPrimaryColor());
                optionLabels.get(i).setText(options.get(i).getName());
            }
            // The word is spoken as soon as the question appears; btnPlayWord replays it.
            TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps the background task from polling and posting after the views are
        // destroyed.
        cancelTimer();
    }

    @Override
    public void onClick(View v) {
        // A single listener for every button, where the view id selects the action and option
        // cards map to indexes 0 to 3.
        switch (v.getId()) {
            case R.id.btnPlayWordInfo:
                TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());
                break;

            case R.id.btnOption1:
                selectOption(0);
                break;

            case R.id.btnOption2:
                selectOption(1);
                break;

            case R.id.btnOption3:
                selectOption(2);
                break;

            case R.id.btnOption4:
                selectOption(3);
                break;

            case R.id.tvWordName:
                advance();
                break;

            case R.id.btnPlayWord:
                TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());
                break;

            case R.id.btnSkip:
                // Skipping passes 2 to increaseCount, compared with 1 for a right answer, then
                // moves on.
                VocabularyStore.getInstance(activity).increaseCount(currentWord, 2);
                advance();
                break;

            case R.id.btnOnOff1:
                // switchLanguage receives the same mode string that refreshOnOffLabels reads, so
                // the recolouring reflects the value just written.
                AppSettings.getInstance(getActivity())
                        .switchLanguage(0, quizHelper.getMode().toString());
                refreshOnOffLabels();
                break;

            case R.id.btnOnOff2:
                AppSettings.getInstance(getActivity())
                        .switchLanguage(1, quizHelper.getMode().toString());
                refreshOnOffLabels();
                break;

            case R.id.cbLearned:
                // By the time the click arrives the box has toggled, so its new state is what gets
                // stored.
                if (learnedCheckBox.isChecked()) {
                    VocabularyStore.getInstance(activity).setLearned(currentWord, true);
                } else {
                    VocabularyStore.getInstance(activity).setLearned(currentWord, false);
                }
                break;
        }
    }

    /**
     * The first tap grades the question and arms the timer; later taps while the timer is set
     * advance at once.
     */
    private void selectOption(final int optionNum) {
        if (timer == null) {
            // Stays at 0 when no option matches the translation.
            int correctIndex = 0;
            // determine the correct answer
            for (int i = 0; i < options.size(); i++) {
                // Example: with options [A, B, C, D] and the translation matching B, correctIndex
                // is 1. A tap on card 3 makes card 1 green and card 3 red and records an error.
                if (currentWord.matchesTranslation(options.get(i).getName())) {
                    correctIndex = i;
                    break;
                }
            }

            // The correct card is always shown, including after a wrong tap.
            optionLabels.get(correctIndex).setTextColor(colorWhite);
            optionCards.get(correctIndex).setCardBackgroundColor(colorGood);

            if (correctIndex != optionNum) {
                // user selected a wrong option
                optionLabels.get(optionNum).setTextColor(colorWhite);
                optionCards.get(optionNum).setCardBackgroundColor(colorError);
                VocabularyStore.getInstance(activity).markError(currentWord);
            } else {
                // user has selected the right answer
                VocabularyStore.getInstance(activity).increaseCount(currentWord, 1);
            }

            if (AppSettings.getInstance(getActivity()).isAutoPlay()) {
                // When the native language id equals the word's language id, the correct option is
                // spoken; otherwise the word's name is shown as a toast and the word itself is
                // spoken.
                if (AppSettings.getInstance(getActivity()).getNativeLangId() ==
                        currentWord.getLangId()) {
                    TtsPlayer.getInstance(getActivity()).playWord(options.get(correctIndex).toWordEntry());
                } else {
                    AppHelper.getInstance(getActivity()).showToast(currentWord.getName());
                    TtsPlayer.getInstance(getActivity()).playWord(currentWord.toWordEntry());
                }
            }

            // Timer runs its task on a background thread, so views are reached only through
            // runOnUiThread.
            timer = new Timer();
            // A local reference lets the UI callback check that this timer was not cancelled or
            // replaced.
            final Timer answerTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // wait until the device has finished speaking
                    while (TtsPlayer.getInstance(activity).isPlaying()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // advance() changes views, so it is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A timer cancelled meanwhile, when the view went away, no longer
                            // advances.
                            if (timer == answerTimer) advance();
                        }
                    });
                }
            }, 2000);
        } else {
            // A tap during the wait cuts the delay short; advance() then cancels the timer or
            // swaps the lesson.
            advance();
        }
    }
}
