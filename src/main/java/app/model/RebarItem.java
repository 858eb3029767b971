package app.model;

import app.database.RebarTables;

/**
 * One BBS row: bbsName is bbs_name (the list), moduleName and moduleQuantity the member and how
 * many of it, barNo, barQuantity (bars per member), diameter (dia, the bar key), shapeCode, the six
 * segment lengths l1..l6, unitSystem (msc), area (mt) and lengthUnitCode (ui). active is not
 * stored.
 */
public class RebarItem {
    private int id;
    private String bbsName;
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
    private int unitSystem;
    private int area;
    private int lengthUnitCode;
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

    // Tổng chiều dài theo m (unitSystem 0) hoặc ft (unitSystem 1); unitSystem khác cho 0
    public double computeTotalLength() {
        if (unitSystem == 0) {
            return computeTotalPieces() * computeShapeLength() * 0.001;
        } else if (unitSystem == 1) {
            return computeTotalPieces() * computeShapeLength() / 12;
        }
        return 0;
    }

    // Tổng trọng lượng: kg (unitSystem 0) hoặc lb (unitSystem 1)
    public double computeTotalWeight() {
        return computeTotalLength() * RebarTables.get_weight_bar(diameter, unitSystem);
    }

    /***********Getter**********/
    public int getId() {
        return id;
    }
    public String getBbsName() {
        return bbsName;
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
    public int getUnitSystem() {
        return unitSystem;
    }
    public int getArea() {
        return area;
    }
    public int getLengthUnitCode() {
        return lengthUnitCode;
    }
    public boolean isActive() {
        return active;
    }
    /****************Setter**************/
    public void setId(int id) {
        this.id = id;
    }
    public void setBbsName(String bbsName) {
        this.bbsName = bbsName;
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
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }
    public void setArea(int area) {
        this.area = area;
    }
    public void setLengthUnitCode(int lengthUnitCode) {
        this.lengthUnitCode = lengthUnitCode;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
}
