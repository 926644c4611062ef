/*
 * Labels two buttons with the upper-case codes of languages 0 and 1, then colors each one by
 * whether AppSettings has that language on for the given key.
 */
package dordelin.alldict.com.base.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import app.model.Theme;

public class LanguageButtonColorizer {
    public static void applyLanguageColors(TextView lang1Button, TextView lang2Button, String key, Theme theme, Context context) {
        lang1Button.setText(AppHelper.getLanguageCodeFor(0).toUpperCase());
        lang2Button.setText(AppHelper.getLanguageCodeFor(1).toUpperCase());

        boolean lang1On = AppSettings.getInstance(context).isLanguageOn(0, key);
        boolean lang2On = AppSettings.getInstance(context).isLanguageOn(1, key);
        setButtonColor(lang1Button, theme, lang1On);
        setButtonColor(lang2Button, theme, lang2On);
    }

    private static void setButtonColor(TextView textView, Theme theme, boolean on) {
        // The button's background must be a GradientDrawable or this cast throws; setColor then
        // changes its fill.
        GradientDrawable drawable = (GradientDrawable) textView.getBackground();
        // A language that is on gets the theme's primary color; one that is off blends in.
        if (on) {
            drawable.setColor(theme.getPrimaryColor());
        } else {
            drawable.setColor(theme.getBackgroundColor());
        }
    }
}
