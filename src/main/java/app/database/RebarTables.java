/*
 * Static lookup tables for rebar: bar-size keys to diameters, diameters to weight per length,
 * per-unit defaults, and resource ids for intro pages, search hints and shape pictures. The unit
 * argument picks the system: 0 keeps diameters as listed, while 1 divides them by 25.4 and
 * switches the weight formula to a foot-based density. get_weight_bar calls get_diameter_bar with
 * the same unit, so the two stay consistent. getSearchString needs setContext to have run first;
 * every other method reads only constants.
 */
package app.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.R;

public class RebarTables {
    /**
     * Used only by getSearchString; null until setContext runs.
     */
    private static Context mContext;

    public static void setContext(Context _context){
        mContext = _context;
    }

    /*** unit can be 0 or 1
     * key is a bar size key such as #4 or #7
     * ***/

    public static double get_diameter_bar(int unit, String key){
        // Stays 0 when no case matches, so an unknown key gives diameter 0 and, through
        // get_weight_bar, weight 0. A null key throws NullPointerException at hashCode.
        double diameter_bar = 0;
        // dispatch on the hash code first, then confirm the key with equals
        switch (key.hashCode()){
            case 2162 :  if (key.equals("")) diameter_bar = 6; break;
            case 2164 :  if (key.equals("")) diameter_bar = 8; break;
            case 66915 :  if (key.equals("")) diameter_bar = 10; break;
            case 66917 :  if (key.equals("")) diameter_bar = 12; break;
            case 66919 :  if (key.equals("")) diameter_bar = 14; break;
            case 66921 :  if (key.equals("")) diameter_bar = 16; break;
            case 66923 :  if (key.equals("")) diameter_bar = 18; break;
            case 66946 :  if (key.equals("")) diameter_bar = 20; break;
            case 66948 :  if (key.equals("")) diameter_bar = 22; break;
            case 66951 :  if (key.equals("")) diameter_bar = 25; break;
            case 66954 :  if (key.equals("")) diameter_bar = 28; break;
            case 66977 :  if (key.equals("")) diameter_bar = 30; break;
            case 66979 :  if (key.equals("")) diameter_bar = 32; break;
            case 66981 :  if (key.equals("")) diameter_bar = 34; break;
            case 66983 :  if (key.equals("")) diameter_bar = 36; break;
            case 66985 :  if (key.equals("")) diameter_bar = 38; break;
            case 67008 :  if (key.equals("")) diameter_bar = 40; break;
            case 67011 :  if (key.equals("")) diameter_bar = 43; break;
            case 67039 :  if (key.equals("")) diameter_bar = 50; break;
            case 48654 :  if (key.equals("")) diameter_bar = 11.3; break;
            case 48809 :  if (key.equals("")) diameter_bar = 16; break;
            case 49615 :  if (key.equals("")) diameter_bar = 19.5; break;
            case 49770 :  if (key.equals("")) diameter_bar = 25.2; break;
            case 50576 :  if (key.equals("")) diameter_bar = 29.9; break;
            case 50731 :  if (key.equals("")) diameter_bar = 35.7; break;
            case 51692 :  if (key.equals("")) diameter_bar = 43.7; break;
            case 52653 :  if (key.equals("")) diameter_bar = 56.4; break;
            case 76527 :  if (key.equals("")) diameter_bar = 12; break;
            case 76531 :  if (key.equals("")) diameter_bar = 16; break;
            case 76556 :  if (key.equals("")) diameter_bar = 20; break;
            case 76560 :  if (key.equals("")) diameter_bar = 24; break;
            case 76564 :  if (key.equals("")) diameter_bar = 28; break;
            case 76589 :  if (key.equals("")) diameter_bar = 32; break;
            case 76593 :  if (key.equals("")) diameter_bar = 36; break;
            case 76618 :  if (key.equals("")) diameter_bar = 40; break;

            //imperial
            case 1135 :  if (key.equals("#2")) diameter_bar = 6.35; break;
            // Each imperial diameter is the bar number in eighths of an inch times 25.4, so #3 is
            // 3/8 × 25.4 = 9.525. The long decimals are floating-point products.
            case 1136 :  if (key.equals("#3")) diameter_bar = 9.524999999999999; break;
            case 1137 :  if (key.equals("#4")) diameter_bar = 12.7; break;
            case 1138 :  if (key.equals("#5")) diameter_bar = 15.875; break;
            case 1139 :  if (key.equals("#6")) diameter_bar = 19.049999999999997; break;
            case 1140 :  if (key.equals("#7")) diameter_bar = 22.224999999999998; break;
            case 1141 :  if (key.equals("#8")) diameter_bar = 25.4; break;
            case 1142 :  if (key.equals("#9")) diameter_bar = 28.575; break;
            case 35202 :  if (key.equals("#10")) diameter_bar = 31.75; break;
            case 35203 :  if (key.equals("#11")) diameter_bar = 34.925; break;
            case 35206 :  if (key.equals("#14")) diameter_bar = 44.449999999999996; break;
            case 35210 :  if (key.equals("#18")) diameter_bar = 57.15; break;
        }
        // Unit 1 divides by 25.4, so "#4" gives 12.7 for unit 0 and 0.5 for unit 1. Any other unit
        // gets the undivided value.
        if( 0 == unit)
            return diameter_bar;
        else if(  1 == unit )
            return diameter_bar/25.4;
        return diameter_bar;
    }

    // weight per length: density * (diameter)^2 * 0.785
    public static double get_weight_bar(String key, int unit){
        double d = RebarTables.get_diameter_bar(unit,key);
        // 0.785 approximates π/4, so each branch is density times cross-sectional area. Unit 0
        // converts d to metres: "#4" gives 7850 × 0.0127² × 0.785 ≈ 0.994. Unit 1 converts inches
        // to feet: 490.0595 × (0.5/12)² × 0.785 ≈ 0.668. Any other unit returns 0, even though
        // get_diameter_bar still returned a diameter.
        if( 0 == unit)
            return 7850.0 * (d/1000) * (d/1000) * 0.785;
        else if(  1 == unit )
            return 490.0595 * (d/12) * (d/12) * 0.785;
        return 0;
    }

    private static final String[] lstIncorrectKeysV1 = {"", "","", "", "", "", ""};

    /* key list by imperial */
    private static final String[] lstImperialKey = {
            "#2","#3","#4","#5","#6","#7","#8","#9","#10","#11","#14","#18"
    };
    /**
     * get_all_key places these before lstImperialKey.
     */
    private static final String[] lstKey = {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""
    };

    // Shapes 1 to 58 share one placeholder picture and one layout of their L1..L6 labels.
    private static final int[] draw_bar_BRC = new int[58];

    private static final int[] draw_bar_metric = new int[58];

    static {
        // Shape id n uses slot n-1, and every slot of each array gets the same resource.
        Arrays.fill(draw_bar_BRC, R.drawable.rebarshape_placeholder);
        Arrays.fill(draw_bar_metric, R.layout.rebarshape_constraints);
    }

    /**
     * Unit 0 gives 11700; every other unit, not only 1, gives 480.
     */
    public static double getStockLength(int unit){
        if( 0 == unit)
            return 11700;
        return 480;
    }

    /**
     * Units other than 0 and 1 get null, unlike getStockLength, which never returns a missing
     * value.
     */
    public static String getKey(int unit) {
        if( 0 == unit)
            return "";
        else if(1 == unit)
            return "#4";
        return null;
    }

    //list of all keys
    public static List<String> get_all_key(){
        // Builds a new list on each call by copying, so a caller may change it without touching
        // the arrays. It holds lstKey first, then the 12 imperial keys.
        List<String> lst = new ArrayList<String>();
        lst.addAll(Arrays.asList(lstKey));
        lst.addAll(Arrays.asList(lstImperialKey));
        return lst;
    }

    /**
     * Unit 0 maps to code 2, and every other unit maps to 1.
     */
    public static int getLengthUnitCode(int unit){
        if( 0 == unit)
            return 2;
        return 1;
    }

    /**
     * Unit 0 gives 100, unit 1 gives 10, and other units give 0.
     */
    public static double getDefaultSegmentLength(int unit){
        if(0 == unit)
            return 100;
        else if( 1 ==  unit)
            return 10;
        return 0;
    }

    /*group of intro page  */
    private static final int[] lstTextIntroTitle = {
            R.string.Intro_title_page_0, R.string.Intro_title_page_1, R.string.Intro_title_page_2,
    };
    /**
     * Index i in lstTextIntroTitle, lstTextIntroDes and lstLogoIntro belongs to intro page i, so
     * the three arrays must keep the same length and order.
     */
    private static final int[] lstTextIntroDes = {
            R.string.Intro_des_page_0, R.string.Intro_des_page_1, R.string.Intro_des_page_2,
    };

    private static final int[] lstLogoIntro = {
            R.drawable.logo_intro_page_0, R.drawable.logo_intro_page_1 , R.drawable.logo_intro_page_2
    };

    /*get all id text title of intro page*/
    public static int[] getIntroTextTitle(){
        // Returns the array itself, not a copy, so a caller that writes into it changes it for all
        // later callers; the other two intro getters do the same.
        return lstTextIntroTitle;
    }

    /*get all id text descrcroption of intro page*/
    public static int[] getIntroTextDes(){
        return lstTextIntroDes ;
    }

    /*get logo of intro page*/
    public static int[] getIntroLogo(){
        return lstLogoIntro;
    }

    /*end intro page*/

    /*search hint text for the given option*/
    public static String getSearchString(int option){
        // mContext is dereferenced here, so setContext must have run. Options 1 to 3 each pick a
        // hint string, and any other value returns null.
        if(option==1)
            return mContext.getResources().getString(R.string.hint_search_module);
        else  if(option==2)
            return mContext.getResources().getString(R.string.hint_search_bar);
        else  if(option==3)
            return mContext.getResources().getString(R.string.hint_search_dia);
        return null ;
    }

    public static int getOrderBarId(int id){
        // Shape ids start at 1, so id 0 or any id above 58 throws ArrayIndexOutOfBoundsException.
        return draw_bar_BRC[id-1];
    }

    public static int getOrderBarMetric(int id){
        // Same 1-based indexing and bounds as getOrderBarId.
        return draw_bar_metric[id-1];
    }

}
