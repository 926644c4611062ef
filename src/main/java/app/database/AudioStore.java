/*
 * Stores and looks up pronunciation audio in the db_audio database, one row per lowercased word
 * name and language code. saveAudio upserts by first searching for a matching row, insertAll
 * bulk-inserts inside one transaction, and loadAudio copies a stored blob onto the given
 * WordEntry. One writable database, opened on the first getInstance call, serves all callers.
 */
package app.database;

import app.model.WordEntry;

import dordelin.alldict.com.base.util.AppHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

public class AudioStore {
    private static AudioStore instance;
    private SQLiteDatabase database;

    private AudioStore(Context c) {
        database = (new AudioDbHelper(c)).getWritableDatabase();
    }

    public static AudioStore getInstance(Context context) {
        if (instance == null) {
            instance = new AudioStore(context);
        }
        
        return instance;
    }

    private void insertAudio(WordEntry w) {
        ContentValues values = new ContentValues();
        values.put("name", w.getName().toLowerCase());
        values.put("code", w.getLanguage());
        values.put("mp3", w.getAudio());
        database.insert("audio", null, values);
    }

    /**
     * Returns the id of the matching row, or -1 if there is none; when several rows match, the
     * loop keeps the last one's id.
     */
    private int findAudioId(WordEntry wordEntry) {
        Cursor c;

        int id = -1;

        // Names are lowercased here as on insert, so lookups ignore the case of the word.
        c = database.rawQuery("SELECT id, mp3 from audio where name = '"
                + AppHelper.escapeQuotes(wordEntry.getName().toLowerCase()) + "' AND code = '" + wordEntry.getLanguage() + "'", null);

        c.moveToFirst();

        while (!c.isAfterLast()) {
            id = c.getInt(0);
            c.moveToNext();
        }

        c.close();

        return id;
    }

    private void updateAudio(WordEntry w) {
        Log.i("MP3", w.getName());
        ContentValues values = new ContentValues();
        values.put("mp3", w.getAudio());
        database.update("audio", values, "id =" + w.getAudioId(), null);
    }


    /**
     * Returns the same WordEntry with audio from the last matching row, or null when no row
     * matches; a matching row with a NULL blob still returns the entry, with null audio.
     */
    public WordEntry loadAudio(WordEntry wordEntry) {
        Cursor c;

        int id = -1;
        byte[] audio = null;

        c = database.rawQuery("SELECT id, mp3 from audio where name = '"
                + AppHelper.escapeQuotes(wordEntry.getName().toLowerCase()) + "' AND code = '" + wordEntry.getLanguage() + "'", null);

        c.moveToFirst();

        while (!c.isAfterLast()) {
            id = c.getInt(0);
            audio = c.getBlob(1);
            c.moveToNext();
        }

        c.close();

        if (id == -1) return null;

        wordEntry.setAudio(audio);

        return wordEntry;
    }


    /**
     * Inserts without checking for existing rows, so entries already stored get extra rows, which
     * findAudioId and loadAudio resolve by taking the last.
     */
    void insertAll(List<WordEntry> entries) {
        database.beginTransaction();

        for (WordEntry w : entries) {
            insertAudio(w);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Inserts when findAudioId returns -1; otherwise records the found id on the entry so
     * updateAudio replaces only the mp3 column of that row.
     */
    public void saveAudio(WordEntry w) {
        Log.i("MP3", "addNewAudio " + w.getName());
        int id = findAudioId(w);

        if (id == -1) {
            insertAudio(w);
        } else {
            w.setAudioId(id);
            updateAudio(w);
        }
    }
}
