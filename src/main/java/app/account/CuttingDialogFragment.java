/*
 * Turns a project's active rebars into cutting demands, runs a cut optimizer against stored source
 * bars, and shows either the demands or the cut results for one diameter at a time, with a star
 * rating. Each time the dialog starts, DemandLoadTask groups the rebars into demands and fills the
 * diameter spinner. Picking a diameter then shows its demands in mode 1 or its results in mode 2.
 * The run button starts CuttingTask, which cuts every diameter, keeps the uncut leftovers as the
 * new demands and switches to results. The three AsyncTasks share the fields demands, cutResults
 * and diameterResults, which are written in the background and read on the UI thread, and the mode
 * field decides what the spinner, switch and print buttons do.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ui.adapter.CutResultAdapter;
import app.ui.adapter.DemandAdapter;
import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.dialog.WarningDialog;
import app.model.CostItem;
import app.model.ItemRecord;
import app.model.ProjectItem;
import app.model.RebarItem;

import java.util.ArrayList;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.CutOptimizer;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.PrintManager;

public class CuttingDialogFragment extends DialogFragment {
    // region Property Declare
    private Context context;
    /**
     * Shared helper from RebarDbHelper.getInstance. CuttingTask reads the source bars of the
     * current store list from it.
     */
    private RebarDbHelper database;
    private Toolbar toolbar;
    private View emptyView;
    private View resultView;
    private RecyclerView recyclerView;
    private Spinner diameterSpinner;
    private FloatingActionButton runButton;
    private Button printButton;
    private Button switchModeButton;
    private Button totalizeButton;
    private TextView progressText;
    /**
     * Each task makes this visible in onPreExecute and hides it in onPostExecute. It is also
     * handed to PrintManager.
     */
    private View progressLayout;

    /**
     * The five stars of the result header, set only by showRating.
     */
    private ImageView rankStar1;
    private ImageView rankStar2;
    private ImageView rankStar3;
    private ImageView rankStar4;
    private ImageView rankStar5;
    private TextView optimalPercentText;


    private int mode; // 0 : mặc định, 1 : hiển thị trạng thái cần cắt, 2 : hiển thị kết quả cắt
    private boolean running; // Kiểm tra xem có tác vụ đang chạy hay không
    private int unitSystem; // Chế độ đang dùng Inch/Metric

    /**
     * Given by newInstance and read only by DemandLoadTask, which turns its active items into
     * demands.
     */
    private ArrayList<RebarItem> rebars;
    private ArrayList<ProjectItem> demands; // Danh sách thành phẩm cần cắt
    private ArrayList<ProjectItem> filteredDemands; // Danh sách thành phẩm theo đường kính đã lọc
    private ArrayList<ItemRecord> sources; // Danh sách thép nguồn
    private ArrayList<CostItem> cutResults; // Kết quả thực hiện phương án cắt
    private ArrayList<CostItem> diameterResults; // 1 số kết quả cho 1 đường kính

    private ArrayAdapter<String> diameterAdapter;

    /**
     * The last spinner choice. The switch button reuses it to move between the demands and the
     * results of the same diameter. It stays null until the spinner reports a selection.
     */
    private String selectedDiameter;
    private List<String> demandDiameters; // Danh sách đường kính cần cắt
    private List<String> resultDiameters; // Danh sách các đường kính đã cắt
    private List<String> failedDiameters; // Danh sách đường kính thiếu nguồn để cắt

    /**
     * Each AsyncTask instance can execute only once, so the start methods replace these. Creating
     * them up front lets onDetach and the status checks use them without null checks.
     */
    private CuttingTask cuttingTask = new CuttingTask();
    private DemandLoadTask demandLoadTask = new DemandLoadTask();
    private ResultLoadTask resultLoadTask = new ResultLoadTask();

    // endregion

    // region Constructor & Dialog Tools

    public CuttingDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The list is kept as given and not placed in the arguments Bundle. DemandLoadTask reads
     * isActive from it when it runs.
     */
    public static CuttingDialogFragment newInstance(ArrayList<RebarItem> rebars) {
        CuttingDialogFragment fragment = new CuttingDialogFragment();
        fragment.rebars = rebars;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for adapters, toasts, resources and the Activity_Main casts. onDetach clears it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,R.style.AppTheme);
        // Recreated by the system without the rebars it was given: it closes, to be opened again.
        if (savedInstanceState != null) dismiss();
        database = RebarDbHelper.getInstance(context);

        // unitSystem decides which minimum length applies (0 metric, otherwise inch) and is
        // stored on each new demand.
        unitSystem = AppSettings.getUnitSystem();
        running = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DialogFragment_Cutting","onCreateView: Khởi tạo view Dialog Norm");
        View root = inflater.inflate(R.layout.dialogfragment_cutting, container, false);
        bindToolbar(root);
        bindViews(root);
        // On first creation mode is still 0, so the empty view shows until onStart switches to
        // mode 1.
        switchModeView(mode);
        initRecyclerView();
        bindSpinnerListener();
        bindClickListeners();

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tasks still running when the dialog goes away do not reach its views afterwards.
        demandLoadTask.cancel(false);
        cuttingTask.cancel(false);
        resultLoadTask.cancel(false);
        this.context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the dialog becomes visible. Every return therefore rebuilds the
        // demands from the rebars and drops earlier results. cutResults gets an empty list so the
        // totalize button and ResultLoadTask find a list before any run.
        mode = 1;
        switchModeView(mode);
        cutResults = new ArrayList<>();
        restartCuttingTask();
    }
    // endregion

    // region Dialog Workings
    private void bindToolbar(View root){
        toolbar = root.findViewById(R.id.toolbar_cutting);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindViews(View root){
        emptyView = root.findViewById(R.id.lay_empty_data);
        resultView = root.findViewById(R.id.lay_cut_result_rating);
        rankStar1 = resultView.findViewById(R.id.iv_rank1);
        rankStar2 = resultView.findViewById(R.id.iv_rank2);
        rankStar3 = resultView.findViewById(R.id.iv_rank3);
        rankStar4 = resultView.findViewById(R.id.iv_rank4);
        rankStar5 = resultView.findViewById(R.id.iv_rank5);
        optimalPercentText = resultView.findViewById(R.id.tv_cut_result_optimal_percent);
        recyclerView = root.findViewById(R.id.recyclerview_cutting);
        diameterSpinner = root.findViewById(R.id.spn_cutting_dia);
        runButton = root.findViewById(R.id.fab_cutting_run);
        printButton = root.findViewById(R.id.btn_cutting_print);
        switchModeButton = root.findViewById(R.id.btn_cutting_switchmode);
        totalizeButton = root.findViewById(R.id.btn_cutting_totalize);
        progressLayout = root.findViewById(R.id.layout_progress);
        progressText = root.findViewById(R.id.tv_progress_description);
    }

    /**
     * Mode 0 shows the empty view, mode 1 the demand list, and mode 2 the rating header above the
     * result list together with the totalize button. Mode 0 leaves totalizeButton as the previous
     * mode set it. Any other value changes nothing.
     */
    private void switchModeView(int runningMode){
        Log.d("DialogFragment_Cutting","SwitchModeView: chuyển mode sang : " + runningMode);
        switch (runningMode) {
            case 0: {
                switchModeButton.setBackgroundResource(R.drawable.selector_button_red);
                switchModeButton.setText(getResources().getString(R.string.Button_demand_status));
                switchModeButton.setTextColor(getResources().getColor(R.color.red));
                resultView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;
            }
            case 1 : {
                emptyView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                totalizeButton.setVisibility(View.GONE);
                switchModeButton.setBackgroundResource(R.drawable.selector_button_green);
                switchModeButton.setText(getResources().getString(R.string.Button_see_result));
                switchModeButton.setTextColor(getResources().getColor(R.color.green));
                break;
            }
            case 2: {
                totalizeButton.setVisibility(View.VISIBLE);
                switchModeButton.setBackgroundResource(R.drawable.selector_button_red);
                switchModeButton.setText(getResources().getString(R.string.Button_demand_status));
                switchModeButton.setTextColor(getResources().getColor(R.color.red));
                resultView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    private void initRecyclerView(){
        Log.d("DialogFragment_Cutting","init_recyclerview: thiết lập ban đầu cho recycle view");
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void bindSpinnerListener(){
        diameterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds whichever list was loaded last: demand diameters after a load,
                // result diameters after a run. Mode picks what is shown for the choice, and in
                // mode 0 the choice is only stored.
                selectedDiameter = diameterAdapter.getItem(position);
                if (mode == 1) {
                    reloadDemandsForDiameter(selectedDiameter);
                } else if (mode == 2){
                    startResultLoad(selectedDiameter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void bindClickListeners(){
        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // running is cleared only in CuttingTask.onPostExecute. A tap during a run
                // therefore shows a toast instead of starting a second run.
                if (!running) {
                    startCuttingTask();
                } else {
                    Toast.makeText(context,getResources().getString(R.string.Status_running_cut),Toast.LENGTH_SHORT).show();
                }
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg;
                if (!running) {
                    // Prints what is shown: type 1 with the filtered demands in mode 1, type 2
                    // with the selected diameter's results in mode 2. Mode 0 returns with no
                    // toast, while an empty list falls through to the nothing-to-print toast.
                    switch (mode){
                        case 1 :
                            if (filteredDemands != null && !filteredDemands.isEmpty()) {
                                PrintManager printManager = new PrintManager(((Activity_Main) context),1, progressLayout);
                                printManager.setDemandList(filteredDemands);
                                printManager.execute();
                                return;
                            }
                            break;
                        case 2:
                            if (!diameterResults.isEmpty()) {
                                PrintManager printManager = new PrintManager(((Activity_Main) context),2, progressLayout);
                                printManager.setCutResultList(diameterResults);
                                printManager.execute();
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                    msg = getResources().getString(R.string.Toast_nothing_toprint);
                } else {
                    msg = getResources().getString(R.string.Status_running_cut);
                }
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        });

        switchModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the empty view or the results, this goes back to the demand list of the
                // same diameter. After a run, demands holds only leftovers, so that list shows
                // what is still uncut. From mode 1 it starts ResultLoadTask, which moves to mode
                // 2, or to mode 0 when that diameter has no result.
                if (mode == 0 || mode == 2) {
                    mode = 1;
                    switchModeView(mode);
                    reloadDemandsForDiameter(selectedDiameter);
                } else if (mode == 1){
                    startResultLoad(selectedDiameter);
                }

            }
        });

        totalizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!running) {
                    // The results of all diameters go to the totalize dialog, not only the
                    // selected one. They are copied into an ArrayList of Object and passed with
                    // type 1.
                    if (!cutResults.isEmpty()) {
                        ArrayList<Object> items = new ArrayList<>();
                        items.addAll(cutResults);
                        TotalizeDialog.newInstance(1,items)
                                .show(((Activity_Main)context).getFragmentManager(), "DialogFragment_M");
                    }
                } else {
                    Toast.makeText(context,getResources().getString(R.string.Status_running_cut),Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    // endregion

    // region Data Loading & Classing

    private void loadDiameterSpinner(List<String> diameterList){
        Log.d("DialogFragment_Cutting","LoadSpinner: Tải dữ liệu vào các spinner");
        // Each call builds a new adapter that replaces the previous list. Selecting entry 0 lets
        // the listener show the first diameter under the current mode, which is why CuttingTask
        // sets mode 2 before calling this.
        diameterAdapter = new ArrayAdapter<>(context,R.layout.spinner_item_diameter,diameterList);
        diameterAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        diameterSpinner.setAdapter(diameterAdapter);
        diameterSpinner.setSelection(0);
    }

    /**
     * Keeps first-seen order and drops repeats through List.contains. For example, 10, 16, 10
     * gives 10, 16.
     */
    private List<String> pickDemandDiameters(ArrayList<ProjectItem> demands){
        Log.d("DialogFragment_Cutting","PickingDiaListFromDemands: lấy ra danh sách profile cần cắt");
        List<String> diamList = new ArrayList<>();
        for (ProjectItem i : demands) {
            if (!diamList.contains(i.getDiameter())){
                diamList.add(i.getDiameter());
            }
        }
        return diamList;
    }

    private List<String> pickResultDiameters(ArrayList<CostItem> cutResults){
        Log.d("DialogFragment_Cutting","PickingDiaListFromResults: lấy ra danh sách profile trong kết quả");
        List<String> diamList = new ArrayList<>();
        for (CostItem i : cutResults){
            if (!diamList.contains(i.getDiameter())){
                diamList.add(i.getDiameter());
            }
        }
        return diamList;
    }

    private void reloadDemandsForDiameter(String diameter) {
        // With no demands this does nothing, and the recycler keeps whatever adapter it had.
        if (!demands.isEmpty()) {
            filteredDemands = filterDemandsByDiameter(diameter,demands);
            propagateMaxLength(filteredDemands);
            reloadDemandStatus(filteredDemands);
        }
    }

    /**
     * Matches with String.equals, so a diameter must match the spinner text exactly.
     */
    private ArrayList<ProjectItem> filterDemandsByDiameter(String diameter, ArrayList<ProjectItem> allDemands){
        Log.d("DialogFragment_Cutting","Filter_Demand_ByDia: lọc danh sách đầu vào yêu cầu cho thép đường kính : " + diameter);
        ArrayList<ProjectItem> filteredList = new ArrayList<>();
        for (ProjectItem i : allDemands) {
            if (i.getDiameter().equals(diameter)) {
                filteredList.add(i);
            }
        }
        return filteredList;
    }

    private ArrayList<ItemRecord> filterSourcesByDiameter(String diameter, ArrayList<ItemRecord> allSources){
        Log.d("DialogFragment_Cutting","Filter_Source_ByDia: lọc danh sách đầu vào thép nguồn cho thép đường kính : " + diameter);
        ArrayList<ItemRecord> filteredList = new ArrayList<>();
        for (ItemRecord i : allSources) {
            if (i.getDiameter().equals(diameter)) {
                filteredList.add(i);
            }
        }
        return filteredList;
    }

    /**
     * Every demand in the list gets the largest length among them. For example, 1200, 3000 and 800
     * all get 3000. An empty list sets nothing.
     */
    private void propagateMaxLength(ArrayList<ProjectItem> demands) {
        double max = 0;
        double length;
        for (ProjectItem i : demands) {
            length = i.getLength();
            if (length > max) {
                max = length;
            }
        }

        for (ProjectItem i : demands) {
            i.setMaxLength(max);
        }
    }

    /**
     * A demand matches only when its length is exactly equal as a double and its diameter string
     * is equal. The -1 tells DemandLoadTask to add a new demand instead of summing.
     */
    private int findDemandIndex(ArrayList<ProjectItem> currentDemands, double length, String dia) {
        for (int i = 0 ; i < currentDemands.size() ; i++) {
            if (currentDemands.get(i).getLength() == length && currentDemands.get(i).getDiameter().equals(dia)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Remaining quantity starts at the full quantity, so no piece counts as cut yet.
     */
    private void resetCutCounts(ArrayList<ProjectItem> demands) {
        for (ProjectItem i : demands) {
            i.setRemainingQuantity(i.getQuantity());
        }
    }

    private void reloadResultList(ArrayList<CostItem> reloadedList) {
        Log.d("DialogFragment_Cutting","ReLoadData_CutResults: load lại dữ liệu kết quả");
        CutResultAdapter adapter = new CutResultAdapter(context,reloadedList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Every shown demand is marked cut before the adapter is built. The adapter gets null as its
     * third argument.
     */
    private void reloadDemandStatus(ArrayList<ProjectItem> demands) {
        Log.d("DialogFragment_Cutting","ReLoad_DemandStatus: load lại dữ liệu hiện trạng đã cắt của demand");
        markDemandsCut(demands,true);
        DemandAdapter demandAdapter = new DemandAdapter(context,demands,null);
        recyclerView.setAdapter(demandAdapter);
    }

    private void markDemandsCut(ArrayList<ProjectItem> demands,boolean cut) {
        for (ProjectItem i : demands) {
            i.setCut(cut);
        }
    }

    /**
     * All five stars are cleared first so a lower rating after a higher one loses its extra stars.
     * The thresholds add up: 87.5 passes 70, 80 and 85 and shows three stars, and anything under
     * 70 shows none.
     */
    private void showRating(ArrayList<CostItem> result) {
        Log.d("DialogFragment_Cutting","Rating_CutResult: xếp hạng sao cho kết quả");
        rankStar1.setImageResource(R.drawable.icon_exam_nostar);
        rankStar2.setImageResource(R.drawable.icon_exam_nostar);
        rankStar3.setImageResource(R.drawable.icon_exam_nostar);
        rankStar4.setImageResource(R.drawable.icon_exam_nostar);
        rankStar5.setImageResource(R.drawable.icon_exam_nostar);
        double optimal = calculateOptimalRate(result);
        String text = AppUtils.formatNumber(optimal,2) + "%";
        optimalPercentText.setText(text);
        if (optimal >= 70) {
            rankStar1.setImageResource(R.drawable.icon_exam_star);
        }
        if (optimal >= 80) {
            rankStar2.setImageResource(R.drawable.icon_exam_star);
        }
        if (optimal >= 85) {
            rankStar3.setImageResource(R.drawable.icon_exam_star);
        }
        if (optimal >= 90) {
            rankStar4.setImageResource(R.drawable.icon_exam_star);
        }
        if (optimal >= 95) {
            rankStar5.setImageResource(R.drawable.icon_exam_star);
        }
    }

    /**
     * Gives the share of stock length that is used. It sums count × source length and count × loss
     * length over all items, then returns (total − loss) × 100 / total. Two items each with count
     * 2, source 11700 and loss 300 give total 46800 and loss 1200, so 45600 × 100 / 46800 ≈
     * 97.44%.
     */
    private double calculateOptimalRate(ArrayList<CostItem> input) {
        Log.d("DialogFragment_Cutting","CalculateOptimalRate: tính toán mức tối ưu");
        double total = 0;
        double loss = 0;
        for (CostItem i : input) {
            total += i.getCount() * i.getSourceLength();
            loss += i.getCount() * i.getLossLength();
        }

        return (total - loss) * 100 / total;
    }

    // Option Handling

    private void warning(String missedDiameters) {
        String title = getResources().getString(R.string.Toast_warning_lackof_source);
        String msg = getResources().getString(R.string.Label_sources_notsupplied);
        new WarningDialog(getActivity(), title, msg, missedDiameters).show();
    }

    private void restartCuttingTask() {
        // A task that never ran reports PENDING, and one still working reports RUNNING. Both get
        // cancel(false), which lets doInBackground finish but keeps onPostExecute from running. A
        // fresh instance then does the work, because an AsyncTask can execute only once.
        if (demandLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            demandLoadTask.cancel(false);
        }
        demandLoadTask = new DemandLoadTask();
        demandLoadTask.execute();
    }

    private void startCuttingTask() {
        // Same replace-and-execute pattern as restartCuttingTask. It runs only from the run
        // button, after that button has checked running.
        if (cuttingTask.getStatus() != AsyncTask.Status.FINISHED) {
            cuttingTask.cancel(false);
        }
        cuttingTask = new CuttingTask();
        cuttingTask.execute();
    }

    private void startResultLoad(String selectedItem) {
        // The same rule applies here, so a quick second spinner change replaces a load that is
        // still filtering.
        if (resultLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            resultLoadTask.cancel(false);
        }
        resultLoadTask = new ResultLoadTask();
        resultLoadTask.execute(selectedItem);
    }

    // endregion

    // region Integrate Tasks

    private class DemandLoadTask extends AsyncTask<String,Integer,Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_reloading_data));
        }

        @Override
        protected Integer doInBackground(String... params) {
            Log.d("DialogFragment_Cutting","doInBackground: chạy ngầm chuyển thống kê thành demand list");
            // A new list replaces demands on every load, so leftovers of any earlier run are
            // dropped.
            demands = new ArrayList<>();
            // The first pass collects the diameters of active rebars in first-seen order. The
            // second pass walks all rebars once per diameter, so demands come out grouped by
            // diameter.
            List<String> diaList = new ArrayList<>();
            for (RebarItem r : rebars) {
                if (r.isActive()){
                    if (!diaList.contains(r.getDiameter())) {
                        diaList.add(r.getDiameter());
                    }
                }
            }
            // unitSystem 0 takes the metric minimum and any other value takes the inch minimum.
            // Rebars shorter than it never become demands.
            double minOptimizeLength = unitSystem == 0 ?  AppSettings.getMinLengthMetric() : AppSettings.getMinLengthInch();
            for (String dia : diaList) {
                for (RebarItem rebar : rebars) {
                    if (rebar.isActive() && rebar.getDiameter().equals(dia)) {
                        // The demand is keyed on computeShapeLength. Pieces of equal diameter and
                        // length from different rebars add up: 10 pieces and 5 pieces at 1200 make
                        // one demand of 15.
                        if (rebar.computeShapeLength() >= minOptimizeLength) {
                            double rebarWireLength = rebar.computeShapeLength();
                            int rebarPieceCount = rebar.computeTotalPieces();
                            int demandIndex = findDemandIndex(demands,rebarWireLength,dia);
                            if (demandIndex < 0) {
                                ProjectItem newItem = new ProjectItem();
                                newItem.setDiameter(dia);
                                newItem.setLength(rebarWireLength);
                                newItem.setQuantity(rebarPieceCount);
                                newItem.setUnitSystem(unitSystem);
                                demands.add(newItem);
                                // Progress reports the number of distinct demands so far, not the
                                // number of rebars processed.
                                publishProgress(demands.size());
                            } else {
                                int currentQuantity = demands.get(demandIndex).getQuantity();
                                int summedQuantity = currentQuantity + rebarPieceCount;
                                demands.get(demandIndex).setQuantity(summedQuantity);
                            }
                        }
                    }
                }
            }

            // Starts as an empty list even when no rebar qualifies. The returned size is then 0,
            // and the spinner is left as it was.
            demandDiameters = new ArrayList<>();
            if (!demands.isEmpty()) {
                resetCutCounts(demands);
                demandDiameters = pickDemandDiameters(demands);
            }

            return demandDiameters.size();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The imported count from publishProgress is formatted into the status string.
            progressText.setText(getResources().getString(R.string.Status_has_imported,values[0]));
        }

        @Override
        protected void onPostExecute(Integer diameterCount) {
            super.onPostExecute(diameterCount);
            progressLayout.setVisibility(View.GONE);
            // The spinner is loaded only when at least one diameter exists. Its selection then
            // shows that diameter's demands, since onStart set mode 1.
            if (diameterCount > 0) {
                loadDiameterSpinner(demandDiameters);
            }
        }
    }

    /**
     * Cuts each demand diameter against the sources of that diameter, collects results and
     * leftovers, and switches the dialog to results or to the empty view.
     */
    private class CuttingTask extends AsyncTask<String,String, Integer> {
        // Kept for the progress messages, which are made in the background.
        private android.content.res.Resources resources;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // running is set here, on the UI thread, and cleared in onPostExecute. The run, print
            // and totalize buttons refuse to act while it is true.
            running = true;
            resources = getResources();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_running_cut));
        }

        @Override
        protected Integer doInBackground(String... params) {
            Log.d("DialogFragment_Cutting","doInBackground: chạy ngầm cắt thép");
            // A null store list skips the whole cut. cutResults stays empty, so onPostExecute
            // shows mode 0 with no warning.
            String storeList = AppSettings.getStoreList();
            failedDiameters = new ArrayList<>(); // Lưu các đường kính bị lỗi vì thiếu nguồn
            cutResults = new ArrayList<>();
            ArrayList<ProjectItem> remainDemands = new ArrayList<>();
            // Trường hợp không có danh sách nguồn, không làm gì cả
            if (storeList != null) {
                // Lấy danh sách nguồn phù hợp với kho hiện tại
                sources = database.getSourceItems(storeList);
                // Ngược lại : lặp qua từng đường kính trong demands để cắt
                if (!demands.isEmpty()) {
                    // With no sources at all, demands are kept unchanged and no diameter is listed
                    // as failed.
                    if (!sources.isEmpty()) {
                        // Recomputed here because demands may already be the leftovers of a
                        // previous run.
                        demandDiameters = pickDemandDiameters(demands);
                        // Khởi tạo để sang bước lưu kết quả sau khi chạy thuật toán
                        cutResults = new ArrayList<>();
                        // Cắt riêng từng theo đường kính
                        for (String dia : demandDiameters) {
                            // The progress text comes from the Resources cached in onPreExecute,
                            // formatted with the diameter.
                            publishProgress(resources.getString(R.string.Status_cutting_running_for_dia, dia));
                            // Lọc ra các demands theo đường kính
                            ArrayList<ProjectItem> demandDia = filterDemandsByDiameter(dia,demands);
                            // Lọc ra các nguồn theo đường kính
                            ArrayList<ItemRecord> sourceDia = filterSourcesByDiameter(dia,sources);
                            // Đảm bảo có nguồn cho đường kính này
                            if (!sourceDia.isEmpty()) {
                                // Khởi tạo thuật toán cắt
                                CutOptimizer cutOptimizer = new CutOptimizer(demandDia,sourceDia,dia);
                                // generate runs before getBars and getResults are read. Each
                                // diameter gets its own optimizer over only its own demands and
                                // sources.
                                cutOptimizer.generate();
                                remainDemands.addAll(cutOptimizer.getBars());
                                cutResults.addAll(cutOptimizer.getResults());
                            } else {
                                // Thông báo nguồn bị lỗi cho đường kính nào
                                failedDiameters.add(dia);
                            }
                        }
                        // After a run, demands holds only what the optimizer reported as still
                        // uncut, so the next run starts from the leftovers. Demands of a diameter
                        // with no source are not added to remainDemands, so they are not carried
                        // over. The list is replaced, not refilled, so the UI thread never reads
                        // it half-built.
                        demands = remainDemands;
                        if (!cutResults.isEmpty()) {
                            // resultDiameters is refreshed only when there are results.
                            // onPostExecute reads it only in that same case.
                            resultDiameters = pickResultDiameters(cutResults);
                        }
                    }
                }
            }
            // onPostExecute checks cutResults itself rather than this count.
            return cutResults.size();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressText.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressLayout.setVisibility(View.GONE);
            // This is the only place running goes back to false, which unlocks the run, print and
            // totalize buttons.
            running = false;
            // Mode becomes 2 before the spinner is loaded, so its first selection goes to
            // ResultLoadTask. With no result, mode 0 shows the empty view and the spinner keeps
            // its old list.
            if (!cutResults.isEmpty()) {
                mode = 2;
                switchModeView(mode);
                loadDiameterSpinner(resultDiameters);
            } else {
                mode = 0;
                switchModeView(mode);
            }

            // Đường kính bị lỗi sẽ bị thông báo lúc này
            if (!failedDiameters.isEmpty()) {
                // Joins the failed diameters with " - " and no leading separator. For example, 10
                // and 16 become "10 - 16".
                boolean isFirst = true;
                StringBuilder sb = new StringBuilder();
                for (String i : failedDiameters) {
                    if (!isFirst) { sb.append(" - "); }
                    sb.append(i);
                    isFirst = false;
                }
                warning(sb.toString());
            }
        }
    }

    /**
     * Picks the cut results of one diameter out of cutResults and shows them with their star
     * rating.
     */
    private class ResultLoadTask extends AsyncTask<String,Long,Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_reloading_data));
        }

        @Override
        protected Integer doInBackground(String... params) {
            Log.d("DialogFragment_Cutting","doInBackground: chạy ngầm load kết quả cắt cho 1 đường kính");
            // diameterResults is rebuilt on every load. It is also what the print button prints in
            // mode 2.
            diameterResults = new ArrayList<>();
            String dia = params[0];
            // A null or empty diameter yields no results, which sends the dialog to mode 0.
            if (dia != null && !dia.isEmpty()) {
                for (CostItem i : cutResults) {
                    if (i.getDiameter().equals(dia)) {
                        diameterResults.add(i);
                    }
                }
            }
            return diameterResults.size();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressLayout.setVisibility(View.GONE);
            // The list and the rating are shown only for a non-empty result, and both come from
            // the same diameterResults.
            if (result > 0) {
                mode = 2;
                switchModeView(mode);
                reloadResultList(diameterResults);
                showRating(diameterResults);
            } else {
                mode = 0;
                switchModeView(mode);
            }
        }
    }
    // endregion
}
