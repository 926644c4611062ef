/*
 * Robolectric tests of the backup screen: checking the typed email, a backup and restore round
 * trip against a local stub server, error reporting for a failed upload or a stored zip whose
 * entry points outside the databases folder, and sharing the folder list once storage permission
 * is granted. Before each test the vocabulary store is reset and the stored email is cleared, and
 * after it any stub server is stopped. resultOf drives the button flows: it clicks, polls until a
 * new store instance and a new AlertDialog appear, closes that dialog and returns its title. The
 * stub server binds to the port of the backup_server URL the app uses.
 */
package dordelin.alldict.arhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.backup.BackupManager;
import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.Word;
import app.model.WordPair;
import dordelin.alldict.com.base.ui.activity.BackupActivity;
import dordelin.alldict.com.base.util.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.BackupServer;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private static final String EMAIL = "reader@example.com";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that need no server, which is why stopServer checks it.
     */
    private BackupServer server;

    @Before
    public void freshState() {
        // Each test starts from the store's reset state, so folders inserted by one test do not
        // carry into the next.
        VocabularyStore.getInstance(app).resetInstance();
        // With no email stored, the activity opens the email prompt as soon as it is set up; the
        // first test relies on that dialog being the latest one.
        AppSettings.getInstance(app).setEmail("");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work has finished before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first EditText in the tree; it returns null when there is none,
     * and the loop condition stops at once on a view that is not a ViewGroup.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String title(Dialog dialog) {
        // alertTitle is the appcompat AlertDialog's title view; the cast assumes that view is
        // present.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void enterEmail(String text) {
        // Assumes the newest dialog is the email prompt; the idle after the positive click lets
        // the stored email and the label update before callers check them.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        input(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks the button, waits for the task to reopen the store and show its result, and closes it. */
    private String resultOf(BackupActivity activity, int button) throws InterruptedException {
        // Both snapshots mark completion: the finished task leaves a different store instance
        // behind and shows a dialog that was not there before the click.
        VocabularyStore before = VocabularyStore.getInstance(app);
        Dialog last = ShadowDialog.getLatestDialog();
        activity.findViewById(button).performClick();
        // Twenty-second limit; the work runs off the main looper, so idling alone cannot finish
        // it, and the loop sleeps 10 ms between idles.
        long end = System.currentTimeMillis() + 20000;
        // Keeps waiting until all three hold; a new dialog that is not an AlertDialog does not
        // count as the result.
        while (VocabularyStore.getInstance(app) == before || ShadowDialog.getLatestDialog() == last
                || !(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            assertTrue("no result shown", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
        idle();
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        // Closing the result keeps it from standing as a leftover dialog; the next call snapshots
        // it as "last" and waits for a newer one.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return title(result);
    }

    /**
     * Reads from whatever instance getInstance returns now, so after a restore it sees the
     * reopened store; returns null when no folder has that name.
     */
    private FavoriteFolder folder(String name) {
        for (FavoriteFolder folder : VocabularyStore.getInstance(app).getFavorites()) {
            if (folder.getName().equals(name)) return folder;
        }
        return null;
    }

    private int port() {
        // Binding the stub server to this port makes the app's own requests reach it.
        return Uri.parse(app.getString(R.string.backup_server)).getPort();
    }

    @Test
    public void aWrongEmailIsNotKeptAndBackupAsksAgain() {
        BackupActivity activity = Robolectric.setupActivity(BackupActivity.class);
        idle();
        TextView label = activity.findViewById(R.id.tvBackupEmail);
        // An address without a dot in its domain is rejected: neither stored nor shown on the
        // label.
        enterEmail("reader@example");
        assertEquals("", AppSettings.getInstance(app).getEmail());
        assertEquals("", label.getText().toString());

        Dialog asked = ShadowDialog.getLatestDialog();
        // With no email, Backup reopens the prompt as a new dialog and starts no work.
        activity.findViewById(R.id.btnBackup).performClick();
        idle();
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.your_email), title(ShadowDialog.getLatestDialog()));
        assertFalse(BackupManager.getInstance(activity).isBusy());

        enterEmail(" Reader@Example.COM ");
        assertEquals(EMAIL, AppSettings.getInstance(app).getEmail());
        assertEquals(EMAIL, label.getText().toString());
    }

    @Test
    public void backupThenRestoreBringsBackADeletedFolder() throws Exception {
        server = new BackupServer(port());
        AppSettings.getInstance(app).setEmail(EMAIL);
        VocabularyStore.getInstance(app).insertFavorite(new FavoriteFolder("Travel", "#F44336", "ic_flight_white_36dp"));
        BackupActivity activity = Robolectric.setupActivity(BackupActivity.class);
        String completed = app.getString(R.string.completed);

        // The upload carries the Travel folder; deleting it locally then proves the restore comes
        // from the server copy.
        assertEquals(completed, resultOf(activity, R.id.btnBackup));
        VocabularyStore.getInstance(app).deleteFavorite(folder("Travel").getId());
        assertNull(folder("Travel"));

        assertEquals(completed, resultOf(activity, R.id.btnRestore));
        assertNotNull(folder("Travel"));
        // After a successful restore the activity sets result code 102; the failing restore in the
        // next test must not set it.
        assertEquals(102, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFailedUploadOrABadBackupReportsOnlyTheError() throws Exception {
        AppSettings.getInstance(app).setEmail(EMAIL);
        BackupActivity activity = Robolectric.setupActivity(BackupActivity.class);
        String error = app.getString(R.string.backup_error);

        // no server is listening
        assertEquals(error, resultOf(activity, R.id.btnBackup));

        // a stored backup whose entry would land outside the databases folder
        server = new BackupServer(port());
        // Builds by hand a zip holding one entry named "../outside" with a single byte, then
        // stores it on the stub server as this email's backup.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("../outside"));
            zip.write(1);
        }
        MultipartEntity parts = new MultipartEntity();
        parts.addPart("mail", new StringBody(EMAIL));
        parts.addPart("lang", new StringBody(app.getPackageName()));
        parts.addPart("backup_zip", new ByteArrayBody(bytes.toByteArray(), EMAIL + ".zip"));
        HttpPost post = new HttpPost(app.getString(R.string.backup_server) + "/files/setData.php");
        post.setEntity(parts);
        // A 200 status confirms the server kept the zip before the restore asks for it.
        assertEquals(200, new DefaultHttpClient().execute(post).getStatusLine().getStatusCode());

        // The restore must show only the error, leave the result code unset and write nothing next
        // to the databases folder, and the store must still answer queries.
        assertEquals(error, resultOf(activity, R.id.btnRestore));
        assertNotEquals(102, shadowOf(activity).getResultCode());
        // The databases folder is the parent of user_data's path; "../outside" would resolve to a
        // sibling file of that folder.
        File databases = app.getDatabasePath("user_data").getParentFile();
        assertFalse(new File(databases.getParentFile(), "outside").exists());
        assertNotNull(VocabularyStore.getInstance(app).getFavorites());
    }

    @Test
    public void shareAsksForStoragePermissionThenWritesTheFolderListAndSharesIt() throws Exception {
        String write = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Permission starts denied, so the first click should do nothing but ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(write);
        VocabularyStore.getInstance(app).insertFavorite(new FavoriteFolder("Travel", "#F44336", "ic_flight_white_36dp"));
        VocabularyStore.getInstance(app).insertWordPairs(Collections.singletonList(
                new WordPair(new Word("kitab", 0), new Word("pustak", 1))), folder("Travel"));
        BackupActivity activity = Robolectric.setupActivity(BackupActivity.class);

        // Without the permission the click only requests WRITE_EXTERNAL_STORAGE and starts no
        // share work.
        activity.findViewById(R.id.btnShareFavorites).performClick();
        assertArrayEquals(new String[]{write}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        idle();
        assertFalse(BackupManager.getInstance(activity).isBusy());
        // The permission dialog is all that opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once granted, the same button writes the file; the loop below polls up to twenty seconds
        // because the chooser intent appears only after that work ends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        activity.findViewById(R.id.btnShareFavorites).performClick();
        Intent chooser;
        long end = System.currentTimeMillis() + 20000;
        while ((chooser = shadowOf(activity).getNextStartedActivity()) == null) {
            assertTrue("nothing shared", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its EXTRA_STREAM URI points at
        // the written file, read here straight from disk.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String text = new String(Files.readAllBytes(new File(file.getPath()).toPath()), StandardCharsets.UTF_8);
        // Each folder is written as its name between three asterisks, then one "word |
        // translation" line per pair.
        assertTrue(text, text.contains("***Travel***\nkitab | pustak\n"));
    }
}
