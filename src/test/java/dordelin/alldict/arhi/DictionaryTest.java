/*
 * Robolectric tests of the launcher's dictionary screen on a fixed 360x640 dp xhdpi configuration.
 * texts walks the visible views depth-first and collects every non-empty text, and rows applies it
 * to the word list after idling, so each test compares the screen as an ordered list of strings.
 * historyCount reads how often a word was looked up, and start builds MainActivity with an
 * optional intent and gives its window focus. The tests cover autocomplete suggestions, a word's
 * entry with its categories, history counting, tapping a translation and going back, a word with
 * no entry, and the menu and "exercises" intents.
 */
package dordelin.alldict.arhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.HistoryEntry;
import app.model.SortOption;

import dordelin.alldict.com.base.ui.activity.AddFavActivity;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.MainActivity;
import dordelin.alldict.com.base.util.CustomAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The launcher's dictionary: suggestions, terms with their categories, history, back, intents. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DictionaryTest {

    private static void texts(View view, List<String> out) {
        // A hidden view drops its whole subtree, so invisible rows and labels never reach the
        // list.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views with empty text add nothing, so blank labels do not shift the expected order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> rows(MainActivity activity) {
        // Idles first so list updates posted by the last action are laid out before reading.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        texts(activity.findViewById(R.id.rvWordList), out);
        return out;
    }

    private static int historyCount(MainActivity activity, String name) {
        // Entries come sorted by name ascending and filtered by this name; only an exact match
        // counts, and a word never looked up gives 0.
        for (HistoryEntry entry : VocabularyStore.getInstance(activity).getHistory(
                new SortOption("", SortOption.SortType.NAME_UP, true, false), name, 0)) {
            if (entry.getName().equals(name)) return entry.getCount();
        }
        return 0;
    }

    private static MainActivity start(Intent intent) {
        // setup runs create, start and resume; focus is then given as a shown window would have
        // it.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void suggestionShowsTranslationsByCategoryAndLandsInHistory() throws Exception {
        MainActivity activity = start(null);
        Button language = activity.findViewById(R.id.btnToggleLanguage);
        // The button switches languages and is clicked only when Hindi is not already chosen, so
        // the test works from either saved state.
        if (!language.getText().toString().equals("Hindi")) language.performClick();
        assertEquals("Hindi", language.getText().toString());
        // The count is read first because history outlives the test's start; the later check is
        // relative, before + 1.
        int before = historyCount(activity, "किताब");

        CustomAutoCompleteTextView search = activity.findViewById(R.id.etSearch);
        // Robolectric leaves the window's visibility GONE, where the box opens no drop-down.
        search.getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        search.requestFocus();
        search.setText("कित");
        // Waits up to 1000 rounds of 10 ms because filtering finishes off the main looper.
        for (int i = 0; i < 1000 && !search.isPopupShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // AutoCompleteTextView keeps its drop-down in the private field mPopup, read here by
        // reflection to get the suggestion list.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> suggestions = new ArrayList<>();
        texts(list, suggestions);
        // All three words starting with "कित", in this order.
        assertEquals(Arrays.asList("कितना", "किताब", "किताबें"), suggestions);

        // Position 1 is किताब; the rows then list language, word, transliteration, sentence link,
        // category and translation.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList("Hindi", "किताब", "kitāb", "Sentences with 'किताब'", "Noun", "كتاب"),
                rows(activity));
        assertEquals(before + 1, historyCount(activity, "किताब"));
    }

    @Test
    public void tappedTranslationIsShownAndBackReturns() {
        // langId 0 opens the word as Arabic, as the first row "Arabic" shows.
        Intent intent = new Intent().putExtra("name", "كتب").putExtra("langId", 0);
        MainActivity activity = start(intent);
        List<String> books = Arrays.asList("Arabic", "كتب", "kutub; kataba", "Sentences with 'كتب'",
                "Noun", "किताबें", "Verb", "लिखना");
        assertEquals(books, rows(activity));

        RecyclerView list = activity.findViewById(R.id.rvWordList);
        // The tapped row holds the translation लिखना, which opens as a Hindi word.
        list.getChildAt(4).performClick();
        assertEquals(Arrays.asList("Hindi", "लिखना", "likhnā", "Sentences with 'लिखना'", "Verb", "كتب"),
                rows(activity));

        // The first back restores the previous word and keeps the activity; only the second back
        // finishes it.
        activity.onBackPressed();
        assertEquals(books, rows(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownWordSaysNothingFound() {
        MainActivity activity = start(null);
        CustomAutoCompleteTextView search = activity.findViewById(R.id.etSearch);
        search.setText("zzq");
        // The search action on text with no entry shows a toast, records no history and leaves the
        // list empty.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, historyCount(activity, "zzq"));
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void reminderOpensExercisesAndMenuAddsShownWord() {
        Intent intent = new Intent().putExtra("name", "كتب").putExtra("langId", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Add-to-folder starts AddFavActivity with the shown word's id, name and transcription.
        shadowOf(activity).clickMenuItem(R.id.action_add_to_folder);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFavActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(2, add.getIntExtra("id", -1));
        assertEquals("كتب", add.getStringExtra("name"));
        assertEquals("kutub; kataba", add.getStringExtra("transcription"));

        // A new intent carrying "exercises" opens the latest folder in FavoriteViewActivity with
        // its id and color and passes the flag on.
        controller.newIntent(new Intent().putExtra("exercises", "exercises"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        FavoriteFolder folder = VocabularyStore.getInstance(activity).getLatestFavorite();
        assertEquals(FavoriteViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(folder.getId(), started.getIntExtra("id", -1));
        assertEquals(folder.getColor(), started.getStringExtra("color"));
        assertTrue(started.hasExtra("exercises"));
    }
}
