/*
 * Immutable value for one intro page: the three values are fixed in the constructor and only read
 * afterwards.
 */
package app.model;

/**
 * One page of the intro pager.
 */
public class IntroPage {
    private String title;
    private String description;
    /**
     * An Android resource id for the page's image.
     */
    private int imageResId;

    public IntroPage(String title, String description, int imageResId) {
        this.title = title;
        this.description = description;
        this.imageResId = imageResId;
    }

    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public int getImageResId() {
        return imageResId;
    }
}
