package app.model;

/**
 * A favourites folder: a name, a colour hex such as "#0a84bc", and an image resource name. id and
 * position stay 0 unless they are set.
 */
public class FavoriteFolder {

    private int id;
    private int position;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public String getImage() {
        return image;
    }

    public String getColor() {
        return color;
    }

    public FavoriteFolder(int position, String name, String color, String image) {
        this.name = name;
        this.image = image;
        this.color = color;
        this.position = position;
    }
}
