/*
 * Keeps stock lists of rebar items: a spinner shows the list names read from the database, and a
 * RecyclerView shows the items of the selected list. Choosing a list stores its name in
 * AppSettings and starts LoadTask, which reads the rows in the background and refills the shared
 * items list that the adapter displays. Edits to a row come back from dialogs through callbacks
 * whose string tag selects the action, and each edit writes the row to the database before the row
 * is redrawn. Creating lists, adding items and exporting first check the licence flags, and
 * otherwise ask the host through OnBlockedListener, which the host activity must implement.
 */
package app.account;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.database.RebarTables;
import app.dialog.CalculatorDialog;
import app.dialog.ConfirmDialog;
import app.dialog.EditTextDialog;
import app.dialog.ExportImageDialog;
import app.dialog.NewListOptionDialog;
import app.dialog.SelectDiameterDialog;
import app.billing.LicenseState;
import app.model.ItemRecord;
import app.ui.adapter.SourceAdapter;
import app.ui.adapter.StoreViewHolder;

import java.util.ArrayList;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.PrintManager;
import vn.rensaza.rensaza_rebarmaster.Utils.UnitManager;

/**
 * Fragment quản lý các danh sách kho vật tư và các mục trong từng danh sách.
 */
public class SourceFragment extends Fragment
        implements StoreViewHolder.StoreItemListener, NewListOptionDialog.OnNewListOptionListener, ConfirmDialog.ConfirmCallback, SelectDiameterDialog.OnDiameterSelectedListener, CalculatorDialog.CalculatorCallback, EditTextDialog.EditTextCallback, ExportImageDialog.OnImageExportListener {

    private static final String TAG = "Fragment_Source";
    private RecyclerView recyclerView; // Hiển thị danh sách vật tư
    private Spinner listNameSpinner; // Hiển thị danh sách tên các kho vật tư khác nhau

    private ImageButton newListButton, deleteListButton; // Nút thêm, xóa kho vật tư
    private FloatingActionButton addButton; // Nút thêm một item vào trong kho
    /**
     * Sends the current list's items to PrintManager when pressed.
     */
    private Button exportButton;

    private View progressLayout; // Layout hiển thị tiến trình đang chạy
    private TextView progressDescription; // Mô tả tiến trình đang chạy

    private RebarDbHelper database;
    private ArrayAdapter<String> spinnerAdapter; // Adapter chứa danh sách tên kho vật tư khác nhau

    private SourceAdapter adapter; // Adapter cho recycle view vật tư

    private ArrayList<String> listNames; // Danh sách tên các kho vật tư
    private String currentListName; // listname hiện tại đang mở

    /**
     * Reflects AppSettings.isReuseRes() and writes the setting back on every toggle.
     */
    private CheckBox useInStockCheckBox;

    private ArrayList<ItemRecord> items; // Danh sách các mục hiện có trong kho vật tư

    /**
     * Set in onAttach and cleared in onDetach, and used by dialogs, toasts, the adapter and the
     * database helper.
     */
    private Context context;
    /**
     * A fresh task reports PENDING, not FINISHED, so the first start cancels it before replacing
     * it. An AsyncTask can execute only once, so every start builds a new instance.
     */
    private SaveAsTask saveTask = new SaveAsTask();
    private LoadTask loadTask = new LoadTask();
    private TextView minLengthText, minLengthUnitText; // Text hiển thị length tồn kho tối thiểu

    /**
     * The unit system from AppSettings: 0 selects the metric minimum length, and other values
     * select the inch one.
     */
    private int unit;
    /**
     * The host activity, cast in onAttach, which receives onBlocked when the licence flags are
     * both false.
     */
    private OnBlockedListener listener;

    @Override
    public void onDeleteClick(int position) {
        Log.d(TAG, "onClick_Delete: xóa vị trí : " + position);
        // At least one item must stay in the list, so with a single item a toast is shown instead
        // of the confirmation.
        if (items.size() > 1) {
            String confirmationMessage = requireContext().getString(R.string.Toast_confirm_delete);
            // The tag "di" routes the confirmation to deleteItem in onConfirm.
            ConfirmDialog dialog = new ConfirmDialog(context, "di", confirmationMessage, position, null, R.drawable.icon_delete, this);
            dialog.showDialog();
        } else {
            Toast.makeText(context, requireContext().getString(R.string.Toast_atleast_one), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDiaClick(int position) {
        // The dialog is given every diameter key and the row's current value, and the chosen key
        // comes back through onSelected.
        String diameterStr = items.get(position).getDiameter();
        List<String> diameters = RebarTables.get_all_key();
        // "D" comes back as propertyKey in onSelected and selects the diameter branch of
        // updateItem.
        new SelectDiameterDialog(context,"D",
                position, diameters, diameterStr, this).show();
    }

    @Override
    public void onQuanClick(int position) {
        // The calculator starts from the current quantity, and its result returns to onCalculated
        // with label "Q", where updateItem rounds it to an int.
        String title = requireContext().getString(R.string.Label_edit_quan);
        double quantity = items.get(position).getQuantity();
        new CalculatorDialog(context, null, title, quantity,
                position,"Q", this).show();
    }

    @Override
    public void onLenClick(int position) {
        // The result returns to onCalculated with label "L" and is stored as a double length.
        String title = requireContext().getString(R.string.Label_edit_len);
        double length = items.get(position).getLength();
        new CalculatorDialog(context, null, title, length,
                position,"L", this).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: khi tạo Fragment Input");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: Fragment Schedule được gỡ khỏi lên Activity");
        // The references are cleared so the detached fragment no longer holds the activity. Running
        // tasks are cancelled, so their onPostExecute does not reach the gone views and context.
        loadTask.cancel(false);
        saveTask.cancel(false);
        this.listener = null;
        this.context = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: Fragment Module được gắn lên Activity");
        this.context = context;
        // The cast makes implementing OnBlockedListener a precondition for the host, so a wrong
        // host fails at attach rather than at the first blocked click.
        try {
            listener = (OnBlockedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: khởi tạo view fragment input");

        // The database must be set before loadCurrentListName, which reads the list names from it.
        this.database = RebarDbHelper.getInstance(context);
        this.currentListName = loadCurrentListName();

        View view = inflater.inflate(R.layout.fragment_source, container, false);

        // The order matters: views are bound before they are filled, and items and the adapter
        // exist before the spinner and its selection listener, which starts LoadTask, are set up.
        bindViews(view);
        refreshValues();
        setupListeners();
        initRecyclerView();
        initAdapter();
        loadSpinner();
        setupSpinnerListener();
        setupButtons();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: Trỏ về Fragment Bookmark");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSelected(String propertyKey, int position, String value) {
        updateItem(position, propertyKey, value);
    }

    private void bindViews(View rootView)
    {
        recyclerView = rootView.findViewById(R.id.recyclerview_store);
        listNameSpinner = rootView.findViewById(R.id.spn_store_listname);
        newListButton = rootView.findViewById(R.id.ibt_store_new);
        deleteListButton = rootView.findViewById(R.id.ibt_source_delete);
        useInStockCheckBox = rootView.findViewById(R.id.chb_store_use_instock);
        minLengthText = rootView.findViewById(R.id.tv_store_min_len);
        minLengthUnitText = rootView.findViewById(R.id.tv_store_min_len_unit);
        addButton = rootView.findViewById(R.id.fab_store_add);
        exportButton = rootView.findViewById(R.id.btn_store_export);
        progressLayout = rootView.findViewById(R.id.layout_progress);
        progressDescription = rootView.findViewById(R.id.tv_progress_description);
    }

    /**
     * The checkbox writes its state straight to AppSettings. A tap on the minimum length opens a
     * calculator tagged "ML" with position -1, because it edits a setting rather than a row.
     */
    private void setupListeners() {
        useInStockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setReuseRes(isChecked);
            }
        });

        minLengthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = requireContext().getString(R.string.Label_edit_len);
                // The shown value is the minimum length for the active unit, so the calculator
                // starts from what the text displays for units 0 and 1.
                double length = unit == 0 ? AppSettings.getMinLengthMetric() :
                  unit == 1 ? AppSettings.getMinLengthInch() : 0;
                new CalculatorDialog(context, null, title, length,
                        -1,"ML", SourceFragment.this).show();
            }
        });
    }

    /**
     * Reads the unit system again and shows the matching minimum length with its unit symbol. It
     * runs when the view is created and again after an "ML" edit.
     */
    private void refreshValues() {
        unit = AppSettings.getUnitSystem();
        double minLen;
        // Any unit other than 0 shows the inch value.
        minLen = unit == 0 ? AppSettings.getMinLengthMetric() :
                  AppSettings.getMinLengthInch();
        minLengthText.setText(AppUtils.formatNumberSimple(minLen, unit));
        int codeMinLen = RebarTables.getLengthUnitCode(unit);
        String minLengthUnit = UnitManager.getInstance(context).getUnitSymbol(unit,
                1, codeMinLen);
        minLengthUnitText.setText(minLengthUnit);
        useInStockCheckBox.setChecked(AppSettings.isReuseRes());
    }

    /**
     * Replaces listNames with a fresh read as a side effect, then returns the stored name if it is
     * still present, otherwise the first name. Example: names [A, B] with a stored C or null give
     * A. The database must hold at least one list name, since get(0) is used for the fallback.
     */
    private String loadCurrentListName()
    {
        Log.d(TAG, "LoadListNameAndSetCurrent: tải danh sách và lấy tên danh sách hiện tại");
        listNames = database.getListNames();
        String currentListName = AppSettings.getStoreList();
        if(currentListName != null && listNames.contains(currentListName)) {
            currentListName = listNames.get(listNames.indexOf(currentListName));
        }else{
            currentListName = listNames.get(0);
        }
        return currentListName;
    }

    /**
     * cancel(false) does not interrupt a running doInBackground, but it makes AsyncTask skip
     * onPostExecute, so only the newest task updates the views.
     */
    private void startSaveAsTask(String newName)
    {
        if(saveTask.getStatus() != AsyncTask.Status.FINISHED){
            saveTask.cancel(false);
        }
        saveTask = new SaveAsTask();
        saveTask.execute(newName);
    }

    /**
     * The keyword is passed through to LoadTask, where null means "load the whole current list".
     */
    private void startLoadTask(String keyword) {
        if(loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(false);
        }
        loadTask = new LoadTask();
        loadTask.execute(keyword);
    }

    /**
     * A new ArrayAdapter is built on every call because loadCurrentListName replaces the listNames
     * object, and an old adapter would still show the previous list.
     */
    private void loadSpinner()
    {
        Log.d(TAG, "LoadSpinner: Tải dữ liệu vào các spinner");
        spinnerAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, listNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        listNameSpinner.setAdapter(spinnerAdapter);
        if( listNames.contains(currentListName)) {
            // Selecting currentListName lets the spinner listener reload the items of that list.
            listNameSpinner.setSelection(listNames.indexOf(currentListName));
        }else{
            listNameSpinner.setSelection(0);
        }
    }

    private void initRecyclerView()
    {
        Log.d(TAG, "init_recyclerview: thiết lập ban đầu cho recycle view");
        // Item changes do not alter the RecyclerView's own size, so the layout is not remeasured
        // on every insert or remove.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * The adapter keeps this exact items object. Later code changes it in place with add, remove,
     * clear and addAll, and never reassigns it, so the adapter always sees the current rows.
     */
    private void initAdapter() {
        items = new ArrayList<>();
        adapter = new SourceAdapter(context, items, this);
        recyclerView.setAdapter(adapter);
    }

    private void setupSpinnerListener() {
        listNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Every selection, including the one set by loadSpinner, saves the name so it is
                // restored next time and reloads the rows of that list.
                currentListName = spinnerAdapter.getItem(position);
                AppSettings.setStoreList(currentListName);
                startLoadTask(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupButtons() {
        newListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same licence test guards the new-list, add and export buttons. When both
                // flags are false, the action is replaced by the host's onBlocked.
                if(LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
                    String selectOption = requireContext().getString(R.string.Toast_select_new_source_option);
                    String newListOption = requireContext().getString(R.string.Button_source_add_newly);
                    String newListCopyOption = requireContext().getString(R.string.Button_source_copy);
                    String newSourceRenameOption = requireContext().getString(R.string.Button_rename_source);

                    // Lựa chọn phương thức mở kho vật tư
                    NewListOptionDialog dialog = new NewListOptionDialog(context, selectOption,
                            newListOption, newListCopyOption, newSourceRenameOption, SourceFragment.this);
                    dialog.show();
                }else {
                    listener.onBlocked();
                }
            }
        });

        deleteListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nếu còn nhiều hơn 1 dòng trong spinner
                if(listNames.size() > 1) {
                    // Cảnh báo xóa dữ liệu
                    String msg = requireContext().getString(R.string.Toast_confirm_delete);
                    // The tag "dl" and position -1 route the confirmation to the list-deleting
                    // branch of onConfirm, which does not use a row index.
                    ConfirmDialog confirmDialog = new ConfirmDialog(context,"dl",
                            msg, -1, null, R.drawable.icon_delete, SourceFragment.this);
                    confirmDialog.showDialog();
                }else {
                    Toast.makeText(context, requireContext().getString(R.string.Toast_atleast_one_list), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
                    // createItem inserts the row first, so the new record already carries its
                    // database id. It is then appended to the end of the list, and the view
                    // scrolls to it.
                    ItemRecord newItem = createItem(currentListName);
                    items.add( newItem );
                    adapter.notifyItemInserted(items.size() - 1);
                    recyclerView.scrollToPosition(items.size() - 1);
                }else {
                    listener.onBlocked();
                }
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
                    // An empty list shows a toast instead of starting an export.
                    if (!items.isEmpty()) {
                        PrintManager manager = new PrintManager((Activity_Main) context, 3, progressLayout);
                        manager.setListName(currentListName);
                        manager.setSourceList(items);
                        manager.execute();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.Toast_nothing_toprint), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    listener.onBlocked();
                }
            }
        });
    }

    /**
     * The label picks the field: "Q" and "L" come from onCalculated with a Double, and "D" comes
     * from onSelected with a String. Quantity is rounded, so 2.5 becomes 3. For any label, the
     * record is then saved and only that position is redrawn.
     */
    private void updateItem(int position, String label, Object value) {
        Log.d(TAG,"Update_ItemListData: Cập nhật dữ liệu tại phần tử : " + position);
        ItemRecord item = items.get(position);
        switch (label) {
            case "Q":
                item.setQuantity((int)Math.round((double) value));
                break;
            case "L":
                item.setLength(AppUtils.toDouble(value));
                break;
            case "D":
                String diameter = AppUtils.toStr(value);
                item.setDiameter(diameter);
                AppSettings.setLastDiameter(diameter);
                break;
        }

        database.updateSourceItem(item);
        adapter.notifyItemChanged(position);
    }

    /**
     * The row is removed from the database by id before it leaves the list. Later rows are rebound
     * because their positions, which the click callbacks use as indexes, have shifted. Example:
     * with 5 items, deleting position 1 leaves 4 items and rebinds positions 1 to 3.
     */
    private void deleteItem(int position){
        Log.d(TAG,"Deltete_Item: Xóa 1 mục trong danh sách");
        ItemRecord item = items.get(position);
        database.removeSourceItem(item.getId());
        items.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position,items.size()-position);
    }

    /**
     * Builds a row from RebarTables defaults for the current unit, with quantity 1, and inserts it
     * to obtain its id. The add button uses it for the open list, and "NP" uses it to place a
     * first row under a new list name.
     */
    private ItemRecord createItem(String assignedListName) {
        int unit = AppSettings.getUnitSystem();
        ItemRecord item = new ItemRecord();
        item.setListName(assignedListName);
        item.setUnitSystem(unit);
        item.setLengthUnitCode( RebarTables.getLengthUnitCode(unit));
        item.setDiameter(RebarTables.getKey(unit));
        item.setLength( RebarTables.getStockLength(unit) );
        item.setQuantity(1);
        long result = database.insertSourceItem(item);
        // The long id from the insert is narrowed to int to fit ItemRecord.
        item.setId((int)result);
        return item;
    }


    // Callbacks ------------------------------------------
    @Override
    public void onConfirm(String tag, int position, Object value) {
        // "dl" deletes the open list and then resolves the name again. Since the stored setting
        // still holds the deleted name, loadCurrentListName falls back to the first name it reads,
        // which is then stored and selected.
        switch (tag) {
            case "dl":
                database.deleteList(currentListName);
                currentListName = loadCurrentListName();
                AppSettings.setStoreList(currentListName);
                loadSpinner();
                break;
            case "di":
                deleteItem(position);
                break;
        }
    }

    @Override
    public void onOptionChosen(int option) {
        String title = requireContext().getString(R.string.Label_edit_newlist);
        String hint = requireContext().getString(R.string.hint_newlist);
        // Option 0 starts a new list ("NP"), 2 saves a copy ("SA"), and 1 renames the current list
        // ("RP").
        switch ( option ) {
            case 0: {
                String listName = AppUtils.createDefaultNewName(requireContext().getString(R.string.Label_source_list), listNames);
                EditTextDialog editTextDialog = new EditTextDialog(context, title, hint, listName, null, -1, "NP", SourceFragment.this);
                editTextDialog.show();
                break;
            }case 2: {
                // A copy is suggested as the current name plus an underscore, so list A suggests
                // "A_".
                String listName = currentListName + "_";
                EditTextDialog editTextDialog = new EditTextDialog(context, title, hint, listName, null, -1, "SA", SourceFragment.this);
                editTextDialog.show();
                break;
            }case 1: {
                 String listName = currentListName;
                 EditTextDialog editTextDialog = new EditTextDialog(context, title, hint, listName, null, -1, "RP", SourceFragment.this);
                 editTextDialog.show();
                 break;
            }
        }
    }

    /**
     * Values from the "ML" calculator become a setting stored as float for the active unit, and
     * refreshValues then redisplays it. Every other label edits the row at position.
     */
    @Override
    public void onCalculated(int position, String label, double value) {
        // "ML": độ dài tồn kho tối thiểu, còn lại là dữ liệu của một mục
        if(label.equals("ML")) {
            if(unit == 0) {
                AppSettings.setMinLengthMetric((float)value);
            }else{
                AppSettings.setMinLengthInch((float)value);
            }
            refreshValues();
        }else {
            updateItem(position, label, value);
        }
    }

    @Override
    public void onSubmit(int position, String type, String newListName) {
        // Each type first rejects a name already in listNames with a toast. "RP" and "NP" store
        // the new name before loadCurrentListName, so the reload selects it. "SA" leaves this to
        // SaveAsTask.
        switch (type){
            case "RP": {
                if (!listNames.contains(newListName)) {

                    database.renameList(currentListName, newListName);
                    AppSettings.setStoreList(newListName);
                    currentListName = loadCurrentListName();
                    loadSpinner();
                } else {
                    Toast.makeText(context, requireContext().getString(R.string.Toast_warning_same_name), Toast.LENGTH_SHORT).show();
                }
                break;
            }case "SA": {
                if (!listNames.contains(newListName)) {
                    startSaveAsTask(newListName);
                } else {
                    Toast.makeText(context, requireContext().getString(R.string.Toast_warning_same_name), Toast.LENGTH_SHORT).show();
                }
                break;
            }case "NP": {
                if (!listNames.contains(newListName)) {
                    // The returned record is not added to items, because the spinner reload
                    // fetches the new list's rows from the database.
                    createItem(newListName);
                    AppSettings.setStoreList(newListName);
                    currentListName = loadCurrentListName();
                    loadSpinner();
                } else {
                    Toast.makeText(context, requireContext().getString(R.string.Toast_warning_same_name), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onStatusChange(int position, int status) {
        // position is an index into items, not a database id.
        ItemRecord item = items.get(position);
        item.setStatus(status);
        database.updateSourceItem(item);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onExport(String fileName, int quality) {

    }

    /**
     * Implemented by the host and called when a licensed action is pressed without an active
     * licence.
     */
    public interface OnBlockedListener {
        void onBlocked();
    }

    /**
     * AsyncTask tải dữ liệu
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadTask extends AsyncTask<String, Long, Integer> {

        /**
         * Each task has its own buffer, filled on the worker thread and read in onPostExecute only
         * after doInBackground has returned.
         */
        private final ArrayList<ItemRecord> loaded = new ArrayList<>();

        @Override
        protected Integer doInBackground(String... input) {
            Log.d(TAG, "doInBackground: chạy ngầm load vật tư theo từ khóa : " + input[0]);
            String keyword = input[0];
            // The rows are read into loaded here; onPostExecute refills the list the adapter
            // displays on the main thread, then notifies the adapter.
            // Only a null keyword loads the current list; any other keyword leaves items empty.
            if(keyword == null) {
                // The database read runs off the main thread, and onPreExecute has already shown
                // the progress layout.
                loaded.addAll(database.getSourceItems(currentListName));
            }

            // The count is passed to onPostExecute, which reads the rows from loaded instead.
            return loaded.size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress layout shown in onPreExecute is hidden once the rows arrive.
            progressLayout.setVisibility(View.GONE);
            items.clear();
            items.addAll(loaded);

            // The items list is refilled even without an adapter, so the data stays current for an
            // adapter created later.
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before the background read, so the progress
            // text is set before loading starts.
            super.onPreExecute();
            // Hiển thị thanh tiến độ
            progressLayout.setVisibility(View.VISIBLE);
            progressDescription.setText(requireContext().getString(R.string.Status_reloading_data));
        }
    }

    /**
     * AsyncTask lưu danh sách hiện tại với tên mới
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveAsTask extends AsyncTask<String, Integer, Integer> {

        private String source; // The list shown when the copy started

        @Override
        protected Integer doInBackground(String... inputs) {
            // Each row of source is inserted again under the new name, and the new name is stored
            // as the open list so the reload in onPostExecute selects the copy.
            Log.d(TAG, "doInBackground: chạy ngầm save as 1 Source tên : "+inputs[0]);
            int count = 0;
            String newName = inputs[0];
            // Each row is read again and inserted under the new name, so the shown items keep
            // their own rows until the spinner loads the copy.
            for(ItemRecord item: database.getSourceItems(source)) {
                item.setListName(newName);
                long result = database.insertSourceItem(item);
                count++;
                // The copied record takes the id of its new row, and the original row keeps its
                // own.
                item.setId((int)result);
                // Each inserted row posts the running count, so three rows post 1, 2 and 3 to
                // onProgressUpdate on the main thread.
                publishProgress(count);
            }
            AppSettings.setStoreList(newName);
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressLayout.setVisibility(View.GONE);
            // listNames and currentListName are reassigned here, on the main thread.
            currentListName = loadCurrentListName();
            // When no row was copied, the spinner is not rebuilt, although currentListName is
            // still resolved again from the stored setting.
            if(result>0) {
                loadSpinner();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The running count of copied items fills the status string's placeholder.
            // A count already posted may arrive after the fragment has left, so the string comes
            // from the view.
            progressDescription.setText( progressDescription.getResources().getString(R.string.Status_has_copied, values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiển thị thanh tiến độ
            progressLayout.setVisibility(View.VISIBLE);
            progressDescription.setText(requireContext().getString(R.string.Status_save_as_list));
            // The name is captured on the main thread before the background copy starts, so a
            // later spinner change does not change which list is copied.
            source = currentListName;
        }
    }
}
