/*
 * Keeps the app's persistent settings in one private SharedPreferences file, reached through
 * static methods so that every caller shares the same store. initialize must run first with a
 * Context; until then preferences is null and any getter or setter throws NullPointerException.
 * Each setter opens an Editor, puts one value and commits it before returning. Each getter reads
 * straight from preferences and falls back to its own default when nothing is stored. Some keys
 * are written by more than one setter with different value types, so which getter works depends on
 * which setter ran last.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;

public class AppSettings {
    /**
     * Set only by initialize and shared by every method below.
     */
    private static SharedPreferences preferences;
    private static Context context;
    /**
     * Name of the preferences file; a different name means a different, initially empty store.
     */
    private static final String PREF_NAME = "rebarmaster_v2";
    /**
     * The stored strings, not the field names, are the keys on disk: renaming a field keeps
     * existing data, but changing a string loses whatever was saved under the old one.
     */
    final static String _v1_unit_system = "cached_count";
    /**
     * Written as a boolean by setDataSynced and as a String by setCachedValue and
     * setCachedNullText. SharedPreferences throws ClassCastException when a key is read with a
     * getter of a different type than the one last stored, so isDataSynced and getCachedNullText
     * cannot both succeed on the same stored value.
     */
    final static String _v1_data_synced  = "cached_key";
    /**
     * Shared in the same way: a boolean through setCachedFlagB and getCachedFlagB, and a String
     * through setCachedProjectName, getCachedLabel and getCachedProjectName.
     */
    final static String _v1_project_name = "cached_label";
    final static String _v1_last_diameter  = "cached_name";
    final static String _v1_description  = "cached_description";
    final static String _v1_tag = "cached_tag";
    final static String _v1_title  = "cached_title";
    final static String _v1_subtitle  = "cached_subtitle";

    final static String _v1_starred_shapes  = "cached_second_key";
    final static String _v1_timestamp  = "asdgtensdgated";
    final static String _v1_current_member = "last_member";
    final static String _v1_store_list = "last_storelist";
    final static String _v1_reuse_resources = "reuse_res";
    final static String _v1_min_length_metric = "min_len_metric";
    final static String _v1_min_length_inch = "min_len_inch";
    final static String _v1_last_bbs = "last_project";
    final static String _v1_shape = "last_shape";
    final static String _v1_search_option = "search_option";
    final static String _v1_first_launch = "first_time_launch_app";
    final static String _v1_current_category = "last_category";
    final static String _v1_rated = "rated";
    final static String _v1_user_key = "user_key";

    /**
     * Save last load BBS
     *
     * @param value
     */
    public static void setLastBbs(String value) {
        // commit writes to disk on the calling thread before returning; its boolean result is not
        // checked here or in any other setter.
        final Editor editor = preferences.edit();
        editor.putString(_v1_last_bbs, value);
        editor.commit();
    }

    /**
     * Save last load shape
     *
     * @param value
     */
    public static void setLastShape(int value) {
        final Editor editor = preferences.edit();
        editor.putInt(_v1_shape, value);
        editor.commit();
    }

    public static void setSearchOption(int value) {
        final Editor editor = preferences.edit();
        editor.putInt(_v1_search_option, value);
        editor.commit();
    }

    public static void setFirstTimeLaunch(boolean value) {
        final Editor editor = preferences.edit();
        editor.putBoolean(_v1_first_launch, value);
        editor.commit();
    }

    public static void setCachedTitle(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_title, value);
        editor.commit();
    }

    public static void setCachedSubtitle(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_subtitle, value);
        editor.commit();
    }

    public static void setCachedDescription(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_description, value);
        editor.commit();
    }

    public static void setLastDiameter(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_last_diameter, value);
        editor.commit();
    }

    public static void setDataSynced(boolean value) {
        final Editor editor = preferences.edit();
        editor.putBoolean(_v1_data_synced, value);
        editor.commit();
    }

    public static void setCachedFlagB(boolean value) {
        final Editor editor = preferences.edit();
        editor.putBoolean(_v1_project_name, value);
        editor.commit();
    }

    /**
     * Stores a String under the same key as setDataSynced and setCachedNullText; whichever of the
     * three ran last decides the stored type.
     */
    public static void setCachedValue(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_data_synced, value);
        editor.commit();
    }

    public static void setCachedTag(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_tag, value);
        editor.commit();
    }

    public static void setCachedProjectName(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_project_name, value);
        editor.commit();
    }

    public static void setUnitSystem(int value) {
        final Editor editor = preferences.edit();
        editor.putInt(_v1_unit_system, value);
        editor.commit();
    }

    public static void setCachedNullText(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_data_synced, value);
        editor.commit();
    }

    public static void setCurrentMember(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_current_member, value);
        editor.commit();
    }

    public static void setStoreList(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_store_list, value);
        editor.commit();
    }

    public static void setReuseRes(boolean value) {
        final Editor editor = preferences.edit();
        editor.putBoolean(_v1_reuse_resources, value);
        editor.commit();
    }

    /**
     * Stored as a float, so 0.1f reads back through getMinLengthMetric as about
     * 0.10000000149011612 once widened to double.
     */
    public static void setMinLengthMetric(float value) {
        final Editor editor = preferences.edit();
        editor.putFloat(_v1_min_length_metric, value);
        editor.commit();
    }

    public static void setMinLengthInch(float value) {
        final Editor editor = preferences.edit();
        editor.putFloat(_v1_min_length_inch, value);
        editor.commit();
    }

    public static void setStarredShapes(List<Integer> value) {
        // Builds a string with a semicolon after every element, so [3, 7, 12] becomes "3;7;12;". A
        // null list throws NullPointerException.
        String firstList = "";
        final Editor editor = preferences.edit();
        for(int i=0; i< value.size(); i++)
            firstList+=value.get(i)+";";
        editor.putString(_v1_starred_shapes, firstList);
        editor.commit();
    }

    public static void setTimestamp(long value) {
        final Editor editor = preferences.edit();
        editor.putLong(_v1_timestamp, value);
        editor.commit();
    }

    /**
     * Obtain last load BBS
     *
     * @return String value
     */
    public static String getLastBbs() {
        // The editor opened by each getter carries no changes, so its commit stores nothing; the
        // returned value comes only from getString and its default.
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_last_bbs, "Thống kê 1");
        editor.commit();
        return value;
    }

    /**
     * Obtain last load shape
     *
     * @return int value
     */
    public static int getLastShape() {
        final Editor editor = preferences.edit();
        // Defaults to shape 1 when nothing is saved, which is the lowest id
        // RebarTables.getOrderBarId accepts.
        final int value = preferences.getInt(_v1_shape, 1);
        editor.commit();
        return value;
    }

    public static boolean isFirstTimeLaunch() {
        final Editor editor = preferences.edit();
        // Reports true until setFirstTimeLaunch(false) has been stored.
        final boolean value = preferences.getBoolean(_v1_first_launch, true);
        editor.commit();
        return value;
    }

    public static String getCachedTitle() {
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_title, "");
        editor.commit();
        return value;
    }

    public static String getCachedSubtitle() {
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_subtitle, "");
        editor.commit();
        return value;
    }


    public static int getUnitSystem() {
        final Editor editor = preferences.edit();
        // Defaults to unit 0, for which RebarTables returns diameters without dividing them by
        // 25.4.
        final int value = preferences.getInt(_v1_unit_system, 0);
        editor.commit();
        return value;
    }

    public static double getMinLengthMetric() {
        final Editor editor = preferences.edit();
        // The float from getFloat widens to double; the fallback is 100 here and 5 in
        // getMinLengthInch.
        final double count = preferences.getFloat(_v1_min_length_metric, 100);
        editor.commit();
        return count;
    }

    public static double getMinLengthInch() {
        final Editor editor = preferences.edit();
        final double count = preferences.getFloat(_v1_min_length_inch, 5);
        editor.commit();
        return count;
    }

    public static String getCachedTag() {
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_tag, "");
        editor.commit();
        return value;
    }

    public static String getCachedLabel() {
        final Editor editor = preferences.edit();
        // Same key and String type as getCachedProjectName; only the fallback differs, "Project 1"
        // there.
        final String value = preferences.getString(_v1_project_name, "");
        editor.commit();
        return value;
    }

    public static String getCachedDescription() {
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_description, "");
        editor.commit();
        return value;
    }

    public static boolean isDataSynced() {
        final Editor editor = preferences.edit();
        // Throws ClassCastException if setCachedValue or setCachedNullText last wrote a String
        // under this key.
        final boolean value = preferences.getBoolean(_v1_data_synced, false);
        editor.commit();
        return value;
    }

    public static boolean getCachedFlagB() {
        final Editor editor = preferences.edit();
        final boolean value = preferences.getBoolean(_v1_project_name, false);
        editor.commit();
        return value;
    }

    public static String getLastDiameter() {
        final Editor editor = preferences.edit();
        // Returns null when unset, so callers must check before use; getCurrentMember and
        // getCurrentCategory behave the same way.
        final String value = preferences.getString(_v1_last_diameter, null);
        editor.commit();
        return value;
    }

    public static String getCachedNullText() {
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_data_synced, null);
        editor.commit();
        return value;
    }

    public static int getSearchOption() {
        final Editor editor = preferences.edit();
        // The default 1 is the first option that RebarTables.getSearchString handles.
        final int value = preferences.getInt(_v1_search_option, 1);
        editor.commit();
        return value;
    }

    public static boolean isReuseRes() {
        final Editor editor = preferences.edit();
        final boolean value = preferences.getBoolean(_v1_reuse_resources, true);
        editor.commit();
        return value;
    }

    public static List<Integer> getStarredShapes() {
        final Editor editor = preferences.edit();
        // A null value means the list was never saved, and the method then returns an empty list.
        String value = preferences.getString(_v1_starred_shapes, null);
        editor.commit();
        List<Integer> st_list = new ArrayList<>();
        if(null != value){
            // String.split drops trailing empty pieces, so "3;7;12;" yields [3, 7, 12]. The
            // isEmpty check skips the empty pieces a leading or doubled separator would leave. A
            // piece that is not an integer throws NumberFormatException.
            String[] splits = value.split(";");
            for(String element : splits){
                if( !element.isEmpty() ){
                    st_list.add(Integer.parseInt(element));
                }
            }
        }
        return st_list;
    }

    public static String getCurrentMember() {
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_current_member, null);
        editor.commit();
        return value;
    }

    public static String getStoreList() {
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_store_list, "Metric 1");
        editor.commit();
        return value;
    }

    public static String getCachedProjectName() {
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_project_name, "Project 1");
        editor.commit();
        return value;
    }

    public static long getTimestamp() {
        final Editor editor = preferences.edit();
        // 0 means no timestamp has been stored.
        final long timestamp = preferences.getLong(_v1_timestamp, 0);
        editor.commit();
        return timestamp;
    }

    public static void setCurrentCategory(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_current_category, value);
        editor.commit();
    }

    public static String getCurrentCategory() {
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_current_category, null);
        editor.commit();
        return value;
    }

    public static void setRated(boolean value) {
        final Editor editor = preferences.edit();
        editor.putBoolean(_v1_rated, value);
        editor.commit();
    }

    public static boolean isRated() {
        final Editor editor = preferences.edit();
        final boolean value = preferences.getBoolean(_v1_rated, false);
        editor.commit();
        return value;
    }

    /**
     * The signed-in user's record key.
     */
    public static void setCachedKey(String value) {
        final Editor editor = preferences.edit();
        editor.putString(_v1_user_key, value);
        editor.commit();
    }

    /**
     * Reads the key written by setCachedKey.
     */
    public static String getCachedText() {
        final Editor editor = preferences.edit();
        final String value = preferences.getString(_v1_user_key, "");
        editor.commit();
        return value;
    }

    /**
     * Must run before any other method here. Passing the application context suits a static field
     * that lives for the whole process. A later call replaces both fields.
     */
    public static void initialize(Context applicationContext) {
        AppSettings.context = applicationContext;
        // MODE_PRIVATE limits access to the file to this app.
        AppSettings.preferences = AppSettings.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }


}
