/*
 * Robolectric tests for PhraseActivity, which fetches example sentences for a word from the
 * address in the phrase_url resource. A PhraseServer stub is started on that address's port when a
 * test needs it, and it is stopped after each test. open() builds the activity and alternates
 * short real sleeps with looper idling until the progress view is gone. The tests check
 * highlighting, copying, searching and saving a sentence to favourites, then the toast when no
 * sentences exist and the toast when no server answers.
 */
package dordelin.alldict.arhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.SortOption;
import app.model.Word;
import dordelin.alldict.com.base.ui.activity.PhraseActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.server.PhraseServer;

@RunWith(RobolectricTestRunner.class)
public class PhraseTest {

    /**
     * Stays null in tests that never start the server, hence the null check on teardown.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        if (server != null) server.stop(0);
    }

    private void startServer() throws Exception {
        // Only the port is taken from the resource, so the stub listens where the activity sends
        // its requests.
        server = PhraseServer.start(Uri.parse(RuntimeEnvironment.getApplication()
                .getString(R.string.phrase_url)).getPort());
    }

    /** Opens the sentences of a word as its "sentences" link does, and waits for the fetch. */
    private PhraseActivity open(String name, int langId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhraseActivity.class)
                .putExtra("name", name).putExtra("langId", langId);
        PhraseActivity activity = Robolectric.buildActivity(PhraseActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progressPhrase);
        // The fetch finishes on another thread, so the loop sleeps 20 ms and then idles the looper
        // to deliver the result. It gives up after 500 rounds, about 10 seconds, and the assertion
        // then fails if loading is still shown.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // Idling first lets the RecyclerView lay out rows after adapter changes.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    @Test
    public void sentencesComeBackHighlighted() throws Exception {
        // The store is reset before this test, which later picks the chooser's first folder and
        // reads it back as getFavorites().get(0).
        VocabularyStore.getInstance(RuntimeEnvironment.getApplication()).resetInstance();
        startServer();
        PhraseActivity activity = open("كتاب", 0);
        RecyclerView list = activity.findViewById(R.id.rvListPhrases);
        // The stub returns nine sentences for this word.
        assertEquals(9, list.getAdapter().getItemCount());

        View row = row(list, 0);
        Spanned original = (Spanned) ((TextView) row.findViewById(R.id.tvPhraseName)).getText();
        assertEquals("هذا كتاب جديد.", original.toString());
        BackgroundColorSpan[] marks = original.getSpans(0, original.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        // Exactly one opaque yellow background span must cover the searched word, and nothing
        // else.
        assertEquals(0xFFFFFF00, marks[0].getBackgroundColor());
        assertEquals("كتاب", original.subSequence(original.getSpanStart(marks[0]),
                original.getSpanEnd(marks[0])).toString());
        assertEquals("यह एक नई किताब है।",
                ((TextView) row.findViewById(R.id.tvPhraseTrans)).getText().toString());

        // A row click copies the sentence and its translation, joined by a newline, to the
        // clipboard.
        row.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("هذا كتاب جديد.\nयह एक नई किताब है।",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbarPhrase);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search_phrase).getActionView())
                .setQuery("पुरानी", false);
        assertEquals(1, list.getAdapter().getItemCount());
        row = row(list, 0);
        assertEquals("أختي تقرأ كتابا قديما.",
                ((TextView) row.findViewById(R.id.tvPhraseName)).getText().toString());

        // "add to favourites" keeps the sentence and its translation in the chosen folder
        row.findViewById(R.id.btnAddPhraseToFav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The folder chooser is a framework DialogFragment tagged "PhraseActivity", so it is found
        // through the activity's framework fragment manager.
        ListView folders = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("PhraseActivity"))
                .getDialog().findViewById(R.id.lvMapChooseList);
        // Picks position 0 with no item view; id 0 is passed alongside it.
        folders.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        FavoriteFolder folder = VocabularyStore.getInstance(activity).getFavorites().get(0);
        // An empty query sorted by name with type ALL returns everything in the folder: only the
        // saved sentence, with the shown translation as its one translation.
        List<Word> kept = VocabularyStore.getInstance(activity).searchWordsInFavorite(folder, "",
                new SortOption("", SortOption.SortType.NAME_UP, false, true), new SortOption("", SortOption.SortType.ALL, false, false));
        assertEquals(1, kept.size());
        assertEquals("أختي تقرأ كتابا قديما.", kept.get(0).getName());
        assertEquals(1, kept.get(0).getTranslations().size());
        assertEquals(((TextView) row.findViewById(R.id.tvPhraseTrans)).getText().toString(),
                kept.get(0).getTranslations().get(0).getName());
        // the banner stays hidden until an ad arrives
        assertEquals(View.GONE, activity.findViewById(R.id.adViewPhrase).getVisibility());
    }

    @Test
    public void wordWithNoSentencesShowsNothingFound() throws Exception {
        startServer();
        PhraseActivity activity = open("قلب", 0);
        // With no sentences the adapter is never set, and a "Nothing found" toast shows instead of
        // the connection message.
        assertNull(((RecyclerView) activity.findViewById(R.id.rvListPhrases)).getAdapter());
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("No internet connection"));
    }

    @Test
    public void serverDownReportsNoConnection() throws Exception {
        // No server is started, so the fetch fails; the list stays without an adapter and the
        // connection toast is shown.
        PhraseActivity activity = open("كتاب", 0);
        assertNull(((RecyclerView) activity.findViewById(R.id.rvListPhrases)).getAdapter());
        assertTrue(ShadowToast.showedToast("No internet connection"));
    }
}
