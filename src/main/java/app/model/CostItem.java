package app.model;

/**
 * One cutting result: count stock bars of sourceLength and diameter are each cut by pattern
 * ("count&length" entries joined by ";"), leaving lossLength each, in unitSystem with
 * lengthUnitCode; index is the 1-based result number.
 */
public class CostItem {
    private int unitSystem;
    private int lengthUnitCode;
    private String diameter;
    private double sourceLength;
    private int count;
    private double lossLength;
    private String pattern;
    private int index;

    public CostItem() {
    }

    /***********Getter**********/
    public int getUnitSystem() {
        return unitSystem;
    }
    public int getLengthUnitCode() {
        return lengthUnitCode;
    }
    public String getDiameter() {
        return diameter;
    }
    public double getSourceLength() {
        return sourceLength;
    }
    public int getCount() {
        return count;
    }
    public double getLossLength() {
        return lossLength;
    }
    public String getPattern() {
        return pattern;
    }
    /****************Setter**************/
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }
    public void setLengthUnitCode(int lengthUnitCode) {
        this.lengthUnitCode = lengthUnitCode;
    }
    public void setDiameter(String diameter) {
        this.diameter = diameter;
    }
    public void setSourceLength(double sourceLength) {
        this.sourceLength = sourceLength;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setLossLength(double lossLength) {
        this.lossLength = lossLength;
    }
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
    public void setIndex(int index) {
        this.index = index;
    }
}
