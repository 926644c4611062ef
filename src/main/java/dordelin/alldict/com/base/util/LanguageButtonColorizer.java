package dordelin.alldict.com.base.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import app.model.Theme;

public class LanguageButtonColorizer {
    public static void applyLanguageColors(TextView group1TextView, TextView group2TextView, String lessonLabel, Theme theme, Context context) {
        // The labels show the codes as uppercase, "AR" and "HI".
        group1TextView.setText(AppHelper.getLanguageCodeFor(0).toUpperCase());
        group2TextView.setText(AppHelper.getLanguageCodeFor(1).toUpperCase());

        boolean group1Open = AppSettings.getInstance(context).isLessonOpen(0, lessonLabel);
        boolean group2Open = AppSettings.getInstance(context).isLessonOpen(1, lessonLabel);
        setButtonColor(group1TextView, theme, group1Open);
        setButtonColor(group2TextView, theme, group2Open);
    }

    /**
     * Needs a GradientDrawable background, or the cast throws ClassCastException. It recolors the
     * drawable in place, so a drawable shared with other views would change for them too.
     */
    private static void setButtonColor(TextView textView, Theme theme, boolean groupOpen) {
        GradientDrawable drawable = (GradientDrawable) textView.getBackground();
        // Open lessons get the theme's primary color; others blend into the background.
        if (groupOpen) {
            drawable.setColor(theme.getPrimaryColor());
        } else {
            drawable.setColor(theme.getBackgroundColor());
        }
    }
}
