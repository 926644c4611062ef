/*
 * Holds one sort or filter choice: a display name, a SortType, and enabled and reversed flags, all
 * set only by the constructor.
 */
package app.model;

public class SortOption {

    private String name;
    private boolean enabled;
    private boolean reversed;
    private SortType type;

    public SortOption(String name, SortType type, boolean enabled,
                      boolean reversed) {
        this.name = name;
        this.type = type;
        this.enabled = enabled;
        this.reversed = reversed;
    }

    public String getName() {
        return name;
    }

    public SortType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReversed() {
        return reversed;
    }

    public enum SortType {
        DATE_UP, DATE_DOWN, NAME_UP, NAME_DOWN, POPULARITY_DOWN, ALL, LEARN, LEARNED, ERRORS, RANDOM, WORD, TRANSLATION, LABEL
    }

}
