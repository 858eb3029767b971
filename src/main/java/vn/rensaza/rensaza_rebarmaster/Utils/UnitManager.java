/*
 * Builds lists of localized unit symbols from string resources and looks up a symbol by
 * measurement system, category and position. The constructor fills each list through the init
 * methods. Each init method only appends resource strings in a fixed order, so a symbol's index is
 * its position in that method. The count, time and misc lists serve both systems, while length,
 * area, volume and mass each have a metric list and an imperial list. getInstance keeps one
 * process-wide instance built from the application context, and getUnitSymbol picks a list and
 * indexes into it.
 */
package vn.rensaza.rensaza_rebarmaster.Utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * [Lớp quản lý đơn vị trung tâm]
 * <p>
 * [Quản lý tất cả các đơn vị]
 * 0. Đếm số (Cắt thép - mẻ trộn bê tông)
 * 1. Chiều dài
 * 2. Diện tích
 * 3. Thể tích
 * 4. Cân nặng
 * 5.Thời gian
 * 6. Các lọai khác
 */
public class UnitManager {
    /**
     * Used only while the constructor reads strings. It is the application context when the
     * instance comes from getInstance, and whatever context is passed when the public constructor
     * is called directly.
     */
    private Context context;
    /**
     * Set on the first getInstance call. The context passed on later calls is ignored.
     */
    private static UnitManager instance;
    private List<String> lengthMetricUnits;
    private List<String> lengthImperialUnits;
    private List<String> areaMetricUnits;
    private List<String> areaImperialUnits;
    private List<String> volumeMetricUnits;
    private List<String> volumeImperialUnits;
    private List<String> massMetricUnits;
    private List<String> massImperialUnits;
    private List<String> countUnits;
    private List<String> timeUnits;
    private List<String> miscUnits;

    /**
     * The order of the init calls does not matter, because each fills only its own list. Strings
     * are resolved in the resource configuration current at construction, so a cached instance
     * keeps the symbols of the locale it was built in.
     */
    public UnitManager(Context context) {
        this.context = context;

        //Init sẵn TPS CONFIGS
        initCountUnits();
        initTimeUnits();
        initMiscUnits();

        //Hệ mét
        initLengthMetricUnits();
        initAreaMetricUnits();
        initVolumeMetricUnits();
        initMassMetricUnits();

        //Hệ anh
        initLengthImperialUnits();
        initAreaImperialUnits();
        initVolumeImperialUnits();
        initMassImperialUnits();
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances. The application
     * context is stored instead of the caller's, so the singleton does not keep an Activity alive.
     */
    public synchronized static UnitManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnitManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Indexes are 0 m, 1 cm, 2 mm and 3 km. Appending keeps existing indexes, but inserting or
     * reordering changes which symbol an existing index returns.
     */
    private void initLengthMetricUnits() {
        lengthMetricUnits = new ArrayList<>();
        // Chiều dài: hệ mét
        lengthMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_m));
        lengthMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_cm));
        lengthMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_mm));
        lengthMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_km));
    }

    /**
     * Indexes are 0 feet, 1 inch, 2 yard and 3 mile.
     */
    private void initLengthImperialUnits() {
        lengthImperialUnits = new ArrayList<>();
        //Chiều dài : hệ anh
        lengthImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_feet));
        lengthImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_inch));
        lengthImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_yard));
        lengthImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_mile));
    }

    /**
     * Five entries: 0 m², 1 cm², 2 mm², 3 hectare and 4 km².
     */
    private void initAreaMetricUnits() {
        areaMetricUnits = new ArrayList<>();
        //Diện tích hệ mét
        areaMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_m2));
        areaMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_cm2));
        areaMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_mm2));
        areaMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_hectar));
        areaMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_km2));
    }

    /**
     * Five entries, with acre last at index 4.
     */
    private void initAreaImperialUnits() {
        areaImperialUnits = new ArrayList<>();
        //Diện tích hệ anh
        areaImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_feet2));
        areaImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_inch2));
        areaImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_yard2));
        areaImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_mile2));
        areaImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_acre));
    }

    /**
     * Indexes are 0 m³, 1 litre, 2 cm³ and 3 ml.
     */
    private void initVolumeMetricUnits() {
        volumeMetricUnits = new ArrayList<>();
        //Thể tích hệ mét
        volumeMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_m3));
        volumeMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_litre));
        volumeMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_cm3));
        volumeMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_ml));
    }

    /**
     * Five entries, with gallon last at index 4.
     */
    private void initVolumeImperialUnits() {
        volumeImperialUnits = new ArrayList<>();
        //Thể tích hệ anh
        volumeImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_feet3));
        volumeImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_inch3));
        volumeImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_yard3));
        volumeImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_floz));
        volumeImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_gallon));
    }

    /**
     * Indexes are 0 kg, 1 ton, 2 g and 3 mg, so the order is not by size.
     */
    private void initMassMetricUnits() {
        massMetricUnits = new ArrayList<>();
        //Khối lượng hệ mét
        massMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_kg));
        massMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_ton));
        massMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_g));
        massMetricUnits.add(context.getResources().getString(R.string.Unit_symbol_mg));
    }

    /**
     * Eight entries, indexes 0 to 7, with pound at 0 and the long ton last.
     */
    private void initMassImperialUnits() {
        massImperialUnits = new ArrayList<>();
        //Khối lượng hệ anh
        massImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_pound));
        massImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_ounce));
        massImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_grain));
        massImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_drachm));
        massImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_short_hundred));
        massImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_im_short_ton));
        massImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_long_hundred));
        massImperialUnits.add(context.getResources().getString(R.string.Unit_symbol_im_long_ton));
    }

    /**
     * Twenty entries: the thirteen base count units take indexes 0 to 12, and the extended ones
     * after them take 13 to 19.
     */
    private void initCountUnits() {
        countUnits = new ArrayList<>();
        //Đếm số
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_piece));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_tablet));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_bag));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_can));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_tube));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_bucket));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_bar));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_bundle));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_roll));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_sheet));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_pack));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_lot));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_set));
        //Mở rộng thêm
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_time));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_point));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_position));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_percent));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_factor));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_sample));
        countUnits.add(context.getResources().getString(R.string.Unit_symbol_unit));
    }

    /**
     * Indexes are 0 day, 1 week, 2 month, 3 year and 4 hour.
     */
    private void initTimeUnits() {
        timeUnits = new ArrayList<>();
        //Thời gian
        timeUnits.add(context.getResources().getString(R.string.Unit_symbol_day));
        timeUnits.add(context.getResources().getString(R.string.Unit_symbol_week));
        timeUnits.add(context.getResources().getString(R.string.Unit_symbol_month));
        timeUnits.add(context.getResources().getString(R.string.Unit_symbol_year));
        timeUnits.add(context.getResources().getString(R.string.Unit_symbol_hour));
    }

    /**
     * Four entries, indexes 0 to 3, from man-day to calorie.
     */
    private void initMiscUnits() {
        miscUnits = new ArrayList<>();
        //Mở rộng các đơn vị khác
        miscUnits.add(context.getResources().getString(R.string.Unit_symbol_manday));
        miscUnits.add(context.getResources().getString(R.string.Unit_symbol_shift));
        miscUnits.add(context.getResources().getString(R.string.Unit_symbol_kwh));
        miscUnits.add(context.getResources().getString(R.string.Unit_symbol_cal));
    }

    /**
     * Lớn switch chứa thông tin kích thước cơ bản và đơn vị tương ứng
     */
    public String getUnitSymbol(int system, int category, int index) {
        // system 0 is metric and 1 is imperial; category 0 count, 1 length, 2 area, 3 volume, 4
        // mass, 5 time, 6 misc. Any other system or category returns the empty string. For example,
        // (0, 1, 2) gives the mm symbol and (1, 4, 0) gives the pound symbol.
        String symbol = "";
        // Stays null when the category is outside 0 to 6, which leaves symbol empty.
        List<String> list = null;
        switch (system) {
            // Hệ mét
            case 0: {
                switch (category) {
                    case 0:
                        list = countUnits;
                        break;
                    case 1:
                        list = lengthMetricUnits;
                        break;
                    case 2:
                        list = areaMetricUnits;
                        break;
                    case 3:
                        list = volumeMetricUnits;
                        break;
                    case 4:
                        list = massMetricUnits;
                        break;
                    case 5:
                        list = timeUnits;
                        break;
                    case 6:
                        list = miscUnits;
                }
                // List.get throws IndexOutOfBoundsException for a negative index or one at or
                // beyond the size. For example, (0, 2, 5) throws, because the metric area list
                // only has indexes 0 to 4.
                if (list != null) symbol = list.get(index);
                break;
            }
            // Hệ anh
            case 1: {
                switch (category) {
                    case 0:
                        // Count, time and misc use the same lists in both systems, so (0, 0, k)
                        // and (1, 0, k) return the same symbol.
                        list = countUnits;
                        break;
                    case 1:
                        list = lengthImperialUnits;
                        break;
                    case 2:
                        list = areaImperialUnits;
                        break;
                    case 3:
                        list = volumeImperialUnits;
                        break;
                    case 4:
                        list = massImperialUnits;
                        break;
                    case 5:
                        list = timeUnits;
                        break;
                    case 6:
                        list = miscUnits;
                }
                if (list != null) symbol = list.get(index);
                break;
            }
        }
        return symbol;
    }
}
