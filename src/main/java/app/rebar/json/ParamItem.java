/*
 * One user-adjustable parameter. BbsJsonParser reads its name to substitute num into bar formulas,
 * and reads its options to pick a diameter. num holds the display value, which is in inches for a
 * length parameter shown in unit 1.
 */
package app.rebar.json;

import java.util.ArrayList;

public class ParamItem {
    private String varName;
    private String des;
    private String desEn;
    /**
     * A value of 1 marks a length parameter, the only kind converted between millimetres and
     * inches.
     */
    private int mt;
    /**
     * Displayed value, already converted by toInch when read from JSON.
     */
    private double num;
    private int ui;
    /**
     * Display unit copied from parseParams' unitShow; 1 enables inch conversion for length
     * parameters.
     */
    private int unit;
    /**
     * Only applied parameters are searched for the diameter option.
     */
    private boolean applied;
    /**
     * Starts as an empty list; setOptions replaces the list instead of copying it.
     */
    private ArrayList<ParamOption> options = new ArrayList<>();

    public String getDes() {
        return des;
    }

    public void setNum(double num) {
        this.num = num;
    }

    public void setMt(int mt) {
        this.mt = mt;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setOptions(ArrayList<ParamOption> options) {
        this.options = options;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public String getDesEn() {
        return desEn;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setDesEn(String desEn) {
        this.desEn = desEn;
    }

    public ArrayList<ParamOption> getOptions() {
        return options;
    }

    public void setUi(int ui) {
        this.ui = ui;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    public int getMt() {
        return mt;
    }

    public int getUnit() {
        return unit;
    }

    public double getNum() {
        return num;
    }

    public int getUi() {
        return ui;
    }

    public String getVarName() {
        return varName;
    }

    public boolean isApplied() {
        return applied;
    }

}
