/*
 * Reads the bundled dictionary database prepared by AssetDatabaseHelper: words by prefix or exact
 * name within a language, a word's translations grouped under category titles, and word listings
 * per language. Queries join the word, translation and category tables and turn rows into Label or
 * Word objects. All queries except getWordsByLang catch and log errors, returning an empty or
 * partial result. The singleton opens the database once through getReadableDatabase with
 * case-sensitive LIKE, and keeps the latest context for resolving category string resources.
 */
package app.database;

import app.list.CategoryItem;
import app.list.ListItem;
import app.list.TitleItem;
import app.list.WordItem;
import app.model.Label;
import app.model.Word;

import dordelin.alldict.com.base.util.AppHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WordDatabase {


    private Context context;

    private SQLiteDatabase database;

    private static WordDatabase instance;

    /**
     * A preparation failure becomes an Error and an open failure is rethrown, so getInstance never
     * hands out an instance without a database.
     */
    private WordDatabase(Context c) {

        AssetDatabaseHelper dbOpenHelper = new AssetDatabaseHelper(c);
        context = c;

        try {
            dbOpenHelper.prepareDatabase();

        } catch (Exception e) {
            throw new Error("Unable to create database");
        }

        try {
            database = dbOpenHelper.getReadableDatabase();
            // Makes the prefix search in searchWords match case exactly, so "Ap" finds "Apple" but
            // not "apple".
            database.execSQL("PRAGMA case_sensitive_like = 1;");

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            throw sqle;
        }
    }

    /**
     * Later calls only swap the context, which getTranslationItems uses to resolve category names.
     */
    public static WordDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WordDatabase(context);
        }
        else {
            instance.context = context;
        }

        return instance;
    }

    /**
     * Returns up to 50 words of the language whose name starts with prefix; prefix "ca" gives the
     * pattern 'ca%'.
     */
    public List<Label> searchWords(String prefix, int langId) {
        String escapedPrefix = AppHelper.escapeQuotes(prefix);
        Cursor c;
        List<Label> words = new ArrayList<>();

        try {
            c = database.rawQuery("SELECT id, name, langId, transcription from word where name LIKE '" + escapedPrefix
                    + "%' AND langId = " + langId + " LIMIT 50", null);


            c.moveToFirst();

            while (!c.isAfterLast()) {
                Label label = new Label(
                        c.getInt(0),
                        c.getString(1), c.getInt(2));

                label.setTranscription(c.getString(3));
                words.add(label);

                c.moveToNext();
            }

            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return words;
    }

    /**
     * Returns the stored word with its id and transcription, or a Label with id -1 carrying the
     * trimmed input when nothing matches or the query fails.
     */
    public Label findWord(String word, int langId) {
        Cursor c;

        Label label = new Label(-1, word.trim(), langId);

        try {
            c = database.rawQuery("SELECT id, name, langId, transcription from word where name = '"
                    + AppHelper.escapeQuotes(word.trim()) + "' AND langId = " + langId + " LIMIT 1", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                label = new Label(
                        c.getInt(0),
                        c.getString(1), c.getInt(2));
                label.setTranscription(c.getString(3));
                c.moveToNext();
            }

            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return label;
    }

    /**
     * Builds the list shown for a word: a WordItem header for w, then its translations in
     * translation-table order, with a TitleItem inserted whenever the category's display name
     * changes. Returns null when the word has no translations; an exception mid-loop returns
     * whatever was collected so far.
     */
    public List<ListItem> getTranslationItems(Label w) {
        Cursor c;

        List<ListItem> translations = new ArrayList<>();

        try {
            c = database.rawQuery("select w.id, w.name, w.langId, w.transcription, c.name from word w join translation t on w.id=t.idTranslation" +
                    " join category c on c.id=t.idCategory WHERE t.idWord =" + w.getId() + " ORDER BY t.id;", null);

            c.moveToFirst();

            // An empty result is signalled with null rather than an empty list.
            if (c.getCount() <= 0) { c.close(); return null; }


            translations.add(new WordItem(w));

            String prevCategory = "";

            while (!c.isAfterLast()) {
                String cat = c.getString(4);
                // An empty category name falls back to the string resource named general.
                if (cat.length() == 0) {
                    cat = "general";
                }

                // Category names are looked up as string resource names; getIdentifier returns 0
                // for an unknown one, getString(0) then throws, and the catch leaves a truncated
                // list.
                int strId = context.getResources().getIdentifier(cat, "string", context.getPackageName());

                String categoryName = context.getString(strId);

                // Consecutive rows in one category share a title: categories noun, noun, verb put
                // titles before the first and third translations only, and a category seen again
                // later gets a new title.
                if (categoryName.length() > 0 && !categoryName.equals(prevCategory)) {
                    translations.add(new TitleItem(categoryName));
                    prevCategory = categoryName;
                }

                Label translation = new Label(
                        c.getInt(0),
                        c.getString(1), c.getInt(2));
                translation.setTranscription(c.getString(3));

                translations.add(translation);
                c.moveToNext();
            }

            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return translations;
    }

    /**
     * Expects items to start with a CategoryItem; appends that word's translations as Word
     * objects, ordered by translation id, after the existing items and returns the same list.
     */
    public List<ListItem> fillTranslations(List<ListItem> items) {

        Word word = ((CategoryItem)(items.get(0))).getWord();

        Cursor c;
        try {
            c = database.rawQuery("select w.id, w.name, w.langId, w.transcription from word w join translation t on w.id=t.idTranslation" +
                    " WHERE t.idWord =" + word.getId() + " ORDER BY t.id;", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {

                Word translation = new Word(
                        c.getInt(0),
                        c.getString(1), c.getInt(2), null);

                translation.setTranscription(c.getString(3));
                items.add(translation);
                c.moveToNext();
            }

            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Returns up to limit words of the language, each tagged with the given langId; unlike the
     * other queries, database errors propagate to the caller.
     */
    public List<Word> getWordsByLang(int langId, int limit) {

        List<Word> result = new ArrayList<>();

        Cursor c = database.rawQuery("select id, name, transcription from word WHERE langId = "
                + langId + " GROUP BY id LIMIT " + limit, null);

        c.moveToFirst();

        Log.i("cursor", c.getCount() + "cursor");
        while (!c.isAfterLast()) {
            Word item = new Word(
                    c.getInt(0),
                    c.getString(1), langId, null);
            item.setTranscription(c.getString(2));
            result.add(item);
            c.moveToNext();
        }
        c.close();

        return result;
    }
}
