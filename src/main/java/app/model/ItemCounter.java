package app.model;

/**
 * One rebar shape of the shape dialog: count is the shape id, enabled marks the starred shape.
 */
public class ItemCounter {
    private int count;
    private boolean enabled;

    public ItemCounter() {
    }

    public int getCount() {
        return count;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
