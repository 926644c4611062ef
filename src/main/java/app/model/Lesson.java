/*
 * Holds one lesson: its row id, a LessonType, a learn flag that can be changed, and the id of the
 * favourites folder it belongs to.
 */
package app.model;

public class Lesson {

    private int id;
    private int favoriteId;
    private LessonType type;
    private boolean learn;

    public Lesson(int id, LessonType type, boolean learn, int favoriteId) {
        this.id = id;
        this.learn = learn;
        this.type = type;
        this.favoriteId = favoriteId;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public int getId() {
        // A negative id is reported as 1. A lesson built by the three-argument constructor has id
        // 0 and reports 0.
        return id < 0 ? 1 : id;
    }

    public LessonType getType() {
        return type;
    }

    public boolean isLearn() {
        return learn;
    }

    public void setLearn(boolean learn) {
        this.learn = learn;
    }

    /**
     * For lessons not yet stored; id stays 0.
     */
    public Lesson(boolean learn, LessonType type, int favoriteId) {
        this.learn = learn;
        this.type = type;
        this.favoriteId = favoriteId;
    }

    public enum LessonType {
        LISTEN_WRITE, LISTEN_WRITE_TRANS, LISTEN_CHOOSE_TRANS, LISTEN_CHOOSE, LISTEN_REPEAT, WORD_CHOOSE_TRANS, WORD_WRITE_TRANS, WORD_WRITE, LISTEN
    }
}
