/*
 * Backs up and restores the local "user_data" SQLite database through a remote server, and exports
 * favorite word lists as a shareable text file. Each operation sets the busy flag, shows progress
 * on the hosting BackupActivity and does its I/O on a new thread; onTaskFinished or onTaskFailed
 * then clear busy and update the activity on the UI thread. Backup zips the database into the
 * cache and posts it as multipart form data; restore downloads the zip named after the configured
 * email, checks its entries and extracts it over the database directory. The context given to
 * getInstance must be a BackupActivity for these operations.
 */
package app.backup;

import app.database.VocabularyStore;
import app.model.FavoriteFolder;
import app.model.SortOption;
import app.model.Word;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.BackupActivity;
import dordelin.alldict.com.base.util.AppSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class BackupManager {
    /**
     * Replaced on every getInstance call, so UI callbacks post to whichever activity most recently
     * asked for the manager.
     */
    private Context context;
    /**
     * Set when an operation starts and cleared by onTaskFinished or onTaskFailed; restore and
     * startBackup return at once while it is true.
     */
    private boolean busy = false;
    /**
     * Key naming the last operation started: "restore", "please_wait" or "backup"; nothing in this
     * class resets it.
     */
    private String status;

    private static BackupManager instance;
    
    private BackupManager(Context c){
        context = c;
    }

    /**
     * Zips the database file named "user_data" via zipFile; on any exception it reports failure to
     * the activity and returns null, which uploadBackup then treats as nothing to upload.
     */
    private File prepareBackupFile() {

        String databasePath = context.getDatabasePath("user_data").getAbsolutePath();

        File dbFile = new File(databasePath);

        try {
            return zipFile(dbFile);

        }
        catch (Exception e ) {
            onTaskFailed();
        }
        return null;
    }

    /**
     * Failure path: showResult gets true here, while onTaskFinished passes false on success.
     */
    private void onTaskFailed() {
        busy = false;
        ((BackupActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BackupActivity) context).showResult(true);
            }
        });
    }

    /**
     * Downloads the backup zip, stages it in the cache, closes the vocabulary store, validates and
     * extracts the archive into the database directory, then resets the store.
     */
    public void restore() {
        if (busy) return;
        status = "restore";
        busy = true;

        ((BackupActivity)context).showProgress();

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpClient client = new DefaultHttpClient();

                try {
                    // The download path is built from the same package name and email that
                    // uploadBackup sends as its lang and mail fields.
                    HttpGet request = new HttpGet(context.getString(R.string.backup_server) + "/files_backup/" +
                            context.getApplicationContext().getPackageName() + "/" + AppSettings.getInstance(context).getEmail() + ".zip");
                    request.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.0; .NET CLR 1.1.4322; .NET CLR 2.0.50215;)");

                    HttpResponse response = client.execute(request);

                    StatusLine statusLine = response.getStatusLine();

                    // Any status other than 200 counts as failure and the body is not read.
                    if (statusLine.getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream zipStream = entity.getContent();

                        BufferedInputStream bis = new BufferedInputStream(
                                zipStream);

                        // The archive is staged in the cache directory before anything touches the
                        // live database.
                        File outFile = File.createTempFile("backup", "zip", context.getCacheDir());

                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(outFile));

                        // Copies one byte per read call; both streams are buffered, so this does
                        // not reach the network or disk for every byte.
                        int data;
                        while ((data = bis.read()) != -1) {
                            bos.write(data);
                        }
                        bis.close();
                        bos.close();

                        // The user database is closed before extraction so its file can be
                        // replaced; resetInstance below runs after a successful extraction or a
                        // ZipException, but not when an IOException reaches the outer catch.
                        VocabularyStore.getInstance(context).close();

                        String dbPath = context.getDatabasePath("user_data").getAbsolutePath();
                        File dbFile = new File(dbPath);

                        try {
                            ZipFile zipFile = new ZipFile(outFile);
                            // Every entry is validated before anything is extracted, so a rejected
                            // archive leaves the database directory untouched.
                            checkEntriesInside(zipFile, dbFile.getParentFile());
                            zipFile.extractAll(dbFile.getParentFile().toString());
                            // Result code 102 with an empty intent is what this activity will hand
                            // back to its caller after a successful restore.
                            onTaskFinished(true);

                            ((Activity)context).setResult(102, new Intent());
                        } catch (ZipException e) {
                            onTaskFailed();
                        }

                        VocabularyStore.getInstance(context).resetInstance();
                    }
                    else {
                        onTaskFailed();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    onTaskFailed();
                }

            }
        });
        thread.start();
    }

    /**
     * Builds a text listing of every favorite folder and its words, writes it to app-specific
     * external storage under a timestamped name and opens a share chooser for it. It starts
     * regardless of busy, and on completion only dismisses the progress dialog.
     */
    public void shareWordList() {
        busy = true;
        status = "please_wait";

        ((BackupActivity)context).showProgress();

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder builder =new StringBuilder();
                    // Folders are separated by a blank line, with none before the first.
                    boolean hasBefore = false;

                    List<FavoriteFolder> folders = VocabularyStore.getInstance(context).getFavorites();

                    for (FavoriteFolder f : folders) {

                        if (hasBefore) builder.append("\n\n");

                        // A folder named Verbs with one word go yields "***Verbs***" on one line,
                        // then "go | " followed by joinTranslationNames output on the next.
                        builder.append("***");
                        builder.append(f.getName());
                        builder.append("***\n");

                        List<Word> words = VocabularyStore.getInstance(context).searchWordsInFavorite(f, "",
                                new SortOption("", SortOption.SortType.NAME_UP, false, true),
                        new SortOption("", SortOption.SortType.ALL, false, false));

                        for (Word word : words) {
                            builder.append(word.getName());
                            builder.append(" | ");
                            builder.append(word.joinTranslationNames());
                            builder.append("\n");
                        }

                        hasBefore = true;
                    }

                    // Minute resolution: two exports within the same minute get the same file
                    // name, and the second overwrites the first.
                    String curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());

                    File sharedFile = writeTextFile(context.getString(R.string.app_name) + " " + curTime + ".txt", builder.toString());

                    // writeTextFile returns null when external storage is unavailable or writing
                    // fails; then nothing is shared.
                    if (sharedFile != null) {
                        // let a file:// uri be shared on API 24+
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                // The method is looked up by name at runtime; if lookup or
                                // invocation fails the error is only logged and sharing continues.
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }

                        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/*");
                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + sharedFile.getPath()));
                        context.startActivity(Intent.createChooser(shareIntent, "share file with"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after a caught exception, with false so the activity just dismisses
                // its progress instead of showing a result.
                onTaskFinished(false);
            }
        });

        thread.start();
    }

    public String getStatus() {
        return status;
    }

    /**
     * Throws a ZipException if any entry's canonical path falls outside destDir: with destDir
     * /data/db, "../x" resolves to /data/x and is rejected, while "user_data" resolves to
     * /data/db/user_data and passes. The separator-terminated prefix keeps a sibling such as
     * /data/dbx from matching /data/db.
     */
    private void checkEntriesInside(ZipFile zipFile, File destDir) throws ZipException, IOException {
        String basePath = destDir.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // getFileHeaders returns a raw list, hence the cast for each element.
        for (Object o : zipFile.getFileHeaders()) {
            FileHeader header = (FileHeader) o;
            String entryPath = new File(destDir, header.getFileName()).getCanonicalPath();
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                throw new ZipException("Invalid zip entry: " + header.getFileName());
            }
        }
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Writes the given file as one entry, named by its simple file name, into <email>.zip in the
     * cache directory and returns that zip. Both finally blocks close their streams even when a
     * read or write fails, and the exception still propagates to the caller.
     */
    private File zipFile(File file) throws IOException {
        File outFile = new File(context.getCacheDir(), AppSettings.getInstance(context).getEmail() + ".zip");
        // The delete result is ignored; the FileOutputStream below truncates any leftover file
        // anyway.
        outFile.delete();

        ZipOutputStream zos = new ZipOutputStream( new BufferedOutputStream(new FileOutputStream(outFile)));

        try {
            int bufferSize = 2048;
            final byte[] data = new byte[bufferSize];

            FileInputStream fi = new FileInputStream(file);
            BufferedInputStream origin = new BufferedInputStream(fi, bufferSize);

            try {

                ZipEntry entry = new ZipEntry(file.getName());
                zos.putNextEntry(entry);

                int count;
                // read may return fewer than bufferSize bytes and only count bytes are written, so
                // a 5000-byte file goes out as 2048, 2048 and 904.
                while ((count = origin.read(data, 0, bufferSize)) != -1) {
                    zos.write(data, 0, count);
                }
            } finally {
                origin.close();
            }
        } finally {
            zos.close();
        }
        return outFile;
    }


    /**
     * Creates the singleton on first use and always rebinds it to the latest context, so state
     * such as busy survives across activities while callbacks reach the current one.
     */
    public static BackupManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackupManager(context);
        }

        instance.context = context;

        return instance;
    }

    /**
     * Closes the vocabulary store, zips and uploads the database, then resets the store.
     */
    public void startBackup() {
        if (busy) return;
        status = "backup";
        busy = true;

        ((BackupActivity)context).showProgress();

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VocabularyStore.getInstance(context).close();
                    File zipFile = prepareBackupFile();

                    boolean uploaded = uploadBackup(zipFile);

                    VocabularyStore.getInstance(context).resetInstance();
                    // A false result needs no handling here: prepareBackupFile or uploadBackup has
                    // already called onTaskFailed.
                    if (uploaded) onTaskFinished(true);

                } catch (Exception e) {
                    e.printStackTrace();
                    onTaskFailed();
                }
            }
        });

        thread.start();
    }

    /**
     * POSTs the zip to backup_server/files/setData.php with fields mail (the configured email),
     * lang (the package name) and backup_zip (the file). Only a 200 status counts as uploaded;
     * once a request was attempted the local zip is deleted either way, and a failure is reported
     * before returning false. A null zip returns false at once without reporting, since
     * prepareBackupFile already did.
     */
    private boolean uploadBackup(File zip) {
        if (zip == null) return false;
        String name = "setData.php";
        String url = context.getString(R.string.backup_server) + "/files/" + name;

        boolean uploaded = false;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPostRequest = new HttpPost(url);

            MultipartEntity multipartEntity = new MultipartEntity();

            multipartEntity.addPart("mail", new StringBody(AppSettings.getInstance(context).getEmail()));
            multipartEntity.addPart("lang", new StringBody(context.getApplicationContext().getPackageName()));
            multipartEntity.addPart("backup_zip", new FileBody(zip));

            httpPostRequest.setEntity(multipartEntity);

            uploaded = httpClient.execute(httpPostRequest).getStatusLine().getStatusCode() == 200;

        } catch (Exception e) {
            e.printStackTrace();
        }


        zip.delete();
        if (!uploaded) onTaskFailed();
        return uploaded;
    }

    /**
     * Clears busy and, on the UI thread, shows the success result when success is true, or just
     * dismisses progress otherwise.
     */
    private void onTaskFinished(final boolean success) {
        busy = false;
        ((BackupActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success)
                    ((BackupActivity)context).showResult(false);
                else
                    ((BackupActivity)context).dismissProgress();
            }
        });
    }


    /**
     * Writes text into a folder named after the app inside the app-specific external files
     * directory, creating the folder when needed; returns null if that directory is unavailable or
     * an IOException occurs. An existing file of the same name is overwritten.
     */
    private File writeTextFile(String name, String text) {
        try {

            File dir = context.getExternalFilesDir(null);

            if (dir != null) {
                File appDir = new File(dir.getAbsolutePath(), context.getString(R.string.app_name));
                if (!appDir.exists())
                    appDir.mkdirs();

                File textFile = new File(appDir, name);

                FileWriter writer = new FileWriter(textFile);
                try {
                    writer.append(text);
                    writer.flush();
                } finally {
                    writer.close();
                }
                return textFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
