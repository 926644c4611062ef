/*
 * Keeps a learner's saved vocabulary in a local SQLite database behind one shared instance.
 * Folders live in favorite, and word rows are linked as word-to-translation pairs through
 * word_translation. Per-lesson-type progress rows live in result, lesson switches in lesson, and
 * lookups in history. Every word added through the insert methods gets one result row per lesson
 * type, so the exercise pickers can join word to result by type and folder. They return a Word
 * carrying its result row id, which markError and increaseCount use to update that row's count and
 * error timestamp and the word's errorCount. An errorCount that reaches 6 through increaseCount
 * marks the word and its translations learned.
 */
package app.database;

import app.list.CategoryItem;
import app.list.ListItem;
import app.model.FavoriteFolder;
import app.model.HistoryEntry;
import app.model.Label;
import app.model.Lesson;
import app.model.SortOption;
import app.model.Word;
import app.model.WordEntry;
import app.model.WordPair;

import dordelin.alldict.arhi.R;
import dordelin.alldict.com.base.ui.activity.PlayerActivity;
import dordelin.alldict.com.base.util.AppHelper;
import dordelin.alldict.com.base.util.AppSettings;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The static field holds one store at a time, handed out by getInstance. Every method works on the
 * writable database handle opened by the constructor of that store.
 */
public class VocabularyStore {

    /**
     * Shared store returned by getInstance; resetInstance replaces it with a fresh one built from
     * the last context given.
     */
    private static VocabularyStore instance;
    private SQLiteDatabase database;

    /**
     * Replaced on each getInstance call, so dialogs, toasts, string resources and settings lookups
     * use the context of the most recent caller.
     */
    private Context context;

    /**
     * Private so that construction goes through getInstance; the helper opens or creates the
     * database, and the store keeps its writable handle for all later reads and writes.
     */
    private VocabularyStore(Context context) {
        WordDatabaseHelper dbHelper = new WordDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Writes the label colour into the bookmark column.
     */
    public void updateBookmark(Word word) {
        // Only the bookmark column is written; name, transcription and errorCount keep their
        // stored values.
        ContentValues values = new ContentValues();
        values.put("bookmark", word.getBookmark());

        // Updating row
        database.update("word", values, "id =" + word.getId(), null);
    }

    /**
     * Reverse of getTranslations: it finds the words that list this word as their translation in
     * word_translation, so a translation row can show the word it came from. It returns an empty
     * list when no link points to the word.
     */
    private List<Word> findSourceWords(Word word) {
        List<Word> words = new ArrayList<>();
        String selectAllWords = "SELECT id, name, langId, bookmark FROM word WHERE id IN " +
                "(SELECT idWord FROM word_translation WHERE idTranslation =" + word.getId() + " )";

        Cursor cursor = database.rawQuery(selectAllWords, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Word sourceWord = new Word(cursor.getInt(0), cursor.getString(1),
                    cursor.getInt(2), cursor.getString(3));
            words.add(sourceWord);
            cursor.moveToNext();
        }
        cursor.close();
        return words;
    }

    /**
     * Removes every per-lesson progress row of one word; deleteWord calls it after the word row
     * and its translations are gone.
     */
    private void deleteResultsForWord(int wordId) {
        database.execSQL("DELETE FROM result where idWord =" + wordId);
    }

    /**
     * Removes every word row of the folder, primary and translation alike. deleteFavorite calls it
     * last, because deleteTranslationsInFavorite finds its links through these rows.
     */
    private void deleteWordsInFavorite(int favoriteId) {
        database.execSQL("DELETE FROM word where favId =" + favoriteId);
    }

    /**
     * The subquery reads the word table to find the folder's word ids, so this must run while
     * those word rows still exist.
     */
    private void deleteTranslationsInFavorite(int favoriteId) {
        database.execSQL("DELETE FROM word_translation where idWord IN(SELECT id from word where favId =" + favoriteId + ")");
    }

    private void deleteTranslationsOfWord(int wordId) {
        // The translation word rows go first, found through a subquery on word_translation;
        // removing the links first would leave that subquery empty and the translation rows in
        // place.
        database.execSQL("DELETE FROM word where id IN( SELECT idTranslation from word_translation where idWord =" + wordId + " )");
        database.execSQL("DELETE FROM word_translation where idWord =" + wordId);
    }

    /**
     * Each folder carries its row id and, after loading, its primary-word count.
     */
    public List<FavoriteFolder> getFavorites() {
        List<FavoriteFolder> favorites = new ArrayList<>();
        String selectAllFavorites = "SELECT id, name, color, image FROM favorite ";
        Cursor cursor = database.rawQuery(selectAllFavorites, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FavoriteFolder folder = new FavoriteFolder(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3));
            // One count query runs per folder, so loading N folders costs N+1 queries. The count
            // covers primary words only, not their translations.
            folder.setWordCount(countPrimaryWords(folder.getId()));
            favorites.add(folder);
            cursor.moveToNext();
        }
        cursor.close();
        return favorites;
    }

    /**
     * Keeps the last matching row read, or returns null when the word has never been recorded;
     * recordHistory uses the null to choose between insert and increment.
     */
    private HistoryEntry findHistoryByWordId(int wordId) {
        String selectHistory = "SELECT id, name, wordId, langId, count from history where wordId = " + wordId;
        HistoryEntry history = null;
        Cursor cursor = database.rawQuery(selectHistory, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            history = new HistoryEntry(cursor.getInt(0), cursor.getString(1),
                    cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
            cursor.moveToNext();
        }
        cursor.close();
        return history;
    }

    /**
     * An aggregate count always yields exactly one row, so the loop reads it once; a folder
     * without primary words, or an unknown id, gives 0.
     */
    public int countPrimaryWords(int favoriteId) {
        String selectCount = "SELECT count(id) FROM word where favId =" + favoriteId + " AND isPrimary = 1";
        Cursor cursor = database.rawQuery(selectCount, null);
        cursor.moveToFirst();
        int countWords = 0;
        while (!cursor.isAfterLast()) {
            countWords = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return countWords;
    }

    /**
     * Builds a new store, and with it a new database handle, from the context this instance holds,
     * then makes it the shared instance; callers still holding the old instance keep using its own
     * handle.
     */
    public void resetInstance() {
        instance = new VocabularyStore(context);
    }

    /**
     * The synchronized lock covers only starting the thread, and the method returns before any row
     * is written. A caller that reads the folder right after may not see the new words yet.
     */
    public synchronized void insertWordsInBackground(final List<Word> words, final FavoriteFolder favoriteFolder) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                for (Word word : words) {
                    try {
                        // One transaction per word, so a failure in one word's group leaves the
                        // words before it committed.
                        database.beginTransaction();
                        // Marking the source word checked makes insertWord store it with isPrimary
                        // set, which countPrimaryWords and both search queries filter on.
                        // Translations keep their own flag.
                        word.setChecked(true);
                        // The new row id is needed before the link rows and the per-lesson result
                        // rows can be written.
                        int wordId = insertWord(word, favoriteFolder.getId());
                        insertResults(wordId, favoriteFolder.getId());
                        for (Word translation : word.getTranslations()) {
                            int translationId = insertWord(translation, favoriteFolder.getId());
                            insertTranslation(wordId, translationId);
                            insertResults(translationId, favoriteFolder.getId());
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        // An insert that throws leaves the transaction unmarked, so the half-written
                        // word is rolled back.
                        database.endTransaction();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Only name and transcription change; the row's language, folder, bookmark and errorCount stay
     * as stored.
     */
    public void updateWord(Word word) {
        ContentValues values = new ContentValues();
        values.put("name", word.getName());
        values.put("transcription", word.getTranscription());


        // Updating row
        database.update("word", values, "id =" + word.getId(), null);
    }

    /**
     * Creates the shared store on the first call. Later calls only swap in the new context, so the
     * database handle opened the first time is reused.
     */
    public static VocabularyStore getInstance(Context context) {
        if (instance == null)
            instance = new VocabularyStore(context);
        else
            instance.context = context;

        return instance;
    }

    /**
     * The type is stored as the enum name, which getLessons turns back with valueOf, and the learn
     * flag as 1 or 0.
     */
    private void insertLesson(Lesson lesson) {
        ContentValues values = new ContentValues();

        values.put("type", lesson.getType().toString());
        values.put("isLearn", lesson.isLearn() ? 1 : 0);
        values.put("favoriteId", lesson.getFavoriteId());
        database.insert(
                "lesson",
                null,
                values);
    }

    private void deleteLessonsOfFavorite(int favoriteId) {
        database.execSQL("DELETE FROM lesson where favoriteId =" + favoriteId);
    }

    /**
     * Also refreshes the date, so the edited folder becomes the one getLatestFavorite returns.
     */
    public void updateFavorite(FavoriteFolder folder) {
        ContentValues values = new ContentValues();
        values.put("name", folder.getName());
        values.put("color", folder.getColor());
        values.put("image", folder.getImage());
        values.put("date", System.currentTimeMillis());
        // Updating row
        database.update("favorite", values, "id =" + folder.getId(), null);
    }

    /**
     * Closes the shared handle but leaves the static field pointing at this store, so getInstance
     * keeps returning it; resetInstance is what opens a new handle.
     */
    public void close() {
        database.close();
    }

    private void deleteResultsOfFavorite(int favoriteId) {
        database.execSQL("DELETE FROM result where idFavorite =" + favoriteId);
    }

    /**
     * Inserts the folder row, stamping it with the current time that getLatestFavorite orders by,
     * and then creates the folder's lesson rows.
     */
    public void insertFavorite(FavoriteFolder folder) {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("name", folder.getName());
        values.put("color", folder.getColor());
        values.put("image", folder.getImage());
        values.put("date", System.currentTimeMillis());

        // Insert the new row, returning the primary key value of the new row
        int favoriteId = (int) database.insert(
                "favorite",
                null,
                values);

        // Nine lesson rows are written, one per listed type and each switched on, keyed by the
        // folder id cast from the long that insert returns. getLessons later reads them back and
        // hides the types isLessonAvailable rejects.
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_CHOOSE_TRANS, favoriteId));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN, favoriteId));
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_WRITE_TRANS, favoriteId));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_CHOOSE, favoriteId));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_WRITE, favoriteId));
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_WRITE, favoriteId));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_CHOOSE_TRANS, favoriteId));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_WRITE_TRANS, favoriteId));
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_REPEAT, favoriteId));
    }

    /**
     * Returns the folder's lesson rows in table order, leaving out the types isLessonAvailable
     * rejects. The isLearn column is read back as an int and any non-zero value counts as on.
     */
    public List<Lesson> getLessons(final FavoriteFolder folder) {
        List<Lesson> lessons = new ArrayList<>();
        String selectAllLessons = "SELECT id, type, isLearn, favoriteId FROM lesson WHERE favoriteId =" + folder.getId();
        Cursor cursor = database.rawQuery(selectAllLessons, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // valueOf needs the stored text to match an enum name exactly; insertLesson writes it
            // with toString.
            Lesson.LessonType lessonType = Lesson.LessonType.valueOf(cursor.getString(1));
            if (isLessonAvailable(lessonType)) {
                Lesson lesson = new Lesson(cursor.getInt(0), lessonType, cursor.getInt(2) != 0, cursor.getInt(3));
                lessons.add(lesson);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return lessons;
    }

    /**
     * LISTEN_WRITE_TRANS and LISTEN_CHOOSE_TRANS need AppHelper.isSupported to hold for index 0 or
     * 1. LISTEN_WRITE, LISTEN_REPEAT and LISTEN_CHOOSE need it for invertIndex of the native
     * language id, and WORD_WRITE is always available. In the last branch && binds before ||, so
     * WORD_CHOOSE_TRANS and WORD_WRITE_TRANS are always available, LISTEN only with that
     * native-language check, and any other type is not.
     */
    private boolean isLessonAvailable(Lesson.LessonType lessonType) {
        return (lessonType == Lesson.LessonType.LISTEN_WRITE_TRANS) ? (AppHelper.isSupported(0) || AppHelper.isSupported(1)) :
                (lessonType == Lesson.LessonType.LISTEN_WRITE) ?
                        (AppHelper.isSupported(AppHelper.invertIndex(AppSettings.getInstance(context).getNativeLangId()))) :
                        (lessonType == Lesson.LessonType.WORD_WRITE) ? true : (lessonType == Lesson.LessonType.LISTEN_REPEAT) ?
                                (AppHelper.isSupported(AppHelper.invertIndex(AppSettings.getInstance(context).getNativeLangId()))) :
                                (lessonType == Lesson.LessonType.LISTEN_CHOOSE) ?
                                        (AppHelper.isSupported(AppHelper.invertIndex(AppSettings.getInstance(context).getNativeLangId()))) :
                                        (lessonType == Lesson.LessonType.LISTEN_CHOOSE_TRANS) ?
                                                (AppHelper.isSupported(0) || AppHelper.isSupported(1)) :
                                                (lessonType == Lesson.LessonType.WORD_CHOOSE_TRANS || lessonType == Lesson.LessonType.WORD_WRITE_TRANS ||
                                                        lessonType == Lesson.LessonType.LISTEN &&
                                                        AppHelper.isSupported(AppHelper.invertIndex(AppSettings.getInstance(context).getNativeLangId())));
    }

    /**
     * Touches only the date, which is the ordering used by getLatestFavorite.
     */
    public void updateFavoriteDate(FavoriteFolder folder) {
        ContentValues values = new ContentValues();

        values.put("date", System.currentTimeMillis());
        // Updating row
        database.update("favorite", values, "id =" + folder.getId(), null);
    }

    /**
     * Returns null for an unknown id. Otherwise it reads transcription from the fourth column and
     * bookmark from the fifth. It then attaches the word's translations, or for a translation row
     * its source words, through getTranslations.
     */
    public Word getWord(int wordId) {
        String selectWord = "SELECT id, name, langId, transcription, bookmark from word where id = " + wordId;

        Word word = null;
        Cursor cursor = database.rawQuery(selectWord, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(4));
            word.setTranscription(cursor.getString(3));
            word.setTranslations(getTranslations(word));
            cursor.moveToNext();
        }
        cursor.close();
        return word;
    }

    /**
     * When the table has no folder, a default one named from the string resources is inserted,
     * together with its lessons, and the query runs again to return that new row.
     */
    public FavoriteFolder getLatestFavorite() {
        String selectAllFavorites = "SELECT id, name, color, image FROM favorite ORDER BY date DESC " +
                "Limit 1";
        FavoriteFolder folder = null;
        Cursor cursor = database.rawQuery(selectAllFavorites, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            folder = new FavoriteFolder(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3));
            cursor.moveToNext();
        }
        cursor.close();
        if (folder == null) {
            insertFavorite(new FavoriteFolder(context.getString(R.string.my_favorites),
                    "#0a84bc", "ic_folder_special_white_36dp"));
            folder = getLatestFavorite();
        }
        return folder;
    }

    /**
     * Links are stored in one direction, from primary word to translation. When a word has no
     * outgoing links it is treated as a translation, and the words pointing at it are returned
     * instead. A word with neither kind of link gets an empty list.
     */
    public List<Word> getTranslations(Word word) {
        List<Word> words = new ArrayList<>();
        String selectAllWords = "SELECT id, name, langId, bookmark FROM word WHERE id IN " +
                "(SELECT idTranslation FROM word_translation WHERE idWord =" + word.getId() + " )";

        Cursor cursor = database.rawQuery(selectAllWords, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Word translation = new Word(cursor.getInt(0), cursor.getString(1),
                    cursor.getInt(2), cursor.getString(3));
            words.add(translation);
            cursor.moveToNext();
        }
        cursor.close();
        if (words.size() == 0)
            return findSourceWords(word);
        return words;
    }

    /**
     * The bookmark column takes the label colour and the transcription column the transcription.
     */
    private int insertWord(Word word, int favId) {
        ContentValues values = new ContentValues();
        values.put("name", word.getName());
        values.put("langId", word.getLangId());
        // isPrimary comes from the checked flag, which callers set on the main word before
        // inserting it.
        values.put("isPrimary", word.isChecked());
        values.put("favId", favId);
        values.put("bookmark", word.getBookmark());
        values.put("transcription", word.getTranscription());

        // Insert the new row, returning the primary key value of the new row
        if (word.hasAudio()) {
            // Audio is saved through AudioStore before the row is inserted, keyed by the word's
            // name and language rather than by the new row id.
            WordEntry wordEntry = new WordEntry(word.getName(), word.getLanguage());
            AudioStore.getInstance(context).saveAudio(wordEntry);
        }
        // insert returns the new row id, or -1 if the insert fails. The cast gives the int the
        // link and result rows are written with.
        return (int) database.insert(
                "word",
                null,
                values);
    }

    /**
     * Deletes one word at a time, each through deleteWord, with no shared transaction around the
     * list.
     */
    public void deleteWords(List<Word> words) {
        for (Word word : words)
            deleteWord(word);
    }

    /**
     * Moves the listed words and their linked translations into the folder inside one transaction,
     * together with their result rows. The exercise pickers, which filter result by idFavorite,
     * then follow the move.
     */
    public void moveWordsToFavorite(List<Word> words, FavoriteFolder folder) {
        database.beginTransaction();
        try {
            for (Word word : words) {
                ContentValues values = new ContentValues();
                values.put("favId", folder.getId());
                // First the word row itself and then the word's own result rows are repointed at
                // the new folder.
                database.update("word", values, "id =" + word.getId(), null);

                ContentValues resultValues = new ContentValues();
                resultValues.put("idFavorite", folder.getId());
                database.update("result", resultValues, "idWord =" + word.getId(), null);

                // Result rows and word rows of every translation linked from this word are found
                // through word_translation, which the move leaves unchanged, so both statements
                // still see the links.
                database.execSQL("UPDATE result set idFavorite=" + folder.getId() +
                        " WHERE idWord IN(SELECT idTranslation from word_translation WHERE idWord=" + word.getId() + ")");

                database.execSQL("UPDATE word set favId=" + folder.getId() +
                        " WHERE id IN(SELECT idTranslation from word_translation WHERE idWord=" + word.getId() + ")");

            }
            database.setTransactionSuccessful();
        } finally {
            // A failed update leaves the transaction unmarked, so none of the moves are kept.
            database.endTransaction();
        }
    }

    /**
     * The order matters: lessons and results key on the folder id, translation links are found
     * through the folder's word rows, and the word rows go last so that link subquery still finds
     * them.
     */
    public void deleteFavorite(int favId) {
        database.delete("favorite", "id = " + favId, null);
        deleteLessonsOfFavorite(favId);
        deleteResultsOfFavorite(favId);
        deleteTranslationsInFavorite(favId);
        deleteWordsInFavorite(favId);
    }

    /**
     * Adds one more translation to the existing word wordId: it inserts the translation row, links
     * it, and gives it its own per-lesson result rows.
     */
    public void insertWordWithTranslation(Word word, int wordId, int favoriteId) {
        int translationId = insertWord(word, favoriteId);
        insertTranslation(wordId, translationId);
        insertResults(translationId, favoriteId);
    }

    public void deleteHistories(List<HistoryEntry> histories) {
        // Each entry is removed by its history row id, one statement per entry.
        for (HistoryEntry history : histories)
            database.delete("history", "id = " + history.getId(), null);
    }

    public void clearHistory() {
        // Row ids that SQLite assigns on insert are positive, so this condition matches every
        // history row written by recordHistory.
        database.delete("history", "id >-1", null);
    }

    /**
     * Writes all pairs in one transaction, so a failure part way keeps none of them. Each pair's
     * first word becomes the primary word and the second its only translation, each with its own
     * result rows. This runs on the calling thread, unlike insertWordsInBackground.
     */
    public synchronized void insertWordPairs(List<WordPair> pairs, FavoriteFolder favoriteFolder) {
        database.beginTransaction();
        try {
            for (WordPair pair : pairs) {
                pair.getFirst().setChecked(true);
                int firstId = insertWord(pair.getFirst(), favoriteFolder.getId());
                insertResults(firstId, favoriteFolder.getId());

                int secondId = insertWord(pair.getSecond(), favoriteFolder.getId());
                insertTranslation(firstId, secondId);
                insertResults(secondId, favoriteFolder.getId());
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Picks one of the five least practised, non-errored result rows for this lesson type and
     * folder, skipping wordId, which is the word just shown; the returned Word carries the result
     * row id.
     */
    public Word pickWordForExercise(Lesson.LessonType lessonType, int favoriteId, boolean inverted, int wordId) {

        // An inverted exercise restricts words to invertIndex of the native language. Otherwise
        // settings may pin one language for this lesson type, and -1 from getOnlyLanguageOn means
        // no restriction.
        String condition = "";
        if (inverted) {
            condition = " AND w.langId = " + AppHelper.invertIndex(AppSettings.getInstance(context).getNativeLangId());
        } else {
            int languageId = AppSettings.getInstance(context).getOnlyLanguageOn(lessonType.toString());
            if (languageId != -1)
                condition = " AND w.langId = " + languageId;
        }
        // Candidates are result rows of this type and folder with no error mark, for words not yet
        // learned (errorCount below 6) and other than the word just shown. The five with the
        // lowest practice count are kept.
        String selectWord = "SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, w.bookmark from " +
                "word w join result r on w.id=r.idWord" +
                " WHERE r.type = '" + lessonType.toString() + "' AND r.idFavorite = " + favoriteId + condition +
                " AND r.isError=0 AND w.errorCount<6 AND w.id<>" + wordId + " ORDER BY r.count LIMIT 5";

        Word word = null;
        Cursor cursor = database.rawQuery(selectWord, null);
        // When every candidate is learned, the errorCount bound is dropped and the same
        // five-lowest choice is made among the learned words.
        if (cursor.getCount() == 0) {
            // Fall back to words that are already learned
            selectWord = "SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, w.bookmark from " +
                    "word w join result r on w.id=r.idWord" +
                    " WHERE r.type = '" + lessonType.toString() + "' AND r.idFavorite = " + favoriteId + condition +
                    " AND r.isError=0 AND w.id<>" + wordId + " ORDER BY r.count LIMIT 5";
            cursor.close();
            cursor = database.rawQuery(selectWord, null);
        }

        // When both queries find nothing, for example because every row carries an error mark,
        // getRandomWord picks without the isError filter and may still return null.
        if (cursor.getCount() == 0) {
            cursor.close();
            return getRandomWord(lessonType, favoriteId, inverted, wordId);
        }
        // Example: three rows returned gives nextInt(3), an index from 0 to 2, and the loop below
        // builds the Word only at that row.
        int randomIndex = new Random().nextInt(cursor.getCount());
        int count = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (randomIndex == count) {
                word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(6));
                word.setTranslations(getTranslations(word));
                word.setResultId(cursor.getInt(3));
                word.setErrorCount(cursor.getInt(4));
                word.setTranscription(cursor.getString(5));
            }
            count++;
            cursor.moveToNext();
        }
        cursor.close();
        return word;

    }

    /**
     * Takes one random result row of this type and folder, first among words not yet learned and
     * then among all, always skipping wordId. Unlike pickWordForExercise it ignores the error
     * mark. It returns null when the folder has no other word of the wanted language for this
     * lesson type.
     */
    public Word getRandomWord(Lesson.LessonType lessonType, int favoriteId, boolean inverted, int wordId) {

        String condition = "";
        if (inverted) {
            condition = " AND w.langId = " + AppHelper.invertIndex(AppSettings.getInstance(context).getNativeLangId());
        } else {
            int languageId = AppSettings.getInstance(context).getOnlyLanguageOn(lessonType.toString());
            if (languageId != -1)
                condition = " AND w.langId = " + languageId;
        }
        String selectWord = "SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, w.bookmark from " +
                "word w join result r on w.id=r.idWord" +
                " WHERE r.type = '" + lessonType.toString() + "' AND w.errorCount<6 AND r.idFavorite = " + favoriteId +
                condition + " AND w.id<>" + wordId + " ORDER BY RANDOM() LIMIT 1";

        Word word = null;
        Cursor cursor = database.rawQuery(selectWord, null);


        // If the first cursor is empty, it is closed and replaced.
        if (cursor.getCount() == 0) {
            cursor.close();
            selectWord = "SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, w.bookmark from " +
                    "word w join result r on w.id=r.idWord" +
                    " WHERE r.type = '" + lessonType.toString() + "' AND r.idFavorite = " + favoriteId +
                    condition + " AND w.id<>" + wordId + " ORDER BY RANDOM() LIMIT 1";
            cursor = database.rawQuery(selectWord, null);
        }

        // The query has LIMIT 1, so the loop builds at most one Word and otherwise leaves it null.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(6));
            word.setTranslations(getTranslations(word));
            word.setResultId(cursor.getInt(3));
            word.setErrorCount(cursor.getInt(4));
            word.setTranscription(cursor.getString(5));
            cursor.moveToNext();
        }
        cursor.close();
        return word;

    }


    /**
     * Writes the flag as the text '1' or '0' into isLearn; getLessons reads it back with getInt
     * and treats non-zero as on.
     */
    public void updateLesson(Lesson lesson) {
        database.execSQL(String.format("UPDATE lesson set isLearn='%s' where id = %d", lesson.isLearn() ? 1 : 0, lesson.getId()));
    }

    /**
     * Gives a word one result row for every lesson type defined in the enum, holding the word id,
     * folder id and type name. The exercise pickers join word to result through these rows, so a
     * word stored without them never comes up in an exercise.
     */
    private void insertResults(int wordId, int favoriteId) {
        for (Lesson.LessonType lessonType : Lesson.LessonType.values()) {
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("idWord", wordId);
            values.put("idFavorite", favoriteId);
            values.put("type", lessonType.toString());

            // Insert the new row, returning the primary key value of the new row
            database.insert(
                    "result",
                    null,
                    values);
            // Logs each inserted value set under the MyLog tag.
            Log.i("MyLog", values.toString());
        }
    }


    /**
     * Word.getResultId() is set by the exercise pickers, so only that word's result row for one
     * lesson type is flagged; the timestamp lets getErrorWord take the most recent error first.
     */
    public void markError(Word word) {
        ContentValues values = new ContentValues();
        // isError holds the time of the error rather than a flag, so it is non-zero for the
        // pickers' isError filters and can also be ordered by recency.
        values.put("isError", System.currentTimeMillis());
        database.update("result", values, "id =" + word.getResultId(), null);
        // Lowers the word's errorCount through updateErrorCount, which also writes it to the word
        // row.
        updateErrorCount(word, false);
    }

    /**
     * Counts the folder's words of every language when AppHelper.isFeatureEnabled holds, otherwise
     * only those of language 0 or 1, chosen by AppHelper.isSupported. With fewer than two it shows
     * a dialog that needs an OK tap and returns false.
     */
    public boolean hasEnoughAudioWords(int favId, final String color) {
        String selectWord = AppHelper.isFeatureEnabled() ? "SELECT count(*) from word where favId = " + favId :
                (AppHelper.isSupported(0)) ? "SELECT count(*) from word where favId = " + favId + " AND langId = 0" :
                        (AppHelper.isSupported(1)) ? "SELECT count(*) from word where favId = " + favId + " AND langId = 1" : "";
        Cursor cursor = database.rawQuery(selectWord, null);
        cursor.moveToFirst();
        int countWords = 0;
        while (!cursor.isAfterLast()) {
            countWords = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();

        if (countWords < 2) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.attention);
            builder.setMessage(context.getString(R.string.audio_not_downloaded_message));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            // The button only exists once the dialog is shown, so its colour is set in the show
            // listener; color must be a string Color.parseColor accepts, such as #0a84bc.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(color));
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Both statements use the result row id held in Word.getResultId(); adding to count pushes the
     * row back in the r.count ordering of pickWordForExercise, and isError is cleared so the row
     * can be picked again.
     */
    public void increaseCount(Word word, int plusCount) {
        // plusCount is added as given, so the caller decides how far this row drops back in the
        // practice order.
        database.execSQL("UPDATE result set count = count +" + plusCount + " WHERE id =" + word.getResultId());


        database.execSQL("UPDATE result set isError = '0' WHERE id =" + word.getResultId());
        // Raises the word's errorCount by one, which can mark the word learned.
        updateErrorCount(word, true);
    }

    /**
     * Links run one way, from the main word in idWord to its translation in idTranslation.
     * getTranslations, findSourceWords, moveWordsToFavorite and the deletes all rely on that
     * direction.
     */
    private void insertTranslation(int wordId, int translationId) {

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("idWord", wordId);
        values.put("idTranslation", translationId);

        // Insert the new row, returning the primary key value of the new row
        database.insert(
                "word_translation",
                null,
                values);
    }

    /**
     * Item 0 must be a CategoryItem that holds the folder and the main word; every later item must
     * be a Word. Only the later items for which isSelected() is true are stored as translations.
     */
    public synchronized void insertExerciseGroup(final List<ListItem> items) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The first item holds the category and the main word, the rest are its translations
                CategoryItem categoryItem = (CategoryItem) items.get(0);
                FavoriteFolder folder = categoryItem.getCategory();

                Word mainWord = categoryItem.getWord();
                // The main word and its result rows are written before the transaction opens, so
                // they stay even if inserting a translation fails; the main word's isPrimary comes
                // from its own checked flag.
                int mainWordId = insertWord(mainWord, folder.getId());
                insertResults(mainWordId, folder.getId());
                int translationId;
                database.beginTransaction();
                try {
                    // Starts at 1 to skip the category item at index 0.
                    for (int i = 1; i < items.size(); i++) {
                        Word translation = (Word) items.get(i);
                        if (translation.isSelected()) {
                            translationId = insertWord(translation, folder.getId());
                            insertTranslation(mainWordId, translationId);
                            insertResults(translationId, folder.getId());
                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

            }
        });
        thread.start();
    }

    /**
     * Returns every word row of the folder, primary and translation alike, with errorCount,
     * transcription and bookmark but no translations attached.
     */
    public List<Word> getWordsInFavorite(FavoriteFolder folder, SortOption sortBy) {

        String addition = "";

        // The language filter is keyed by the player activity's class name; -1 means all
        // languages.
        int languageId = AppSettings.getInstance(context).getOnlyLanguageOn(PlayerActivity.class.getName());
        if (languageId != -1)
            addition = " AND langId = " + languageId;

        // Date sorting uses the row id as insertion order. A sort type without a branch adds no
        // ORDER BY and leaves the order to the database.
        if (sortBy.getType() == SortOption.SortType.NAME_DOWN)
            addition += " ORDER BY name DESC";
        else if (sortBy.getType() == SortOption.SortType.NAME_UP)
            addition += " ORDER BY name asc ";
        else if (sortBy.getType() == SortOption.SortType.DATE_DOWN)
            addition += " ORDER BY id DESC";
        else if (sortBy.getType() == SortOption.SortType.DATE_UP)
            addition += " ORDER BY id asc";
        else if (sortBy.getType() == SortOption.SortType.RANDOM)
            addition += " ORDER BY RANDOM()";

        List<Word> words = new ArrayList<>();
        String selectAllWords = "SELECT id, name, langId, errorCount, transcription, bookmark FROM word WHERE favId =" +
                folder.getId() + " " + addition;

        Cursor cursor = database.rawQuery(selectAllWords, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Word word = new Word(cursor.getInt(0), cursor.getString(1),
                    cursor.getInt(2), cursor.getString(5));
            word.setErrorCount(cursor.getInt(3));
            word.setTranscription(cursor.getString(4));
            words.add(word);
            cursor.moveToNext();
        }
        cursor.close();
        return words;
    }

    /**
     * Builds multiple-choice options in the word's own language. It takes up to 25 random words
     * from the folder, tops them up from WordDatabase when there are fewer, then draws four
     * answers that include the word. When the pool still holds 20 or fewer, the pool itself is
     * returned, without the word.
     */
    public List<Word> getDistractorWords(Word word, int favoriteId) {
        ArrayList<Word> distractors = new ArrayList<>();
        String selectAllWords = "SELECT id, name, langId, bookmark from word where langId = " + word.getLangId() +
                " AND favId=" + favoriteId + "  ORDER BY RANDOM() LIMIT 25";
        Cursor cursor = database.rawQuery(selectAllWords, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Word distractor = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
            distractors.add(distractor);
            cursor.moveToNext();
        }

        cursor.close();
        // Example: a folder yielding 10 words asks WordDatabase for 15 more of the same language.
        if (distractors.size() < 25) {
            distractors.addAll(WordDatabase.getInstance(context).getWordsByLang(word.getLangId(), 25 - distractors.size()));
        }
        // A pool of exactly 20 falls to the else branch and is returned as is.
        if (distractors.size() > 20) {

            // Build four options with the correct word at a random position
            ArrayList<Word> answers = new ArrayList<>();
            Random random = new Random();
            int correctPosition = random.nextInt(4);
            // The loop has no bound: i counts attempts, the word goes in on attempt
            // correctPosition, and a rejected candidate only costs an attempt, so the loop ends
            // only when four answers are held.
            for (int i = 0; ; i++) {
                if (i == correctPosition) {
                    answers.add(word);
                } else {
                    Word candidate = distractors.get(random.nextInt(distractors.size() - 1));
                    boolean isDuplicate = false;
                    for (Word answer : answers) {
                        // matchesWord compares the candidate's name with each answer chosen so
                        // far, so a repeated name is skipped.
                        if (answer.matchesWord(candidate.getName())) {
                            isDuplicate = true;
                        }
                    }
                    // A candidate spelled exactly like the word is also dropped, since the word
                    // itself fills the correct slot.
                    if (!isDuplicate && !candidate.getName().equals(word.getName()))
                        answers.add(candidate);
                }
                if (answers.size() == 4)
                    break;
            }
            return answers;
        } else {
            return distractors;
        }
    }

    /**
     * Searches primary words in every folder whose own name, or a linked translation's name,
     * contains the quote-escaped text. Each match is returned with its folder and the translations
     * from the matching rows, ordered by word name.
     */
    public List<Word> searchWords(String wordName) {
        List<Word> words = new ArrayList<>();
        // Each result row is one word-translation pair, so words without a translation link never
        // appear. LIMIT 30 counts pairs, and a word with several translations uses several of the
        // 30.
        String selectWords = "SELECT w.id, w.name, t.id, t.name, f.id, f.name, f.color, f.image" +
                " FROM word w join word_translation wt on w.id = wt.idWord" +
                " join word t on t.id = wt.idTranslation" +
                " join favorite f on f.id = w.favId" +
                "  AND w.isPrimary = 1" +
                " AND (w.name LIKE '%" + AppHelper.escapeQuotes(wordName) + "%' OR t.name LIKE '%" + AppHelper.escapeQuotes(wordName) + "%') " + " ORDER BY w.name asc LIMIT 30";

        Cursor cursor = database.rawQuery(selectWords, null);
        cursor.moveToFirst();
        Word translation;
        Word currentWord = null;
        FavoriteFolder folder = null;
        List<Word> translations = new ArrayList<>();
        int currentWordId = -1, rowWordId;
        // Rows are folded into one Word while the word id stays the same. A new id flushes the
        // previous word with its folder and translations and starts the next one, which relies on
        // a word's rows being next to each other.
        while (!cursor.isAfterLast()) {
            rowWordId = cursor.getInt(0);
            if (currentWordId != rowWordId) {
                if (currentWord != null) {
                    currentWord.setFavorite(folder);
                    currentWord.setTranslations(translations);
                    words.add(currentWord);
                }
                folder = new FavoriteFolder(cursor.getInt(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7));

                currentWord = new Word(cursor.getInt(0), cursor.getString(1));
                translations = new ArrayList<>();
                currentWordId = rowWordId;
            }
            translation = new Word(cursor.getInt(2), cursor.getString(3));
            translations.add(translation);
            cursor.moveToNext();
        }
        // The last word has no following row to flush it, so it is added here.
        if (currentWord != null) {
            currentWord.setTranslations(translations);
            currentWord.setFavorite(folder);
            words.add(currentWord);
        }
        cursor.close();
        return words;
    }

    /**
     * A success adds one, and an error subtracts one, except that going from -1 to -2 jumps to -3.
     * Example: a new word at 0 drops to -1 after one error and to -3 after the second, which the
     * ERRORS filter (below -1) lists; two successes bring it back to -1. Reaching 6 through a
     * success hands over to setLearned, which writes the value itself; every other case writes
     * errorCount here.
     */
    private void updateErrorCount(Word word, boolean isPlus) {
        if (isPlus)
            word.setErrorCount(word.getErrorCount() + 1);
        else {
            int errorCount = word.getErrorCount() - 1;
            if (errorCount == -2)
                errorCount = -3;
            word.setErrorCount(errorCount);
        }
        if (word.getErrorCount() == 6 && isPlus) {
            setLearned(word, true);
        } else {
            ContentValues values = new ContentValues();
            values.put("errorCount", word.getErrorCount());

            // Updating row
            database.update("word", values, "id =" + word.getId(), null);
        }
    }

    /**
     * Looks up the first word row whose stored name equals the lower-cased, quote-escaped name. It
     * returns a Word holding only the row id and folder id, or null, so a stored name with
     * capitals does not match.
     */
    public Word findWordByName(String name) {
        // (name) is a placeholder that the escaped text replaces below before the query runs.
        String where = " FROM word WHERE name ='(name)' LIMIT 1";
        String selectWord = "SELECT id, favId" + where;
        Word word = null;
        Cursor cursor = database.rawQuery(selectWord.replace("(name)", AppHelper.escapeQuotes(name.toLowerCase())), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getInt(1));
            cursor.moveToNext();
        }
        cursor.close();
        return word;
    }

    /**
     * LEARN keeps errorCount below 6 and LEARNED 6 and above. ERRORS keeps values below -1, which
     * updateErrorCount reaches on a word's second error. Any other filter type keeps all words.
     */
    public List<Word> searchWordsInFavorite(FavoriteFolder folder, String wordName, SortOption sortBy, SortOption filterBy) {
        List<Word> words = new ArrayList<>();
        String addition = "";
        if (filterBy.getType() == SortOption.SortType.LEARN)
            addition = "AND w.errorCount < 6 ";
        else if (filterBy.getType() == SortOption.SortType.LEARNED)
            addition = "AND w.errorCount >= 6 ";
        else if (filterBy.getType() == SortOption.SortType.ERRORS)
            addition = "AND w.errorCount < -1 ";

        // LABEL orders by the bookmark column, descending. A sort type without a branch leaves the
        // order to the database.
        if (sortBy.getType() == SortOption.SortType.NAME_DOWN)
            addition += "ORDER BY w.name DESC";
        else if (sortBy.getType() == SortOption.SortType.NAME_UP)
            addition += "ORDER BY w.name asc ";
        else if (sortBy.getType() == SortOption.SortType.DATE_DOWN)
            addition += "ORDER BY w.id DESC";
        else if (sortBy.getType() == SortOption.SortType.DATE_UP)
            addition += "ORDER BY w.id asc";
        else if (sortBy.getType() == SortOption.SortType.LABEL)
            addition += "ORDER BY w.bookmark DESC";


        // Inner joins drop primary words that have no translation link. Rows come one per pair and
        // are folded below as in searchWords, with each translation carrying its id, name,
        // language and errorCount.
        String selectWords = "SELECT w.id, w.name, w.langId, w.errorCount, w.transcription, w.bookmark, t.id, t.name, t.langId, t.errorCount" +
                " FROM word w join word_translation wt on w.id = wt.idWord" +
                " join word t on t.id = wt.idTranslation" +
                " WHERE w.favId =" + folder.getId() + " AND w.isPrimary = 1" +
                " AND (w.name LIKE '%" + AppHelper.escapeQuotes(wordName) + "%' OR t.name LIKE '%" + AppHelper.escapeQuotes(wordName) + "%') " + addition;

        Cursor cursor = database.rawQuery(selectWords, null);
        cursor.moveToFirst();
        Word currentWord = null;
        Word translation;
        List<Word> translations = new ArrayList<>();
        int currentWordId = -1, rowWordId;
        while (!cursor.isAfterLast()) {
            rowWordId = cursor.getInt(0);

            if (currentWordId != rowWordId) {

                if (currentWord != null) {
                    currentWord.setTranslations(translations);
                    words.add(currentWord);
                }
                currentWord = new Word(cursor.getInt(0), cursor.getString(1),
                        cursor.getInt(2), cursor.getString(5));
                currentWord.setErrorCount(cursor.getInt(3));
                currentWord.setTranscription(cursor.getString(4));
                translations = new ArrayList<>();
                currentWordId = rowWordId;
            }
            // Translations get a null bookmark, because the query does not read their bookmark
            // column.
            translation = new Word(cursor.getInt(6), cursor.getString(7), cursor.getInt(8), null);
            translation.setErrorCount(cursor.getInt(9));
            translations.add(translation);
            cursor.moveToNext();
        }
        if (currentWord != null) {
            currentWord.setTranslations(translations);
            words.add(currentWord);
        }
        cursor.close();
        return words;
    }

    /**
     * When the id is not found, a default folder is created and the most recently dated folder is
     * returned, which then has a different id from the one asked for.
     */
    public FavoriteFolder getFavorite(int favoriteId) {
        String where = " FROM favorite WHERE id=" + favoriteId;
        String selectFavorite = "SELECT id, name, color, image" + where;
        FavoriteFolder folder = null;
        Cursor cursor = database.rawQuery(selectFavorite, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            folder = new FavoriteFolder(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3));
            cursor.moveToNext();
        }
        cursor.close();
        if (folder == null) {
            insertFavorite(new FavoriteFolder(context.getString(R.string.my_favorites),
                    "#0a84bc", "ic_folder_special_white_36dp"));
            folder = getLatestFavorite();
        }
        return folder;
    }

    /**
     * The word row is deleted first; the translation delete still works because its subquery reads
     * word_translation by this id, not the word table.
     */
    public void deleteWord(Word word) {
        database.delete("word", "id = " + word.getId(), null);
        deleteTranslationsOfWord(word.getId());
        deleteResultsForWord(word.getId());
    }

    /**
     * The search text is bound as a query parameter and wrapped in %, so it matches anywhere in
     * the name. A limit of 0 or below adds no LIMIT, and a sort type without a branch adds no
     * ORDER BY.
     */
    public List<HistoryEntry> getHistory(SortOption sortBy, String where, int limit) {

        String addition = "";
        if (sortBy.getType() == SortOption.SortType.NAME_DOWN)
            addition += "ORDER BY name DESC";
        else if (sortBy.getType() == SortOption.SortType.NAME_UP)
            addition += "ORDER BY name asc ";
        else if (sortBy.getType() == SortOption.SortType.DATE_DOWN)
            addition += "ORDER BY date DESC";
        else if (sortBy.getType() == SortOption.SortType.DATE_UP)
            addition += "ORDER BY date asc";
        else if (sortBy.getType() == SortOption.SortType.POPULARITY_DOWN)
            addition += "ORDER BY count DESC";
        if (limit > 0)
            addition += " LIMIT " + limit;

        List<HistoryEntry> histories = new ArrayList<>();
        String selectHistory = "SELECT id, name, wordId, langId, count from history WHERE name LIKE ? " + addition;

        Cursor cursor = database.rawQuery(selectHistory, new String[]{"%" + where + "%"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryEntry history = new HistoryEntry(cursor.getInt(0), cursor.getString(1),
                    cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
            histories.add(history);
            cursor.moveToNext();
        }

        cursor.close();
        return histories;
    }

    /**
     * Uses the label's id as the word id. The first lookup inserts a row with count 1, and a
     * repeated lookup raises the count and refreshes the date, which drive the POPULARITY_DOWN and
     * date sorts of getHistory.
     */
    public void recordHistory(Label label) {
        HistoryEntry history = findHistoryByWordId(label.getId());
        if (history == null) {
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("name", label.getName());
            values.put("wordId", label.getId());
            values.put("langId", label.getLangId());
            values.put("count", 1);
            values.put("date", System.currentTimeMillis());

            // Insert the new row, returning the primary key value of the new row
            database.insert(
                    "history",
                    null,
                    values);
        } else
            incrementHistory(history);
    }

    /**
     * This update and deleteHistories match the history row by the entry's row id.
     */
    private void incrementHistory(HistoryEntry history) {
        ContentValues values = new ContentValues();
        // Example: an entry read with count 3 is written back as 4; the new value comes from the
        // entry read just before in recordHistory, not from a database increment.
        values.put("count", history.getCount() + 1);
        values.put("date", System.currentTimeMillis());

        // Updating row
        database.update("history", values, "id =" + history.getId(), null);
    }

    /**
     * Returns the word whose result row of this type was marked wrong most recently, using the
     * timestamp markError stores in isError. With no marked row it falls back to getRandomWord.
     */
    public Word getErrorWord(Lesson.LessonType lessonType, int favoriteId, boolean inverted, int wordId) {

        String condition = "";
        if (inverted) {
            condition = " AND w.langId = " + AppHelper.invertIndex(AppSettings.getInstance(context).getNativeLangId());
        } else {
            int languageId = AppSettings.getInstance(context).getOnlyLanguageOn(lessonType.toString());
            if (languageId != -1)
                condition = " AND w.langId = " + languageId;
        }
        String selectWord = "SELECT w.id, w.name, w.langId, r.id, w.errorCount, w.transcription, w.bookmark from " +
                "word w join result r on w.id=r.idWord" +
                " WHERE r.type = '" + lessonType.toString() + "' AND r.idFavorite = " + favoriteId + condition +
                " AND r.isError>0 AND w.id<>" + wordId + " ORDER BY r.isError DESC LIMIT 1";
        Word word = null;
        Cursor cursor = database.rawQuery(selectWord, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return getRandomWord(lessonType, favoriteId, inverted, wordId);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(6));
            word.setTranslations(getTranslations(word));
            word.setResultId(cursor.getInt(3));
            word.setErrorCount(cursor.getInt(4));
            word.setTranscription(cursor.getString(5));
            cursor.moveToNext();
        }
        cursor.close();
        return word;
    }


    /**
     * Counts only the folder's primary words. With fewer than two it shows a titled dialog whose
     * OK button is coloured from color, and returns false.
     */
    public boolean hasEnoughWords(int favId, final String color) {
        String selectWord = "SELECT count(id) from word where favId = " + favId + " AND isPrimary = 1";
        Cursor cursor = database.rawQuery(selectWord, null);
        cursor.moveToFirst();
        int countWords = 0;
        while (!cursor.isAfterLast()) {
            countWords = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        if (countWords < 2) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.add_more_words_to_start_this_exercise));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(color));
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Works like getDistractorWords, but for translation choices. The pool comes from the other
     * language, given by invertIndex of the word's language, and one of the word's translations
     * takes the correct slot. Candidates matching any of the word's translations are dropped.
     */
    public List<Word> getRandomDistractors(Word word, int favoriteId) {
        ArrayList<Word> distractors = new ArrayList<>();
        String selectAllWords = "SELECT id, name, langId, bookmark from word where langId = " + AppHelper.invertIndex(word.getLangId()) +
                " AND favId=" + favoriteId + " ORDER BY RANDOM() LIMIT 25";
        Cursor cursor = database.rawQuery(selectAllWords, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Word distractor = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
            distractors.add(distractor);
            cursor.moveToNext();
        }

        cursor.close();
        if (distractors.size() < 25) {
            distractors.addAll(WordDatabase.getInstance(context).getWordsByLang(AppHelper.invertIndex(word.getLangId()), 25 - distractors.size()));
        }
        // As in getDistractorWords, a pool of 20 or fewer is returned as is, with no translation
        // added.
        if (distractors.size() > 20) {
            // Build four options with one of the word's translations at a random position
            ArrayList<Word> answers = new ArrayList<>();
            Random random = new Random();
            int correctPosition = random.nextInt(4);
            for (int i = 0; ; i++) {
                if (i == correctPosition) {
                    // Any of the word's translations can be the correct option; a word without
                    // translations gets none.
                    if (word.getTranslations().size() > 0)
                        answers.add(word.getTranslations().get(random.nextInt(word.getTranslations().size())));
                } else {
                    Word candidate = distractors.get(random.nextInt(distractors.size() - 1));
                    boolean isDuplicate = false;
                    for (Word answer : answers) {
                        if (answer.matchesWord(candidate.getName()))
                            isDuplicate = true;
                    }
                    // A candidate that is itself one of the word's translations is rejected, so a
                    // second right answer is not offered.
                    if (word.matchesTranslation(candidate.getName())) {
                        isDuplicate = true;
                    }

                    if (!isDuplicate)
                        answers.add(candidate);
                }
                if (answers.size() == 4)
                    break;
            }
            return answers;

        } else {
            return distractors;
        }
    }


    /**
     * Learning sets errorCount to 6, the bound the exercise pickers and the LEARNED filter use,
     * and unlearning resets it to 0. The recursive call writes the same value to each translation.
     * The toast appears only for a word whose translations list is not null.
     */
    public void setLearned(Word word, boolean isLearn) {
        if (isLearn)
            word.setErrorCount(6);
        else
            word.setErrorCount(0);
        ContentValues values = new ContentValues();
        values.put("errorCount", word.getErrorCount());
        database.update("word", values, "id =" + word.getId(), null);
        if (word.getTranslations() != null) {
            for (Word translation : word.getTranslations()) {
                setLearned(translation, isLearn);
            }
            if (isLearn)
                AppHelper.getInstance(context).showToast(context.getString(R.string.learned));
        }
    }
}
