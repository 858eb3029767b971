package app.model;

/**
 * One line of a print page: itemId picks the layout of the line (0 header, 2 label and content).
 */
public class ItemSummary {
    private int itemId;
    private String title;
    private String description;
    private int quantity;
    private double price;
    private String unit;

    public ItemSummary() {
    }

    /***********Getter**********/
    public int getItemId() {
        return itemId;
    }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public int getQuantity() {
        return quantity;
    }
    public double getPrice() {
        return price;
    }
    public String getUnit() {
        return unit;
    }
    /****************Setter**************/
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setDescription(String description) {
        this.description = description;
    }
}
