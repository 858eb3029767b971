/*
 * Turns the BBS JSON into parameter items and bar records, and back. It also expands each bar
 * record into RebarItem rows by substituting parameter values into its formulas and evaluating
 * them. A caller typically gets the parameters with parseParams and the records with parseBbsList,
 * then passes each record with those parameters to buildBbsList. injectParams writes edited
 * parameters back into the document. Length parameters (mt 1) are kept in millimetres in the JSON
 * and divided or multiplied by 25.4 when the display unit is 1. Any array entry missing a required
 * key is logged and skipped, and the rest of the array is still read.
 */
package app.rebar.json;

import android.util.Log;

import formula.FormulaEvaluator;

import app.database.AppSettings;
import app.database.RebarTables;
import app.model.RebarItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between the BBS JSON format and the model classes.
 */
public final class BbsJsonParser {

    /**
     * Puts the serialised list under "params", replacing any existing array and leaving the other
     * keys unchanged. It throws JSONException if json is not a JSON object.
     */
    public static String injectParams(ArrayList<ParamItem> items, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        object.put("params", paramsToJson(items));
        return object.toString();
    }

    /**
     * A null json gives an empty list, but a document without a "params" array throws from
     * getJSONArray. unitShow is stored on each item, and paramToJson later uses it to convert
     * back.
     */
    public static ArrayList<ParamItem> parseParams(String json, int unitShow) throws JSONException {
        ArrayList<ParamItem> paramItems = new ArrayList<>();
        if (json == null)
            return paramItems;

        JSONArray array = new JSONObject(json).getJSONArray("params");
        if (array == null || array.length() == 0)
            return paramItems;

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            if (jsonObject == null)
                continue;

            ParamItem item = new ParamItem();
            // Every key read below is required; a missing one drops only this parameter.
            try {
                int mt = jsonObject.getInt("param_mt");
                item.setUnit(unitShow);
                item.setMt(mt);
                item.setApplied(jsonObject.getBoolean("param_applied"));
                item.setVarName(jsonObject.getString("param_var"));
                item.setDes(jsonObject.getString("param_des"));
                item.setDesEn(jsonObject.getString("param_des_en"));
                double num = jsonObject.getDouble("param_num");
                // With unitShow 1 and mt 1, a stored 254.0 becomes 10.0; in every other case the
                // number is kept as is.
                item.setNum(toInch(num, unitShow, mt));
                if (mt == 1) {
                    // For length parameters ui is derived from unitShow (0 gives 2, otherwise 1)
                    // and param_ui is not read.
                    item.setUi((unitShow == 0) ? 2 : 1);
                } else {
                    item.setUi(jsonObject.getInt("param_ui"));
                }
                item.setOptions(parseOptions(jsonObject.getJSONArray("param_option")));
                paramItems.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return paramItems;
    }

    /**
     * Returns an empty list when no applied parameter with a checked option matches the record's
     * diameter variable. Otherwise it returns a single item, or one per count when diffSize is
     * set. All items share the current unit system, names, module quantity, diameter and shape
     * code.
     */
    public static ArrayList<RebarItem> buildBbsList(String bbsName, String unitName, int piecesCount,
            BarRecord record, ArrayList<ParamItem> paramItems) {
        // The same unit system and length unit code go on every item built below.
        int unitSystem = AppSettings.getUnitSystem();
        int lengthUnitCode = RebarTables.getLengthUnitCode(unitSystem);
        ArrayList<RebarItem> rebarItems = new ArrayList<>();

        String strDiameterBy = findCheckedOption(record.getDiameterBy(), paramItems);
        if (strDiameterBy == null)
            return rebarItems;

        int shapeCode = record.getShapeCode();

        String mMultiple = record.getMultiple();
        String mCount = record.getCount();
        String mL1 = record.getL1();
        String mL2 = record.getL2();
        String mL3 = record.getL3();
        String mL4 = record.getL4();
        String mL5 = record.getL5();
        String mL6 = record.getL6();

        // Plain text replacement in list order, so each occurrence of a name anywhere in the
        // formula text is replaced. For example, a parameter "L" with num 500.0 turns "L/2" into
        // "500.0/2".
        for (ParamItem p : paramItems) {
            if (p.getVarName() == null)
                continue;

            mMultiple = mMultiple.replace(p.getVarName(), String.valueOf(p.getNum()));
            mCount = mCount.replace(p.getVarName(), String.valueOf(p.getNum()));

            mL1 = mL1.replace(p.getVarName(), String.valueOf(p.getNum()));
            mL2 = mL2.replace(p.getVarName(), String.valueOf(p.getNum()));
            mL3 = mL3.replace(p.getVarName(), String.valueOf(p.getNum()));
            mL4 = mL4.replace(p.getVarName(), String.valueOf(p.getNum()));
            mL5 = mL5.replace(p.getVarName(), String.valueOf(p.getNum()));
            mL6 = mL6.replace(p.getVarName(), String.valueOf(p.getNum()));
        }

        // Evaluated and truncated before the branch, even though only the diffSize branch uses it.
        // For example, "2.0*2" gives 4 items.
        int unitCount = (int) new FormulaEvaluator(mCount).evaluate();
        if (record.isDiffSize()) {
            // i runs from 1 up to unitCount. A count of 4 gives units D10-1 to D10-4.
            for (int i = 1; i <= unitCount; i++) {
                RebarItem item = new RebarItem();
                item.setBbsName(bbsName);
                item.setUnitSystem(unitSystem);
                item.setLengthUnitCode(lengthUnitCode);
                item.setModuleName(unitName);
                item.setModuleQuantity(piecesCount);
                item.setDiameter(strDiameterBy);
                item.setShapeCode(shapeCode);
                Log.d("JsonParser", "makeBBSList: exp_l1 : " + mL1);

                item.setBarNo(record.getBarNo() + "-" + i);

                // the variable "i" in the length formulas stands for the bar index
                String exp_multiple = mMultiple;
                // Runs after parameter substitution, so every letter "i" left in the text becomes
                // the index. For example, "500.0*i" at i = 3 becomes "500.0*3".
                String exp_l1 = mL1.replace("i", String.valueOf(i));
                String exp_l2 = mL2.replace("i", String.valueOf(i));
                String exp_l3 = mL3.replace("i", String.valueOf(i));
                String exp_l4 = mL4.replace("i", String.valueOf(i));
                String exp_l5 = mL5.replace("i", String.valueOf(i));
                String exp_l6 = mL6.replace("i", String.valueOf(i));


                Log.d("JsonParser", "makeBBSList: mL1 : " + exp_l1);

                // If an evaluation throws, the setters after it are skipped, but the partly filled
                // item is still added below.
                try {
                    // A NaN quantity comes back from evaluateFormula as -1, and a fractional one
                    // is truncated, so 2.7 gives 2.
                    item.setBarQuantity((int) evaluateFormula(exp_multiple));
                    item.setLengthA(evaluateFormula(exp_l1));
                    item.setLengthB(evaluateFormula(exp_l2));
                    item.setLengthC(evaluateFormula(exp_l3));
                    item.setLengthD(evaluateFormula(exp_l4));
                    item.setLengthE(evaluateFormula(exp_l5));
                    item.setLengthF(evaluateFormula(exp_l6));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                rebarItems.add(item);
            }
        } else {
            // The single-item path ignores count and uses the bar number unchanged.
            RebarItem item = new RebarItem();
            item.setBbsName(bbsName);
            item.setUnitSystem(unitSystem);
            item.setLengthUnitCode(lengthUnitCode);
            item.setModuleName(unitName);
            item.setModuleQuantity(piecesCount);
            item.setBarNo(record.getBarNo());
            item.setDiameter(strDiameterBy);
            item.setShapeCode(shapeCode);

            try {
                item.setBarQuantity((int) evaluateFormula(mMultiple));
                item.setLengthA(evaluateFormula(mL1));
                item.setLengthB(evaluateFormula(mL2));
                item.setLengthC(evaluateFormula(mL3));
                item.setLengthD(evaluateFormula(mL4));
                item.setLengthE(evaluateFormula(mL5));
                item.setLengthF(evaluateFormula(mL6));
            } catch (Exception e) {
                e.printStackTrace();
            }

            rebarItems.add(item);
        }

        return rebarItems;
    }

    /**
     * A null json gives an empty list, but a document without "bbs_list" throws JSONException.
     */
    public static ArrayList<BarRecord> parseBbsList(String json) throws JSONException {
        ArrayList<BarRecord> bars = new ArrayList<>();
        if (json != null) {
            bars.addAll(parseBars(new JSONObject(json).getJSONArray("bbs_list")));
        }
        return bars;
    }

    /**
     * All twelve keys are required, and diff_size and shape_code must be boolean and int. A record
     * missing any of them is skipped rather than added with defaults.
     */
    private static ArrayList<BarRecord> parseBars(JSONArray barsArray) throws JSONException {
        ArrayList<BarRecord> bars = new ArrayList<>();
        if (barsArray == null || barsArray.length() == 0)
            return bars;

        for (int i = 0; i < barsArray.length(); i++) {
            JSONObject jsonObject = barsArray.getJSONObject(i);
            if (jsonObject == null)
                continue;

            BarRecord barRecord = new BarRecord();
            try {
                barRecord.setBarNo(jsonObject.getString("bar_no"));
                barRecord.setDiameterBy(jsonObject.getString("diameter_by"));
                barRecord.setDiffSize(jsonObject.getBoolean("diff_size"));
                barRecord.setShapeCode(jsonObject.getInt("shape_code"));
                barRecord.setCount(jsonObject.getString("count"));
                barRecord.setMultiple(jsonObject.getString("multiple"));
                barRecord.setL1(jsonObject.getString("l1"));
                barRecord.setL2(jsonObject.getString("l2"));
                barRecord.setL3(jsonObject.getString("l3"));
                barRecord.setL4(jsonObject.getString("l4"));
                barRecord.setL5(jsonObject.getString("l5"));
                barRecord.setL6(jsonObject.getString("l6"));
                bars.add(barRecord);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bars;
    }

    /**
     * An option must have all three keys, or it is left out of the list.
     */
    private static ArrayList<ParamOption> parseOptions(JSONArray optionArray) throws JSONException {
        ArrayList<ParamOption> options = new ArrayList<>();
        if (optionArray == null || optionArray.length() == 0)
            return options;

        for (int i = 0; i < optionArray.length(); i++) {
            JSONObject jsonObject = optionArray.getJSONObject(i);
            if (jsonObject == null)
                continue;

            ParamOption option = new ParamOption();
            try {
                option.setChecked(jsonObject.getBoolean("option_checked"));
                option.setOptionDes(jsonObject.getString("option_des"));
                option.setValue(jsonObject.getString("option_value"));
                options.add(option);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return options;
    }

    /**
     * Keeps the list order, which decides the substitution order in buildBbsList after a round
     * trip.
     */
    private static JSONArray paramsToJson(ArrayList<ParamItem> items) throws JSONException {
        JSONArray paramsArray = new JSONArray();
        for (ParamItem item : items) {
            paramsArray.put(paramToJson(item));
        }
        return paramsArray;
    }

    /**
     * Mirrors parseParams, using the item's own unit to undo toInch. For example, 10.0 with unit 1
     * and mt 1 is written as 254.0. For mt 1, param_ui is always written as 2.
     */
    private static JSONObject paramToJson(ParamItem paramItem) throws JSONException {
        JSONObject jsonParam = new JSONObject();

        int showUnit = paramItem.getUnit();
        int mt = paramItem.getMt();
        jsonParam.put("param_mt", mt);
        jsonParam.put("param_ui", (mt == 1) ? 2 : paramItem.getUi());
        jsonParam.put("param_applied", paramItem.isApplied());
        jsonParam.put("param_var", paramItem.getVarName());
        jsonParam.put("param_des", paramItem.getDes());
        jsonParam.put("param_des_en", paramItem.getDesEn());

        double num = paramItem.getNum();
        jsonParam.put("param_num", toMetric(num, showUnit, mt));
        jsonParam.put("param_option", optionsToJson(paramItem.getOptions()));
        return jsonParam;
    }

    /**
     * Keeps option order, so the first checked option found by findCheckedOption is the same after
     * a round trip.
     */
    private static JSONArray optionsToJson(ArrayList<ParamOption> options) throws JSONException {
        JSONArray optionArray = new JSONArray();
        for (ParamOption option : options) {
            optionArray.put(optionToJson(option));
        }
        return optionArray;
    }

    private static JSONObject optionToJson(ParamOption option) throws JSONException {
        JSONObject jsonOption = new JSONObject();
        jsonOption.put("option_checked", option.isChecked());
        jsonOption.put("option_des", option.getOptionDes());
        jsonOption.put("option_value", option.getValue());
        return jsonOption;
    }

    /**
     * Converts only when the display unit is 1 and the parameter is a length (mt 1). For example,
     * 25.4 becomes 1.0.
     */
    private static double toInch(double num, int unitShow, int mt) {
        if (unitShow == 1) {
            if (mt == 1) {
                return num / 25.4;
            }
        }
        return num;
    }

    /**
     * Exact inverse of toInch under the same two conditions.
     */
    private static double toMetric(double num, int unitShow, int mt) {
        if (unitShow == 1) {
            if (mt == 1) {
                return num * 25.4;
            }
        }
        return num;
    }

    /**
     * A NaN result is returned as -1, so callers get a number even when a formula yields none.
     */
    private static double evaluateFormula(String mExp) {
        double length = new FormulaEvaluator(mExp).evaluate();
        return Double.isNaN(length) ? -1 : length;
    }

    /**
     * Scans parameters in order and returns the value of the first checked option of the first
     * applied parameter whose name equals varName. An applied match with no checked option does
     * not stop the scan. A null or empty list, or no match, gives null.
     */
    private static String findCheckedOption(String varName, ArrayList<ParamItem> paramList) {
        if (paramList == null || paramList.isEmpty())
            return null;

        for (ParamItem paramItem : paramList) {
            if (paramItem == null)
                continue;

            if (paramItem.isApplied() && paramItem.getVarName().equals(varName)) {
                ArrayList<ParamOption> options = paramItem.getOptions();
                if (options != null && !options.isEmpty()) {
                    for (ParamOption paramOption : options) {
                        if (paramOption.isChecked()) {
                            return paramOption.getValue();
                        }
                    }
                }
            }
        }
        return null;
    }
}
