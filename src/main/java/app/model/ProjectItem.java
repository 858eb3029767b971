/*
 * Mutable demand record shared between the demand list and the cutting optimizer, filled and
 * updated only through setters. Nothing here links the fields, so quantity, remainingQuantity, cut
 * and the working values stay consistent only if callers update them together.
 */
package app.model;

/**
 * One cutting demand: pieces of one diameter and length in unitSystem. maxLength is the longest
 * length among the demands shown with it, and remainingQuantity what is still uncut. id,
 * available, cutLength and maxPieces are the optimizer's working values.
 */
public class ProjectItem {
    /**
     * An optimizer working value, separate from any database row id.
     */
    private int id;
    private String diameter;
    /**
     * In the unit of unitSystem, the same unit maxLength and cutLength use.
     */
    private double length;
    private int quantity;
    private int unitSystem;
    /**
     * Kept on each demand rather than computed here, so it must be reset whenever the set of
     * demands shown together changes.
     */
    private double maxLength;
    /**
     * Set by callers as pieces are cut; not tied to quantity here.
     */
    private int remainingQuantity;
    /**
     * Defaults to false.
     */
    private boolean cut;
    /**
     * An optimizer working count, 0 until set.
     */
    private int available;
    private double cutLength;
    /**
     * An optimizer working count, 0 until set.
     */
    private int maxPieces;

    public ProjectItem() {
    }

    /***********Getter**********/
    public int getId() {
        return id;
    }
    public String getDiameter() {
        return diameter;
    }
    public double getLength() {
        return length;
    }
    public int getQuantity() {
        return quantity;
    }
    public int getUnitSystem() {
        return unitSystem;
    }
    public double getMaxLength() {
        return maxLength;
    }
    public int getRemainingQuantity() {
        return remainingQuantity;
    }
    public boolean isCut() {
        return cut;
    }
    public int getAvailable() {
        return available;
    }
    public double getCutLength() {
        return cutLength;
    }
    public int getMaxPieces() {
        return maxPieces;
    }
    /****************Setter**************/
    public void setId(int id) {
        this.id = id;
    }
    public void setDiameter(String diameter) {
        this.diameter = diameter;
    }
    public void setLength(double length) {
        this.length = length;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }
    public void setMaxLength(double maxLength) {
        this.maxLength = maxLength;
    }
    public void setRemainingQuantity(int remainingQuantity) {
        this.remainingQuantity = remainingQuantity;
    }
    public void setCut(boolean cut) {
        this.cut = cut;
    }
    public void setAvailable(int available) {
        this.available = available;
    }
    public void setCutLength(double cutLength) {
        this.cutLength = cutLength;
    }
    public void setMaxPieces(int maxPieces) {
        this.maxPieces = maxPieces;
    }
}
