/*
 * Owns the "user_data" SQLite database at schema version 7. On first creation it builds the
 * favorite, lesson, word, word_translation, result and history tables with their indexes, then
 * seeds one favourites folder with nine lessons. On upgrade it applies, in order, the step for
 * each version after the stored one. The version-7 step moves audio blobs into AudioStore and
 * rebuilds the word table without its audio column, showing a progress dialog. The context
 * supplies strings, the dialog and AudioStore, and the dialog field links showing and dismissing.
 */
package app.database;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.util.AppHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.FavoriteFolder;
import app.model.Lesson;
import app.model.WordEntry;

import java.util.ArrayList;

class WordDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to the superclass; raising it makes the framework call onUpgrade with the stored
     * version as oldVersion.
     */
    static int version = 7;

    private Context context;
    private ProgressDialog progressDialog;

    WordDatabaseHelper(Context context) {
        super(context, "user_data", null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        // Tables must exist before the seed folder and its lessons can be inserted.
        createTables(database);

        // The seed folder's name comes from a string resource; the colour and icon name are fixed.
        FavoriteFolder favoriteFolder = new FavoriteFolder
                (context.getString(R.string.my_favorites), "#0a84bc", "ic_folder_special_white_36dp");
        insertFavorite(favoriteFolder, database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Steps are cumulative: a database stored at version 4 runs the steps for 5, 6 and 7, in
        // that order.
        if (oldVersion < 2) {
            database.execSQL("UPDATE word set audio = null WHERE id>-1");
        }
        if (oldVersion < 3) {
            database.execSQL("alter table word add column errorCount integer default 0");
        }
        if (oldVersion < 4) {
            database.execSQL("alter table word add column transcription TEXT default ''");
        }
        if (oldVersion < 5) {
            database.execSQL("alter table word add column bookmark TEXT default NULL");
        }
        if (oldVersion < 6) {
            // Empty blobs become NULL, so the "audio IS NOT NULL" query in migrateAudio skips
            // them.
            database.execSQL("UPDATE word set audio = null WHERE length(audio) < 1");
        }

        // Runs inside onUpgrade's own transaction, so a rebuild that fails or is cut off rolls back
        // the new version too, and the upgrade runs again at the next open.
        if (oldVersion < 7) {
            // Moves the audio blobs out, then rebuilds the word table without the audio column
            showUpdateDialog();
            // run() is called directly, so this body runs synchronously on the calling thread, not
            // on a new one.
            new Runnable() {
                public void run()
                {
                    database.beginTransaction();
                    try {
                        // Must come before the DROP, because it reads the audio column of the old
                        // word table.
                        migrateAudio(database);
                        // Same columns as the word table in createTables, which has no audio
                        // column.
                        database.execSQL("CREATE TABLE word_backup (id integer primary key autoincrement   NOT NULL, " +
                                "name        TEXT    NOT NULL, langId        integer    NOT NULL, isPrimary        integer    NOT NULL, " +
                                "favId        integer    NOT NULL, errorCount        integer    default 0, transcription           TEXT  default '', " +
                                "bookmark           TEXT  default NULL );");
                        // Index names must be unique across the whole database, and the old word
                        // indexes still exist at this point, hence new names; dropping word
                        // removes its old indexes with it.
                        database.execSQL("CREATE INDEX IX_021 ON word_backup (favId, isPrimary);");
                        database.execSQL("CREATE INDEX IX_022 ON word_backup (id);");
                        database.execSQL("CREATE INDEX IX_025 ON word_backup (name);");
                        database.execSQL("CREATE INDEX IX_026 ON word_backup (errorCount);");
                        database.execSQL("CREATE INDEX IX_027 ON word_backup (langId);");

                        // Row ids are kept, so word_translation, result and history rows that hold
                        // word ids still point to the same words.
                        database.execSQL("INSERT INTO word_backup (id, name, langId, isPrimary, favId, errorCount, " +
                                "transcription, bookmark) SELECT id, name, langId, isPrimary, favId, errorCount, " +
                                "transcription, bookmark FROM word;");
                        database.execSQL("DROP TABLE word;");
                        // Renaming keeps the indexes attached, so the rebuilt table ends up with
                        // only the IX_021 to IX_027 indexes.
                        database.execSQL("ALTER TABLE word_backup RENAME TO word;");
                        database.setTransactionSuccessful();
                        // The dialog is dismissed on both the success path and the failure path.
                        dismissUpdateDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissUpdateDialog();
                    } finally {
                        database.endTransaction();
                    }
                }
            }.run();
        }
    }

    /**
     * Builds the current layout directly: the word table already lacks the audio column, so a
     * freshly created database needs none of the upgrade steps.
     */
    public static void createTables(SQLiteDatabase database) {

        database.execSQL("CREATE TABLE favorite (id integer primary key autoincrement   NOT NULL, " +
                "name        TEXT    NOT NULL, color       TEXT    NOT NULL, date       TEXT    NOT NULL, " +
                "image       TEXT    NOT NULL" +
                ");");

        // Rows inserted without range or count get 5 and 0.
        database.execSQL("CREATE TABLE lesson (id integer primary key autoincrement   NOT NULL, " +
                "type        TEXT    NOT NULL, isLearn        integer    NOT NULL, range        integer    default 5, " +
                "count        integer    default 0, favoriteId           integer   NOT NULL" +
                ");");

        database.execSQL("CREATE TABLE word (id integer primary key autoincrement   NOT NULL, " +
                "name        TEXT    NOT NULL, langId        integer    NOT NULL, isPrimary        integer    NOT NULL, " +
                "favId        integer    NOT NULL, errorCount        integer    default 0, transcription           TEXT  default '', " +
                "bookmark           TEXT  default NULL );");

        database.execSQL("CREATE TABLE word_translation (id integer primary key autoincrement   NOT NULL, " +
                "idWord        integer    NOT NULL, idTranslation        integer    NOT NULL   );");

        // isError is a TEXT column whose default is the string '0'.
        database.execSQL("CREATE TABLE result (id integer primary key autoincrement   NOT NULL, " +
                "idWord        integer    NOT NULL, idFavorite        integer    NOT NULL, type        TEXT    NOT NULL, " +
                "count        integer    DEFAULT 0, isError           TEXT   DEFAULT '0');");

        database.execSQL("CREATE TABLE history (id integer primary key autoincrement   NOT NULL, " +
                "name        TEXT    NOT NULL, date        TEXT    NOT NULL, wordId        integer    NOT NULL, " +
                "langId        integer    NOT NULL, count           integer   );");

        database.execSQL("CREATE INDEX IX_001 ON word (favId, isPrimary);");
        database.execSQL("CREATE INDEX IX_002 ON lesson (id);");
        database.execSQL("CREATE INDEX IX_003 ON favorite (id);");
        database.execSQL("CREATE INDEX IX_004 ON lesson (favoriteId);");

        database.execSQL("CREATE INDEX IX_005 ON word (id);");
        database.execSQL("CREATE INDEX IX_006 ON word (name);");
        database.execSQL("CREATE INDEX IX_007 ON word_translation (idTranslation);");
        database.execSQL("CREATE INDEX IX_008 ON word_translation (idWord);");
        database.execSQL("CREATE INDEX IX_009 ON result (idWord);");
        database.execSQL("CREATE INDEX IX_010 ON result (idFavorite);");

        database.execSQL("CREATE INDEX IX_011 ON history (name);");
        database.execSQL("CREATE INDEX IX_012 ON history (id);");
        database.execSQL("CREATE INDEX IX_013 ON history (wordId);");

        database.execSQL("CREATE INDEX IX_014 ON result (isError);");
        database.execSQL("CREATE INDEX IX_015 ON result (count);");
        database.execSQL("CREATE INDEX IX_016 ON result (type);");
        database.execSQL("CREATE INDEX IX_017 ON result (id);");

        database.execSQL("CREATE INDEX IX_018 ON word (errorCount);");
        database.execSQL("CREATE INDEX IX_019 ON word (langId);");
    }

    private void insertFavorite(FavoriteFolder folder, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        // Stores the name as returned by AppHelper.escapeQuotes, not as given.
        values.put("name", AppHelper.escapeQuotes(folder.getName()));
        values.put("color", folder.getColor());
        values.put("image", folder.getImage());
        // Puts epoch milliseconds into a TEXT column; SQLite's TEXT affinity stores the number as
        // its digits.
        values.put("date", System.currentTimeMillis());

        // insert returns -1 on failure, in which case the lessons below are linked to favoriteId
        // -1.
        int newFavoriteId = (int) database.insert("favorite", null, values);

        // Inserts one lesson for each of the nine LessonType values, all marked as learning; this
        // order fixes their autoincrement ids.
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_CHOOSE_TRANS, newFavoriteId), database);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN, newFavoriteId), database);
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_WRITE_TRANS, newFavoriteId), database);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_CHOOSE, newFavoriteId), database);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_WRITE, newFavoriteId), database);
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_WRITE, newFavoriteId), database);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_CHOOSE_TRANS, newFavoriteId), database);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_WRITE_TRANS, newFavoriteId), database);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_REPEAT, newFavoriteId), database);
    }

    private void insertLesson(Lesson lesson, SQLiteDatabase database) {

        ContentValues values = new ContentValues();
        // Stores the enum constant's name, such as "LISTEN", and leaves range and count to the
        // column defaults.
        values.put("type", lesson.getType().toString());
        values.put("isLearn", lesson.isLearn() ? 1 : 0);
        values.put("favoriteId", lesson.getFavoriteId());
        database.insert("lesson", null, values);
    }

    private void migrateAudio(SQLiteDatabase db) {
        ArrayList<WordEntry> wordEntries = new ArrayList<>();
        Cursor cr = db.rawQuery("SELECT name, langId, audio from word WHERE audio IS NOT NULL", null);
        // On an empty result, isAfterLast is already true, so the loop is skipped and an empty
        // list goes to AudioStore.
        cr.moveToFirst();
        while (!cr.isAfterLast()) {
            // Converts langId to a language code for each WordEntry and keeps the blob as read.
            wordEntries.add(new WordEntry(cr.getString(0), AppHelper.getLanguageCodeFor(cr.getInt(1)), cr.getBlob(2)));
            cr.moveToNext();
        }
        cr.close();
        AudioStore.getInstance(context).insertAll(wordEntries);
    }

    private void showUpdateDialog() {
        // Indeterminate dialog with an empty title; it cannot be cancelled, so it stays up until
        // dismissUpdateDialog runs.
        progressDialog = ProgressDialog.show(context, "", "Updating...", true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The dismiss is posted to the UI thread, after the upgrade has returned; the cast assumes the
     * context is an Activity.
     */
    private void dismissUpdateDialog() {
        // Does nothing if showUpdateDialog never ran.
        if (progressDialog != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }
}
