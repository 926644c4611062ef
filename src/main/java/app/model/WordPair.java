/*
 * Holds two Word objects, set once by the constructor and read through getFirst and getSecond.
 */
package app.model;

public class WordPair {

    private Word first, second;

    public Word getFirst() {
        return first;
    }

    public Word getSecond() {
        return second;
    }

    public WordPair(Word first, Word second) {
        this.first = first;
        this.second = second;
    }
}
