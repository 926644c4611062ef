/*
 * Runs a translation drill in which each word stays on screen, with any transcription, while the
 * user types one of its translations. onCreateView builds a WordPicker for WORD_WRITE_TRANS and
 * the activity's folder, wires the views, colours the two language toggles, and then loads the
 * first word. checkAnswer tests the input with Word.matchesTranslation, records the outcome in
 * VocabularyStore and opens a result dialog whose Next button calls nextWord. The picker's mode
 * string is the settings key for the toggles, and words in a supported language can be spoken
 * through TtsPlayer.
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

/**
 * Unlike WordWriteFragment there is no hide timer, so the word stays visible while the user types.
 */
public class WordWriteTransFragment extends Fragment implements LearnCallback, View.OnClickListener {
    private LearnActivity activity;
    private EditText answerInput;

    private TextView wordNameView;
    private Word currentWord;

    /**
     * The two language toggles, which refreshOnOff hands to LanguageButtonColorizer together with
     * the picker's mode key.
     */
    private TextView onOffButton1;
    private TextView onOffButton2;

    /**
     * Shown only for words whose language AppHelper.isSupported accepts; loadWord sets its
     * visibility for each word.
     */
    private ImageButton playButton;
    private CheckBox learnedCheckBox;
    private WordPicker wordPicker;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_word_write_trans, container, false);
        activity = (LearnActivity) requireActivity();
        // Built before refreshOnOff, which reads the picker's mode, and before loadWord, which
        // takes words from it.
        wordPicker = new WordPicker(activity, Lesson.LessonType.WORD_WRITE_TRANS, activity.getFolder().getId(), false);
        initViews(view);
        refreshOnOff();

        loadWord();

        return view;

    }

    /**
     * Empty input only reopens the keyboard. Otherwise a correct answer adds 1 to the word's
     * count, and a wrong one marks the word in the store and calls resetErrorCount on the picker.
     */
    private void checkAnswer() {


        String answer =  answerInput.getText().toString();

        if(answer.length()>0) {
            if (currentWord.matchesTranslation(answer)) {
                showCorrectDialog();
                VocabularyStore.getInstance(activity).increaseCount(currentWord, 1);
            } else {
                showWrongDialog();
                VocabularyStore.getInstance(activity).markError(currentWord);
                wordPicker.resetErrorCount();
            }
        } else {
            AppHelper.showKeyboard(requireActivity(), answerInput);
        }
    }


    /**
     * Random mode hands over to the activity, which picks the next lesson instead of loading
     * another word here.
     */
    private void nextWord() {
        if(!activity.isRandom())
            loadWord();
        else
            activity.showRandomLesson();
    }

    /**
     * Recolours the two toggles from the picker mode's string, which is the same key that
     * switchLanguage writes under.
     */
    private void refreshOnOff() {
        LanguageButtonColorizer.applyLanguageColors(
                onOffButton1,
                onOffButton2,
                wordPicker.getMode().toString(),
                activity.getThemeHelper(),
                requireActivity());
    }

    private void showWrongDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity, R.style.AlertDialogStyleError);

        ad.setTitle(R.string.not_correct);
        String message = getString(R.string.your_answer) +" "+ answerInput.getText().toString()+"<br><br>";

        // Every translation is listed as the correct answer, joined by joinTranslationNames.
        message += getString(R.string.correct_answer)+" <b>" + currentWord.joinTranslationNames();

        ad.setMessage(Html.fromHtml(message));
        ad.setCancelable(false);

        ad.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                nextWord();
            }
        });
        Dialog dialog = ad.create();
        // The activity behind stays undimmed and the dialog spans the full width, set on the
        // created Window before show.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * Shows only a title and the Next button, without the message the wrong-answer dialog carries.
     */
    private void showCorrectDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity, R.style.AlertDialogStyleGood);
        ad.setTitle(R.string.correct);

        // Not cancelable, so Next is the only way to close it, and it always moves on to the next
        // word.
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


    public void loadWord() {
        activity.slideOutOldLesson();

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
            // The span covers only the transcription that was appended; see the worked offsets in
            // WordWriteFragment.loadWord.
            styledName.setSpan(new RelativeSizeSpan(0.7f), name.length() - currentWord.getTranscription().length(), name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordNameView.setText(styledName);
        } else {
            wordNameView.setText(name);
        }

        // Clears the previous answer for the new word.
        answerInput.setText("");

        // The hint is the reverse of WordWriteFragment: language id 0 gives lang2 and any other id
        // gives lang1.
        if(currentWord.getLangId()==0){
            answerInput.setHint(getString(R.string.lang2));
        } else {
            answerInput.setHint(getString(R.string.lang1));
        }

        // Speak the word automatically when it is not in the native language
        if(AppHelper.isSupported(currentWord.getLangId())) {
            playButton.setVisibility(View.VISIBLE);
            // Auto-play needs both the autoPlay setting and a word language other than the native
            // language id; the play button stays visible either way.
            if(AppSettings.getInstance(requireActivity()).isAutoPlay() && AppSettings.getInstance(requireActivity()).getNativeLangId() != currentWord.getLangId())
                TtsPlayer.getInstance(requireActivity()).playWord(currentWord.toWordEntry());
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPlayWordInfo) {
            // Speaks the current word on demand, whatever the auto-play setting.
            TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());
        } else if (id == R.id.tvWordName) {
            nextWord();
        } else if (id == R.id.btnCheckWord) {
            checkAnswer();
        } else if (id == R.id.btnSkip) {
            // Skipping adds 2 to the word's count, where a correct answer adds 1.
            VocabularyStore.getInstance(activity).increaseCount(currentWord, 2);
            nextWord();
        } else if (id == R.id.btnOnOff1) {
            // Toggle 0 and toggle 1 call switchLanguage with the mode key, then the colours are
            // redrawn to match.
            AppSettings.getInstance(requireActivity()).switchLanguage(0, wordPicker.getMode().toString());
            refreshOnOff();
        } else if (id == R.id.btnOnOff2) {
            // Toggle 1 uses the same mode key as toggle 0, so both act on the settings of this
            // lesson type.
            AppSettings.getInstance(requireActivity()).switchLanguage(1, wordPicker.getMode().toString());
            refreshOnOff();
        } else if (id == R.id.cbLearned) {
            // The box's state after the click is written to the store; a tick set by loadWord is
            // written only once the user clicks.
            if(learnedCheckBox.isChecked()) {
                VocabularyStore.getInstance(activity).setLearned(currentWord, true);
            } else {
                VocabularyStore.getInstance(activity).setLearned(currentWord, false);
            }
        } else if (id == R.id.btnWordHint) {
            String input = answerInput.getText().toString();
            // The hint targets only the first translation, so the list must hold at least one
            // entry or get(0) throws.
            Word correctTranslation = currentWord.getTranslations().get(0);
            String requiredText = correctTranslation.getName();

            // The input is replaced by what getCommonPrefix returns for the typed text and the
            // first translation's name, and the cursor is moved to its end so typing continues
            // from there.
            String newText = PrefixMatcher.getCommonPrefix(input, requiredText);

// Update the EditText
            answerInput.setText(newText);
            answerInput.setSelection(newText.length()); // Set cursor at end
        }
    }

    private void initViews(View view) {
        // Every clickable view in this layout is routed to this fragment's onClick.
        View hintButton = view.findViewById(R.id.btnWordHint);
        hintButton.setOnClickListener(this);


        Button checkButton = view.findViewById(R.id.btnCheckWord);
        wordNameView = view.findViewById(R.id.tvWordName);
        playButton = view.findViewById(R.id.btnPlayWordInfo);
        playButton.setOnClickListener(this);
        playButton.setColorFilter(activity.getThemeHelper().getPrimaryColor());

        onOffButton1 = view.findViewById(R.id.btnOnOff1);
        onOffButton2 = view.findViewById(R.id.btnOnOff2);
        onOffButton1.setOnClickListener(this);
        onOffButton2.setOnClickListener(this);


        learnedCheckBox = view.findViewById(R.id.cbLearned);
        learnedCheckBox.setOnClickListener(this);


        ImageButton skipButton = view.findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);
        skipButton.setColorFilter(activity.getThemeHelper().getPrimaryColor());


        // The word name uses a font loaded from the app's assets, and a new Typeface is made each
        // time the view is created.
        Typeface font = Typeface.createFromAsset(requireActivity().getAssets(), "lsansuni.ttf");
        wordNameView.setTypeface(font);

        checkButton.setOnClickListener(this);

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
