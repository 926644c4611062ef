package app.model;

/**
 * A favourites folder: a name, a colour hex such as "#0a84bc", and an image resource name. id
 * (the row id) and wordCount stay 0 unless they are set.
 */
public class FavoriteFolder {

    private int wordCount;
    private int id;
    private String color;
    private String name;
    private String image;

    public FavoriteFolder(String name, String color, String image) {
        this.name = name;
        this.image = image;
        this.color = color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getColor() {
        return color;
    }

    public FavoriteFolder(int id, String name, String color, String image) {
        this.name = name;
        this.image = image;
        this.color = color;
        this.id = id;
    }
}
