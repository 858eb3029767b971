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
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.billing.LicenseState;
import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.dialog.CalculatorDialog;
import app.dialog.ConfirmDialog;
import app.dialog.EditTextDialog;
import app.dialog.ExportBbsOptionDialog;
import app.dialog.NewListOptionDialog;
import app.model.ContactInfo;
import app.model.ItemSettings;
import app.model.RebarItem;
import app.rebar.json.BarRecord;
import app.rebar.json.BbsJsonParser;
import app.rebar.json.ParamItem;
import app.ui.adapter.ModuleAdapter;
import app.ui.adapter.ModuleViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;

/**
 * Shows the items of the current list from RebarDbHelper, one row per module. The host must
 * implement Listener and must be Activity_Main, because its search hook and fragment manager are
 * reached by casting the context.
 */
public class MemberFragment extends Fragment implements
        ModuleViewHolder.ModuleListener, EditTextDialog.EditTextCallback,
        CalculatorDialog.CalculatorCallback, ConfirmDialog.ConfirmCallback,
        NewListOptionDialog.OnNewListOptionListener,
        ParamEditorDialogFragment.DismissListener,
        ModuleSelectDialog.ModuleSelectListener,
        ItemSelectDialog.ItemSelectListener,
        ExportBbsOptionDialog.ExportBbsListener {

    //deklarasi konstanta
    private static final String TAG = "Fragment_Project";

    //deklarasi komponen ui
    private TextView searchResultText, progressText;
    private View memberGroupLayout, searchResultLayout, progressLayout;
    private RecyclerView recyclerView;
    private Spinner listSpinner;
    private ImageButton newListButton, deleteListButton;
    private FloatingActionButton addButton;
    private Button importButton, exportButton;

    //deklarasi objek
    private Context context;
    private ArrayList<ContactInfo> items;
    private ArrayList<ItemSettings> selectedItems;
    private List<String> listNames;
    private ModuleAdapter adapter;
    private RebarDbHelper db;
    private Listener listener;
    /**
     * The tasks are created up front so the getStatus checks in startExportTask and startLoadTask,
     * and the cancels in onDetach, never meet a null task.
     */
    private LoadDataTask loadTask = new LoadDataTask();
    private ExportTask exportTask = new ExportTask();
    private CopyItemsTask copyTask = new CopyItemsTask();
    private SaveAsListTask saveAsTask = new SaveAsListTask();
    private DeleteListTask deleteTask = new DeleteListTask();

    //thuoc tinh
    private String currentListName, searchKeyword;

    //cap nhat sau khi thay doi mot muc
    private void updateItem(int position, String code, Object object) {
        Log.d(TAG, "Update_ItemListData: Cập nhật dữ liệu tại phần tử : " + position);

        ContactInfo item = items.get(position);
        // Only "RM" changes a field. Any other code still rewrites the item to the database and
        // refreshes its row.
        switch (code) {
            case "RM":
                item.setItemName((String) object);
                break;
        }

        db.updateProjectItem(item);
        adapter.notifyItemChanged(position);
    }

    //xoa muc
    private void deleteItem(int position) {
        Log.d(TAG, "Deltete_Item: Xóa 1 mục trong danh sách");

        //xóa item trong db
        ContactInfo item = items.get(position);
        db.removeProjectItem(item.getId());

        //đồng bộ hóa adapter và đối tượng
        items.remove(position);
        adapter.notifyItemRemoved(position);
        // Positions after the removed row shift down by one. Rebinding them keeps the positions
        // that view holders pass back to callbacks such as onDeleteClick and onNameClick in step
        // with the list.
        adapter.notifyItemRangeChanged(position, items.size() - position);
    }

    //tạo item mới
    private ContactInfo createItem(ContactInfo templateItem, String projectName, String moduleName) {
        ContactInfo item = new ContactInfo();
        item.setProjectName(projectName);

        if (templateItem != null) {
            //mục được import
            item.setCode(templateItem.getCode());
            item.setModuleName(templateItem.getModuleName());
            item.setDescription(templateItem.getDescription());
            item.setVersion(templateItem.getVersion());
            // The bbs JSON carries the module's parameter and bar block that ExportTask parses. An
            // imported item takes its block from the template.
            item.setBbsJson(templateItem.getBbsJson());
        } else {
            //mục mới
            item.setCode("");
            // A brand-new list's first item has no template, so placeholder texts fill the fields
            // and the bbs JSON stays empty.
            item.setModuleName("Mô-đun trống hãy xóa đi");
            item.setDescription("---");
            item.setVersion("---");
            item.setBbsJson("");
        }

        item.setGroup("");
        // The item name is the module name shown in the row, renamed through "RM" and used as
        // the module name in the export.
        item.setItemName(moduleName);
        // CalculatorDialog edits the quantity as "QTY", and the
        // export uses it as the module count, so a new item starts at one.
        item.setQuantity(1);
        // Only checked items are exported, so a new item starts checked.
        item.setChecked(true);

        return item;
    }

    //liên kết các views với các đối tượng
    private void bindViews(View view) {
        memberGroupLayout = view.findViewById(R.id.lay_member_group);
        searchResultLayout = view.findViewById(R.id.lay_member_search_result);
        searchResultText = view.findViewById(R.id.tv_member_search_result);
        recyclerView = view.findViewById(R.id.recyclerview_member);
        listSpinner = view.findViewById(R.id.spn_buildingname);
        newListButton = view.findViewById(R.id.ibt_newbuilding);
        deleteListButton = view.findViewById(R.id.ibt_delbuilding);
        addButton = view.findViewById(R.id.fab_member_add);
        importButton = view.findViewById(R.id.btn_member_import);
        exportButton = view.findViewById(R.id.btn_member_export);
        progressLayout = view.findViewById(R.id.layout_progress);
        progressText = view.findViewById(R.id.tv_progress_description);
    }

    //spawn Background task export dữ liệu
    private void startExportTask(String newListName) {
        // cancel(false) does not stop a running doInBackground. It only makes AsyncTask call
        // onCancelled instead of onPostExecute, so only the newest task updates the UI.
        if (exportTask.getStatus() != AsyncTask.Status.FINISHED)
            exportTask.cancel(false);

        exportTask = new ExportTask();
        exportTask.execute(newListName);
    }

    //spawn Background task tải dữ liệu cấu kiện
    private void startLoadTask(String query) {
        // Same rule as in startExportTask. A superseded load finishes in the background but does
        // not refresh the adapter or the result text.
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(false);
        }

        loadTask = new LoadDataTask();
        loadTask.execute(query);

    }

    //hiển thị kết quả tìm kiếm
    @SuppressLint("RestrictedApi")
    private void showSearchResults(boolean on) {
        // During a search, the list selector, the add button and the import button are hidden, so
        // a filtered view cannot be added to or imported into.
        if (on) {
            searchResultLayout.setVisibility(View.VISIBLE);
            memberGroupLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            importButton.setVisibility(View.GONE);
        } else {
            searchResultLayout.setVisibility(View.GONE);
            memberGroupLayout.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            importButton.setVisibility(View.VISIBLE);
        }
    }

    //thiết lập lắng nghe sự kiện tìm kiếm từ activity chính
    private void setupListener() {
        ((Activity_Main) context).setProjectSearchListener(new Activity_Main.ProjectSearchListener() {
            @Override
            public void onSearchExpand() {
                showSearchResults(true);
            }

            @Override
            public void onSearchTextChange(String queryText) {
                // The keyword is kept so the load task can show it with the result count.
                searchKeyword = queryText;
                startLoadTask(searchKeyword);
            }

            @Override
            public void onSearchCollapse() {
                // The keyword is cleared before the reload so its result text shows no keyword.
                searchKeyword = null;
                showSearchResults(false);
                startLoadTask(null);
            }
        });
    }

    //lấy phương án thép hiện tại
    private String getCurrentListName() {
        Log.d(TAG, "GetCurrentListName: lấy tên danh sách hiện tại");

        // Besides returning the name, this refreshes listNames. loadSpinner and the duplicate-name
        // checks in onSubmit read that field, so callers must run this before loadSpinner.
        listNames = db.getProjectNames();

        String cachedListName = AppSettings.getCachedProjectName();
        // If the cached name no longer exists, for example after its list was deleted, the first
        // stored list takes over. If no list exists at all, the cached name is returned unchanged.
        if (!listNames.isEmpty() && !listNames.contains(cachedListName))
            cachedListName = listNames.get(0);

        return cachedListName;
    }

    //tải danh sách vào spinner
    private void loadSpinner() {
        Log.d(TAG, "LoadSpinner: Tải dữ liệu vào các spinner");

        ArrayAdapter<String> listNameAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, listNames);
        listNameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        listSpinner.setAdapter(listNameAdapter);
        // Selecting an entry fires the spinner's onItemSelected, which calls startLoadTask(null).
        // This is how the item list gets filled when the fragment starts and after a list is
        // added, renamed or deleted.
        listSpinner.setSelection(listNames.indexOf(currentListName));
    }

    //ấn định các nút
    private void setupButtons() {
        newListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating, renaming and copying lists needs full or pro access. Otherwise the
                // host shows its upgrade screen.
                if (LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
                    String title = getResources().getString(R.string.Toast_select_new_project_option);
                    String opt1 = getResources().getString(R.string.Button_project_add_newly);
                    String opt2 = getResources().getString(R.string.Button_project_copy);
                    String opt3 = getResources().getString(R.string.Button_rename_project);
                    new app.dialog.NewListOptionDialog(context, title, opt1, opt2, opt3, MemberFragment.this).show();
                } else {
                    listener.showUpgrade();
                }
            }
        });

        deleteListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last remaining list cannot be deleted.
                if (listNames.size() > 1) {
                    String message = getResources().getString(R.string.Toast_confirm_delete) + "\n" + currentListName;
                    new ConfirmDialog(context, "DP", message, -1, null, R.drawable.icon_delete, MemberFragment.this).showDialog();
                } else
                    Toast.makeText(getContext(), getResources().getString(R.string.Toast_atleast_one_list), Toast.LENGTH_SHORT).show();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
                    ModuleSelectDialog.newInstance(MemberFragment.this)
                            .show(((Activity_Main) context).getFragmentManager(), "DialogFragment_Select_M");
                } else {
                    listener.showUpgrade();
                }
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
                    //300: mã yêu cầu nhập cấu kiện vào công trình
                    ItemSelectDialog.newInstance(
                            300,
                            1,
                            -1, -1,
                            currentListName, MemberFragment.this
                    ).show(((Activity_Main) context).getFragmentManager(), "DialogFragment_Select_I");
                } else {
                    listener.showUpgrade();
                }

            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LicenseState.isActive || LicenseState.isGooglePlayPurchase) {
                    ArrayList<String> bbsListNames = db.getBbsNames();
                    // The default name for a new BBS list is made unique against the existing BBS
                    // list names.
                    String defaultNewListName = AppUtils.makeUniqueName(currentListName, bbsListNames);
                    new ExportBbsOptionDialog(context,
                            defaultNewListName, bbsListNames, "EXP", MemberFragment.this).show();
                } else {
                    listener.showUpgrade();
                }

            }
        });

    }

    //ấn định spinner
    private void setupSpinner() {
        listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentListName = listNames.get(position);
                AppSettings.setCachedProjectName(currentListName);
                startLoadTask(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //ấn định adapter
    private void setupAdapter() {
        items = new ArrayList<>();
        adapter = new ModuleAdapter(context, items, MemberFragment.this);
        recyclerView.setAdapter(adapter);
    }

    //ấn định reyclerview
    private void setupRecyclerView() {
        Log.d(TAG, "init_recyclerview: thiết lập ban đầu cho recycle view");
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }

    /* ------------------ LIFECYCLE ----------------- */

    /**
     * Gọi khi Fragment được gắn lên Activity
     *
     * @param context Context của Activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: Fragment Module được gắn lên Activity");
        this.context = context;
        try {
            // Attaching to a host that does not implement Listener fails at once, not at the first
            // callback.
            listener = (MemberFragment.Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Gọi khi Fragment được gỡ khỏi lên Activity
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: Fragment Schedule được gỡ khỏi lên Activity");
        // After detach, the listener and context are null, so running tasks are cancelled and their
        // onPostExecute, which needs both, is not called.
        loadTask.cancel(false);
        exportTask.cancel(false);
        copyTask.cancel(false);
        saveAsTask.cancel(false);
        deleteTask.cancel(false);
        listener = null;
        context = null;
    }

    /**
     * Gọi khi Fragment rời khỏi chế độ tương tác
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Gọi khi Fragment trở lại chế độ tương tác
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: Trỏ về Fragment Schedule");
    }

    /**
     * Gọi khi Fragment được tạo
     *
     * @param savedInstanceState trạng thái đã được lưu của giao diện
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: fragment BOQ");
    }

    /**
     * Tạo và cấu hình các giao diện của Fragment
     *
     * @param inflater           Bộ tạo giao diện
     * @param container          Giao diện bao quanh
     * @param savedInstanceState trạng thái đã được lưu trong lần trước khi application chạy
     * @return View sau khi đã cấu hình xong
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: fragment member");

        //mở database
        db = RebarDbHelper.getInstance(context);

        //lấy tên bản danh sách hiện tại
        currentListName = getCurrentListName();

        View view = inflater.inflate(R.layout.fragment_project, container, false);
        bindViews(view);
        setupRecyclerView();
        setupAdapter();
        setupSpinner();
        setupButtons();
        setupListener();

        return view;

    }

    /**
     * Gọi khi Fragment bắt đầu hiển thị, tải danh sách vào spinner
     */
    @Override
    public void onStart() {
        super.onStart();
        // The spinner is rebuilt on every start. Its selection then triggers the item reload.
        loadSpinner();
    }

    /* ---------------- INTERFACES ---------------- */


    @Override
    public void onModuleSelected(String moduleCode) {
        //tạo mục mới từ mô-đun mẫu
        ContactInfo templateItem = db.findTemplateByCode(moduleCode);
        if (templateItem != null) {
            // An item created from a template gets "---" as its module name until the user renames
            // it.
            ContactInfo newItem = createItem(templateItem, currentListName, "---");
            // The row id from the insert is kept so later updates, deletes and the parameter
            // editor address this row. The long id is narrowed to int.
            newItem.setId((int) db.insertProjectItem(newItem));

            //cập nhật view
            items.add(newItem);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(items.size() - 1);

        }

    }

    @Override
    public void onItemsSelected(int requestCode, int mode, int destPagerPosition, int destGroupId, ArrayList<ItemSettings> settings) {
        // An empty selection only shows a toast. Only request code 300, import into the current
        // list, is handled.
        if (!settings.isEmpty()) {
            switch (requestCode) {
                case 300:   //nhập cấu kiện vào công trình
                    // The chosen settings reach CopyItemsTask through this field, not through
                    // execute.
                    selectedItems = settings;
                    copyTask = new CopyItemsTask();
                    copyTask.execute(currentListName);
                    break;

            }
        } else
            Toast.makeText(context, getResources().getString(R.string.Toast_no_items_selected), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onSelectChanged(int position, boolean checked) {
        ContactInfo item = items.get(position);
        // The check state lives only in the in-memory item, with no database write. Any reload
        // from the database replaces it with the stored value.
        item.setChecked(checked);
    }

    @Override
    public void onConfirm(String code, int position, Object data) {
        Log.d(TAG, "onDialogConfirmed: Hộp thoại đã xác nhận code = " + code);
        switch (code) {
            case "DI":  //xóa mục item
                // For "DI" position is the row position given to ConfirmDialog in
                // onDeleteClick.
                deleteItem(position);

                break;

            case "DP":  //xóa mục project
                // "DP" is only offered when more than one list exists, so at least one list
                // remains afterwards.
                deleteTask = new DeleteListTask();
                deleteTask.execute(currentListName);

                break;

        }

    }

    @Override
    public void onConfirm(String code, String newListName, String oldListName) {
        switch (code) {
            case "EXP":
                // Two arguments mean the items of an existing BBS list are copied into the new
                // list before the modules are added. This path bypasses startExportTask and does
                // not cancel an export already running.
                exportTask = new ExportTask();
                exportTask.execute(newListName, oldListName);
                break;

        }

    }

    @Override
    public void onSubmit(int position, String code, String input) {
        Log.d(TAG, "onDialogEdit_TextConfirmed: khi dialog gọi ngược xác nhận");

        //so sánh mã để cập nhật
        switch (code) {
            case "RM":  //đổi tên cấu kiện
                updateItem(position, code, input);

                break;

            case "NP":  //tạo mới một phương án thép
                // New, rename and save-as names must differ from every list name currently loaded
                // in listNames.
                if (!listNames.contains(input)) {
                    ContactInfo newItem = createItem(null, input,
                            getResources().getString(R.string.Label_basename_module) + " 1");
                    db.insertProjectItem(newItem);

                    //đồng bộ hóa ứng dụng vào
                    AppSettings.setCachedProjectName(input);
                    currentListName = getCurrentListName();
                    loadSpinner();
                } else
                    Toast.makeText(context, getResources().getString(R.string.Toast_warning_same_name), Toast.LENGTH_SHORT).show();

                break;

            case "SA":  //lưu phương án thép với phương án khác
                if (!listNames.contains(input)) {
                    saveAsTask = new SaveAsListTask();
                    saveAsTask.execute(input);
                } else
                    Toast.makeText(context, getResources().getString(R.string.Toast_warning_same_name), Toast.LENGTH_SHORT).show();

                break;

            case "RP":  //đổi tên phương án thép
                if (!listNames.contains(input)) {
                    db.renameProject(currentListName, input);

                    //đồng bộ hóa ứng dụng vào
                    AppSettings.setCachedProjectName(input);
                    currentListName = getCurrentListName();
                    loadSpinner();
                } else
                    Toast.makeText(context, getResources().getString(R.string.Toast_warning_same_name), Toast.LENGTH_SHORT).show();

                break;

            case "EXP": //dòng xuất kết quả thống kê thép
                // The name is rejected when a project list already uses it.
                if (!db.getProjectNames().contains(input)) {
                    startExportTask(input);
                } else
                    Toast.makeText(context, getResources().getString(R.string.Toast_warning_duplicate_bbs), Toast.LENGTH_SHORT).show();
                break;

        }

    }

    //nhận kết quả từ diplog nhập tính toán
    @Override
    public void onCalculated(int position, String code, double newValue) {

        //so sánh mã để cập nhật
        if (code.equals("QTY")) {

            //ghi dữ liệu mới vào db
            ContactInfo item = items.get(position);
            // The calculator returns a double, but the quantity is an int. Math.round maps 2.4 to
            // 2 and 2.5 to 3.
            item.setQuantity((int) Math.round(newValue));
            db.updateProjectItem(item);

            //cập nhật lại dữ liệu
            adapter.notifyItemChanged(position);
        }

    }

    @Override
    public void onNameClick(int position) {
        //khởi tạo một dialog để đổi tên cấu kiện
        Log.d(TAG, "onTextClick_Name: nhấn vào tên cấu kiện");

        //tạo đối tượng cho dialog nhập text
        String title = getResources().getString(R.string.Label_edit_member);
        String hint = getResources().getString(R.string.hint_member);
        String text = items.get(position).getItemName();
        // The row position travels through the dialog and returns in onSubmit as the position for
        // "RM".
        new EditTextDialog(context, title, hint, text, null, position, "RM", MemberFragment.this).show();

    }

    @Override
    public void onQuantityClick(int position) {
        //khởi tạo một dialog nhập số vào để tính toán
        double quantity = items.get(position).getQuantity();
        new CalculatorDialog(context, null, null, quantity, position, "QTY", MemberFragment.this).show();

    }

    @Override
    public void onIconClick(int position) {
        int projectItemId = items.get(position).getId();
        // The editor is keyed by the database id, so it stays correct if rows shift while it is
        // open.
        ParamEditorDialogFragment.newInstance(projectItemId, MemberFragment.this)
                .show(((Activity_Main) context).getFragmentManager(), "DialogFragment_Param");

    }

    @Override
    public void onDeleteClick(int position) {
        //khởi tạo một dialog để hỏi người dùng có muốn xóa mục này không
        Log.d(TAG, "onButtonClick_Delete: nhấn nút xóa!");

        //kiểm tra để đảm bảo có ít nhất hai mục trong danh sách
        if (items.size() > 1) {

            String msg = getResources().getString(R.string.Toast_confirm_delete);
            new ConfirmDialog(context, "DI", msg, position, null, R.drawable.icon_delete, MemberFragment.this).showDialog();
        } else
            Toast.makeText(getContext(), getResources().getString(R.string.Toast_atleast_one_item_in_list), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDismissed() {
        // The parameter editor writes to the database, so the rows are reloaded from there once it
        // closes.
        startLoadTask(null);
    }

    @Override
    public void onOptionChosen(int option) {
        Log.d(TAG, "onDialog_NewList_Option_MethodConfirmed: xác nhận phương án tạo mới BOQ là : " + option);

        String hint = getResources().getString(R.string.hint_project);
        String title = getResources().getString(R.string.Label_edit_project);
        EditTextDialog dialog = null;

        switch (option) {
            case 0:
                // The proposed name is built from the base label and the existing names so it
                // should not clash. The user can still edit it, and "NP" checks it again.
                String newListName = AppUtils.createDefaultNewName(
                        getResources().getString(R.string.Label_basename_project), listNames);
                dialog = new EditTextDialog(context, title, hint, newListName, null, -1, "NP", MemberFragment.this);
                break;

            case 1:
                dialog = new EditTextDialog(context, title, hint, currentListName, null, -1, "RP", MemberFragment.this);
                break;

            case 2:
                // The save-as name is offered as the current name plus an underscore, for example
                // "Tower" becomes "Tower_". Uniqueness is checked only when "SA" is submitted.
                newListName = currentListName + "_";
                dialog = new EditTextDialog(context, title, hint, newListName, null, -1, "SA", MemberFragment.this);
                break;
        }

        if (dialog != null)
            dialog.show();

    }

    /**
     * Host callbacks: the upgrade prompt for users without access, a loading state shown during
     * long tasks, and a flag set after a successful export.
     */
    public interface Listener {
        void showUpgrade();
        void setLoadingWithPrompt(boolean on);
        void setExported(boolean exported);
    }

    /********LUỒNG RIÊNG BIỆT*******/
    //luồng xóa list
    private class DeleteListTask extends AsyncTask<String, Long, Integer> {

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(String... projectNames) {
            Log.d(TAG, "doInBackground: chạy ngầm xóa công trình tên : " + projectNames[0]);

            String projectToRemove = projectNames[0];
            db.deleteProject(projectToRemove);

            // The deleted name is no longer among the stored names, so this falls back to the
            // first remaining list and caches it.
            currentListName = getCurrentListName();
            AppSettings.setCachedProjectName(currentListName);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_reloading_data));
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressLayout.setVisibility(View.GONE);
            loadSpinner();
        }

    }

    //luồng lưu phương án thép
    private class SaveAsListTask extends AsyncTask<String, Long, Integer> {
        private String source; // The list shown when the copy started

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(String... projectNames) {
            Log.d(TAG, "doInBackground: chạy ngầm save as thành 1 project mới tên : " + projectNames[0]);

            String newProjectName = projectNames[0];

            //lưu thành phương án thép mới
            // The rows are read again, so the shown items stay the main thread's.
            for (ContactInfo item : db.readProjectByName(source)) {
                item.setProjectName(newProjectName);
                db.insertProjectItem(item);
            }

            //đổi tên danh sách hiện tại
            AppSettings.setCachedProjectName(newProjectName);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_save_as_list));
            listener.setLoadingWithPrompt(true);
            source = currentListName;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressLayout.setVisibility(View.GONE);
            listener.setLoadingWithPrompt(false);
            currentListName = getCurrentListName();
            loadSpinner();
        }

    }

    //luồng nhập thêm cấu kiện
    private class CopyItemsTask extends AsyncTask<String, Integer, Integer> {
        private int copiedCount;
        // Filled in the background; onPostExecute adds them to the shown list on the UI thread.
        private final ArrayList<ContactInfo> importedItems = new ArrayList<>();

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressText.setText(getResources().getString(R.string.Status_has_copied, values[0]));
        }

        @Override
        protected Integer doInBackground(String... projectName) {
            Log.d(TAG, "doInBackground: chạy ngầm sao chép các item : ");

            copiedCount = 0;

            // Module names already in the target list, used to rename imported modules that would
            // clash.
            ArrayList<String> moduleNames = db.getModuleNamesOfProject(currentListName);

            //sao chép vào bảng
            for (ItemSettings setting : selectedItems) {
                ContactInfo oldItem = db.findProjectItemById(setting.getId());

                // Selected ids that no longer resolve to an item are skipped and not counted.
                if (oldItem != null) {

                    //đổi tên mô-đun nếu vì bị trùng lặp tên
                    String newModuleName = AppUtils.makeUniqueName(oldItem.getItemName(), moduleNames);
                    // Taken from now on, so a later import of the same name gets another one.
                    moduleNames.add(newModuleName);

                    oldItem.setItemName(newModuleName);
                    oldItem.setProjectName(currentListName);
                    // Imported modules always restart with a quantity of one, whatever the source
                    // had.
                    oldItem.setQuantity(1);
                    copiedCount++;

                    importedItems.add(oldItem);
                    // Reports how many items have been collected so far, which the status text
                    // shows.
                    publishProgress(importedItems.size());
                }

            }

            //thêm vào các công trình
            for (ContactInfo item : importedItems) {
                // The copy takes its new row id, so later edits and deletes reach the copy, not
                // the source list's item.
                item.setId((int) db.insertProjectItem(item));
            }

            return copiedCount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_copying_items));
            listener.setLoadingWithPrompt(true);
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            progressLayout.setVisibility(View.GONE);
            listener.setLoadingWithPrompt(false);
            //thêm vào đối tượng
            items.addAll(importedItems);
            if (count > 0) {
                Toast.makeText(context, getResources().getString(R.string.Toast_success_imported_items, count), Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(items.size() - 1);
            } else
                Toast.makeText(context, getResources().getString(R.string.Toast_nothing_imported), Toast.LENGTH_SHORT).show();

        }

    }

    //luồng xuất thống kê thép
    private class ExportTask extends AsyncTask<String, String, Integer> {

        @Override
        protected void onProgressUpdate(String... messages) {
            super.onProgressUpdate(messages);
            progressText.setText(messages[0]);

        }

        @Override
        protected Integer doInBackground(String... names) {
            Log.d(TAG, "doInBackground: chạy ngầm xuất thống kê thép");

            ArrayList<RebarItem> newBbsItems = new ArrayList<>();

            String newListName = names[0];
            //khi chỉ có tên mới thì không có danh sách cũ
            String oldListName = names.length > 1 ? names[1] : null;

            //mở dữ liệu cũ từ bảng thống kê thép
            if (oldListName != null) {
                ArrayList<RebarItem> oldBbsItems = db.readBbsByName(oldListName);
                for (RebarItem item : oldBbsItems) {
                    // Copied BBS items take the new list's name, so they are stored as part of it.
                    item.setBbsName(newListName);
                    newBbsItems.add(item);
                }

            }

            //xuất từng mô-đun được chọn
            for (ContactInfo item : items) {
                // Unchecked modules are left out of the export.
                if (item.isChecked()) {
                    //thiết lập tham số ban đầu cho module
                    String moduleName = item.getItemName();
                    int moduleCount = item.getQuantity();
                    String paramBlock = item.getBbsJson();

                    //thiếp lập đối tượng lưu trữ bảng tính thép
                    if (paramBlock != null) {
                        try {
                            ArrayList<ParamItem> paramItems = BbsJsonParser.parseParams(paramBlock, AppSettings.getUnitSystem());
                            ArrayList<BarRecord> bars = BbsJsonParser.parseBbsList(paramBlock);
                            // A module without parameters or without bars adds nothing. A
                            // JSONException skips only that module, and the export goes on with
                            // the rest.
                            if (!paramItems.isEmpty()
                                    && !bars.isEmpty()
                            ) {

                                for (BarRecord currentBar : bars) {
                                    if (currentBar != null) {
                                        ArrayList<RebarItem> newItems = BbsJsonParser.buildBbsList(
                                                newListName, moduleName, moduleCount, currentBar, paramItems);
                                        newBbsItems.addAll(newItems);
                                    }

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }

            }

            for (RebarItem item : newBbsItems) {
                db.insertBbsItem(item);
            }

            // The last BBS is recorded only when at least one BBS item was written.
            if (newBbsItems.size() > 0)
                AppSettings.setLastBbs(newListName);

            return newBbsItems.size();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_export));
            listener.setLoadingWithPrompt(true);
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            progressLayout.setVisibility(View.GONE);
            listener.setLoadingWithPrompt(false);

            Toast toast;
            // setExported is only signalled when something was written.
            if (count > 0) {
                listener.setExported(true);
                toast = Toast.makeText(context, getResources().getString(R.string.Toast_success_exported_boqs, count), Toast.LENGTH_LONG);
            } else
                toast = Toast.makeText(context, getResources().getString(R.string.Toast_unsuccess_exported_boqs), Toast.LENGTH_SHORT);

            toast.show();

        }

    }

    //luồng tải dữ liệu cấu kiện
    private class LoadDataTask extends AsyncTask<String, Long, Integer> {
        // Rows are read here in the background and handed to the adapter's list in onPostExecute,
        // on the UI thread, so the RecyclerView never sees the list change under it.
        private final ArrayList<ContactInfo> loaded = new ArrayList<>();

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(String... filter) {
            Log.d(TAG, "doInBackground: chạy ngầm load dữ liệu cấu kiện");

            String query = filter[0];
            // The rows are read into loaded. A null query reads the whole current list, and
            // any other query keeps only matching item names.
            if (query == null) {
                loaded.addAll(db.readProjectByName(currentListName));
            } else {
                loaded.addAll(db.filterProjectByItemName(currentListName, query));
            }

            return loaded.size();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_reloading_data));
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressLayout.setVisibility(View.GONE);
            items.clear();
            items.addAll(loaded);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Without a keyword, a plain label replaces the "N results for keyword" text.
            if (searchKeyword == null || searchKeyword.isEmpty())
                searchResultText.setText(getResources().getString(R.string.Label_search_no_keyword));
            else
                searchResultText.setText(getResources().getString(R.string.Label_search_result, integer, searchKeyword));

        }

    }

}
