/*
 * Exercises the saved-word detail and edit screens and the add-to-folder screen against
 * VocabularyStore, which is reset before each test. The store's latest folder serves as the home
 * folder. Helpers seed one Arabic word with two Hindi translations, start screens with set extras,
 * and pick entries in the folder and colour dialogs. They also lay out RecyclerViews at a fixed
 * size so that rows exist to click and read. Results are checked through words(), which lists a
 * folder's words as "word: translations". waitFor polls, because copied, moved and added words may
 * appear only after the screen has finished. The last test starts a local translation server on a
 * fixed port for a word the dictionary lacks.
 */
package dordelin.alldict.arhi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.SortOption;
import app.model.Word;
import app.model.WordPair;
import dordelin.alldict.com.base.ui.activity.AddFavActivity;
import dordelin.alldict.com.base.ui.activity.EditWordActivity;
import dordelin.alldict.com.base.ui.activity.LocalWordDetailActivity;
import dordelin.alldict.com.base.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.TranslationServer;

/** A saved word's detail and edit screens, and adding a dictionary word to a folder. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailTest {
    private Application app;
    private VocabularyStore store;
    private FavoriteFolder folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The current instance is reset and getInstance is then asked again, so each test works
        // with a store obtained after the reset.
        VocabularyStore.getInstance(app).resetInstance();
        store = VocabularyStore.getInstance(app);
        // The latest favourite is the folder every helper treats as home.
        folder = store.getLatestFavorite();
    }

    @Test
    public void editedTranslationsShowInTheDetail() {
        // savedWord gives كتاب two translations in the home folder, and the detail list shows them
        // in insertion order.
        int id = savedWord();
        LocalWordDetailActivity detail = startDetail(id);
        RecyclerView list = detail.findViewById(R.id.lvLWDetails);
        assertEquals(asList("किताब", "पुस्तक"), texts(list, R.id.tvWordName));

        shadowOf(detail).clickMenuItem(R.id.action_edit_word);
        // The edit screen is started for a result with request code 3, which is later handed back
        // to the detail by hand.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        EditWordActivity edit = Robolectric.buildActivity(EditWordActivity.class, started.intent).setup().get();
        RecyclerView rows = edit.findViewById(R.id.lvEditWords);
        ((EditText) rows(rows).get(0).findViewById(R.id.etTranslation)).setText("किताबें");
        rows(rows).get(1).findViewById(R.id.btnRemoveTranslation).performClick();
        edit.findViewById(R.id.fab).performClick();
        ((EditText) rows(rows).get(1).findViewById(R.id.etTranslation)).setText("ग्रंथ");
        edit.findViewById(R.id.fab).performClick(); // a row left empty is not stored
        ((EditText) edit.findViewById(R.id.etDescription)).setText("a book");
        // Saving sets RESULT_OK and finishes the edit screen.
        shadowOf(edit).clickMenuItem(R.id.action_save_word);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        // The result is fed to the detail by hand, since the two activities were built separately.
        // The detail then reloads, shows the new rows and sets its own RESULT_OK.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals(asList("किताबें", "ग्रंथ"), texts(list, R.id.tvWordName));
        // The description typed on the edit screen is shown in the transcription view.
        assertEquals(asList("a book"), texts(list, R.id.tvTopHeaderWordTranscription));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The store holds exactly the two edited translations, so the empty row was not saved.
        assertEquals(asList("كتاب: किताबें, ग्रंथ"), words(folder));
    }

    @Test
    public void detailSetsLabelOpensTranslationCopiesMovesAndDeletes() {
        int id = savedWord();
        FavoriteFolder books = newFolder("Books");
        LocalWordDetailActivity detail = startDetail(id);
        RecyclerView list = detail.findViewById(R.id.lvLWDetails);
        rows(list).get(0).findViewById(R.id.btnBookmark).performClick();
        // Colour position 1, as pickColor clicks it, stores "#F44336" as the word's bookmark.
        pickColor(detail, "ViewHolderTopHeaderLWDetail");
        assertEquals("#F44336", store.getWord(id).getBookmark());

        // Clicking row 2 opens the main dictionary on the translation, with language id 1.
        rows(list).get(2).performClick();
        Intent main = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("किताब", main.getStringExtra("name"));
        assertEquals(1, main.getIntExtra("langId", -1));

        // Copy closes the detail at once, and the copy appears in Books only later, hence the
        // wait.
        chooseFolder(detail, R.id.action_copy_word, "Books");
        assertTrue(detail.isFinishing());
        waitFor(() -> !words(books).isEmpty());
        assertEquals(asList("كتاب: किताब, पुस्तक"), words(books));

        // Move runs from a new detail screen. It leaves the home folder empty and Books with two
        // entries of the same word.
        chooseFolder(startDetail(id), R.id.action_move_word, "Books");
        assertEquals(asList(), words(folder));
        assertEquals(asList("كتاب: किताब, पुस्तक", "كتاب: किताब, पुस्तक"), words(books));

        detail = startDetail(id);
        shadowOf(detail).clickMenuItem(R.id.action_delete_lw_details);
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Deleting removes only the entry with this id; the earlier copy stays in Books.
        assertEquals(1, words(books).size());
    }

    @Test
    public void dictionaryWordIsAddedWithTwoTranslationsToTheChosenFolder() {
        // The word is passed with id 1 and language 0. Its two dictionary translations are listed,
        // and the home folder is the default target.
        AddFavActivity add = startAddFav(1, "كتاب", "");
        FavoriteFolder books = newFolder("Books");
        RecyclerView list = add.findViewById(R.id.lvAddFav);
        assertEquals(asList("किताब", "पुस्तक"), texts(list, R.id.tvAddFavTransName));
        assertEquals(asList(folder.getName()), texts(list, R.id.tvAddFavMap));

        // Choosing Books on row 0 changes the single shown target folder.
        rows(list).get(0).findViewById(R.id.btnChooseMap).performClick();
        idle();
        pickFolder(add, "Books");
        assertEquals(asList("Books"), texts(list, R.id.tvAddFavMap));
        rows(list).get(0).findViewById(R.id.btnBookmark).performClick();
        pickColor(add, "choose_color_dialog");
        ((EditText) rows(list).get(0).findViewById(R.id.etDescription)).setText("a book");
        // Select-all checks every translation row, which row 2 confirms.
        rows(list).get(0).findViewById(R.id.cbSelectAll).performClick();
        assertTrue(((CheckBox) rows(list).get(2).findViewById(R.id.cbAddFavCheck)).isChecked());

        shadowOf(add).clickMenuItem(R.id.action_add_fav);
        assertEquals(app.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        waitFor(() -> !words(books).isEmpty());
        assertEquals(asList("كتاب: किताब, पुस्तक"), words(books));
        // The description typed on the add screen is stored as the word's transcription, and the
        // bookmark colour is stored as picked.
        Word saved = store.getWord(store.findWordByName("كتاب").getId());
        assertEquals("#F44336", saved.getBookmark());
        assertEquals("a book", saved.getTranscription());
    }

    @Test
    public void emptyOwnTranslationIsIgnoredAndUncheckedRowsAreNotSaved() {
        AddFavActivity add = startAddFav(1, "كتاب", "");
        RecyclerView list = add.findViewById(R.id.lvAddFav);
        // Confirming an empty own translation adds no row.
        ownTranslation(list, "");
        assertEquals(asList("किताब", "पुस्तक"), texts(list, R.id.tvAddFavTransName));
        // A non-empty own translation is placed first but left unchecked.
        ownTranslation(list, "पोथी");
        assertEquals(asList("पोथी", "किताब", "पुस्तक"), texts(list, R.id.tvAddFavTransName));
        assertFalse(((CheckBox) rows(list).get(1).findViewById(R.id.cbAddFavCheck)).isChecked());

        // With nothing checked, Add saves nothing and the screen stays open.
        shadowOf(add).clickMenuItem(R.id.action_add_fav);
        assertFalse(add.isFinishing());
        // Clicking the row checks the own translation, so only it is saved.
        rows(list).get(1).performClick();
        shadowOf(add).clickMenuItem(R.id.action_add_fav);
        assertTrue(add.isFinishing());
        waitFor(() -> !words(folder).isEmpty());
        assertEquals(asList("كتاب: पोथी"), words(folder));
    }

    @Test
    public void wordMissingFromTheDictionaryGetsFetchedTranslations() throws Exception {
        // The stub server on port 18430 serves word pairs from the TSV resource, and it is stopped
        // in finally even if an assertion fails.
        HttpServer server = TranslationServer.start(18430, "stubs/server/word_pairs.tsv");
        try {
            // Id -1 and a null transcription mean the word is not taken from the dictionary, so
            // the translations are fetched.
            AddFavActivity add = startAddFav(-1, "قلم", null);
            RecyclerView list = add.findViewById(R.id.lvAddFav);
            // The adapter is set only when the fetch returns, so the wait is on its presence.
            waitFor(() -> list.getAdapter() != null);
            assertEquals(asList("क़लम", "पेन"), texts(list, R.id.tvAddFavTransName));
        } finally {
            server.stop(0);
        }
    }

    private int savedWord() {
        // The pair is inserted first, so the word's id can be found by name, and the second
        // translation is attached to that id.
        store.insertWordPairs(asList(new WordPair(new Word("كتاب", 0), new Word("किताब", 1))), folder);
        int id = store.findWordByName("كتاب").getId();
        store.insertWordWithTranslation(new Word("पुस्तक", 1), id, folder.getId());
        return id;
    }

    private FavoriteFolder newFolder(String name) {
        // Folders are found by name after insertion, as in PlayerTest's setUp.
        store.insertFavorite(new FavoriteFolder(name, "#F44336", "ic_folder_special_white_36dp"));
        for (FavoriteFolder f : store.getFavorites()) {
            if (f.getName().equals(name)) return f;
        }
        throw new AssertionError(name);
    }

    private LocalWordDetailActivity startDetail(int wordId) {
        // The detail screen gets the folder fields and the word id as extras.
        Intent intent = new Intent(app, LocalWordDetailActivity.class).putExtra("id", folder.getId())
                .putExtra("name", folder.getName()).putExtra("color", folder.getColor())
                .putExtra("image", folder.getImage()).putExtra("wordId", wordId);
        return Robolectric.buildActivity(LocalWordDetailActivity.class, intent).setup().get();
    }

    private AddFavActivity startAddFav(int id, String name, String transcription) {
        Intent intent = new Intent(app, AddFavActivity.class).putExtra("id", id).putExtra("name", name)
                .putExtra("langId", 0).putExtra("transcription", transcription);
        return Robolectric.buildActivity(AddFavActivity.class, intent).setup().get();
    }

    private void chooseFolder(Activity activity, int menuItem, String name) {
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
        pickFolder(activity, name);
    }

    private void pickFolder(Activity activity, String name) {
        // The folder chooser is a framework DialogFragment tagged "map_choose", found through
        // getFragmentManager rather than the support manager.
        android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("map_choose");
        ListView maps = dialog.getDialog().findViewById(R.id.lvMapChooseList);
        for (int i = 0; i < maps.getAdapter().getCount(); i++) {
            // Every entry whose name matches is clicked, so two folders with the same name would
            // both be clicked.
            if (((FavoriteFolder) maps.getAdapter().getItem(i)).getName().equals(name)) maps.performItemClick(null, i, i);
        }
        idle();
    }

    private void pickColor(AppCompatActivity activity, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        GridView grid = dialog.getDialog().findViewById(R.id.gvColors);
        // The view for position 1 is built straight from the adapter and clicked, so the grid
        // needs no layout.
        grid.getAdapter().getView(1, null, grid).performClick();
        idle();
    }

    private void ownTranslation(RecyclerView list, String text) {
        rows(list).get(0).findViewById(R.id.btnAddTrans).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field has no known id, so it is found by walking the dialog's view
        // tree.
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first EditText it meets, or null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The folder's primary words as its word list shows them: "word: translations". */
    private List<String> words(FavoriteFolder f) {
        List<String> lines = new ArrayList<>();
        // An empty query with DATE_UP and ALL sorts lists every word oldest first. Each line joins
        // the word's name with its translation names.
        for (Word w : store.searchWordsInFavorite(f, "", sort(SortOption.SortType.DATE_UP), sort(SortOption.SortType.ALL))) {
            lines.add(w.getName() + ": " + w.joinTranslationNames());
        }
        return lines;
    }

    private static SortOption sort(SortOption.SortType type) {
        return new SortOption("", type, true, false);
    }

    private static List<View> rows(RecyclerView list) {
        idle();
        // Measuring and laying out at 1080×4000 makes the RecyclerView attach its rows; without
        // it, getChildCount can be zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            TextView view = row.findViewById(id);
            // Hidden or absent views are skipped, so only rows showing this field contribute text.
            if (view != null && view.getVisibility() == View.VISIBLE) texts.add(view.getText().toString());
        }
        return texts;
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls every 20 ms for up to ten seconds and idles the main looper each time, so
        // callbacks posted from worker threads run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
