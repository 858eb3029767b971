/*
 * Mutable line holder: a new instance starts with lineType 0, null texts, icon id 0, value 0 and
 * null unit, and setters change fields one at a time.
 */
package app.model;

/**
 * One line of a print page: lineType picks the layout of the line (0 header, 2 label and content).
 */
public class ItemSummary {
    /**
     * Not range-checked; any int is stored as given.
     */
    private int lineType;
    private String title;
    private String description;
    /**
     * An Android resource id, 0 when no icon was set.
     */
    private int iconResId;
    private double value;
    private String unit;

    public ItemSummary() {
    }

    /***********Getter**********/
    public int getLineType() {
        return lineType;
    }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public int getIconResId() {
        return iconResId;
    }
    public double getValue() {
        return value;
    }
    public String getUnit() {
        return unit;
    }
    /****************Setter**************/
    public void setLineType(int lineType) {
        this.lineType = lineType;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setDescription(String description) {
        this.description = description;
    }
}
