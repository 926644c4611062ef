package dordelin.alldict.com.base.util;

import dordelin.alldict.arhi.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

/**
 * User settings kept in the default SharedPreferences: spinner positions, exercise and player
 * options, the native language, the backup email and the paid state.
 */
public class AppSettings {

    private static final int MAX_PLAYER_INTERVAL = 5000;
    private static final int PLAYER_INTERVAL_STEP = 500;

    private static AppSettings instance;
    private SharedPreferences prefs;
    private Context context;

    private AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Like AppHelper, later calls swap in the newest Context, which the native language dialog
     * uses; prefs stay bound to the application context.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        instance.context = context;
        return instance;
    }

    /**
     * Nothing in the app buys, so this reads unpaid unless "paid" was stored.
     */
    public boolean isPaid() {
        return prefs.getBoolean("paid", false);
    }

    public void setDbVersion(int version) {
        prefs.edit().putInt("db_version", version).apply();
    }

    public int getNativeLangId() {
        return prefs.getInt("native_lang_id", 1);
    }

    /**
     * Asks once for the user's native language, the language exercises translate into.
     */
    public void showNativeLangDialog(String colorHex) {
        if (prefs.contains("native_lang_id")) {
            return;
        }
        String[] languages = {AppHelper.getLanguageName(context, 0), AppHelper.getLanguageName(context, 1)};
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.native_language)
                .setCancelable(false)
                .setSingleChoiceItems(languages, getNativeLangId(), null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        prefs.edit().putInt("native_lang_id", position).apply();
                    }
                })
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(colorHex));
    }

    /**
     * Each lesson key keeps an on/off switch per language, both on at first.
     */
    public boolean isLanguageOn(int langIndex, String key) {
        return prefs.getBoolean("lesson_" + key + "_" + langIndex, true);
    }

    public void switchLanguage(int langIndex, String key) {
        prefs.edit().putBoolean("lesson_" + key + "_" + langIndex, !isLanguageOn(langIndex, key)).apply();
    }

    /**
     * The only language switched on for the key, or -1 when both or none are on (no filter).
     */
    public int getOnlyLanguageOn(String key) {
        boolean first = isLanguageOn(0, key);
        boolean second = isLanguageOn(1, key);
        if (first == second) {
            return -1;
        }
        return first ? 0 : 1;
    }

    public boolean isAutoPlay() {
        return prefs.getBoolean("auto_play", true);
    }

    public void setAutoPlay(boolean autoPlay) {
        prefs.edit().putBoolean("auto_play", autoPlay).apply();
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    public int getLastSpinnerHistory() {
        return prefs.getInt("spinner_history", 0);
    }

    public void setLastSpinnerHistory(int position) {
        prefs.edit().putInt("spinner_history", position).apply();
    }

    public int getLastSpinnerWords() {
        return prefs.getInt("spinner_words", 0);
    }

    public void setLastSpinnerWords(int position) {
        prefs.edit().putInt("spinner_words", position).apply();
    }

    public int getLastSpinnerLearnWords() {
        return prefs.getInt("spinner_learn_words", 0);
    }

    public void setLastSpinnerLearnWords(int position) {
        prefs.edit().putInt("spinner_learn_words", position).apply();
    }

    public int getNewWordDirection() {
        return prefs.getInt("new_word_direction", 0);
    }

    public void setNewWordDirection(int direction) {
        prefs.edit().putInt("new_word_direction", direction).apply();
    }

    public int getSpinnerPlayerOrder() {
        return prefs.getInt("spinner_player_order", 0);
    }

    public void setSpinnerPlayerOrder(int position) {
        prefs.edit().putInt("spinner_player_order", position).apply();
    }

    public int getSpinnerPlayerType() {
        return prefs.getInt("spinner_player_type", 0);
    }

    public void setSpinnerPlayerType(int position) {
        prefs.edit().putInt("spinner_player_type", position).apply();
    }

    public float getPlaySpeed() {
        return prefs.getFloat("play_speed", 1f);
    }

    /**
     * Pause between the player's words, in milliseconds.
     */
    public long getPlayerInterval() {
        return prefs.getInt("player_interval", 2000);
    }

    /**
     * Lengthens the pause by half a second, back to the shortest after five seconds.
     */
    public int advancePlayerInterval() {
        int interval = (int) getPlayerInterval() + PLAYER_INTERVAL_STEP;
        if (interval > MAX_PLAYER_INTERVAL) {
            interval = PLAYER_INTERVAL_STEP;
        }
        prefs.edit().putInt("player_interval", interval).apply();
        return interval;
    }
}
