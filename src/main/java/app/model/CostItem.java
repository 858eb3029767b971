package app.model;

/**
 * One cutting result: count stock bars of sourceLength and diameter are each cut by pattern
 * ("count&length" entries joined by ";"), leaving lossLength each. sessionId is the unit system,
 * batchId the length unit code, index the 1-based result number.
 */
public class CostItem {
    private int sessionId;
    private int batchId;
    private String diameter;
    private double sourceLength;
    private int count;
    private double lossLength;
    private String pattern;
    private int index;

    public CostItem() {
    }

    /***********Getter**********/
    public int getSessionId() {
        return sessionId;
    }
    public int getBatchId() {
        return batchId;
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
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
    public void setBatchId(int batchId) {
        this.batchId = batchId;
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
