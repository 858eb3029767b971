package vn.rensaza.rensaza_rebarmaster.Model;

import app.database.RebarTables;

public class RebarItem {
    /*
        Một số thuộc tính cơ bản
     */
    // Mác thép
    private String grade;
    // Chiều dài cây thép
    private double length;
    // Số lượng cây
    private int count;
    // Loại hình lưu trữ
    private int unitType;


    public void adjustCount(int Percent){

    }
    // Tính trọng lượng đơn vị
    private double getUnitWeight(){
        return RebarTables.get_weight_bar(grade, unitType);
    }
    // Tính độ dài tổng hoặc trọng lượng tùy theo loại Unit Type
    public double computeBaseValue()
    {
        // With unitType 0, 10 bars of length 6000 give 10 × 6000 × 0.001 = 60. Any unitType other
        // than 0 or 1 returns 0, so computeWeight also returns 0.
        if(unitType == 0)
        {
            return getCount() * getLength()*0.001;
        }
        else if(unitType == 1)
        {
            // With unitType 1, 10 bars of length 240 give 10 × 240 / 12 = 200.
            return (double)getCount() * getLength()/12;
        }
        else return 0;
    }
    // Tính tổng trọng lượng luôn, không cần quan tâm Unit Type
    public double computeWeight(){
        // Multiplies the base value by the per-unit weight looked up for this grade and unitType.
        return computeBaseValue() * getUnitWeight();
    }

    /*
                Getter - Setter
     */
    public String getGrade() {
        return grade;
    }
    public double getLength() {
        return length;
    }
    public int getCount() {
        return count;
    }
    public void setGrade(String grade) {
        this.grade = grade;
    }
    public void setLength(double length) {
        this.length = length;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }
}
