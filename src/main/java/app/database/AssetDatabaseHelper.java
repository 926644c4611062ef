/*
 * Copies a prebuilt SQLite file from the app's assets into the app's databases directory when no
 * file of that name exists there, and then opens that copy read-only. The constructor sets the
 * static directory and file name, which every instance shares, so prepareDatabase must run before
 * openDatabase can find the file. close releases the read-only handle first and then the helper's
 * own connection.
 */
package app.database;

import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.AppSettings;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDatabaseHelper extends SQLiteOpenHelper {

    private static String databaseName;
    private static String databaseDir;

    /**
     * Written to AppSettings as the database version whenever the asset is copied.
     */
    private int version = 3;

    private final Context context;

    public AssetDatabaseHelper(Context context) {
        super(context, AppHelper.getDatabaseName() + ".db", null, 3);
        this.context = context;
        databaseDir =
                context.getFilesDir().getParentFile().getPath() + "/databases/";
        databaseName = AppHelper.getDatabaseName() + ".db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns true when the database file is already there; otherwise it creates any missing
     * parent directory, so the copy that follows has somewhere to write, and returns false.
     */
    private boolean databaseExists() {
        File dbFile = context.getDatabasePath(databaseName);
        if (dbFile.exists()) {
            return true;
        } else {
            File dbDir = new File(dbFile.getParent());
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
            return false;
        }
    }

    private void copyFromAssets() throws IOException {
        // The version is recorded before the copy starts, so it is stored even when the copy then
        // fails.
        AppSettings.getInstance(context).setDbVersion(version);
        InputStream inputStream = context.getAssets().open(databaseName);
        String outputFileName = databaseDir + databaseName;
        OutputStream outputStream = new FileOutputStream(outputFileName);
        byte[] buffer = new byte[1024];
        int length;
        try {
            // Copies in chunks of up to 1024 bytes and stops once read reports no more bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (IOException e) {
            // A partial file would count as an existing database at the next start.
            new File(outputFileName).delete();
            throw e;
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }

    public void prepareDatabase() {

        if (!databaseExists()) {
            try {
                copyFromAssets();
            } catch (IOException e) {
                // Wraps the IOException in an Error, an unchecked throwable, so callers get no
                // checked exception to handle.
                throw new Error(e + "Error copying database");
            }
        }
    }

    private SQLiteDatabase database;

    public void openDatabase() throws SQLException {
        String myPath = databaseDir + databaseName;
        // Opened read-only, so any write through this handle fails.
        database = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        // The handle is null until openDatabase has run.
        if (database != null) {
            database.close();
        }
        super.close();
    }
}
