/*
 * Holds app-wide helpers. A lazily created singleton keeps the shared preferences, resources and
 * latest context, caches the chosen language index and stores it under "lang_id", and shows
 * toasts, copies to the clipboard and reads from it. Static members map a language index to its
 * name or code ("ar" for 0, "hi" otherwise), flip an index, resolve theme colors, show or hide the
 * soft keyboard and escape quotes. Call getInstance before any instance method; each later call
 * swaps in the passed context, which toasts and the clipboard then use.
 */
package dordelin.alldict.com.base.util;

import dordelin.alldict.arhi.R;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Helper class to get different strings related with app for selected languages, make toast, etc.
 */

public class AppHelper {

    /**
     * Created by the first getInstance call and reused after that, so the cached language and the
     * last toast are shared app-wide.
     */
    private static AppHelper instance;
    private SharedPreferences prefs;
    /**
     * -1 marks the value as not loaded yet; the constructor fills it from the preference, and
     * toggleLanguage keeps it in step with what it stores.
     */
    private int languageId = -1;
    private Resources resources;
    private Context context;
    /**
     * The last toast shown, kept so showToast can cancel it before showing a new one.
     */
    private Toast toast;

    private AppHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        resources = context.getResources();
        this.context = context;
        // languageId is still -1 here, so getLanguageId falls through to the stored preference,
        // which defaults to 0.
        languageId = getLanguageId();
    }

    public static AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        } else {
            // The context is swapped on every call, so toasts and clipboard access use the
            // caller's current context rather than the one from the first call.
            instance.context = context;
        }
        return instance;
    }

    /**
     * Get language name for UI in current language
     *
     * @return R.string.lang1 for 0, otherwise R.string.lang2
     */
    public static String getLanguageName(Context context, int languageId) {
        // Any index other than 0, not just 1, gives the second language's name.
        return languageId == 0 ? context.getString(R.string.lang1) : context.getString(R.string.lang2);
    }

    public static boolean isSupported(int languageId) {
        return true;
    }

    public static int invertIndex(int index) {
        // Maps 0 to 1 and every other value to 0, so 1 gives 0 and a stray 5 also gives 0.
        if (index == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public static String getDatabaseName() {
        return "arhi";
    }

    /**
     * Get color of current theme attribute
     *
     * @param id      resource id
     * @return color as int
     */
    public static int getThemeColor(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The id is a theme attribute; passing true resolves references, so data holds the final
        // color value rather than a resource id.
        theme.resolveAttribute(id, typedValue, true);
        return typedValue.data;
    }

    /**
     * Shows soft keyboard for the view
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides soft keyboard for the view
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view is used only for its window token; flag 0 hides the keyboard with no extra
        // conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void toggleLanguage() {
        // Flips the current index, e.g. 0 becomes 1, then stores it so the choice survives
        // restarts; apply writes asynchronously.
        languageId = invertIndex(getLanguageId());
        prefs.edit().putInt("lang_id", languageId).apply();
    }

    public int getLanguageId() {
        // Once loaded, the cached value wins, and the preference is read only while the field is
        // -1.
        if (languageId != -1) {
            return languageId;
        } else {
            return prefs.getInt("lang_id", 0);
        }
    }

    public String getLanguageCode() {
        if (getLanguageId() == 0) {
            return "ar";
        } else {
            return "hi";
        }
    }

    public static String getLanguageCodeFor(int id) {
        if (id == 0) {
            return "ar";
        } else {
            return "hi";
        }
    }

    public static String escapeQuotes(String s) {
        // Doubles both kinds of quote and lowercases with the default locale, e.g. O'Neil becomes
        // o''neil and say "hi" becomes say ""hi"".
        return s.replace("'", "''").replace("\"", "\"\"").toLowerCase(Locale.getDefault());
    }

    /**
     * Convert dp to pixels
     *
     * @param dp dp value
     * @return pixels
     */
    public float dpToPx(float dp) {
        // densityDpi / 160 is the dp scale, e.g. at 480 dpi 10 dp gives 10 * 3.0 = 30 px; the 160f
        // keeps the division in floating point.
        return dp * (resources.getDisplayMetrics().densityDpi / 160f);
    }

    public void showToast(String text) {
        // Cancelling the previous toast lets a new message replace it at once instead of waiting
        // behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("copy", text);
        // With no clipboard service nothing is copied and no toast appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            showToast(context.getString(R.string.copied));
        }
    }

    public String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        if (clip != null) {
            // Only the first item is read; readClipItemText never returns null, so toString always
            // has a value to work on.
            CharSequence text = readClipItemText(clip.getItemAt(0));
            return text.toString();
        } else
            return "";
    }

    private CharSequence readClipItemText(android.content.ClipData.Item clipItem) {
        // Tries plain text first, then reads the URI content as text, then falls back to the
        // intent in URI form, and gives an empty string when the item has none of these.
        CharSequence text = clipItem.getText();
        if (text != null)
            return text;
        Uri uri = clipItem.getUri();
        if (uri != null) {
            FileInputStream stream = null;
            try {
                // Asks the content resolver for any text type and decodes the stream as UTF-8; a
                // URI that cannot be opened yields its own string, and other read errors yield the
                // exception text.
                android.content.res.AssetFileDescriptor assetFD = context
                        .getContentResolver()
                        .openTypedAssetFileDescriptor(uri, "text/*", null);
                stream = assetFD.createInputStream();
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                StringBuilder builder = new StringBuilder(128);
                char[] buffer = new char[8192];
                int len;
                while ((len = reader.read(buffer)) > 0)
                    builder.append(buffer, 0, len);
                return builder.toString();
            } catch (java.io.FileNotFoundException e) {
                return uri.toString();
            } catch (java.io.IOException e) {
                return e.toString();
            } finally {
                // The stream is closed on every path, including the returns inside the catch
                // blocks.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Intent intent = clipItem.getIntent();
        return intent != null ? intent.toUri(Intent.URI_INTENT_SCHEME) : "";
    }

}
