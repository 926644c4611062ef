/*
 * Opens the "db_audio" SQLite database, creating on first use one audio table of name, language
 * code and MP3 blob, indexed for lookup by name and code.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AudioDbHelper extends SQLiteOpenHelper {
    /**
     * Version 1 with an empty onUpgrade, so raising it would run no migration.
     */
    private static int DATABASE_VERSION = 1;

    public AudioDbHelper(Context context) {
        super(context, "db_audio", null, DATABASE_VERSION);
    }

    public void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE audio (id integer primary key autoincrement   NOT NULL, name        TEXT    NOT NULL, "
                + "code       TEXT    NOT NULL, mp3       BLOB    );");
        db.execSQL("CREATE INDEX IX_001 ON audio (name, code);");
        db.execSQL("CREATE INDEX IX_002 ON audio (id);");
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
