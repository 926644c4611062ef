/*
 * Describes a colour theme as a primary hex colour, a background hex colour and a style resource
 * id. findByKey looks a theme up by its primary hex among twenty built-in themes. The list is
 * built on the first call and kept in a static field, so later calls reuse it. A key with no match
 * returns a teal theme.
 */
package app.model;

import dordelin.alldict.arhi.R;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Theme {

    private String primaryHex, backgroundHex;
    private int styleResId;

    public Theme(String primaryHex, String backgroundHex, int styleResId) {
        this.primaryHex = primaryHex;
        this.backgroundHex = backgroundHex;
        this.styleResId = styleResId;
    }

    /**
     * The key is the primary hex, so findByKey("#F44336") returns the red theme.
     */
    private String getKey() {
        return primaryHex;
    }

    /**
     * Each entry pairs a primary colour with a lighter background and the matching style resource.
     */
    private static List<Theme> defaultThemes() {
        ArrayList<Theme> themes = new ArrayList<>();
        themes.add(new Theme("#0a84bc", "#E7F3F8", R.style.AppTheme));
        themes.add(new Theme("#F44336", "#FFEBEE", R.style.AppThemeRed));
        themes.add(new Theme("#E91E63", "#FCE4EC", R.style.AppThemePink));
        themes.add(new Theme("#9C27B0", "#F3E5F5", R.style.AppThemePurple));
        themes.add(new Theme("#673AB7", "#EDE7F6", R.style.AppThemeDeepPurple));
        themes.add(new Theme("#3F51B5", "#E8EAF6", R.style.AppThemeIndigo));
        themes.add(new Theme("#2196F3", "#E3F2FD", R.style.AppThemeBlue));
        themes.add(new Theme("#03A9F4", "#E1F5FE", R.style.AppThemeLightBlue));
        themes.add(new Theme("#00BCD4", "#E0F7FA", R.style.AppThemeCyan));
        themes.add(new Theme("#009688", "#E0F2F1", R.style.AppThemeTeal));
        themes.add(new Theme("#4CAF50", "#E8F5E9", R.style.AppThemeGreen));
        themes.add(new Theme("#8BC34A", "#F1F8E9", R.style.AppThemeLightGreen));
        themes.add(new Theme("#CDDC39", "#F9FBE7", R.style.AppThemeLime));
        themes.add(new Theme("#FFEB3B", "#FFFDE7", R.style.AppThemeYellow));
        themes.add(new Theme("#FFC107", "#FFF8E1", R.style.AppThemeAmber));
        themes.add(new Theme("#FF9800", "#FFF3E0", R.style.AppThemeOrange));
        themes.add(new Theme("#FF5722", "#FBE9E7", R.style.AppThemeDeepOrange));
        themes.add(new Theme("#795548", "#EFEBE9", R.style.AppThemeBrown));
        themes.add(new Theme("#9E9E9E", "#FAFAFA", R.style.AppThemeGrey));
        themes.add(new Theme("#607D8B", "#ECEFF1", R.style.AppThemeBlueGrey));
        return themes;
    }

    public int getBackgroundColor() {
        // Color.parseColor throws IllegalArgumentException if the hex string cannot be parsed.
        return Color.parseColor(backgroundHex);
    }

    public int getPrimaryColor() {
        return Color.parseColor(primaryHex);
    }

    public int getStyleRes() {
        return styleResId;
    }

    private static List<Theme> themes;

    public static Theme findByKey(String key) {
        // Only the first call builds the list; every later call reuses it.
        if (themes == null) {
            themes = defaultThemes();
        }
        for (Theme theme : themes) {
            // Exact, case-sensitive comparison, so "#f44336" matches nothing and falls through to
            // the teal fallback.
            if (theme.getKey().equals(key)) return theme;
        }
        // A new object with the same values as the teal entry in the list, not that entry itself.
        return new Theme("#009688", "#E0F2F1", R.style.AppThemeTeal);
    }
}
