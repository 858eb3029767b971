/*
 * Lets the user pick one template from a grid, either by browsing a group chosen in a spinner or
 * by typing a keyword that searches all templates, and reports the template's code to a listener.
 * onCreateView binds the views, creates the grid adapter over modules, wires the spinner, search
 * view and grid, and then fills the spinner. Picking a group or typing starts a ModuleSearchTask.
 * The task reads from the database off the main thread, then replaces modules on the main thread
 * and refreshes the grid. Tapping a cell reports the code and closes the dialog.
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
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.database.RebarDbHelper;
import app.model.ContactInfo;
import app.ui.adapter.ModuleGridAdapter;

import java.util.ArrayList;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.R;

public class ModuleSelectDialog extends DialogFragment {
    public interface ModuleSelectListener {
        /**
         * Receives the getCode() value of the chosen ContactInfo.
         */
        void onModuleSelected(String moduleCode);
    }

    /**
     * The list shared with the grid adapter. setupAdapter assigns a new list after onCreate, and
     * that later list is the one the adapter and the search tasks both use.
     */
    private ArrayList<ContactInfo> modules;
    private String keyword ;
    /**
     * The code most recently passed to the listener.
     */
    private String selectedModuleCode;
    /**
     * The spinner's current group. Closing the search view reloads it.
     */
    private String selectedGroup;

    private Context context;
    private GridView moduleGrid;
    private ModuleGridAdapter adapter;
    private View progressLayout;
    private View searchResultLayout;
    private View groupLayout;
    private TextView progressText;
    private TextView searchResultText;
    private SearchView searchView;
    private Spinner groupSpinner;
    private List<String> groups;
    private RebarDbHelper dataStore;
    /**
     * Starts unexecuted, so the first startSearch can check its status without a null check.
     */
    private ModuleSearchTask searchTask = new ModuleSearchTask();
    private ModuleSelectListener listener;

    public ModuleSelectDialog()
    {

    }

    /**
     * Only the listener is stored. Nothing else needs to be set before the dialog is shown.
     */
    public static ModuleSelectDialog newInstance(ModuleSelectListener listener) {
        ModuleSelectDialog dialog = new ModuleSelectDialog();
        dialog.listener = listener;
        return dialog;
    }

    /**
     * The position indexes modules. The code is reported before dismiss, and the dialog closes
     * after every tap.
     */
    private void setupGrid() {
        moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("DialogFragment_Select_M", "onItemClick: khi click vào GridView item thứ : " + position);
                selectedModuleCode = modules.get(position).getCode();
                listener.onModuleSelected(selectedModuleCode);
                dismiss();
            }
        });
    }

    private void bindViews(View view) {
        groupLayout = view.findViewById(R.id.lay_select_module_group);
        searchResultLayout = view.findViewById(R.id.lay_select_module_search_result);
        searchResultText = view.findViewById(R.id.tv_select_module_search_result);
        moduleGrid = view.findViewById(R.id.gv_module);
        groupSpinner = view.findViewById(R.id.spn_select_module_group);
        searchView = view.findViewById(R.id.sv_module);
        progressLayout = view.findViewById(R.id.layout_progress);
        progressText = view.findViewById(R.id.tv_progress_description);
    }

    /**
     * The keyword field is set first because onPostExecute reads the field. Cancelling an
     * unfinished task keeps its onPostExecute from running, so only the latest search reaches the
     * grid.
     */
    private void startSearch(String group, String keyword) {
        this.keyword = keyword;

        if (searchTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            searchTask.cancel(false);
        }

        searchTask = new ModuleSearchTask();
        searchTask.execute(group, keyword);
    }

    /**
     * true shows the result label and hides the group row; false does the reverse.
     */
    private void showSearchResults(boolean isSearching) {
        if (isSearching) {
            searchResultLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
        } else {
            searchResultLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always starts on the first group. The spinner's selection listener then starts that group's
     * search, so this must run after setupSpinner.
     */
    private void loadSpinner() {
        Log.d("DialogFragment_Select_M", "LoadSpinner: Tải dữ liệu vào các spinner");

        groups = dataStore.getTemplateGroups();

        //Tạo adapter cho dữ liệu của spinner
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, groups);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        //Kết nối adapter vào spinner
        groupSpinner.setAdapter(groupAdapter);

        //Chọn mặc định
        groupSpinner.setSelection(0);
    }

    /**
     * Every group pick stores the group and lists it without a keyword.
     */
    private void setupSpinner() {
        //Click chọn nhóm spinner mới làm mới dữ liệu
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //Tải dữ liệu module
                selectedGroup = groups.get(i);
                startSearch(selectedGroup, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The keyword search passes a null group, so it covers all templates regardless of the
     * spinner. Closing the search view returns to group mode and reloads selectedGroup.
     */
    private void setupSearch() {
        String searchHint = getResources().getString(R.string.hint_search_module);

        searchView.setQueryHint(searchHint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling. Results already
                // follow each keystroke.
                return false;
            }

            @Override public boolean onQueryTextChange(String s) {
                keyword = s;
                startSearch(null, keyword);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showSearchResults(true);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override public boolean onClose() {
                showSearchResults(false);
                startSearch(selectedGroup,null);
                return false;
            }
        });
    }

    /**
     * The adapter keeps this list instance. Later searches change its contents in place and notify
     * the adapter.
     */
    private void setupAdapter() {
        modules = new ArrayList<>();
        adapter = new ModuleGridAdapter(context, modules);
        moduleGrid.setAdapter(adapter);
    }

    /**
     * Parameters are group then keyword, and the result is the number found. One instance runs
     * once.
     */
    private class ModuleSearchTask extends AsyncTask<String, Long, Integer> {
        // Templates are read here in the background and handed to the grid's list in
        // onPostExecute, on the UI thread, so the grid never sees the list change under it.
        private final ArrayList<ContactInfo> found = new ArrayList<>();

        @Override
        protected Integer doInBackground(String... params) {
            /*
             * Chạy một luồng khác không chiếm dụng tài nguyên trên luồng giao diện chính
             */
            Log.d("DialogFragment_Select_M", "doInBackground: chạy ngầm tìm kiếm dữ liệu");

            // startSearch always passes exactly two parameters, so both indexes exist.
            String group = params[0];
            String keyword = params[1];
            // A null group means a keyword filter across all templates. A non-null group lists
            // that group and ignores the keyword.
            //Tìm kiếm trong kho dữ liệu
            if (group == null)
                found.addAll(dataStore.filterTemplates(keyword));
            else
                found.addAll(dataStore.queryTemplatesByGroup(group));

            return found.size();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            progressLayout.setVisibility(View.GONE);
            modules.clear();
            modules.addAll(found);
            // found.size() cannot be negative, so this branch runs for every task that finishes
            // without being cancelled.
            if (result >= 0) {
                // A null or empty keyword gets the no-keyword label. Otherwise the label shows the
                // count and the keyword.
                if (keyword != null && !keyword.isEmpty()) {
                    // The count is read on the UI thread, after the found templates were put in
                    // the list.
                    searchResultText.setText(getResources().getString(R.string.Label_search_result, modules.size(), keyword));
                } else {
                    searchResultText.setText(getResources().getString(R.string.Label_search_no_keyword));
                }

                // Called after modules was refilled, so the grid redraws from the new contents.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the query, so the progress view shows while the
            // database is read.
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_reloading_data));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the adapters and the database helper. onDetach clears it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app theme as the dialog style, with the normal frame.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        // Recreated by the system without its listener: it closes, to be opened again.
        if (savedInstanceState != null) dismiss();
        modules = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtained before any view setup, because loadSpinner reads groups from it within this
        // method.
        dataStore = RebarDbHelper.getInstance(context);

        View view = inflater.inflate(R.layout.dialogfragment_select_module, container, false);
        // The toolbar's navigation button closes the dialog without calling the listener.
        Toolbar myToolbar = view.findViewById(R.id.toolbar_select_module);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        bindViews(view);
        setupAdapter();
        setupSpinner();
        setupSearch();
        setupGrid();
        // Runs last, so the selection listener, grid adapter and search views are all in place
        // before the first group search starts.
        loadSpinner();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        /*
         * Xóa tham chiếu tới Context khi Dialog bị tách khỏi Activity.
         */
        // A search still running when the dialog goes away does not reach its views afterwards.
        searchTask.cancel(false);
        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the item dialog, this one opens in group mode with the search field collapsed.
        showSearchResults(false);
    }
}
