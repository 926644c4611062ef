/*
 * Holds two strings, set once by the constructor and read through getFirst and getSecond.
 */
package app.model;

public class StringPair {

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    private String first, second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
