package dordelin.alldict.com.base.util;

import android.content.Context;
import android.util.Log;

import app.database.VocabularyStore;
import app.model.Lesson.LessonType;
import app.model.Word;

import java.util.Random;

/**
 * Selects words from the database to show in a lesson for both listening and not listening modes.
 */

public class WordPicker {
    private Context context;
    private LessonType mode;
    private int dictionaryId;
    private boolean reversed;
    private int errorCount = 0;
    private int goodCount = 0;
    /**
     * Number of picks before an error word is due; redrawn as 1 to 3 after each one.
     */
    private int errorLimit = 4;
    /**
     * Number of learning picks before a random word is due; redrawn as 4 to 6.
     */
    private int randomLimit;
    private int lastWordId = -1;

    /**
     * Initialize picker for lesson of specific mode (includes lesson type and type of words that should be displayed)
     */
    public WordPicker(Context context, LessonType mode, int dictionaryId, boolean reversed) {
        this.mode = mode;
        this.context = context;
        this.dictionaryId = dictionaryId;
        this.reversed = reversed;
        resetRandomLimit();
        resetErrorLimit();
    }

    private void resetErrorLimit() {
        Random r = new Random();
        errorLimit = r.nextInt(3)+1;
    }

    private void resetRandomLimit() {
        Random r = new Random();
        randomLimit = r.nextInt(3)+4;
    }

    /**
     * Returns next word.
     */
    public Word nextWord() {

        Word output = null;

        // Error words come every 1 to 3 calls; the counter restarts after each one.
        if(errorLimit <= errorCount) {
            Log.i("MyTag", "getLastErrorWord");
            errorCount = 0;
            resetErrorLimit();
            output = VocabularyStore.getInstance(context).getErrorWord(mode, dictionaryId, reversed, lastWordId);
        } else { // get random or learning word
            // Random and learning picks both advance the error counter, but only learning picks
            // advance goodCount.
            ++errorCount;
            if (randomLimit <= goodCount) { // random word
                Log.i("MyTag", "getRandomWord");
                goodCount = 0;
                resetRandomLimit();
                output = VocabularyStore.getInstance(context).getRandomWord(mode, dictionaryId, reversed, lastWordId);
            } else {
                Log.i("MyTag", "getLastGoodWord");
                // Passing lastWordId to every store query lets the store steer away from repeating
                // the previous word.
                output = VocabularyStore.getInstance(context).pickWordForExercise(mode, dictionaryId, reversed, lastWordId);
                ++goodCount;
            }
        }

        // try again until a word is found; every query skips the previous word, so when it is the
        // only one left it is let in again
        if(output == null) {
            Log.i("MyTag", "output == null");
            lastWordId = -1;
            return nextWord();
        }
        lastWordId = output.getId();
        return output;
    }

    public LessonType getMode() {
        return mode;
    }

    /**
     * Postpones the next error word by restarting its counter.
     */
    public void resetErrorCount() {
        errorCount = 0;
    }

    /**
     * Checks if lesson requires listening (audio)
     */
    public static boolean isListenMode(LessonType type) {
        if(type == LessonType.LISTEN_WRITE_TRANS) {
            return true;
        }

        if(type == LessonType.LISTEN_WRITE) {
            return true;
        }

        if(type == LessonType.LISTEN_REPEAT) {
            return true;
        }

        if(type == LessonType.LISTEN_CHOOSE) {
            return true;
        }

        if(type == LessonType.LISTEN_CHOOSE_TRANS) {
            return true;
        }

        return type == LessonType.LISTEN;
    }
}
