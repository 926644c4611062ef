/*
 * Dictation drill: the word is spoken and the learner types the word itself, graded by
 * Word.matchesWord. onCreateView creates the WordPicker, binds views in initViews and loads the
 * first word, in that order. The check button and the Enter key both lead to checkAnswer, which
 * shows a result dialog and writes to VocabularyStore. Only the dialog's Next button advances,
 * through nextWord. Skip writes its count and advances at once, with no dialog.
 */
package app.learn.listen;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.TtsPlayer;
import dordelin.alldict.com.base.util.WordPicker;
import app.database.VocabularyStore;
import app.list.LearnCallback;
import app.model.Lesson;
import app.model.Word;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

/**
 * Dictation: the word is spoken, never shown, and the learner types the word itself. Each answer
 * is recorded in VocabularyStore before the next word loads.
 */
public class ListenWriteFragment extends Fragment implements LearnCallback, View.OnClickListener {
    private LearnActivity activity;
    private EditText answerInput;
    private Word currentWord;
    private CheckBox learnedCheckBox;
    private WordPicker wordPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listen_write, container, false);
        activity = (LearnActivity) requireActivity();
        // Like the spelling drill, the words come from the language opposite the native one.
        wordPicker = new WordPicker(activity, Lesson.LessonType.LISTEN_WRITE, activity.getFolder().getId(), true);
        // initViews must come before loadWord, which uses answerInput and learnedCheckBox.
        initViews(view);
        loadWord();
        return view;
    }

    /**
     * Empty input is not graded and records nothing. A correct answer adds 1 to the count, and a
     * wrong one marks an error and resets the picker's error count. Either way the next word waits
     * for the dialog's Next button.
     */
    private void checkAnswer() {
        String answer = answerInput.getText().toString();
        if (answer.length() > 0) {
            if (currentWord.matchesWord(answer)) {
                showDialog(R.style.AlertDialogStyleGood, R.string.correct,
                        activity.getString(R.string.translation) + ": <b>" + currentWord.joinTranslationNames() + "</b>");
                VocabularyStore.getInstance(activity).increaseCount(currentWord, 1);
            } else {
                // This message is built while answerInput still holds the typed text; the field is
                // cleared only by loadWord after Next is pressed.
                showDialog(R.style.AlertDialogStyleError, R.string.not_correct,
                        getString(R.string.your_answer) + " " + answer + "<br><br>"
                                + getString(R.string.correct_answer) + " <b>" + currentWord.getName() + "</b><br><br>"
                                + activity.getString(R.string.translation) + ": " + currentWord.joinTranslationNames());
                VocabularyStore.getInstance(activity).markError(currentWord);
                wordPicker.resetErrorCount();
            }
        } else {
            // An empty submit just brings the keyboard back up on the answer field.
            AppHelper.showKeyboard(requireActivity(), answerInput);
        }
    }

    /**
     * In random mode the activity picks the next exercise instead of this fragment loading a word.
     */
    private void nextWord() {
        if (!activity.isRandom())
            loadWord();
        else
            activity.showRandomLesson();
    }

    private void showDialog(int style, int title, String message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity, style);
        ad.setTitle(title);
        ad.setMessage(Html.fromHtml(message));
        // Because the dialog cannot be cancelled, Back does not close it and Next is the only way
        // on, so the learner always sees the result.
        ad.setCancelable(false);
        ad.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                nextWord();
            }
        });
        Dialog dialog = ad.create();
        // The window is changed after create and before show. Clearing the dim flag keeps the
        // exercise visible behind a dialog stretched to full width.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void loadWord() {
        activity.slideOutOldLesson();

        currentWord = wordPicker.nextWord();
        // An error count of 6 or more only checks the box; nothing is written to the store here.
        learnedCheckBox.setChecked(currentWord.getErrorCount() >= 6);
        // Clearing the field here, after the dialog is gone, is what removes the previous typed
        // answer.
        answerInput.setText("");

        // The hint names the language of the word, which is the language to type in.
        answerInput.setHint(AppHelper.getLanguageName(activity, currentWord.getLangId()));

        TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPlayWord) {
            TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());
        } else if (id == R.id.btnCheckWord) {
            checkAnswer();
        } else if (id == R.id.btnSkip) {
            // Skip adds 2 to the count, against 1 for a correct answer, records no error and shows
            // no dialog.
            VocabularyStore.getInstance(activity).increaseCount(currentWord, 2);
            nextWord();
        } else if (id == R.id.cbLearned) {
            // The click arrives after the toggle, so isChecked already holds the state to store.
            VocabularyStore.getInstance(activity).setLearned(currentWord, learnedCheckBox.isChecked());
        }
    }

    private void initViews(View view) {
        CircleButton playButton = view.findViewById(R.id.btnPlayWord);
        playButton.setOnClickListener(this);
        playButton.setColor(activity.getThemeHelper().getPrimaryColor());

        view.findViewById(R.id.btnCheckWord).setOnClickListener(this);

        learnedCheckBox = view.findViewById(R.id.cbLearned);
        learnedCheckBox.setOnClickListener(this);

        ImageButton skipButton = view.findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);
        skipButton.setColorFilter(activity.getThemeHelper().getPrimaryColor());

        answerInput = view.findViewById(R.id.etWriteWord);
        answerInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an Enter key going down submits, so one press checks the answer once.
                // Actions with no KeyEvent return false and keep their default handling. The
                // keyboard is hidden before checkAnswer runs.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    AppHelper.hideKeyboard(requireActivity(), answerInput);
                    checkAnswer();
                    return true;
                }
                return false;
            }
        });
    }
}
