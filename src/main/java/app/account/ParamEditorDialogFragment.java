package app.account;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.dialog.CalculatorDialog;
import app.model.ContactInfo;
import app.rebar.json.BbsJsonParser;
import app.rebar.json.ParamItem;
import app.rebar.json.ParamOption;
import app.ui.adapter.ParamAdapter;
import app.ui.adapter.ParamViewHolder;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lets the user edit the parameters stored as JSON in the bbs of one project item. Every change
 * is saved straight away.
 */
public class ParamEditorDialogFragment extends DialogFragment implements
        ParamViewHolder.ParamListener, CalculatorDialog.CalculatorCallback
{
    public interface DismissListener{
        void onDismissed();
    }
    private DismissListener listener;
    private ImageView moduleIcon;
    private RecyclerView paramList;
    private View progressLayout;
    private TextView progressText;
    private ParamAdapter paramAdapter;
    private ArrayList<ParamItem> items;
    private Context context;
    private RebarDbHelper paramRepository;
    private int moduleId;
    private ContactInfo paramSet;

    /**
     * onDismiss calls the listener when the user closes the dialog, so it must not be null.
     */
    public static ParamEditorDialogFragment newInstance(int moduleId, DismissListener listener){
        ParamEditorDialogFragment fragment = new ParamEditorDialogFragment();
        fragment.moduleId = moduleId;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreate and the adapter, which run after attach. It is cleared again in
        // onDetach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
        // Recreated by the system without its item and listener: it closes, to be opened again.
        if (savedInstanceState != null) dismiss();
        paramRepository = RebarDbHelper.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialogfragment_param_editor, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar_input_param);
        toolbar.setNavigationOnClickListener(view -> dismiss());
        bindViews(rootView);
        setupRecyclerView();
        setupAdapter();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a close by the user is reported; a dialog dismissed as its screen goes away (for
        // example on rotation) has no caller left to reload.
        if (isResumed()) listener.onDismissed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is reloaded from the database each time the dialog
        // becomes visible.
        new LoadParamsTask().execute();
    };

    private void saveParams() {
        // Items are injected into the stored JSON. The JSON is replaced and written back only if
        // that succeeds; otherwise the stored row is left as it was.
        String jsonString = paramSet.getBbsJson();
        try {
            String newJsonString = BbsJsonParser.injectParams(items, jsonString);
            Log.d("DialogFragment_Param", "SaveData: JSon = "+ newJsonString);
            paramSet.setBbsJson(newJsonString);
            paramRepository.updateProjectItem(paramSet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showModuleImage(String moduleCode){
        ImageLoader.loadImage(moduleIcon, moduleCode);
    }

    private void setupAdapter(){
        // The adapter holds this same list, so the load task refills it in place and refresh
        // shows the result.
        items = new ArrayList<>();
        paramAdapter = new ParamAdapter(context, items,this);
        paramList.setAdapter(paramAdapter);
    }

    private void bindViews(View rootView){
        moduleIcon = rootView.findViewById(R.id.iv_module);
        paramList = rootView.findViewById(R.id.recyclerview_input_param);
        progressLayout = rootView.findViewById(R.id.layout_progress);
        progressText = rootView.findViewById(R.id.tv_progress_description);
    }

    private void setupRecyclerView(){
        Log.d("DialogFragment_Param", "init_recyclerview: thiết lập ban đầu cho recycle view");
        paramList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        paramList.setLayoutManager(layoutManager);
    }

    @Override
    public void onParamClick(int absoluteAdapterPosition) {
        ParamItem paramItem = items.get(absoluteAdapterPosition);
        double input = paramItem.getNum();
        String paramName = paramItem.getVarName();
        // The position is passed along so that onCalculated writes the result back to the same
        // item.
        new CalculatorDialog(context, null, null, input, absoluteAdapterPosition, paramName, this).show();
    }

    @Override
    public void onOptionSelected(int itemPosition, int optionPos) {
        // This local list shadows the field and holds the options of a single item.
        ArrayList<ParamOption> items = this.items.get(itemPosition).getOptions();
        for (int i = 0; i < items.size(); i++) {
            ParamOption item = items.get(i);
            // Leaves only the option at optionPos checked. An optionPos outside the list leaves
            // none checked.
            if (i == optionPos) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
        this.items.get(itemPosition).setOptions(items);
        saveParams();
    }

    @Override
    public void onCalculated(int position, String varName, double output) {
        Log.d("DialogFragment_Param", "onDialog_Calculator_Returned: khi máy tính trả kết quả");
        // Cập nhật giá trị đầu vào của recyclerview
        items.get(position).setNum(output);
        // Lưu lại dữ liệu để sử dụng cho các lần sau
        saveParams();
        // Cập nhật lại recyclerview để hiển thị giá trị mới
        paramAdapter.notifyItemChanged(position);
    }

    @Override
    public void onParamChecked(int itemPosition, boolean isChecked) {
        items.get(itemPosition).setApplied(isChecked);
        saveParams();
    }

    private class LoadParamsTask extends AsyncTask<String, Long, Integer> {
        // Parameters are read here in the background and handed to the adapter's list in
        // onPostExecute, on the UI thread, so the RecyclerView never sees the list change under it.
        private final ArrayList<ParamItem> loaded = new ArrayList<>();
        @Override
        protected Integer doInBackground(String... strings) {
            Log.d("DialogFragment_Param", "doInBackground: chạy ngầm đọc Json và chuyển thành mảng tham số");
            // paramSet stays null when no item has moduleId, and the list is then left empty.
            paramSet = paramRepository.findProjectItemById(moduleId);
            if (paramSet != null){
                try {
                    // The unit system is passed to parseParams as unitShow.
                    int unitSystem = AppSettings.getUnitSystem();
                    loaded.addAll(BbsJsonParser.parseParams(paramSet.getBbsJson(), unitSystem));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return loaded.size();
        }

        @Override
        protected void onPostExecute(Integer integerResult) {
            super.onPostExecute(integerResult);
            // Runs on the UI thread, so the views can be changed here once loading is done.
            progressLayout.setVisibility(View.GONE);
            items.clear();
            items.addAll(loaded);
            paramAdapter.notifyDataSetChanged();
            // The image is loaded only when a project item was found.
            if (paramSet != null) {
                // hiển thị hình ảnh cấu tạo
                showModuleImage(paramSet.getCode());
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before loading starts and hidden again in onPostExecute.
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_reloading_data));
        }
    }
}
