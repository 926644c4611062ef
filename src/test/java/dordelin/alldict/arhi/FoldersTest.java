/*
 * Robolectric tests of the folder screens: the folder grid, the folder editor, a folder's word
 * list with sort and learned filter, moving and copying pairs between folders, deleting,
 * searching, and upgrading a version 6 database. Before each test the store singleton is reset and
 * the saved spinner positions and new-word direction are set to 0, so every screen starts in a
 * known state. start builds an activity, runs it to resumed and idles; folderIntent carries the
 * id, name, color and image that FavoriteViewActivity reads, and helpers read list texts, tap
 * items by their text and open the folder chooser. Results between activities are handed over by
 * hand with receiveResult.
 */
package dordelin.alldict.arhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.AudioStore;
import app.database.VocabularyStore;
import app.model.*;
import app.ui.adapter.TabPagerAdapter;
import dordelin.alldict.com.base.ui.activity.*;
import dordelin.alldict.com.base.util.AppSettings;

/** Folders: the grid, creating/editing/deleting a folder, its word list, word pairs, move and copy. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    /**
     * Every test reads its Application from the Robolectric runtime in setUp.
     */
    private Application app;
    /**
     * Captured right after the reset; the upgrade test later clears the singleton by reflection,
     * after which this field still points at the closed instance.
     */
    private VocabularyStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reset before getInstance so store holds the instance created after the reset.
        VocabularyStore.getInstance(app).resetInstance();
        store = VocabularyStore.getInstance(app);
        AppSettings settings = AppSettings.getInstance(app);
        // All three set to 0; the word-list test checks that choices change them to 2, 1 and 1.
        settings.setLastSpinnerWords(0);
        settings.setLastSpinnerLearnWords(0);
        settings.setNewWordDirection(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idles after resume so data loaded through posted work is already shown.
        idle();
        return activity;
    }

    private Intent folderIntent(FavoriteFolder folder) {
        // Carries what the grid would pass when opening a folder: id, name, color and image.
        return new Intent(app, FavoriteViewActivity.class).putExtra("id", folder.getId())
                .putExtra("name", folder.getName()).putExtra("color", folder.getColor())
                .putExtra("image", folder.getImage());
    }

    private FavoriteFolder folder(int index) {
        // Index follows getFavorites order; index 0 is the single folder a fresh store holds,
        // shown as the grid's one tile.
        return store.getFavorites().get(index);
    }

    /**
     * Reads only attached children, so rows scrolled out of view are not counted.
     */
    private static List<String> names(ViewGroup list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** Clicks the view showing text, as the user taps an action-mode item. */
    private static boolean clickText(View root, String text) {
        // Depth-first; the first view whose text matches is clicked and its performClick result
        // returned, and false means no view shows the text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Long-presses the first row and picks the action; returns the folder chooser's list. */
    private static ListView openChooser(FavoriteViewActivity view, int action) {
        ((RecyclerView) view.findViewById(R.id.lvLocalWords)).getChildAt(0).performLongClick();
        idle();
        // Fails at once if the action item's text is nowhere in the window.
        assertTrue(clickText(view.getWindow().getDecorView(), view.getString(action)));
        idle();
        return ((DialogFragment) view.getFragmentManager().findFragmentByTag("map_choose"))
                .getDialog().findViewById(R.id.lvMapChooseList);
    }

    private static void pick(ListView folders, int index) {
        // Passes no row view, with both position and id set to index.
        folders.performItemClick(null, index, index);
        idle();
    }

    private static void select(Spinner spinner, int position) {
        // Spinner selection callbacks are posted, so the idle lets the list re-sort or re-filter
        // before checks.
        spinner.setSelection(position);
        idle();
    }

    private void addPairs(FavoriteFolder folder, String... words) {
        List<WordPair> pairs = new ArrayList<>();
        // Words come as alternating word and translation with language ids 0 and 1; an odd count
        // throws ArrayIndexOutOfBoundsException on words[i + 1].
        for (int i = 0; i < words.length; i += 2) {
            pairs.add(new WordPair(new Word(words[i], 0), new Word(words[i + 1], 1)));
        }
        store.insertWordPairs(pairs, folder);
    }

    @Test
    public void createFolderFromGrid() {
        FavoriteActivity grid = grid();
        GridView tiles = grid.findViewById(R.id.gvFavorites);
        // A fresh store shows just one folder tile.
        assertEquals(1, tiles.getChildCount());

        grid.findViewById(R.id.fabAddFavorite).performClick();
        IntentForResult create = shadowOf(grid).getNextStartedActivityForResult();
        // Create mode: request code 102 and no extras, unlike the edit flow, whose editor is
        // titled edit_map.
        assertEquals(102, create.requestCode);
        assertNull(create.intent.getExtras());

        NewFavoriteActivity editor = start(NewFavoriteActivity.class, create.intent);
        ((EditText) editor.findViewById(R.id.favorite_name)).setText("Travel");
        ViewPager pager = editor.findViewById(R.id.viewpagerNewFav);
        GridView colors = editor.findViewById(R.id.gvColor);
        // the tab titled "Color" holds the colour grid
        assertEquals(app.getString(R.string.color), pager.getAdapter().getPageTitle(0));
        // Confirms the first tab's fragment holds the same colour grid the test taps.
        assertEquals(colors, ((TabPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.gvColor));
        GridView images = editor.findViewById(R.id.gvImage);
        // Colour 1 and image 2 are picked; their adapter strings are read back to compare with the
        // saved folder.
        colors.getChildAt(1).performClick();
        idle();
        images.getChildAt(2).performClick();
        idle();
        String color = (String) colors.getAdapter().getItem(1);
        String image = (String) images.getAdapter().getItem(2);
        shadowOf(editor).clickMenuItem(R.id.action_save_fav);
        assertEquals(102, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        // Robolectric does not pass results between separately built activities, so the grid
        // receives the result by hand.
        shadowOf(grid).receiveResult(create.intent, 102, new Intent());
        idle();
        assertEquals("Travel", names(tiles, R.id.tvFavItemName).get(1));
        FavoriteFolder travel = folder(1);
        assertEquals(color, travel.getColor());
        assertEquals(image, travel.getImage());
        // A new folder comes with nine lessons.
        assertEquals(9, store.getLessons(travel).size());
    }

    @Test
    public void wordPairsAreSortedAndFiltered() {
        FavoriteViewActivity view = start(FavoriteViewActivity.class, folderIntent(folder(0)));
        view.findViewById(R.id.fabAddWord).performClick();
        IntentForResult add = shadowOf(view).getNextStartedActivityForResult();
        // The add screen is told which folder to fill through the "id" extra.
        assertEquals(folder(0).getId(), add.intent.getIntExtra("id", -1));

        NewWordActivity newWords = start(NewWordActivity.class, add.intent);
        RecyclerView rows = newWords.findViewById(R.id.lvNewWords);
        ((EditText) rows.getChildAt(0).findViewById(R.id.etWord1)).setText("كتاب");
        ((EditText) rows.getChildAt(0).findViewById(R.id.etWord2)).setText("किताब");
        // Turning the direction saves 1 and swaps the language label; the row's typed words swap
        // with it.
        newWords.findViewById(R.id.btnChangeDirection).performClick();
        idle();
        assertEquals(1, AppSettings.getInstance(app).getNewWordDirection());
        assertEquals(app.getString(R.string.lang2), ((TextView) newWords.findViewById(R.id.tvLang1)).getText().toString());
        // the typed pair turned round with the direction
        assertEquals("किताब", ((EditText) rows.getChildAt(0).findViewById(R.id.etWord1)).getText().toString());
        ((EditText) rows.getChildAt(1).findViewById(R.id.etWord1)).setText("खाना");
        ((EditText) rows.getChildAt(1).findViewById(R.id.etWord2)).setText("طعام");
        ((EditText) rows.getChildAt(2).findViewById(R.id.etWord1)).setText("half");
        shadowOf(newWords).clickMenuItem(R.id.action_save_word);
        assertEquals(Activity.RESULT_OK, shadowOf(newWords).getResultCode());

        shadowOf(view).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        idle();
        RecyclerView list = view.findViewById(R.id.lvLocalWords);
        TextView count = view.findViewById(R.id.tvLocalWordCount);
        assertEquals("2 " + app.getString(R.string.items_count), count.getText().toString());
        assertEquals(Arrays.asList("किताब", "खाना"), names(list, R.id.tvLocalWordName));
        assertEquals(Arrays.asList("كتاب", "طعام"), names(list, R.id.tvLocalTransName));

        // Sort position 2 puts खाना first, and the choice is saved as 2.
        select((Spinner) view.findViewById(R.id.spLocalWordSort), 2);
        assertEquals(Arrays.asList("खाना", "किताब"), names(list, R.id.tvLocalWordName));
        assertEquals(2, AppSettings.getInstance(app).getLastSpinnerWords());

        // Marks the first row, now खाना, learned; filter 2 then shows only it, and filter 1 shows
        // only the unlearned किताब.
        list.getChildAt(0).findViewById(R.id.cbLearned).performClick();
        Spinner filter = view.findViewById(R.id.spLocalWordLearn);
        select(filter, 2);
        assertEquals(Arrays.asList("खाना"), names(list, R.id.tvLocalWordName));
        assertEquals("1 " + app.getString(R.string.items_count), count.getText().toString());
        select(filter, 1);
        assertEquals(Arrays.asList("किताब"), names(list, R.id.tvLocalWordName));
        assertEquals(1, AppSettings.getInstance(app).getLastSpinnerLearnWords());

        // the grid counts the folder's words, not their translations
        assertEquals(Arrays.asList("2"), names((GridView) grid().findViewById(R.id.gvFavorites), R.id.favorite_counter));
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp") // room for all the action-mode items
    public void moveAndCopyWordsBetweenFolders() throws Exception {
        store.insertFavorite(new FavoriteFolder("Second", "#F44336", "ic_folder_special_white_36dp"));
        addPairs(folder(0), "كتاب", "किताब", "ذهب", "सोना");
        ActivityController<FavoriteViewActivity> controller =
                Robolectric.buildActivity(FavoriteViewActivity.class, folderIntent(folder(0))).setup();
        FavoriteViewActivity view = controller.get();
        idle();
        RecyclerView list = view.findViewById(R.id.lvLocalWords);
        // Default sort puts ذهب before كتاب.
        assertEquals(Arrays.asList("ذهب", "كتاب"), names(list, R.id.tvLocalWordName));

        ListView folders = openChooser(view, R.string.move_to_folder);
        assertEquals(2, folders.getCount());
        ((ViewGroup) folders.getParent()).findViewById(R.id.btnAddNewMap).performClick();
        assertEquals(NewFavoriteActivity.class.getName(),
                shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        store.insertFavorite(new FavoriteFolder("Third", "#F44336", "ic_folder_special_white_36dp"));
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(3, folders.getCount());
        // Index 1 is Second; the move takes the first row, ذهب, and its translation out of the
        // first folder.
        pick(folders, 1);
        assertEquals(Arrays.asList("كتاب"), names(list, R.id.tvLocalWordName));
        List<Word> second = wordsIn(1);
        assertEquals("ذهب", second.get(0).getName());
        assertEquals("सोना", second.get(0).getTranslations().get(0).getName());

        // Copy leaves كتاب in the first folder; the loop polls up to five seconds because the copy
        // lands in Second later.
        pick(openChooser(view, R.string.copy_to_folder), 1);
        assertEquals(Arrays.asList("كتاب"), names(list, R.id.tvLocalWordName));
        for (long end = System.currentTimeMillis() + 5000; second.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            second = wordsIn(1);
        }
        assertEquals("كتاب", second.get(1).getName());
        assertEquals("किताब", second.get(1).getTranslations().get(0).getName());
        // Tile counters after both steps: first folder 1, Second 2, Third 0.
        assertEquals(Arrays.asList("1", "2", "0"), names((GridView) grid().findViewById(R.id.gvFavorites),
                R.id.favorite_counter));
    }

    @Test
    public void deleteFolderFromGrid() {
        store.insertFavorite(new FavoriteFolder("Second", "#F44336", "ic_folder_special_white_36dp"));
        addPairs(folder(1), "كتاب", "किताब");
        FavoriteActivity grid = grid();
        GridView tiles = grid.findViewById(R.id.gvFavorites);
        View tile = tiles.getChildAt(1);
        // A press at the same point with one second of looper time before the lift counts as a
        // long click.
        long down = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tile.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        IntentForResult edit = shadowOf(grid).getNextStartedActivityForResult();
        // The long press starts only the editor for result; no other activity follows.
        assertEquals(edit.intent, shadowOf(grid).getNextStartedActivity());
        assertNull(shadowOf(grid).getNextStartedActivity()); // lifting the finger opens no folder

        NewFavoriteActivity editor = start(NewFavoriteActivity.class, edit.intent);
        assertEquals(app.getString(R.string.edit_map), editor.getSupportActionBar().getTitle());
        // Deleting returns 102; afterwards the grid has one tile and the folder's words are gone
        // from search.
        shadowOf(editor).clickMenuItem(R.id.action_delete_fav);
        assertEquals(102, shadowOf(editor).getResultCode());
        shadowOf(grid).receiveResult(edit.intent, 102, new Intent());
        idle();
        assertEquals(1, tiles.getChildCount());
        assertEquals(1, store.getFavorites().size());
        assertTrue(store.searchWords("كتاب").isEmpty());
    }

    @Test
    public void searchOpensTheWordInItsFolder() {
        addPairs(folder(0), "كتاب", "किताब", "ذهب", "सोना");
        FavoriteActivity grid = grid();
        AutoCompleteTextView search = grid.findViewById(R.id.actvSearchFav);
        // "सो" matches the translation सोना, yet the suggestion is its word ذهب, whose id the
        // opened folder view receives as wordId.
        search.setText("सो");
        idle();
        assertEquals(1, search.getAdapter().getCount());
        search.getAdapter().getView(0, null, null).performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(FavoriteViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(((Word) search.getAdapter().getItem(0)).getId(), open.getIntExtra("wordId", -1));
        assertEquals("ذهب", ((Word) search.getAdapter().getItem(0)).getName());
    }

    @Test
    public void backFromExercisesOpensTheGrid() {
        FavoriteViewActivity view = start(FavoriteViewActivity.class, folderIntent(folder(0)).putExtra("exercises", "exercises"));
        // The "exercises" extra opens the pager on page 1, and back then finishes and starts the
        // grid.
        assertEquals(1, ((ViewPager) view.findViewById(R.id.viewpagerFavView)).getCurrentItem());
        view.onBackPressed();
        assertTrue(view.isFinishing());
        assertEquals(FavoriteActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    private List<Word> wordsIn(int folder) {
        // Words sorted by name ascending with the ALL filter, so the copied pair follows ذهب.
        return store.searchWordsInFavorite(folder(folder), "", new SortOption("", SortOption.SortType.NAME_UP,
                false, true), new SortOption("", SortOption.SortType.ALL, false, false));
    }

    private FavoriteActivity grid() {
        return start(FavoriteActivity.class, new Intent(app, FavoriteActivity.class));
    }

    @Test
    public void aVersion6DatabaseIsUpgradedWithItsWordsAndAudio() throws Exception {
        FavoriteFolder first = folder(0);
        addPairs(first, "كتاب", "किताब");
        // Closed so the file can be edited directly to look like a version 6 database.
        store.close();
        String path = app.getDatabasePath("user_data").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, 0);
        // Version 6 kept audio as a BLOB column on word; the bytes 01 02 set here should move to
        // AudioStore.
        db.execSQL("ALTER TABLE word ADD COLUMN audio BLOB");
        db.execSQL("UPDATE word SET audio = x'0102' WHERE name = 'كتاب'");
        db.setVersion(6);
        db.close();
        // Clearing the static instance field makes the next getInstance open the file anew and run
        // the upgrade.
        Field instance = VocabularyStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // the folder screen is the first to open the store, and the upgrade is done when it shows
        FavoriteViewActivity view = start(FavoriteViewActivity.class, folderIntent(first));
        db = SQLiteDatabase.openDatabase(path, null, 0);
        // table_info returns one row per column with the name at index 1; no row may name audio.
        Cursor columns = db.rawQuery("PRAGMA table_info(word)", null);
        while (columns.moveToNext()) assertTrue(!"audio".equals(columns.getString(1)));
        columns.close();
        assertEquals(7, db.getVersion());
        db.close();
        assertEquals(Arrays.asList("كتاب"), names((RecyclerView) view.findViewById(R.id.lvLocalWords), R.id.tvLocalWordName));
        // The bytes are found in AudioStore under the word's name and "ar".
        assertArrayEquals(new byte[]{1, 2}, AudioStore.getInstance(app).loadAudio(new WordEntry("كتاب", "ar", null)).getAudio());
    }
}
