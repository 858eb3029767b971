/*
 * Mutable totals row filled through setters and read back unchanged. Nothing is computed here, so
 * weight and length are whatever the caller stored, with no check that they match pieceCount or
 * diameter.
 */
package app.model;

/**
 * One row of the totals for one diameter.
 */
public class ItemSpec {
    private String diameter;
    /**
     * An int passed through as given; this class attaches no meaning to its values.
     */
    private int totalMode;
    /**
     * RebarItem treats 0 as metres and kilograms and 1 as feet and pounds.
     */
    private int unitSystem;
    private int pieceCount;
    /**
     * Stored as given, with no rounding here.
     */
    private double weight;
    private double length;

    public ItemSpec() {
    }

    /***********Getter**********/
    public String getDiameter() {
        return diameter;
    }
    public int getTotalMode() {
        return totalMode;
    }
    public int getUnitSystem() {
        return unitSystem;
    }
    public int getPieceCount() {
        return pieceCount;
    }
    public double getWeight() {
        return weight;
    }
    public double getLength() {
        return length;
    }
    /****************Setter**************/
    public void setDiameter(String diameter) {
        this.diameter = diameter;
    }
    public void setTotalMode(int totalMode) {
        this.totalMode = totalMode;
    }
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }
    public void setPieceCount(int pieceCount) {
        this.pieceCount = pieceCount;
    }
    public void setWeight(double weight) {
        this.weight = weight;
    }
    public void setLength(double length) {
        this.length = length;
    }
}
