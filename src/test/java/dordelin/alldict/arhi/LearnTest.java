/*
 * Robolectric tests for the exercise screens of a favourite folder. setUp rebuilds the settings
 * singleton with auto-play off, resets the vocabulary store, and caches audio for every word whose
 * bytes are the word's own UTF-8 text, so a played file shows which word was spoken. Helpers
 * create folders holding the first n word pairs and start LearnActivity for one lesson type, or
 * with no type for random mode. They also read the current word from the screen or from the newest
 * audio file, and read per-type counters straight from the user_data SQLite database. answer()
 * gives a right or wrong response through whichever controls the current fragment shows, then
 * checks how the counters moved. The tests cover the lesson cards, counting for every lesson type,
 * random mode, folders with too few words, the Enter key and leaving mid-transition.
 */
package dordelin.alldict.arhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.database.AudioStore;
import app.database.VocabularyStore;
import app.learn.listen.WordWriteFragment;
import app.model.FavoriteFolder;
import app.model.Lesson;
import app.model.Word;
import app.model.WordEntry;
import app.model.WordPair;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.LearnActivity;
import dordelin.alldict.com.base.util.AppSettings;

/** Exercises: the lesson cards, every lesson type's counting, random mode, too few words. */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    /**
     * Each pair is an Arabic word and its Hindi translation. folder(name, n) takes the first n
     * pairs, so with one pair only قلم and कलम exist.
     */
    private static final String[][] PAIRS = {{"قلم", "कलम"}, {"باب", "दरवाज़ा"}, {"بيت", "घर"}};
    /**
     * Filled in both directions, so a TRANS exercise can find the expected answer whichever side
     * is shown.
     */
    private final Map<String, String> translation = new HashMap<>();
    /**
     * Names of cache files that are already accounted for, so currentWord only picks up audio
     * written by the current screen.
     */
    private final List<String> played = new ArrayList<>();
    /**
     * Kept between calls, so a listening exercise with no new audio file still reports the word
     * heard last.
     */
    private String heard;
    private Application app;
    private VocabularyStore store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The settings singleton would keep an earlier test's preferences.
        Field settings = AppSettings.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        // Auto-play is off so that screens speak only when asked; the random-mode test checks that
        // the menu icon reflects this.
        AppSettings.getInstance(app).setAutoPlay(false);
        VocabularyStore.getInstance(app).resetInstance();
        store = VocabularyStore.getInstance(app);
        for (String[] p : PAIRS) {
            translation.put(p[0], p[1]);
            translation.put(p[1], p[0]);
            // Cached audio holds the word itself, so what is spoken can be read back and nothing
            // is fetched.
            AudioStore.getInstance(app).saveAudio(new WordEntry(p[0], "ar", p[0].getBytes(StandardCharsets.UTF_8)));
            // The Arabic side is saved under "ar" and the Hindi side under "hi", matching the
            // languages 0 and 1 that folder() gives the words.
            AudioStore.getInstance(app).saveAudio(new WordEntry(p[1], "hi", p[1].getBytes(StandardCharsets.UTF_8)));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After inserting, the folder is looked up again by name to get the stored copy, whose id the
     * intents carry. With duplicate names the last match wins, so each test uses its own name.
     * pairs must be at most 3, or PAIRS[i] throws.
     */
    private FavoriteFolder folder(String name, int pairs) {
        store.insertFavorite(new FavoriteFolder(name, "#0a84bc", "ic_folder_special_white_36dp"));
        FavoriteFolder folder = null;
        for (FavoriteFolder f : store.getFavorites()) {
            if (f.getName().equals(name)) folder = f;
        }
        List<WordPair> list = new ArrayList<>();
        for (int i = 0; i < pairs; i++) {
            list.add(new WordPair(new Word(PAIRS[i][0], 0), new Word(PAIRS[i][1], 1)));
        }
        store.insertWordPairs(list, folder);
        return folder;
    }

    /**
     * The extras match those the folder screen sends. A null type leaves out "type", which the
     * tests use as random mode.
     */
    private Intent learnIntent(FavoriteFolder f, String type) {
        Intent intent = new Intent(app, LearnActivity.class).putExtra("id", f.getId())
                .putExtra("name", f.getName()).putExtra("color", f.getColor()).putExtra("image", f.getImage());
        return type == null ? intent : intent.putExtra("type", type);
    }

    private LearnActivity learn(Intent intent) {
        // Words spoken by an earlier screen are not this one's.
        for (String name : app.getCacheDir().list()) played.add(name);
        LearnActivity activity = Robolectric.buildActivity(LearnActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The current exercise is the fragment hosted in the llLearnContant container, and it is
     * replaced when the exercise moves on.
     */
    private static Fragment exercise(LearnActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.llLearnContant);
    }

    /** The word on screen, or else the word last spoken. */
    private String currentWord(LearnActivity a) throws Exception {
        // Listening exercises have no tvWordName, so shown is null and the spoken word is used
        // instead. Each unseen "tts_audio" file is read and marked as played; if there are
        // several, the last one listed wins.
        TextView shown = exercise(a).getView().findViewById(R.id.tvWordName);
        for (File f : a.getCacheDir().listFiles()) {
            if (f.getName().startsWith("tts_audio") && !played.contains(f.getName())) {
                heard = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                played.add(f.getName());
            }
        }
        return shown != null ? shown.getText().toString() : heard;
    }

    /** result.count, result.isError and word.errorCount of a word's row for one lesson type. */
    private long[] counts(String word, String type) {
        // Opens the app's database directly with flags 0, which is SQLiteDatabase.OPEN_READWRITE,
        // alongside the app's own connection. The query takes the newest word row with that name
        // and its result for the type. The word must already have such a row; otherwise
        // moveToFirst finds nothing and getLong throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("user_data").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT r.count, r.isError, w.errorCount FROM word w JOIN result r ON r.idWord = w.id"
                + " WHERE w.name = ? AND r.type = ? ORDER BY w.id DESC LIMIT 1", new String[]{word, type});
        c.moveToFirst();
        // The order is result count, result isError, then the word's errorCount.
        long[] out = {c.getLong(0), c.getLong(1), c.getLong(2)};
        c.close();
        db.close();
        return out;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void next() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the current question right or wrong, checks the counts and moves to the next word. */
    private void answer(LearnActivity a, String type, boolean right) throws Exception {
        // The view is taken before answering, so the checks below refer to the question that was
        // answered, even after the fragment is replaced.
        View root = exercise(a).getView();
        String word = currentWord(a);
        // In a TRANS exercise the answer is the other language; e.g. if قلم is shown, the expected
        // answer is कलम.
        String expected = type.contains("TRANS") ? translation.get(word) : word;
        long[] before = counts(word, type);
        // The exercise kind is told apart by which views exist: a text field, four option cards,
        // or next and skip buttons.
        if (root.findViewById(R.id.etWriteWord) != null) {
            ((TextView) root.findViewById(R.id.etWriteWord)).setText(right ? expected : "xyz");
            click(root, R.id.btnCheckWord);
            next();
        } else if (root.findViewById(R.id.btnOption1) != null) {
            int[] cards = {R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4};
            int[] labels = {R.id.tvOption1, R.id.tvOption2, R.id.tvOption3, R.id.tvOption4};
            for (int i = 0; i < 4; i++) {
                String option = ((TextView) root.findViewById(labels[i])).getText().toString();
                // When right is true this picks the card with the expected word; when false it
                // picks the first card without it. Each pick is clicked twice, and the loop stops
                // there.
                if (option.equals(expected) == right) {
                    click(root, cards[i]);
                    click(root, cards[i]);
                    break;
                }
            }
        } else {
            // For exercises with next and skip buttons, next counts as a right answer and skip as
            // a wrong one.
            click(root, right ? R.id.btnNextWord : R.id.btnSkip);
        }
        long[] after = counts(word, type);
        if (right) {
            // A right answer raises count by one, clears isError and raises errorCount by one.
            assertEquals(type, before[0] + 1, after[0]);
            assertEquals(type, 0, after[1]);
            assertEquals(type, before[2] + 1, after[2]);
        } else if (root.findViewById(R.id.btnNextWord) != null) {
            // A skip raises count by two and makes no checks on the error fields.
            assertEquals(type, before[0] + 2, after[0]);
        } else {
            // Any other wrong answer must set isError and lower errorCount.
            assertTrue(type, after[1] > 0);
            assertTrue(type, after[2] < before[2]);
        }
    }

    @Test
    public void lessonCardsStartExercisesForTheFolder() {
        FavoriteFolder f = folder("cards", 3);
        Intent intent = new Intent(app, FavoriteViewActivity.class).putExtra("id", f.getId())
                .putExtra("name", f.getName()).putExtra("color", f.getColor())
                .putExtra("image", f.getImage()).putExtra("exercises", "exercises");
        // a Turkish device lower-cases the I of LISTEN to a dotless one
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        FavoriteViewActivity fav;
        try {
            fav = Robolectric.buildActivity(FavoriteViewActivity.class, intent).setup().get();
            idle();
        } finally {
            // Restoring in finally keeps the Turkish locale from leaking into later tests, even if
            // building the activity throws.
            Locale.setDefault(locale);
        }
        ViewPager cards = fav.findViewById(R.id.pagerLearnFrag);
        // There are nine lesson cards. The first two are found by their title endings " 1/9" and "
        // 2/9" among the pages the pager has laid out.
        assertEquals(9, cards.getAdapter().getCount());
        View first = null;
        View second = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (((TextView) card.findViewById(R.id.tvLessonTitle)).getText().toString().endsWith(" 1/9")) first = card;
            if (((TextView) card.findViewById(R.id.tvLessonTitle)).getText().toString().endsWith(" 2/9")) second = card;
        }
        assertEquals(app.getString(R.string.word_choose_trans), ((TextView) first.findViewById(R.id.tvLessonDesc)).getText().toString());
        assertEquals(app.getString(R.string.listen), ((TextView) second.findViewById(R.id.tvLessonDesc)).getText().toString());
        first.findViewById(R.id.btnLessonStart).performClick();
        IntentForResult started = shadowOf(fav).getNextStartedActivityForResult();
        // The card's start button opens the exercise for a result with request code 2, passing the
        // lesson type and the folder id.
        assertEquals(2, started.requestCode);
        assertEquals("WORD_CHOOSE_TRANS", started.intent.getStringExtra("type"));
        assertEquals(f.getId(), started.intent.getIntExtra("id", 0));

        // "Learn all": random mode on the same folder, its result for the activity's reload.
        fav.findViewById(R.id.btnLearnAll).performClick();
        idle();
        started = shadowOf(fav).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        // The random run carries no "type" extra but the same folder id and request code.
        assertFalse(started.intent.hasExtra("type"));
        assertEquals(f.getId(), started.intent.getIntExtra("id", 0));
    }

    @Test
    public void everyLessonTypeCountsRightAndWrongAnswers() throws Exception {
        FavoriteFolder f = folder("all types", 3);
        for (Lesson.LessonType type : Lesson.LessonType.values()) {
            // Every lesson type except LISTEN runs right, wrong, right, and each answer checks its
            // own counter changes.
            if (type == Lesson.LessonType.LISTEN) continue;
            LearnActivity a = learn(learnIntent(f, type.name()));
            answer(a, type.name(), true);
            answer(a, type.name(), false);
            answer(a, type.name(), true);
            // Each screen is finished before the next type starts, and learn() marks its audio
            // files as seen.
            a.finish();
        }
    }

    @Test
    public void randomModeServesOnlyEnabledExercisesAndClosesWithNone() throws Exception {
        FavoriteFolder f = folder("random", 3);
        for (Lesson lesson : store.getLessons(f)) {
            // Only LISTEN and WORD_WRITE are enabled, yet all four rounds must serve WORD_WRITE,
            // so random mode never serves LISTEN here. Each answer must bring a new fragment
            // instance.
            lesson.setLearn(lesson.getType() == Lesson.LessonType.LISTEN || lesson.getType() == Lesson.LessonType.WORD_WRITE);
            store.updateLesson(lesson);
        }
        LearnActivity a = learn(learnIntent(f, null));
        // Auto-play is off, and the menu shows it from the start.
        MenuItem autoPlay = ((Toolbar) a.findViewById(R.id.toolbarLearn)).getMenu().findItem(R.id.action_auto_play);
        // getCreatedFromResId shows which drawable the icon came from: the "volume off" one,
        // matching the setting.
        assertEquals(R.drawable.ic_volume_off, shadowOf(autoPlay.getIcon()).getCreatedFromResId());
        for (int i = 0; i < 4; i++) {
            Fragment shown = exercise(a);
            assertTrue(shown instanceof WordWriteFragment);
            answer(a, "WORD_WRITE", true);
            assertTrue(exercise(a) != shown);
        }

        for (Lesson lesson : store.getLessons(f)) {
            // With only LISTEN enabled nothing can be served, so the screen finishes at once with
            // RESULT_OK.
            lesson.setLearn(lesson.getType() == Lesson.LessonType.LISTEN);
            store.updateLesson(lesson);
        }
        a = learn(learnIntent(f, null));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void tooFewWords() throws Exception {
        // An empty folder: "Learn all" starts no activity and instead shows a dialog asking for
        // more words.
        FavoriteFolder empty = folder("empty", 0);
        Intent intent = new Intent(app, FavoriteViewActivity.class).putExtra("id", empty.getId())
                .putExtra("name", empty.getName()).putExtra("color", empty.getColor())
                .putExtra("image", empty.getImage()).putExtra("exercises", "exercises");
        FavoriteViewActivity fav = Robolectric.buildActivity(FavoriteViewActivity.class, intent).setup().get();
        idle();
        fav.findViewById(R.id.btnLearnAll).performClick();
        idle();
        assertNull(shadowOf(fav).getNextStartedActivityForResult());
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.add_more_words_to_start_this_exercise)));

        // One pair: the only foreign word comes again instead of the picker looping for another.
        FavoriteFolder one = folder("one", 1);
        // After a right answer, the one Arabic word in the folder must come back. For
        // LISTEN_CHOOSE it is read from the audio just played.
        for (String type : new String[]{"WORD_WRITE", "LISTEN_CHOOSE"}) {
            LearnActivity a = learn(learnIntent(one, type));
            answer(a, type, true);
            assertEquals(PAIRS[0][0], currentWord(a));
            answer(a, type, false);
        }
    }

    @Test
    public void enterKeyChecksAWrittenAnswerOnce() throws Exception {
        FavoriteFolder f = folder("enter", 3);
        for (String type : new String[]{"WORD_WRITE", "WORD_WRITE_TRANS", "LISTEN_WRITE", "LISTEN_WRITE_TRANS"}) {
            LearnActivity a = learn(learnIntent(f, type));
            String word = currentWord(a);
            long[] before = counts(word, type);
            TextView input = exercise(a).getView().findViewById(R.id.etWriteWord);
            // The correct answer is typed so that a check registers as one more count.
            input.setText(type.contains("TRANS") ? translation.get(word) : word);
            // a hardware key reaches the listener going down and coming up
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // Both key events reach the field, but count must rise by exactly one, so only one of
            // them may trigger a check.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            idle();
            assertEquals(type, before[0] + 1, counts(word, type)[0]);
            a.finish();
        }
    }

    @Test
    public void leavingRightAfterAChoiceMovesNothingOn() throws Exception {
        FavoriteFolder f = folder("leave", 3);
        for (Lesson lesson : store.getLessons(f)) {
            lesson.setLearn(lesson.getType() == Lesson.LessonType.WORD_CHOOSE_TRANS);
            store.updateLesson(lesson);
        }
        // Every media file reports a 60-second duration, so playback is still running when back is
        // pressed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<LearnActivity> screen = Robolectric.buildActivity(LearnActivity.class, learnIntent(f, null)).setup();
        idle();
        View root = exercise(screen.get()).getView();
        // Plays the word, then picks the first option; the move to the next exercise waits for the
        // word to finish.
        click(root, R.id.btnPlayWordInfo);
        click(root, R.id.btnOption1);
        // the move to the next exercise waits for the word to be spoken; back is pressed meanwhile
        Thread.sleep(2500);
        screen.pause().stop().destroy();
        // Advancing the looper by a minute of virtual time runs any delayed move after the screen
        // is destroyed. There are no assertions, so the test passes as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Thread.sleep(500);
        idle();
    }

    /**
     * A depth-first search for a TextView whose text equals the given string exactly; used on a
     * dialog's decor view.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
