/*
 * Shows the per-diameter totals of a material list in a full-screen dialog. newInstance takes a
 * mode and a mixed list of rebar and cost items. LoadDataTask converts that list to one RebarItem
 * type and collects its distinct diameters, and SummaryTask sums count, length and weight for
 * every diameter or for the one picked in the spinner. Every re-summary goes through startSummary,
 * which cancels the previous run so only the latest one fills the shared totals list. The adapter
 * and the print button both read that list. onCreateView binds the views that the tasks started
 * from onStart later use.
 */
package app.account;

import android.app.DialogFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.database.AppSettings;
import app.model.CostItem;
import app.model.ItemSpec;
import app.ui.adapter.TotalizeAdapter;

import java.util.ArrayList;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.Model.RebarItem;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.PrintManager;

public class TotalizeDialog extends DialogFragment {

    private Context context;
    private TextView noDataText;
    /**
     * Selects the summing rule in SummaryTask: 0 adds base value and weight, 1 adds count, scaled
     * length and weight, and any other value yields rows of zeros.
     */
    private int totalMode;
    /**
     * Read once in onCreate; 0 picks "kg" and the 0.001 length rate, any other value picks "lbs"
     * and the 1/12 rate.
     */
    private int unitSystem;
    private View progressLayout;
    private TextView progressText;
    private RecyclerView recyclerView;
    private ArrayList<ItemSpec> totals;
    private TotalizeAdapter adapter;
    private FloatingActionButton printButton;
    /**
     * Held as given by newInstance and only read when LoadDataTask converts it.
     */
    private ArrayList<Object> sourceItems;
    /**
     * Written by LoadDataTask in the background and read by every SummaryTask run.
     */
    private ArrayList<RebarItem> rebarItems;

    // Empty until LoadDataTask has read the grades, so the filter switch can be tapped before.
    private List<String> diaList = new ArrayList<>();
    /**
     * Set to the first diameter on each load and then by the spinner; a null here makes
     * SummaryTask sum all diameters.
     */
    private String selectedDia;
    private Spinner diaSpinner;
    private TextView filterLabel;
    private Button switchButton;
    private boolean filterEnabled = false;
    private Toolbar toolbar;
    private TextView totalWeightText;
    private TextView totalUnitText;
    /**
     * Summed by SummaryTask off the UI thread and shown by its onPostExecute.
     */
    private double totalWeight = 0;
    /**
     * Starts as a task that never ran, so startSummary can always check its status and cancel it
     * before starting a new one.
     */
    private SummaryTask summaryTask = new SummaryTask();


    /**
     * Values are set on the instance's fields, not put in an arguments bundle.
     */
    public static TotalizeDialog newInstance(int mode, ArrayList<Object> itemList) {
        TotalizeDialog instance = new TotalizeDialog();
        instance.totalMode = mode;
        instance.sourceItems = itemList;
        return instance;
    }

    /**
     * từ danh sách vật tư lượt những vật tư liên quan đến 1 dia nhất định
     *
     * @return danh sách vật liệu
     */
    private ArrayList<RebarItem> filterByDia(String dia, ArrayList<RebarItem> items) {
        // Linear scan with an exact string match on the grade, keeping the input order; the result
        // is empty when no item has that grade.
        ArrayList<RebarItem> result = new ArrayList<>();
        for (RebarItem item : items) {
            if (item.getGrade().equals(dia)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Chuyển danh sách vật liệu về RebarItem để thực hiện thao tác lọc dữ liệu
     * và hiển thị
     */
    private ArrayList<RebarItem> convertToRebarItems(ArrayList<Object> list) {
        // Each input element yields exactly one output item; an element that is neither kind of
        // item still adds a default RebarItem, so the sizes always match.
        ArrayList<RebarItem> results = new ArrayList<>();
        RebarItem item;
        for (Object it : list) {
            item = new RebarItem();
            // Rebar entries give their piece and shape-length totals, while cost entries give
            // their stored count and source length.
            if (it instanceof app.model.RebarItem) {
                app.model.RebarItem temp = (app.model.RebarItem) it;
                item.setUnitType(temp.getUnitSystem());
                item.adjustCount(temp.getLengthUnitCode());
                item.setGrade(temp.getDiameter());
                item.setCount(temp.computeTotalPieces());
                item.setLength(temp.computeShapeLength());
            } else if (it instanceof CostItem) {
                CostItem temp = (CostItem) it;
                item.setUnitType(temp.getUnitSystem());
                item.adjustCount(temp.getLengthUnitCode());
                item.setGrade(temp.getDiameter());
                item.setCount(temp.getCount());
                item.setLength(temp.getSourceLength());
            }
            results.add(item);
        }
        return results;
    }

    /**
     * hiển thị thông báo không có dữ liệu khi danh sách tổng hợp trống
     */
    private void updateNoDataVisibility() {
        boolean isEmpty = totals.isEmpty();
        noDataText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * hiển thị tổng khối lượng
     */
    private void showTotal(double totalWeight, int unitSystem) {
        // Any unitSystem other than 0 shows "lbs", for example 1 or 2.
        totalWeightText.setText(AppUtils.formatNumber(totalWeight, 2));
        String unit = unitSystem == 0 ? "kg" : "lbs";
        totalUnitText.setText(unit);
    }

    /**
     * bắt đầu tổng hợp
     */
    private void startSummary(String selectDia) {
        // cancel(false) lets a running doInBackground finish, but a cancelled AsyncTask does not
        // run onPostExecute, so its rows never replace newer ones.
        if (summaryTask.getStatus() != AsyncTask.Status.FINISHED) {
            summaryTask.cancel(false);
        }
        summaryTask = new SummaryTask();
        summaryTask.execute(selectDia);
    }

    /**
     * tải dữ liệu vào Spinner
     */
    private void loadSpinner(List<String> list) {
        Log.d("DialogFragment_M", "LoadSpinner: T\u1ea3i d\u1eef li\u1ec7u v\u00e0o c\u00e1c spinner");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        diaSpinner.setAdapter(adapter);
        // Needs a non-empty diaList, which the caller checks through the task result; each load
        // resets the selection to the first diameter.
        selectedDia = diaList.get(0);
    }

    /**
     * thiếp lập nút switch lọc
     */
    private void updateFilterButton(boolean enabled) {
        // Changes only the widgets; the caller starts the matching summary itself.
        if (enabled) {
            switchButton.setBackgroundResource(R.drawable.selector_button_red);
            switchButton.setText(getResources().getString(R.string.Button_show_all));
            switchButton.setTextColor(getResources().getColor(R.color.red));
            diaSpinner.setVisibility(View.VISIBLE);
            filterLabel.setText(getResources().getString(R.string.Label_totalize_for_dia));
            return;
        }
        diaSpinner.setVisibility(View.GONE);
        switchButton.setBackgroundResource(R.drawable.selector_button_green);
        switchButton.setText(getResources().getString(R.string.Button_filter_key));
        switchButton.setTextColor(getResources().getColor(R.color.green));
        filterLabel.setText(getResources().getString(R.string.Label_totalize_for_all));
    }

    /**
     * trả về danh sách các đường kính không trùng lặp
     */
    private List<String> distinctDias(ArrayList<RebarItem> list) {
        // Keeps the first appearance of each grade and skips null items; for example, grades D10,
        // D13, D10 give [D10, D13].
        List<String> dias = new ArrayList<>();
        for (RebarItem item : list) {
            if (item != null) {
                String value = item.getGrade();
                if (!dias.contains(value)) {
                    dias.add(value);
                }
            }
        }
        return dias;
    }

    /**
     * thiết lập bộ chuyển
     */
    private void setupAdapter() {
        // Later runs clear and refill this list in place and never reassign it. The instance
        // handed to the adapter is the one SummaryTask refills on the UI thread.
        totals = new ArrayList<ItemSpec>();
        adapter = new TotalizeAdapter(context, totals, null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * thiết lập Toolbar
     */
    private void setupToolbar(View view) {
        Log.d("DialogFragment_M", "setupToolbar: Thi\u1ebft l\u1eadp Toolbar");
        toolbar = view.findViewById(R.id.toolbar_totalize);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * thiết lập sự kiện click
     */
    private void setupClickListeners() {
        printButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prints whatever the last finished summary put in totals, under the cached
                // project name; an empty list only shows a toast.
                if (!totals.isEmpty()) {
                    PrintManager manager = new PrintManager((Activity_Main) context,
                            4,progressLayout);
                    manager.setTotalizeList(totals);
                    manager.setListName(AppSettings.getCachedProjectName());
                    manager.execute();
                } else {
                    Toast.makeText(context,
                            getResources().getString(R.string.Toast_nothing_toprint),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning the filter off re-sums every diameter by passing null.
                if (filterEnabled) {
                    filterEnabled = false;
                    updateFilterButton(filterEnabled);
                    startSummary(null);
                } else {
                    filterEnabled = true;
                    updateFilterButton(filterEnabled);
                    // Falls back to index 0 when selectedDia is not in the list, for example when
                    // it is still null before the diameters are loaded.
                    int idx = diaList.contains(selectedDia) ? diaList.indexOf(selectedDia) : 0;
                    diaSpinner.setSelection(idx);
                    // If the spinner listener then starts its own summary, startSummary cancels
                    // this one first.
                    startSummary(selectedDia);
                }
            }
        });
    }

    /**
     * Thiết lập spinner
     */
    private void setupSpinner() {
        diaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Spinner events are ignored while the filter is off, so only the switch starts
                // all-diameter summaries.
                if (filterEnabled) {
                    selectedDia = diaList.get(position);
                    startSummary(selectedDia);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * thiết lập RecyclerView
     */
    private void setupRecyclerView() {
        Log.d("DialogFragment_M",
                "init_recyclerview: thi\u1ebft l\u1eadp ban \u0111\u1ea7u cho recycle view");
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * khởi tạo view
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_totalize);
        noDataText = view.findViewById(R.id.tv_totalize_no_data);
        totalWeightText = view.findViewById(R.id.tv_totalize_total_weight_value);
        totalUnitText = view.findViewById(R.id.tv_totalize_total_weight_unit);
        diaSpinner = view.findViewById(R.id.spn_totalize_dia);
        filterLabel = view.findViewById(R.id.tv_totalize_filter_label);
        switchButton = view.findViewById(R.id.btn_totalize_switch);
        printButton = view.findViewById(R.id.fab_totalize_print);
        progressLayout = view.findViewById(R.id.layout_progress);
        progressText = view.findViewById(R.id.tv_progress_description);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
        // Recreated by the system without its material list: it closes, to be opened again.
        if (savedInstanceState != null) dismiss();
        // Read only here, so a changed unit setting applies when the dialog is next created.
        unitSystem = AppSettings.getUnitSystem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DialogFragment_M", "onCreateView: Kh\u1edfi t\u1ea1o view Dialog Chi ti\u00eau");
        View view = inflater.inflate(R.layout.dialogfragment_totalize, container, false);
        setupToolbar(view);
        // Must run before the setup calls below, which use the fields it assigns; setupToolbar
        // uses the view directly, so it can come first.
        bindViews(view);
        setupRecyclerView();
        setupAdapter();
        setupSpinner();
        setupClickListeners();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Released here, so the click handlers and the adapter setup that use context only work
        // while the dialog is attached.
        context = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: it restores the button state and reloads both the items and the
        // diameters from sourceItems.
        updateFilterButton(filterEnabled);
        new LoadDataTask().execute();
    }

    /**
     * Tải danh sách vật liệu và các đường kính trong nền
     */
    private class LoadDataTask extends AsyncTask<String, Long, Integer> {
        /**
         * các tác vụ thực hiện trong nền
         */
        @Override
        protected Integer doInBackground(String... params) {
            Log.d("DialogFragment_M",
                    "doInBackground: ch\u1ea1y ng\u1ea7m t\u1ed5ng h\u1ee3p kh\u1ed1i l\u01b0\u1ee3ng c\u1ed1t th\u00e9p");
            // Rebuilds rebarItems each time, so a restart does not add duplicates.
            rebarItems = convertToRebarItems(sourceItems);
            diaList = distinctDias(rebarItems);

            // The number of distinct diameters, which onPostExecute uses to decide whether there
            // is anything to show.
            return diaList.size();
        }

        /**
         * các tác vụ thực hiện sau khi nền thực hiện xong
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressLayout.setVisibility(View.GONE);
            // With no diameters, the spinner is left without data and no summary runs, so the list
            // and total keep whatever they showed before.
            if (result > 0) {
                loadSpinner(diaList);
                // While the filter is on, no summary is started here, and the spinner listener
                // drives the filtered runs.
                if (!filterEnabled) {
                    startSummary(null);
                }
            }
        }

        /**
         * tác vụ thực hiện khi cập nhật tiến trình
         */
        @Override
        protected void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * tác vụ thực hiện trước khi chạy nền
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_reloading_data));
        }
    }

    private class SummaryTask extends AsyncTask<String, Long, Integer> {
        // Rows are made here in the background and handed to the shown list in onPostExecute,
        // on the UI thread, so the list never changes under a layout pass.
        private final ArrayList<ItemSpec> found = new ArrayList<>();

        /**
         * các tác vụ thực hiện trong nền
         */
        @Override
        protected Integer doInBackground(String... params) {
            Log.d("DialogFragment_M",
                    "doInBackground: ch\u1ea1y ng\u1ea7m t\u1ed5ng h\u1ee3p kh\u1ed1i l\u01b0\u1ee3ng c\u1ed1t th\u00e9p");
            String selectDia = params[0];
            // totalWeight is a field reused across runs, so it is reset before every summary.
            totalWeight = 0;
            List<String> dias = new ArrayList<>();
            // A null argument sums every distinct diameter; a value sums only that one, even if no
            // item matches, which gives a row of zeros.
            if (selectDia == null) {
                dias = distinctDias(rebarItems);
            } else {
                dias.add(selectDia);
            }
            ItemSpec spec;
            for (String dia : dias) {
                spec = new ItemSpec();
                spec.setDiameter(dia);
                spec.setTotalMode(totalMode);
                spec.setUnitSystem(unitSystem);
                // Accumulators are per diameter, so each row holds only its own items.
                double weight = 0;
                int count = 0;
                double length = 0;
                ArrayList<RebarItem> diaItems = filterByDia(dia, rebarItems);
                for (RebarItem it : diaItems) {
                    // In mode 0 count stays 0, and length adds computeBaseValue instead of a real
                    // length.
                    switch (totalMode) {
                        case 0:
                            length += it.computeBaseValue();
                            weight += it.computeWeight();
                            break;
                        case 1:
                            count += it.getCount();
                            // đổi chiều dài sang m (hệ mét) hoặc ft (hệ inch)
                            double rate = (unitSystem == 0 ? 0.001
                                    : 1.0 / 12.0);
                            // Length is not multiplied by count, so an item of length 6000 adds
                            // 6.0 when unitSystem is 0, and one of 120 adds 10.0 otherwise.
                            length += it.getLength() * rate;
                            weight += it.computeWeight();
                            break;

                        // Unknown modes still add a row for the diameter, with zero count, length
                        // and weight.
                        default:
                            break;
                    }
                }
                spec.setPieceCount(count);
                // The weight sum goes into setWeight and the length or base-value sum into
                // setLength.
                spec.setWeight(weight);
                spec.setLength(length);
                found.add(spec);
                // The grand total adds each row's weight once; for example, rows of 12.5 and 7.5
                // give 20.0.
                totalWeight += weight;
            }
            // Returns the row count; onPostExecute does not use it.
            return found.size();
        }

        /**
         * các tác vụ thực hiện sau khi nền thực hiện xong
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressLayout.setVisibility(View.GONE);
            // Clearing and refilling the same list keeps it the instance the adapter and the print
            // action hold.
            totals.clear();
            totals.addAll(found);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Shown after the list update, so the total always matches the rows just displayed.
            showTotal(totalWeight, unitSystem);
            updateNoDataVisibility();
        }

        /**
         * tác vụ thực hiện khi cập nhật tiến trình
         */
        @Override
        protected void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * tác vụ thực hiện trước khi chạy nền
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_reloading_data));
        }
    }

}
