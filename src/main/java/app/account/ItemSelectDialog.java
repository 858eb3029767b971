/*
 * Shows a searchable list of checkable items from the database for one category and hands the
 * checked ones to a listener. newInstance stores the caller's category, mode, destination values
 * and listener. onCreate makes the two lists. onCreateView binds the views and wires the adapter,
 * spinner, search view and buttons. When the category is 300, onStart fills the group spinner, and
 * the spinner's selection listener starts a search. Each search runs in an ItemSearchTask, which
 * replaces the shared items list on the main thread and rebuilds selectedItems from the checked
 * flags.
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
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ItemSettings;
import app.database.RebarDbHelper;
import app.ui.adapter.SelectItemViewHolder;
import app.ui.adapter.SelectedItemAdapter;

import java.util.ArrayList;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Acts as the adapter's SelectListener. Check changes on rows come back through onItemChecked,
 * which keeps selectedItems in step with items.
 */
public class ItemSelectDialog extends DialogFragment implements SelectItemViewHolder.SelectListener {
    public interface ItemSelectListener {
        /**
         * Receives the four values given to newInstance unchanged, plus the dialog's own
         * selectedItems list as it stands when OK is pressed.
         */
        void onItemsSelected(int category, int mode, int destPagerPosition, int destGroupId, ArrayList<ItemSettings> items);
    }

    private int category;
    private int mode;
    private int destPagerPosition;
    private int destGroupId;
    /**
     * The group the spinner starts on, and the group that each later search is limited to. Every
     * spinner pick overwrites it.
     */
    private String selectedGroup;

    private boolean showAll = true;
    /**
     * Last query passed to startSearch, or null for a group-only search. onPostExecute reads it to
     * choose the result label.
     */
    private String keyword;

    private Context context;
    private RecyclerView recyclerView;
    private SelectedItemAdapter adapter;
    /**
     * The list the adapter shows. Each finished search clears and refills this same instance, so
     * the adapter never needs a new list.
     */
    private ArrayList<ItemSettings> items;
    /**
     * Subset of items whose checked flag is set, in list order. It is only rebuilt by
     * updateSelectedItems.
     */
    private ArrayList<ItemSettings> selectedItems;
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
     * Starts as an unexecuted task so startSearch can read its status without a null check. A
     * PENDING task is not FINISHED, so the first search cancels this never-started one before
     * replacing it.
     */
    private ItemSearchTask searchTask = new ItemSearchTask();
    private ItemSelectListener listener;
    private Button okButton;
    private Button cancelButton;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Fields
     * set by newInstance are not kept across that recreation.
     */
    public ItemSelectDialog()
    {

    }

    /**
     * Sets the fields directly instead of through an arguments Bundle, so they exist only on this
     * instance.
     */
    public static ItemSelectDialog newInstance(int category, int mode, int destPagerPosition, int destGroupId, String selectedGroup,
                                               ItemSelectListener listener) {
        ItemSelectDialog dialog = new ItemSelectDialog();
        dialog.category = category;
        dialog.mode = mode;
        // showAll is true only for mode 1; the adapter reads it once, when it is made.
        dialog.showAll = mode == 1;
        dialog.destPagerPosition = destPagerPosition;
        dialog.destGroupId = destGroupId;
        dialog.selectedGroup = selectedGroup;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Rebuilds the selection from scratch instead of adding or removing one entry. For example,
     * items [A checked, B, C checked] gives [A, C]. Calling it after a search drops items that are
     * no longer in the list.
     */
    private void updateSelectedItems() {
        selectedItems.clear();
        for (ItemSettings item : items)
        {
            if (item.isChecked())
                selectedItems.add(item);
        }
    }

    private void bindViews(View view) {
        groupLayout = view.findViewById(R.id.lay_select_items_group);
        searchResultLayout = view.findViewById(R.id.lay_select_items_search_result);
        searchResultText = view.findViewById(R.id.tv_select_items_search_result);
        recyclerView = view.findViewById(R.id.recyclerview_select_items);
        groupSpinner = view.findViewById(R.id.spn_select_items_group);
        okButton = view.findViewById(R.id.btn_ok);
        cancelButton = view.findViewById(R.id.btn_cancel);
        searchView = view.findViewById(R.id.sv_select_item);
        progressLayout = view.findViewById(R.id.layout_progress);
        progressText = view.findViewById(R.id.tv_progress_description);
    }

    /**
     * The keyword is stored before the task starts because onPostExecute reads the field, not the
     * task's parameter. cancel(false) does not stop a running query, but a cancelled task never
     * runs onPostExecute, so only the newest task replaces the list.
     */
    private void startSearch(String group, String keyword) {
        this.keyword = keyword;

        if (searchTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            searchTask.cancel(false);
        }

        // An AsyncTask can be executed only once, so every search needs a new instance.
        searchTask = new ItemSearchTask();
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

    private void setupButtons() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Passes the live selectedItems list, then closes.
                listener.onItemsSelected(category, mode, destPagerPosition, destGroupId, selectedItems);
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Clears only the selection list. The checked flags on the items stay as they
                // were, and the listener is not called.
                selectedItems.clear();
                dismiss();
            }
        });
    }

    /**
     * Called only from onStart for category 300, which is the only case in which groups is
     * assigned here.
     */
    private void loadSpinner(int category) {
        Log.d("DialogFragment_Select_I", "LoadSpinner: Tải dữ liệu vào các spinner");

        // Tải rebar groups vào spinner
        if (category == 300)
        {
            groups = dataStore.getProjectNames();
        }

        //Tạo adapter cho dữ liệu của spinner
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, groups);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        //Kết nối adapter vào spinner
        groupSpinner.setAdapter(groupAdapter);

        //Chọn mặc định
        if (!groups.isEmpty()) {
            // Starts on the caller's group when one was given. For example, with groups [P1, P2,
            // P3] and selectedGroup "P2", indexOf gives 1. Otherwise the first group is used.
            if (selectedGroup != null)
            {
                int index = groups.indexOf(selectedGroup);
                groupSpinner.setSelection(index);
            } else {
                groupSpinner.setSelection(0);
            }

        }
    }

    private void setupSpinner() {
        //Click chọn nhóm spinner mới làm mới dữ liệu
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //Tải dữ liệu module
                selectedGroup = groups.get(i);
                // A group pick always searches without a keyword, which replaces whatever the
                // keyword search showed.
                startSearch(selectedGroup, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The query hint is set only for category 300; every other category gets a null hint. Every
     * change to the text starts a new search in the current group, and that search cancels the
     * previous one.
     */
    private void setupSearch() {
        String searchHint = null;
        if (category == 300)
        {
            searchHint = getResources().getString(R.string.hint_search_module);
        }

        searchView.setQueryHint(searchHint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling. Results already
                // follow each keystroke.
                return false;
            }

            @Override public boolean onQueryTextChange(String s) {
                keyword = s;
                startSearch(selectedGroup, keyword);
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
                // Closing the search view switches back to group mode and reloads the whole group
                // without a keyword.
                startSearch(selectedGroup,null);
                return false;
            }
        });
    }

    private void setupAdapter() {
        // The adapter gets the items list and keyword at construction. It must exist before any
        // search finishes, because onPostExecute calls notifyDataSetChanged on it.
        adapter = new SelectedItemAdapter(context, category, showAll, items, keyword, this);
        recyclerView.setAdapter(adapter);
    }

    private void init_recyclerview() {
        Log.d("DialogFragment_Select_I", "init_recyclerview: thiết lập ban đầu cho recycle view");

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Parameters are group then keyword. The result is the number of items found, and the Long
     * progress type is not used.
     */
    private class ItemSearchTask extends AsyncTask<String, Long, Integer> {
        /**
         * Each task has its own result list, so a cancelled task still running its query cannot
         * write into a newer task's results.
         */
        private final ArrayList<ItemSettings> found = new ArrayList<>();

        @Override
        protected Integer doInBackground(String... params) {
            /*
             * Chạy một luồng khác không chiếm dụng tài nguyên trên luồng giao diện chính
             */
            Log.d("DialogFragment_Select_I", "doInBackground: chạy ngầm tìm kiếm dữ liệu");

            String group = params[0];
            String keyword = params[1];
            // The results are gathered here and handed to the shown list in onPostExecute, on the
            // main thread, so the list never changes under a layout pass.
            //Tìm kiếm trong kho dữ liệu
            if (category == 300)
            {
                // Only category 300 queries the database. For any other category the list comes
                // back empty.
                found.addAll(dataStore.searchItems(3, group, keyword));
            }

            showAll = mode == 1;

            return found.size();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Picks the label from the dialog's latest keyword. A null or empty keyword gets the
            // no-keyword label; otherwise the label shows the count and the keyword.
            progressLayout.setVisibility(View.GONE);
            if (keyword != null && !keyword.isEmpty())
            {
                searchResultText.setText(getResources().getString(R.string.Label_search_result, result, keyword));
            } else {
                searchResultText.setText(getResources().getString(R.string.Label_search_no_keyword));
            }

            items.clear();
            items.addAll(found);
            // The selection is rebuilt from the new items, so checks on items that are not in the
            // new results are dropped.
            updateSelectedItems();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the query starts, so the progress view appears at
            // once.
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_reloading_data));
        }
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        // The position indexes items, the same list the adapter shows.
        items.get(position).setChecked(isChecked);
        updateSelectedItems();
    }

    @Override
    public void onItemClick(int position) {
        // Row clicks are only logged; selection changes arrive through onItemChecked.
        Log.d("DialogFragment_Select_I", "onItemClicked: khi click vào item tại : " + position);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the adapter, the spinner adapter and the database helper. onDetach clears it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        // Recreated by the system without its listener and settings: it closes, to be opened
        // again.
        if (savedInstanceState != null) dismiss();
        selectedItems = new ArrayList<>();
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched here, before setupAdapter and the spinner, because loadSpinner and every search
        // read from it.
        dataStore = RebarDbHelper.getInstance(context);

        View view = inflater.inflate(R.layout.dialogfragment_select_items, container, false);
        bindViews(view);
        // The layout manager is set before the adapter. The adapter is set before the spinner and
        // search listeners, because those listeners start searches that end by notifying the
        // adapter.
        init_recyclerview();
        setupAdapter();
        setupSpinner();
        setupSearch();
        setupButtons();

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
        // Opens in search mode with the search field expanded. For category 300 it also refills
        // the spinner each time the dialog starts, which starts a group search again.
        showSearchResults(true);
        searchView.setIconified(false);
        if (category == 300)
        {
            loadSpinner(category);
        }
    }
}
