/*
 * Runs a listening exercise in which a word is spoken and the user types its translation.
 * onCreateView creates a WordPicker session for the activity's current folder, binds the views and
 * loads the first word. checkAnswer compares the typed text with the word's translations, records
 * a success or an error in VocabularyStore and shows a modal dialog. The dialog's Next button,
 * like Skip, calls nextWord, which either draws another word from the session or, in random mode,
 * lets the activity pick a different lesson. The handlers share the activity, session and view
 * fields, so bindViews must run before loadWord touches the input and checkbox.
 */
package app.learn.listen;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.LanguageButtonColorizer;
import dordelin.alldict.com.base.util.PrefixMatcher;
import dordelin.alldict.com.base.util.TtsPlayer;
import dordelin.alldict.com.base.util.WordPicker;

import app.database.VocabularyStore;
import app.list.LearnCallback;
import app.model.Lesson;
import app.model.Word;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

/**
 * One instance is the click listener for every interactive view and dispatches on view id in
 * onClick.
 */
public class ListenWriteTransFragment extends Fragment implements LearnCallback, View.OnClickListener {

    private TextView onOffButton1;
    private TextView onOffButton2;
    /**
     * Null until the first loadWord, and every handler dereferences it without a check.
     */
    private Word currentWord;
    private CheckBox learnedCheck;
    private EditText answerInput;
    private LearnActivity activity;
    /**
     * Created in onCreateView, and loadWord does nothing while it is still null.
     */
    private WordPicker session;

    /**
     * Empty input is not counted as an attempt and only brings the keyboard back. A correct answer
     * adds 1 to the word's count. A wrong one marks an error and resets the session's error
     * counter. Each dialog is shown without blocking, so the store is updated before the user
     * presses Next.
     */
    private void checkAnswer() {
        String typedAnswer = answerInput.getText().toString();
        if (typedAnswer.length() > 0) {
            if (currentWord.matchesTranslation(typedAnswer)) {
                showCorrectAnswerDialog();
                VocabularyStore.getInstance(activity).increaseCount(currentWord, 1);
            } else {
                showWrongAnswerDialog();
                VocabularyStore.getInstance(activity).markError(currentWord);
                session.resetErrorCount();
            }
        } else {
            AppHelper.showKeyboard(getActivity(), answerInput);
        }
    }


    /**
     * Both answer dialogs and the Skip button move on through here, so the random-lesson switch
     * lives in one place.
     */
    private void nextWord() {
        if (!activity.isRandom()) {
            loadWord();
        } else {
            activity.showRandomLesson();
        }
    }

    /**
     * The session's mode string is the same key that onClick passes to switchLanguage, so the
     * colours match the stored setting.
     */
    private void refreshOnOffButtons() {
        LanguageButtonColorizer.applyLanguageColors(
                onOffButton1, onOffButton2, session.getMode().toString(), activity.getThemeHelper(), getActivity());
    }

    /**
     * The message is HTML: the typed answer, two line breaks, then every translation name in bold.
     * The dialog cannot be cancelled, so Next is the only way out and nextWord always runs.
     */
    private void showWrongAnswerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyleError);

        builder.setTitle(R.string.not_correct);
        builder.setMessage(Html.fromHtml(getString(R.string.your_answer) + " " + answerInput.getText().toString() + "<br><br>" +
                getString(R.string.correct_answer) + " <b>" + currentWord.joinTranslationNames()));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                nextWord();
            }
        });

        Dialog dialog = builder.create();
        // The window is changed after create and before show: dimming is off and the width fills
        // the screen, so the exercise stays visible behind the dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Same layout and Next handling as the wrong-answer dialog, but with only a title.
     */
    private void showCorrectAnswerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyleGood);
        builder.setTitle(R.string.correct);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                nextWord();
            }
        });

        Dialog dialog = builder.create();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Slides out the old lesson view before the next word is drawn, so the new content replaces
     * it.
     */
    public void loadWord() {

        if (session == null) return;

        activity.slideOutOldLesson();


        currentWord = session.nextWord();

        // The learned box follows the word's error count, checked from 6 upward. For example, a
        // count of 6 checks it and 5 clears it.
        if (currentWord.getErrorCount() >= 6) {
            learnedCheck.setChecked(true);
        } else {
            learnedCheck.setChecked(false);
        }

        // The word is only heard here, because none of this code puts its name on screen.
        TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());

        // Clears the previous answer so the hint and the next check start from empty input.
        answerInput.setText("");

        // showing hint to user
        if (currentWord.getLangId() == 1) {
            answerInput.setHint(getString(R.string.lang1));
        } else {
            answerInput.setHint(getString(R.string.lang2));
        }
    }


    /**
     * The learned checkbox is dispatched here too, because bindViews registers it as a click
     * listener.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCheckWord) {
            checkAnswer();
        } else if (id == R.id.btnPlayWord) {
            TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());
        } else if (id == R.id.btnSkip) {
            // Skipping adds 2 to the word's count, compared with 1 for a correct answer, and shows
            // no dialog.
            VocabularyStore.getInstance(activity).increaseCount(currentWord, 2);
            nextWord();
        } else if (id == R.id.btnOnOff1) {
            // Switches language slot 0 or 1 for the session's mode, then recolours both toggles to
            // match the stored setting.
            AppSettings.getInstance(getActivity()).switchLanguage(0, session.getMode().toString());
            refreshOnOffButtons();
        } else if (id == R.id.btnOnOff2) {
            AppSettings.getInstance(getActivity()).switchLanguage(1, session.getMode().toString());
            refreshOnOffButtons();
        } else if (id == R.id.cbLearned) {
            // By the time the click arrives the box has already toggled, so its checked state is
            // the new value written to the store.
            if (learnedCheck.isChecked()) {
                VocabularyStore.getInstance(activity).setLearned(currentWord, true);
            } else {
                VocabularyStore.getInstance(activity).setLearned(currentWord, false);
            }
        } else if (id == R.id.btnWordHint) {
            // Replaces the input with PrefixMatcher's common prefix of the typed text and the
            // first translation's name only, then puts the cursor at its end so typing continues
            // from there.
            String answer = answerInput.getText().toString();
            String suggestion = PrefixMatcher.getCommonPrefix(answer, currentWord.getTranslations().get(0).getName());
            answerInput.setText(suggestion);
            answerInput.setSelection(suggestion.length());
        }
    }

    /**
     * Skip and play are tinted with the theme's primary colour. The editor-action listener lets
     * the keyboard's Enter submit the answer as the check button does.
     */
    private void bindViews(View v) {
        View btnHintWord = v.findViewById(R.id.btnWordHint);
        btnHintWord.setOnClickListener(this);
        Button btnCheckWord = (Button) v.findViewById(R.id.btnCheckWord);
        CircleButton btnPlayWord = (CircleButton) v.findViewById(R.id.btnPlayWord);
        answerInput = (EditText) v.findViewById(R.id.etWriteWord);

        onOffButton1 = (TextView) v.findViewById(R.id.btnOnOff1);
        onOffButton2 = (TextView) v.findViewById(R.id.btnOnOff2);
        onOffButton1.setOnClickListener(this);
        onOffButton2.setOnClickListener(this);
        learnedCheck = (CheckBox) v.findViewById(R.id.cbLearned);
        learnedCheck.setOnClickListener(this);

        ImageButton btnSkip = (ImageButton) v.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);
        btnSkip.setColorFilter(activity.getThemeHelper().getPrimaryColor());

        btnCheckWord.setOnClickListener(this);
        btnPlayWord.setOnClickListener(this);
        btnPlayWord.setColor(activity.getThemeHelper().getPrimaryColor());

        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a real Enter key going down submits, so the answer is checked once. Editor
                // actions without a KeyEvent return false and keep their default handling. The
                // keyboard is hidden before the answer is checked.
                if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(answerInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    checkAnswer();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_listen_write_trans, container, false);

        // The host must be a LearnActivity: the cast fails otherwise, and the folder, theme and
        // lesson switching all come from it.
        activity = (LearnActivity) getActivity();
        // The session must exist before refreshOnOffButtons and loadWord, which both read it.
        session = new WordPicker(activity, Lesson.LessonType.LISTEN_WRITE_TRANS,  activity.getFolder().getId(), false);

        bindViews(v);
        refreshOnOffButtons();

        loadWord();

        return v;
    }

}
