/*
 * Shows a word, speaks it and lets the learner move on without typing or choosing anything.
 * onCreateView binds the views, colors the buttons and then calls loadWord, which picks the next
 * word from the WordPicker, syncs the learned checkbox, shows the name and speaks it. Next and
 * skip each write a count to VocabularyStore and then go through nextWord, which either loads
 * another word here or hands control to the activity in random mode.
 */
package app.learn.listen;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.util.TtsPlayer;
import dordelin.alldict.com.base.util.WordPicker;
import app.database.VocabularyStore;
import app.list.LearnCallback;
import app.model.Lesson;
import app.model.Word;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

/**
 * Pronunciation drill: the word is shown and spoken, the learner repeats it aloud and moves on
 * with Next. Nothing is graded, so Next counts like a right answer and skip like the other skips.
 */
public class ListenRepeatFragment extends Fragment implements LearnCallback, View.OnClickListener {
    private LearnActivity activity;
    private TextView wordNameView;
    private Word currentWord;
    private CheckBox learnedCheckBox;
    private WordPicker wordPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listen_repeat, container, false);
        // requireActivity throws if the fragment is not attached, and the cast fails if the host
        // is not a LearnActivity.
        activity = (LearnActivity) requireActivity();
        // The words to repeat come from the language opposite the native one.
        wordPicker = new WordPicker(activity, Lesson.LessonType.LISTEN_REPEAT, activity.getFolder().getId(), true);

        wordNameView = view.findViewById(R.id.tvWordName);
        wordNameView.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "lsansuni.ttf"));

        CircleButton playButton = view.findViewById(R.id.btnPlayWord);
        playButton.setOnClickListener(this);
        playButton.setColor(activity.getThemeHelper().getPrimaryColor());

        view.findViewById(R.id.btnNextWord).setOnClickListener(this);

        learnedCheckBox = view.findViewById(R.id.cbLearned);
        learnedCheckBox.setOnClickListener(this);

        ImageButton skipButton = view.findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);
        skipButton.setColorFilter(activity.getThemeHelper().getPrimaryColor());

        // This runs last because loadWord uses wordNameView and learnedCheckBox, which must be
        // bound first.
        loadWord();
        return view;
    }

    /**
     * In random mode the activity chooses the next exercise, so no word is loaded here.
     */
    private void nextWord() {
        if (!activity.isRandom())
            loadWord();
        else
            activity.showRandomLesson();
    }

    public void loadWord() {
        activity.slideOutOldLesson();

        currentWord = wordPicker.nextWord();
        // This only sets the checkbox and writes nothing to the store; for example, an error count
        // of 6 shows checked and 5 shows unchecked.
        learnedCheckBox.setChecked(currentWord.getErrorCount() >= 6);
        wordNameView.setText(currentWord.getName());

        TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPlayWord) {
            // currentWord was set by loadWord in onCreateView, before any click can arrive.
            TtsPlayer.getInstance(activity).playWord(currentWord.toWordEntry());
        } else if (id == R.id.btnNextWord) {
            VocabularyStore.getInstance(activity).increaseCount(currentWord, 1);
            nextWord();
        } else if (id == R.id.btnSkip) {
            VocabularyStore.getInstance(activity).increaseCount(currentWord, 2);
            nextWord();
        } else if (id == R.id.cbLearned) {
            // The checkbox has already toggled when its click arrives, so its new state is what
            // gets stored.
            VocabularyStore.getInstance(activity).setLearned(currentWord, learnedCheckBox.isChecked());
        }
    }
}
