/*
 * Robolectric tests for the lookup history screen and the dictionary list screen. Before each test
 * the store is seeded with four lookups of three distinct words, one of them looked up twice, with
 * a short pause between them so their dates differ. Each history test stores a sort position in
 * AppSettings and then builds HistoryActivity. It reads the laid-out RecyclerView rows as "name
 * count" strings after draining the main looper, and checks sorting, search filtering, deleting a
 * selection, clearing everything behind a confirmation, and the intent that a row click starts.
 * The last test applies the same row reader to MoreDictActivity's list and checks its filter and
 * store intent.
 */
package dordelin.alldict.arhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.database.VocabularyStore;
import app.model.Label;
import dordelin.alldict.com.base.ui.activity.HistoryActivity;
import dordelin.alldict.com.base.ui.activity.MainActivity;
import dordelin.alldict.com.base.ui.activity.MoreDictActivity;
import dordelin.alldict.com.base.util.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private Context context;

    /** Looked up in this order, كتاب twice, so by date it comes first and by name second. */
    @Before
    public void lookUpWords() throws Exception {
        // The store singleton is fetched from this application context, and every helper below
        // reads the same context.
        context = RuntimeEnvironment.getApplication();
        VocabularyStore store = VocabularyStore.getInstance(context);
        // Clearing first leaves the four lookups below as the only history rows the assertions
        // count, so the counter starts at "3 items".
        store.clearHistory();
        // The label (1, "كتاب", 0) appears twice, which the assertions expect to show as a single
        // row with the count (2).
        for (Label label : new Label[]{new Label(45, "ذهب", 0), new Label(1, "كتاب", 0),
                new Label(2, "كتب", 0), new Label(1, "كتاب", 0)}) {
            store.recordHistory(label);
            // Without the pause two lookups could get the same timestamp, and the date sort order
            // would no longer be fixed.
            Thread.sleep(3); // distinct dates
        }
    }

    /**
     * Runs every task queued on the main looper, so adapter updates, filters and click handlers
     * finish before any view is read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The sort position is saved before the activity is built so that the screen opens with it;
     * per the assertions, 1 sorts by name and 2 sorts by date.
     */
    private HistoryActivity open(int sortPosition) {
        AppSettings.getInstance(context).setLastSpinnerHistory(sortPosition);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Only the children that RecyclerView has laid out are read, not the whole adapter; all three
     * seeded rows fit. Joining the name and count and then trimming gives "كتاب (2)" for a history
     * row and just the name when the count text is empty, as in the dictionary rows.
     */
    private static List<String> rows(Activity activity, int listId) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.tvHistoryCount);
            rows.add((((TextView) row.findViewById(R.id.tvHistoryName)).getText() + " "
                    + count.getText()).trim());
        }
        return rows;
    }

    /**
     * The counter shows the number of listed items, e.g. "3 items", and it follows the search
     * filter.
     */
    private static String counter(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvhistItemCount)).getText().toString();
    }

    /**
     * The search field is the action view of a toolbar menu item, so it is reached through the
     * toolbar's menu rather than by a view id.
     */
    private static SearchView searchView(Activity activity, int toolbarId, int itemId) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        return (SearchView) toolbar.getMenu().findItem(itemId).getActionView();
    }

    /**
     * Walks the view tree depth first and keeps only the visible action menu item views, which is
     * how the test counts the actions the selection bar offers.
     */
    private static void collect(View view, List<ActionMenuItemView> found) {
        if (view instanceof ActionMenuItemView && view.getVisibility() == View.VISIBLE) {
            found.add((ActionMenuItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void sortsByNameAndDateSearchesAndOpensTerm() {
        // By name, the duplicate lookup is merged into one row with count 2, and three rows
        // remain.
        HistoryActivity activity = open(1);
        assertEquals(Arrays.asList("ذهب (1)", "كتاب (2)", "كتب (1)"), rows(activity, R.id.lvHistory));
        assertEquals("3 items", counter(activity));

        ((Spinner) activity.findViewById(R.id.spHistorySort)).setSelection(2);
        // Date order puts the latest lookup first: كتاب leads because its second lookup came last,
        // then كتب, then ذهب, the earliest. Choosing a position also saves it to the settings.
        assertEquals(Arrays.asList("كتاب (2)", "كتب (1)", "ذهب (1)"), rows(activity, R.id.lvHistory));
        assertEquals(2, AppSettings.getInstance(context).getLastSpinnerHistory());

        // The query "كت" matches كتاب and كتب but not ذهب, so two rows and "2 items" remain.
        searchView(activity, R.id.toolbarHistory, R.id.action_search_history).setQuery("كت", false);
        assertEquals(Arrays.asList("كتاب (2)", "كتب (1)"), rows(activity, R.id.lvHistory));
        assertEquals("2 items", counter(activity));

        ((RecyclerView) activity.findViewById(R.id.lvHistory)).getChildAt(0).performClick();
        // A click on the first filtered row opens MainActivity with that row's word and its
        // language id from the label.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("كتاب", started.getStringExtra("name"));
        // The default of -1 would only come back if the "langId" extra were missing.
        assertEquals(0, started.getIntExtra("langId", -1));
    }

    @Test
    public void deletesSelectedWithOnlyDeleteOffered() {
        HistoryActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.lvHistory);
        // A long press starts selection on the first row (ذهب in name order), and a plain click
        // then adds the third (كتب), leaving كتاب unselected.
        list.getChildAt(0).performLongClick();
        list.getChildAt(2).performClick();
        idle();

        List<ActionMenuItemView> actions = new ArrayList<>();
        // The search starts at the decor view so that any action bar shown in the window is
        // included, not just the activity's toolbar.
        collect(activity.getWindow().getDecorView(), actions);
        // Selection mode must offer exactly one visible action, delete.
        assertEquals(1, actions.size());
        assertEquals(R.id.delete_local_woord, actions.get(0).getItemData().getItemId());
        actions.get(0).performClick();

        assertEquals(Arrays.asList("كتاب (2)"), rows(activity, R.id.lvHistory));
        assertEquals("1 items", counter(activity));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // A freshly opened screen reloads from the store, which shows the deletion was saved and
        // not only removed from the adapter.
        assertEquals(Arrays.asList("كتاب (2)"), rows(open(1), R.id.lvHistory)); // stored too
    }

    @Test
    public void clearsAllOnlyAfterConfirmation() {
        HistoryActivity activity = open(2);
        // The first attempt is cancelled with the negative button, and all three rows must
        // survive.
        shadowOf(activity).clickMenuItem(R.id.action_delete_history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(3, rows(activity, R.id.lvHistory).size());

        shadowOf(activity).clickMenuItem(R.id.action_delete_history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming with the positive button the list and counter are empty, and the
        // clear-all menu item is hidden.
        assertEquals(0, rows(activity, R.id.lvHistory).size());
        assertEquals("0 items", counter(activity));
        assertFalse(activity.<Toolbar>findViewById(R.id.toolbarHistory).getMenu()
                .findItem(R.id.action_delete_history).isVisible());
    }

    @Test
    public void dictionaryListFiltersAndOpensStoreLink() {
        MoreDictActivity activity = Robolectric.buildActivity(MoreDictActivity.class).setup().get();
        idle();
        // The first row in the list's default order, with no count text.
        assertEquals("Afrikaans - English", rows(activity, R.id.lvDicList).get(0));

        // The upper-case query still matches "Hindi", so matching ignores case. Exactly these
        // three pairs contain it, in this order.
        searchView(activity, R.id.toolbar, R.id.action_search_dict).setQuery("- HINDI", false);
        assertEquals(Arrays.asList("Arabic - Hindi", "Dutch - Hindi", "French - Hindi"),
                rows(activity, R.id.lvDicList));

        ((RecyclerView) activity.findViewById(R.id.lvDicList)).getChildAt(0).performClick();
        // A row click opens an ACTION_VIEW intent whose data is the store details URI for this
        // app's package.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=dordelin.alldict.arhi", started.getDataString());
    }
}
