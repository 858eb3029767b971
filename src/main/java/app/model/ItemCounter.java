package app.model;

/**
 * One rebar shape of the shape dialog, by shape id, and whether it is starred.
 */
public class ItemCounter {
    private int shapeId;
    private boolean starred;

    public ItemCounter() {
    }

    public int getShapeId() {
        return shapeId;
    }
    public boolean isStarred() {
        return starred;
    }
    public void setShapeId(int shapeId) {
        this.shapeId = shapeId;
    }
    public void setStarred(boolean starred) {
        this.starred = starred;
    }
}
