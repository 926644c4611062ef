/*
 * Drives the word player end to end under Robolectric. Each test seeds a new folder with three
 * Arabic–Hindi pairs, opens the folder screen, and opens the player from its menu. It then clicks
 * spinners, language toggles and transport buttons. runService hands the intents the screens send
 * over to PlayerService and keeps one service instance between clicks until that instance stops
 * itself. Audio checks rest on two things: the create listener collects every ShadowMediaPlayer,
 * and cached bytes reappear in tts_audio files in the cache dir. The OFFLINE security manager
 * turns any uncached fetch into the no-connection toast.
 */
package dordelin.alldict.arhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AudioStore;
import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.Word;
import app.model.WordEntry;
import app.model.WordPair;
import dordelin.alldict.com.base.service.PlayerService;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.PlayerActivity;
import dordelin.alldict.com.base.util.AppSettings;
import dordelin.alldict.com.base.util.HttpClientProvider;
import dordelin.alldict.com.base.util.ViewPagerCustomDuration;

import java.io.File;
import java.lang.reflect.Field;
import java.net.SocketPermission;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The word player: its pages, spinners, language toggles, service, notification and audio. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * AppSettings keys the player's language toggles under this name, and setUp turns both
     * languages on for it.
     */
    private static final String KEY = PlayerActivity.class.getName();
    // Words these tests cache; the others (نعم and the Hindi ones) stay uncached.
    private static final byte[] GOLD = {73, 68, 51, 4, 0, 1};
    /**
     * Differs from GOLD only in its last byte, so assertPlayed can tell which word's audio reached
     * the cache file.
     */
    private static final byte[] BOOK = {73, 68, 51, 4, 0, 2};

    /** No host but this machine: the pronunciation fetch fails as it does offline. */
    private static final SecurityManager OFFLINE = new SecurityManager() {
        @Override
        public void checkPermission(Permission p) {
            // For a SocketPermission the name is the host, possibly followed by a port. The prefix
            // tests therefore admit localhost and any 127.x address.
            String host = p.getName();
            // Permissions other than sockets pass without a check, which is what lets tearDown
            // remove this manager again.
            if (p instanceof SocketPermission && !host.startsWith("localhost") && !host.startsWith("127.")) {
                throw new SecurityException("no network in tests");
            }
        }
    };

    private Application app;
    private FavoriteFolder folder;
    private PlayerActivity player;
    /**
     * Stays null until runService first delivers an intent, and tearDown destroys it only if it
     * was built.
     */
    private ServiceController<PlayerService> service;
    /**
     * The create listener fills this in creation order, so get(0) is the first MediaPlayer built
     * in the test and size() counts the plays that reached a player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Installed before any screen exists, so the worker thread that fetches pronunciations
        // already runs under it.
        System.setSecurityManager(OFFLINE);
        app = RuntimeEnvironment.getApplication();
        VocabularyStore store = VocabularyStore.getInstance(app);
        // The nanoTime suffix lets the name scan below match only this test's folder, whatever
        // other folders the store holds.
        String name = "player " + System.nanoTime();
        store.insertFavorite(new FavoriteFolder(name, "#F44336", "ic_folder_special_white_36dp"));
        // The id the store assigned is read back by finding the folder by name.
        for (FavoriteFolder f : store.getFavorites()) {
            if (f.getName().equals(name)) folder = f;
        }
        // The transcription and bookmark set here are what the first test's page text check relies
        // on: the word shows as "كتاب\nkitab" with no colour.
        Word book = new Word("كتاب", 0);
        book.setTranscription("kitab");
        book.setBookmark("#F44336");
        store.insertWordPairs(Arrays.asList(new WordPair(new Word("ذهب", 0), new Word("जाना", 1)),
                new WordPair(book, new Word("किताब", 1)), new WordPair(new Word("نعم", 0), new Word("हाँ", 1))), folder);
        AppSettings settings = AppSettings.getInstance(app);
        // switchLanguage toggles, so each of languages 0 and 1 is switched only when off. Both end
        // up on whatever state an earlier test left.
        for (int i = 0; i < 2; i++) {
            if (!settings.isLanguageOn(i, KEY)) settings.switchLanguage(i, KEY);
        }
        // The three spinners start from their first entries, which gives the page order the first
        // assertion expects.
        settings.setSpinnerPlayerOrder(0);
        settings.setSpinnerPlayerType(0);
        settings.setLastSpinnerLearnWords(0);
        // Every source reports 300 ms of media with no preparation delay. Playback therefore
        // reaches STARTED at once and finishes within the one-second idles used below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        System.setSecurityManager(null);
    }

    private static void idle() {
        // Runs only the main-looper tasks that are due now; delayed tasks need idleFor to advance
        // the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FavoriteViewActivity openFolder() {
        // Each folder field goes under its own extra: id, name, color and image.
        Intent intent = new Intent(app, FavoriteViewActivity.class).putExtra("id", folder.getId())
                .putExtra("name", folder.getName()).putExtra("color", folder.getColor()).putExtra("image", folder.getImage());
        FavoriteViewActivity view = Robolectric.buildActivity(FavoriteViewActivity.class, intent).setup().get();
        idle();
        return view;
    }

    /** Opens the player from the folder screen's menu, as the user does. */
    private void openPlayer() {
        FavoriteViewActivity view = openFolder();
        shadowOf(view).clickMenuItem(R.id.action_player);
        // The intent the menu click started is used to build the player, so it gets exactly the
        // extras the folder screen put in.
        player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        idle();
    }

    /** Hands every intent the screens sent to PlayerService over to it, as the system does. */
    private void runService() {
        // Takes started-service intents one at a time and idles after each, so work posted by one
        // command runs before the next intent is read.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            // A service that called stopSelf is destroyed, and a fresh one is created for the next
            // intent, as the system would start a new instance.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (service == null) service = Robolectric.buildService(PlayerService.class, intent).create();
            // Every command is delivered with flags 0 and startId 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private ViewPagerCustomDuration pager() {
        return player.findViewById(R.id.pager);
    }

    private String[] pageTitles() {
        String[] titles = new String[pager().getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = pager().getAdapter().getPageTitle(i).toString();
        return titles;
    }

    private Fragment page(int position) {
        // The pager adapter tags each page fragment "android:switcher:<pager id>:<position>", so
        // this finds only pages that have been instantiated.
        return player.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Waits for the worker thread that fetches a pronunciation to report. */
    private void assertNoConnectionShown() throws InterruptedException {
        String message = app.getString(R.string.no_internet_connection);
        // Polls up to 200 times with 50 ms sleeps, about ten seconds. Each round idles the main
        // looper so a toast posted from the worker's callback gets shown.
        for (int i = 0; i < 200 && !message.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** The bytes MediaPlayer was given are the cached ones, through a file in the cache dir. */
    private void assertPlayed(byte[] audio) throws Exception {
        // Any tts_audio file holding exactly these bytes counts, so files left by earlier plays in
        // the same test don't hide a match.
        for (File file : app.getCacheDir().listFiles((dir, name) -> name.startsWith("tts_audio"))) {
            if (Arrays.equals(audio, Files.readAllBytes(file.toPath()))) return;
        }
        throw new AssertionError("not played");
    }

    @Test
    public void stepsThroughFolderWordsInChosenOrderTypeAndLanguage() throws Exception {
        openPlayer();
        // Order 0 and type 0 list the Arabic words in insertion order, then the Hindi words.
        assertArrayEquals(new String[]{"ذهب", "كتاب", "نعم", "किताब", "जाना", "हाँ"}, pageTitles());

        Spinner order = player.findViewById(R.id.spPlayerOrder);
        // With order 2 and type 1 the titles come out as the exact reverse of the first list, and
        // both choices are saved to AppSettings.
        order.setSelection(2);
        idle();
        Spinner type = player.findViewById(R.id.spPlayerType);
        type.setSelection(1);
        idle();
        assertEquals(2, AppSettings.getInstance(app).getSpinnerPlayerOrder());
        assertEquals(1, AppSettings.getInstance(app).getSpinnerPlayerType());
        assertArrayEquals(new String[]{"हाँ", "जाना", "किताब", "نعم", "كتاب", "ذهب"}, pageTitles());

        // The second language toggle leaves the Arabic words only.
        page(0).getView().findViewById(R.id.btnOnOff2).performClick();
        // Page 0 now shows نعم, so the remaining order is نعم, كتاب, ذهب.
        idle();
        assertArrayEquals(new String[]{"نعم", "كتاب", "ذهب"}, pageTitles());

        // Audio is cached under the word and language code "ar", after the page list is fixed.
        AudioStore.getInstance(app).saveAudio(new WordEntry("ذهب", "ar", GOLD));
        AudioStore.getInstance(app).saveAudio(new WordEntry("كتاب", "ar", BOOK));
        // Previous from page 0 lands on the last page, index 2, which is ذهب, so GOLD must be what
        // plays.
        player.findViewById(R.id.btnPrevious).performClick();
        runService();
        assertEquals(2, pager().getCurrentItem());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertPlayed(GOLD);
        // WORD speaks the word alone, not its translation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Still one player after a second of looper time shows that no further audio was started
        // after the word.
        assertEquals(1, players.size());

        // Previous to 1, Next back to 2, Previous to 1 again: the moves end on page 1, كتاب, whose
        // BOOK bytes must then reach a tts_audio file.
        player.findViewById(R.id.btnPrevious).performClick();
        runService();
        player.findViewById(R.id.btnNext).performClick();
        runService();
        player.findViewById(R.id.btnPrevious).performClick();
        runService();
        assertEquals(1, pager().getCurrentItem());
        assertPlayed(BOOK);
        // The page shows the word's description, not its label colour.
        assertEquals("كتاب\nkitab", ((TextView) page(1).getView().findViewById(R.id.tvName)).getText().toString());
        // The translation view's id is spelled tvTransaltion in the layout and is used as it
        // stands.
        assertEquals("किताब", ((TextView) page(1).getView().findViewById(R.id.tvTransaltion)).getText().toString());
    }

    @Test
    public void streamPlaysCachedWordsReportsFailedFetchAndGoesOnAfterNext() throws Exception {
        // Only ذهب is cached before the player opens, so its translation has to be fetched and
        // fails offline.
        AudioStore.getInstance(app).saveAudio(new WordEntry("ذهب", "ar", GOLD));
        openPlayer();
        // Play starts the stream from page 0. The foreground notification checked next carries the
        // word as title and its translation as text.
        player.findViewById(R.id.btnPlayPause).performClick();
        runService();

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("ذهب", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("जाना", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertPlayed(GOLD);

        // ALL then speaks the translation, which is neither cached nor reachable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNoConnectionShown();

        // A second click pauses, and the service leaves the foreground.
        player.findViewById(R.id.btnPlayPause).performClick();
        runService();
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        // Next, then Play while that word is still spoken: the stream goes on to the next word.
        AudioStore.getInstance(app).saveAudio(new WordEntry("كتاب", "ar", BOOK));
        // The Hindi word is cached under "hi", reusing GOLD's bytes, so the stream needs no fetch
        // on page 1.
        AudioStore.getInstance(app).saveAudio(new WordEntry("किताब", "hi", GOLD));
        // Next moves to page 1, and Play then starts while كتاب is still being spoken.
        player.findViewById(R.id.btnNext).performClick();
        runService();
        player.findViewById(R.id.btnPlayPause).performClick();
        runService();
        // For up to ten seconds, each round does three things: it advances the paused looper clock
        // by 100 ms, lets worker threads run, and delivers any new service intents. The loop ends
        // once the notification title has moved on to نعم. The service must not stop itself in
        // between.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            runService();
            assertFalse("the stream stopped", shadowOf(service.get()).isStoppedBySelf());
            assertTrue("no next word", System.currentTimeMillis() < end);
        } while (!"نعم".equals(shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE)));
        assertEquals(2, pager().getCurrentItem());

        // The notification reopens the player on the folder it plays.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification captured after the first Play holds the intent that builds this new
        // player.
        PlayerActivity reopened = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        idle();
        // Six pages show the reopened player loaded the same folder with both languages on.
        assertEquals(6, ((ViewPagerCustomDuration) reopened.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void wordListPlaysCachedWordAndReportsFailedFetch() throws Exception {
        AudioStore.getInstance(app).saveAudio(new WordEntry("كتاب", "ar", BOOK));
        // The folder's word list is used directly, so these plays go through no service.
        RecyclerView list = openFolder().findViewById(R.id.lvLocalWords);
        View book = null;
        View yes = null;
        // Rows are matched by their shown name, since the list order is not fixed by the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.tvLocalWordName)).getText().toString();
            if (name.equals("كتاب")) book = list.getChildAt(i);
            if (name.equals("نعم")) yes = list.getChildAt(i);
        }
        // Play on a cached word starts the first MediaPlayer synchronously, with no looper idle
        // needed.
        book.findViewById(R.id.btnPlayLocalWord).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertPlayed(BOOK);

        yes.findViewById(R.id.btnPlayLocalWord).performClick();
        assertNoConnectionShown();
        // The failed fetch for نعم creates no player, so the count stays at one.
        assertEquals(1, players.size());

        // An error page from the pronunciation service is no audio: it is neither kept nor played.
        Field shared = HttpClientProvider.class.getDeclaredField("client");
        shared.setAccessible(true);
        shared.set(null, new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(503).message("Service Unavailable")
                .body(ResponseBody.create(MediaType.get("text/html"), "<html>busy</html>")).build()).build());
        // Clearing the toasts keeps the earlier no-connection toast from satisfying the wait
        // below.
        ShadowToast.reset();
        try {
            yes.findViewById(R.id.btnPlayLocalWord).performClick();
            assertNoConnectionShown();
        } finally {
            // The field is set back to null in finally, so a failed assertion cannot leave the
            // stub in place for later tests.
            shared.set(null, null);
        }
        // No audio was stored for نعم, so the error body was not cached as audio.
        assertNull(AudioStore.getInstance(app).loadAudio(new WordEntry("نعم", "ar")));
        assertEquals(1, players.size());
    }

    @Test
    public void playerOpenedWithoutAFolderStopsTheServiceAndIgnoresItsBroadcasts() {
        // Without folder extras the player at once asks the service to stop the foreground.
        Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)).setup();
        assertEquals("action.stopforeground", shadowOf(app).getNextStartedService().getAction());
        // A "next" command broadcast afterwards must be ignored; the test passes as long as idling
        // throws nothing.
        app.sendBroadcast(new Intent("PLAY_ACTION").putExtra("methode", "action.next"));
        idle();
    }
}
