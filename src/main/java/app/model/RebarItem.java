package app.model;

import app.database.RebarTables;

/**
 * One BBS row: label is bbs_name (the list), moduleName and moduleQuantity the member and how many
 * of it, barNo, barQuantity (bars per member), diameter (dia, the bar key), shapeCode, the six
 * segment lengths l1..l6, unit (msc, the unit system), area (mt) and sequence (ui, the length unit
 * code). active is not stored.
 */
public class RebarItem {
    private int id;
    private String label;
    private String moduleName;
    private int moduleQuantity;
    private String barNo;
    private int barQuantity;
    private String diameter;
    private int shapeCode;
    private double lengthA;
    private double lengthB;
    private double lengthC;
    private double lengthD;
    private double lengthE;
    private double lengthF;
    private int unit;
    private int area;
    private int sequence;
    private boolean active;

    public RebarItem() {
    }

    // Chiều dài một thanh: tổng các đoạn l1..l6 (mm hoặc inch)
    public double computeShapeLength() {
        return lengthA + lengthB + lengthC + lengthD + lengthE + lengthF;
    }

    // Tổng số thanh: số cấu kiện x số thanh trong một cấu kiện
    public int computeTotalPieces() {
        return moduleQuantity * barQuantity;
    }

    // Tổng chiều dài theo m (unit 0) hoặc ft (unit 1); unit khác cho 0
    public double computeTotalLength() {
        if (unit == 0) {
            return computeTotalPieces() * computeShapeLength() * 0.001;
        } else if (unit == 1) {
            return computeTotalPieces() * computeShapeLength() / 12;
        }
        return 0;
    }

    // Tổng trọng lượng: kg (unit 0) hoặc lb (unit 1)
    public double computeTotalWeight() {
        return computeTotalLength() * RebarTables.get_weight_bar(diameter, unit);
    }

    /***********Getter**********/
    public int getId() {
        return id;
    }
    public String getLabel() {
        return label;
    }
    public String getModuleName() {
        return moduleName;
    }
    public int getModuleQuantity() {
        return moduleQuantity;
    }
    public String getBarNo() {
        return barNo;
    }
    public int getBarQuantity() {
        return barQuantity;
    }
    public String getDiameter() {
        return diameter;
    }
    public int getShapeCode() {
        return shapeCode;
    }
    public double getLengthA() {
        return lengthA;
    }
    public double getLengthB() {
        return lengthB;
    }
    public double getLengthC() {
        return lengthC;
    }
    public double getLengthD() {
        return lengthD;
    }
    public double getLengthE() {
        return lengthE;
    }
    public double getLengthF() {
        return lengthF;
    }
    public int getUnit() {
        return unit;
    }
    public int getArea() {
        return area;
    }
    public int getSequence() {
        return sequence;
    }
    public boolean isActive() {
        return active;
    }
    /****************Setter**************/
    public void setId(int id) {
        this.id = id;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
    public void setModuleQuantity(int moduleQuantity) {
        this.moduleQuantity = moduleQuantity;
    }
    public void setBarNo(String barNo) {
        this.barNo = barNo;
    }
    public void setBarQuantity(int barQuantity) {
        this.barQuantity = barQuantity;
    }
    public void setDiameter(String diameter) {
        this.diameter = diameter;
    }
    public void setShapeCode(int shapeCode) {
        this.shapeCode = shapeCode;
    }
    public void setLengthA(double lengthA) {
        this.lengthA = lengthA;
    }
    public void setLengthB(double lengthB) {
        this.lengthB = lengthB;
    }
    public void setLengthC(double lengthC) {
        this.lengthC = lengthC;
    }
    public void setLengthD(double lengthD) {
        this.lengthD = lengthD;
    }
    public void setLengthE(double lengthE) {
        this.lengthE = lengthE;
    }
    public void setLengthF(double lengthF) {
        this.lengthF = lengthF;
    }
    public void setUnit(int unit) {
        this.unit = unit;
    }
    public void setArea(int area) {
        this.area = area;
    }
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
}
