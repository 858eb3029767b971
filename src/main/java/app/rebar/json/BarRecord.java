/*
 * Holds one bar row from the "bbs_list" JSON array as text formulas, not numbers.
 * BbsJsonParser.parseBars fills every field, and buildBbsList later substitutes parameter values
 * into them and evaluates them. The field initialisers are used only when a record is built
 * without parsing.
 */
package app.rebar.json;

public class BarRecord {
    /**
     * Used as the bar number as it stands, or as the prefix of "D10-1", "D10-2", … when diffSize
     * is set.
     */
    private String barNo = "D10";
    /**
     * Holds a parameter variable name, not a diameter; the diameter is the value of that
     * parameter's checked option. It has no default, and a null matches no parameter name in
     * findCheckedOption.
     */
    private String diameterBy;
    /**
     * Formula for the bar quantity of each built item. Its result is truncated to int, so "2.7"
     * gives 2.
     */
    private String multiple = "1.0";
    /**
     * Formula for how many items to build. It is read only when diffSize is true.
     */
    private String count = "1";
    private int shapeCode = 1;
    /**
     * l1 to l6 become lengths A to F. When diffSize is true they may use "i" for the 1-based item
     * index.
     */
    private String l1 = "1000.0";
    private String l2 = "1000.0";
    private String l3 = "1000.0";
    private String l4 = "1000.0";
    private String l5 = "1000.0";
    private String l6 = "1000.0";
    /**
     * When true, one record expands into count items instead of a single item.
     */
    private boolean diffSize = false;

    public String getBarNo() {
        return barNo;
    }

    public void setShapeCode(int shapeCode) {
        this.shapeCode = shapeCode;
    }

    public void setBarNo(String barNo) {
        this.barNo = barNo;
    }

    public void setDiffSize(boolean diffSize) {
        this.diffSize = diffSize;
    }

    public String getDiameterBy() {
        return diameterBy;
    }

    public void setDiameterBy(String diameterBy) {
        this.diameterBy = diameterBy;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getL1() {
        return l1;
    }

    public void setL1(String l1) {
        this.l1 = l1;
    }

    public String getL2() {
        return l2;
    }

    public void setL2(String l2) {
        this.l2 = l2;
    }

    public String getL3() {
        return l3;
    }

    public void setL3(String l3) {
        this.l3 = l3;
    }

    public String getL4() {
        return l4;
    }

    public void setL4(String l4) {
        this.l4 = l4;
    }

    public String getL5() {
        return l5;
    }

    public void setL5(String l5) {
        this.l5 = l5;
    }

    public String getL6() {
        return l6;
    }

    public void setL6(String l6) {
        this.l6 = l6;
    }

    public String getMultiple() {
        return multiple;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public int getShapeCode() {
        return shapeCode;
    }

    public boolean isDiffSize() {
        return diffSize;
    }

}
