package app.model;

/**
 * One SOURCE row (a stock bar): listName is list_name, diameter is dia, status is 1 for stock in
 * hand (limited quantity) and 0 for a new order, unitSystem is msc, area is mt and lengthUnitCode
 * is ui.
 */
public class ItemRecord {
    private int id;
    private String listName;
    private String diameter;
    private int quantity;
    private double length;
    private int status;
    private int unitSystem;
    private int area;
    private int lengthUnitCode;

    public ItemRecord() {
    }

    /***********Getter**********/
    public int getId() {
        return id;
    }
    public String getListName() {
        return listName;
    }
    public String getDiameter() {
        return diameter;
    }
    public int getQuantity() {
        return quantity;
    }
    public double getLength() {
        return length;
    }
    public int getStatus() {
        return status;
    }
    public int getUnitSystem() {
        return unitSystem;
    }
    public int getArea() {
        return area;
    }
    public int getLengthUnitCode() {
        return lengthUnitCode;
    }
    /****************Setter**************/
    public void setId(int id) {
        this.id = id;
    }
    public void setListName(String listName) {
        this.listName = listName;
    }
    public void setDiameter(String diameter) {
        this.diameter = diameter;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public void setLength(double length) {
        this.length = length;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }
    public void setArea(int area) {
        this.area = area;
    }
    public void setLengthUnitCode(int lengthUnitCode) {
        this.lengthUnitCode = lengthUnitCode;
    }
}
