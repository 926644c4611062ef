/*
 * Runs a spelling drill: a word is shown with any transcription, hidden by a timer, and then typed
 * back from memory. onCreateView builds a WordPicker for the folder of the hosting LearnActivity,
 * wires the views, and then loads the first word; loadWord must run after initViews because it
 * writes into those views. Submitting through the check button or the Enter key goes to
 * checkAnswer, which compares the input with Word.matchesWord, records the outcome in
 * VocabularyStore and opens a result dialog whose Next button calls nextWord. The single
 * onWordClickTimer is shared by loadWord, the info button and onDestroyView.
 */
package app.learn.listen;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.WordPicker;
import app.database.VocabularyStore;
import app.list.LearnCallback;
import app.model.Lesson;
import app.model.Word;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance handles the clicks of the info, check and skip buttons, the word name and the
 * learned box, and onClick picks the action by view id.
 */
public class WordWriteFragment extends Fragment implements  LearnCallback, View.OnClickListener {
    /**
     * Set in onCreateView from requireActivity; the cast means the fragment must be hosted by a
     * LearnActivity or it fails with a ClassCastException.
     */
    private LearnActivity activity;
    private EditText answerInput;

    private TextView wordNameView;
    private Word currentWord;


    private CheckBox learnedCheckBox;
    private WordPicker wordPicker;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_word_write, container, false);
        activity = (LearnActivity) requireActivity();
        // The picker is built before initViews and loadWord, since loadWord takes its first word
        // from it.
        wordPicker = new WordPicker(activity, Lesson.LessonType.WORD_WRITE, activity.getFolder().getId(), true);

        initViews(view);


        loadWord();

        return view;

    }

    /**
     * An empty answer is not graded and only brings the keyboard back up. A non-empty one is
     * graded, its dialog is shown, and the store is updated right after, because show returns
     * without waiting for the user.
     */
    private void checkAnswer() {


        String answer =  answerInput.getText().toString();

        if(answer.length()>0) {
            if (currentWord.matchesWord(answer)) {
                showCorrectDialog();
                VocabularyStore.getInstance(activity).increaseCount(currentWord, 1);
            } else {
                showWrongDialog();
                VocabularyStore.getInstance(activity).markError(currentWord);
                // A wrong answer also calls resetErrorCount on the picker, on top of marking the
                // word in the store.
                wordPicker.resetErrorCount();
            }
        } else {
            AppHelper.showKeyboard(requireActivity(), answerInput);
        }
    }


    /**
     * In random mode the activity picks the next lesson instead of this fragment loading another
     * word.
     */
    private void nextWord() {
        if(!activity.isRandom())
            loadWord();
        else
            activity.showRandomLesson();
    }

    private void showWrongDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity, R.style.AlertDialogStyleError);

        ad.setTitle(R.string.not_correct);
        // The message is HTML read by Html.fromHtml, so the br and b tags give line breaks and
        // bold text; it lists the typed answer, the correct word and all translations.
        String message = getString(R.string.your_answer) +" "+ answerInput.getText().toString()+"<br><br>";

        message += getString(R.string.correct_answer)+" <b>" + currentWord.getName()+"</b><br><br>";

        message += activity.getString(R.string.translation)+ ": " +currentWord.joinTranslationNames();

        ad.setMessage(Html.fromHtml(message));
        // Not cancelable, so back or an outside tap can't close it; Next is the only way on, and
        // it always calls nextWord.
        ad.setCancelable(false);

        ad.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                nextWord();
            }
        });
        Dialog dialog = ad.create();
        // The activity behind stays undimmed and the dialog spans the full width; both act on the
        // Window that create returns, so they come before show.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    private void showCorrectDialog() {

        AlertDialog.Builder ad = new AlertDialog.Builder(activity, R.style.AlertDialogStyleGood);

        ad.setTitle(R.string.correct);
        String message = activity.getString(R.string.translation)+ ": <b>" +currentWord.joinTranslationNames()+"</b>";

        ad.setMessage(Html.fromHtml(message));
        ad.setCancelable(false);

        ad.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                nextWord();
            }
        });
        Dialog dialog = ad.create();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * At most one timer is live: startHideTimer cancels the old one before scheduling, and
     * cancelHideTimer nulls the field so a second cancel does nothing.
     */
    private Timer onWordClickTimer;

    // Hides the word again two seconds after it was shown
    private void startHideTimer() {
        cancelHideTimer();
        onWordClickTimer = new Timer();
        onWordClickTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's background thread, so the visibility change is
                // posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wordNameView.setVisibility(View.GONE);
                    }
                });
            }
        }, 2000);
    }

    private void cancelHideTimer() {
        if (onWordClickTimer != null) {
            onWordClickTimer.cancel();
            onWordClickTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops a pending hide from touching wordNameView after the view is torn
        // down.
        cancelHideTimer();
    }


    public void loadWord() {
        activity.slideOutOldLesson();

        // The previous word may have been hidden by the timer, so the name view is made visible
        // before the new word is shown.
        wordNameView.setVisibility(View.VISIBLE);

        currentWord = wordPicker.nextWord();

        // Six or more errors ticks the learned box; any other word clears it, so a tick from the
        // previous word does not stay.
        if(currentWord.getErrorCount()>=6){
            learnedCheckBox.setChecked(true);
        } else {
            learnedCheckBox.setChecked(false);
        }

        String name = currentWord.getName();
        if (currentWord.getTranscription().length() > 0) {
            name += "\n" + currentWord.getTranscription();
            Spannable styledName = new SpannableString(name);
            // The span covers only the transcription that was appended. For the name "cat" and
            // transcription "ab", name is "cat\nab" (6 characters), so the span covers 4..6 at 70%
            // size.
            styledName.setSpan(new RelativeSizeSpan(0.7f), name.length() - currentWord.getTranscription().length(), name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordNameView.setText(styledName);
        } else {
            wordNameView.setText(name);
        }


        // Clears the previous answer so the new word starts with an empty field.
        answerInput.setText("");

        // Language id 0 gives the lang1 hint and any other id gives lang2.
        if(currentWord.getLangId()==0){
            answerInput.setHint(getString(R.string.lang1));
        } else {
            answerInput.setHint(getString(R.string.lang2));
        }

        // Restarts the two-second countdown for each new word.
        startHideTimer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The info button shows the word again and restarts the countdown, while tapping the word
        // itself moves on without grading or counting.
        if (id == R.id.btnWordInfo) {
            wordNameView.setVisibility(View.VISIBLE);
            startHideTimer();
        } else if (id == R.id.tvWordName) {
            nextWord();
        } else if (id == R.id.btnCheckWord) {
            checkAnswer();
        } else if (id == R.id.btnSkip) {
            // Skipping adds 2 to the word's count, where a correct answer adds 1.
            VocabularyStore.getInstance(activity).increaseCount(currentWord, 2);
            nextWord();
        } else if (id == R.id.cbLearned) {
            // The box's state after the click is written to the store; a tick set by loadWord is
            // written only once the user clicks.
            if(learnedCheckBox.isChecked()) {
                VocabularyStore.getInstance(activity).setLearned(currentWord, true);
            } else {
                VocabularyStore.getInstance(activity).setLearned(currentWord, false);
            }
        }
    }

    private void initViews(View view) {
        Button checkButton = view.findViewById(R.id.btnCheckWord);
        wordNameView = view.findViewById(R.id.tvWordName);
        ImageButton infoButton = view.findViewById(R.id.btnWordInfo);
        infoButton.setColorFilter(activity.getThemeHelper().getPrimaryColor());
        infoButton.setOnClickListener(this);

        checkButton.setOnClickListener(this);

        // The word name uses a font loaded from the app's assets, and a new Typeface is made each
        // time the view is created.
        Typeface font = Typeface.createFromAsset(requireActivity().getAssets(), "lsansuni.ttf");
        wordNameView.setTypeface(font);


        learnedCheckBox = view.findViewById(R.id.cbLearned);
        learnedCheckBox.setOnClickListener(this);


        ImageButton skipButton = view.findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);
        skipButton.setColorFilter(activity.getThemeHelper().getPrimaryColor());



        answerInput = view.findViewById(R.id.etWriteWord);
        answerInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a real Enter key going down submits, so the answer is checked once. IME
                // actions arrive with a null event and return false, which leaves default handling
                // in place.
                if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager in = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(answerInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    checkAnswer();
                    return true;
                }
                return false;
            }
        });


    }


}
