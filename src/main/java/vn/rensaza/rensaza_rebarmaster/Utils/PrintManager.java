package vn.rensaza.rensaza_rebarmaster.Utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.account.PrintImageDialog;
import app.dialog.ExportImageDialog;
import app.model.CostItem;
import app.model.ItemRecord;
import app.model.ItemSpec;
import app.model.ItemSummary;
import app.model.ProjectItem;
import app.model.RebarItem;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Trung tâm sử lý dữ liệu in
 * XÁC NHẬN QUYỀN Read, Write lên bộ nhớ
 */

@SuppressWarnings("unchecked")
public class PrintManager {
    /**
     * Supplies resources, Toasts and the fragment manager; execute only logs when it is null.
     */
    private Activity activity;
    private PermissionHelper permissionHelper;
    private int printType;
    private ExportTask exportTask;
    private String listName;
    private View progressView;
    private TextView progressText;
    private ArrayList<RebarItem> bbsList;
    private ArrayList<CostItem> cutResultList;
    private ArrayList<ItemRecord> sourceList;
    private ArrayList<ProjectItem> demandList;
    private ArrayList<ItemSpec> totalizeList;
    private ArrayList<Object> printData;

    /**
     * [Hàm khởi tạo]
     * Khởi tạo các biến
     */
    public PrintManager(Activity activity, int type, View progressView) {
        // A task exists from the start so startExportTask can read its status on the first call.
        // An unrun task is PENDING, not FINISHED, so it is cancelled and then replaced.
        exportTask = new ExportTask();
        //Phần thông báo khi truyền nhận, chuẩn bị dữ liệu
        listName = "---";
        this.activity = activity;
        permissionHelper = PermissionHelper.getInstance(this.activity);

        this.printType = type;

        //Ẩn view loading
        this.progressView = progressView;
        // progressView must be non-null and contain tv_progress_description; it stays hidden until
        // onPreExecute shows it.
        this.progressView.setVisibility(View.GONE);

        this.progressText = this.progressView.findViewById(R.id.tv_progress_description);
    }

    /**
     * [Hàm hỗ trợ]
     * Tạo mẫu item ngăn phân khúc
     *
     * @param titleResId Mã Resource Id
     * @return Trả ItemSummary
     */
    private ItemSummary createHeaderItem(int titleResId) {
        ItemSummary item = new ItemSummary();
        // Type 0 marks a header row, kept apart from the type 2 that createItem gives to labelled
        // rows.
        item.setLineType(0);
        item.setDescription(activity.getResources().getString(titleResId));
        return item;
    }

    /**
     * [Hàm hỗ trợ]
     * Tạo mẫu item theo nội dung
     *
     * @param titleResId   Id tiêu đề
     * @param description Nội dung mô tả
     * @return Trả ItemSummary
     */
    private ItemSummary createItem(int titleResId, String description) {
        ItemSummary item = new ItemSummary();
        item.setLineType(2);
        item.setTitle(activity.getResources().getString(titleResId));
        item.setDescription(description);
        return item;
    }

    /**
     * [Hàm chính]
     * Kiểm tra quyền và tiến hành yêu cầu nếu cần
     * Quyền truy cập bộ nhớ
     */
    private void checkPermissionAndExport() {
        Log.d("Print_Manager", "CheckPermissionAndRequire: kiểm tra quyền truy cập và gửi yêu cầu");
        //Yêu cầu xin quyền READ, WRITE
        permissionHelper.refreshGrants();

        // If either permission is missing, nothing is exported now. No request result is handled
        // here, so execute has to be called again after the user grants access.
        if (permissionHelper.isReadGranted() && permissionHelper.isWriteGranted()) {
            //Có quyền truy cập vào tập tin và có thể tạo thư mục để lưu file
            if (!ImageFiles.createExportFolder()) {
                //Không thể tạo thư mục
                Toast.makeText(activity, activity.getResources().getString(R.string.Toast_error_cannot_create_file), Toast.LENGTH_SHORT).show();
                return;
            }

            // Dữ liệu Bảng danh sách cắt thép
            startExportTask(printType);
        } else {
            //Chưa có quyền truy cập bộ nhớ
            Toast.makeText(activity, activity.getResources().getString(R.string.Toast_nopermit_readwrite), Toast.LENGTH_SHORT).show();
            // Thixin lại
            permissionHelper.requestPermissions();
        }
    }

    /**
     * [Hàm hỗ trợ]
     * Khởi chạy tác vụ xuất dữ liệu
     *
     * @param type Dữ liệu cần in
     */
    private void startExportTask(int type) {
        // An AsyncTask instance runs only once, so each export gets a new one. cancel(false) lets
        // a running doInBackground finish but skips its onPostExecute, so only the newest task
        // opens the dialog.
        Log.d("Print_Manager", "BuildAndCallDialogExport: xây dựng dữ liệu và gọi Dialog xác nhận");
        // Tác vụ ngầm chuẩn bị dữ liệu
        if (exportTask.getStatus() != AsyncTask.Status.FINISHED) {
            exportTask.cancel(false);
        }
        exportTask = new ExportTask();
        exportTask.execute(type);
    }

    /**
     * [Hàm hỗ trợ]
     * Tạo mẫu tên file: loại dữ liệu ---
     *
     * @param type Loại cần đặt tên tự động
     * @return Tên file
     */
    private String createBaseFileName(int type) {
        Log.d("Print_Manager", "CreateBaseFileName: tạo mẫu tên file");
        String baseFileName = null;
        switch (type) {
            case 0:
                baseFileName = activity.getResources().getString(R.string.Title_Print_BBS);
                break;
            case 1:
                baseFileName = activity.getResources().getString(R.string.Title_Print_Demand_HasCut);
                break;
            case 2:
                baseFileName = activity.getResources().getString(R.string.Title_Print_Cut_Result);
                break;
            case 3:
                baseFileName = activity.getResources().getString(R.string.Title_Print_Source);
                break;
            case 4:
                baseFileName = activity.getResources().getString(R.string.Title_Print_Totalize);
                break;
        }
        // For type 3 this gives the Title_Print_Source text, then "_", then the list name;
        // onPostExecute adds the timestamp after that.
        return baseFileName + "_" + listName;
    }

    /**
     * [Hàm hỗ trợ]
     * Chuẩn bị dữ liệu bằng cách cung cấp loại lựa chọn in
     *
     * @param dataCode Mã tùy chọn in
     * @return Dữ liệu in
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Object> buildDataList(int dataCode) {
        Log.d("Print_Manager", "SettingData: sắp xếp dữ liệu theo mã code dữ liệu cần In");
        ArrayList<Object> dataList = new ArrayList<>();

        // The list for the chosen code must be set before execute; addAll on an unset list throws
        // NullPointerException on the worker thread. Codes outside 0 to 4 give an empty list.
        switch (dataCode) {
            case 0:
                dataList.add(createHeaderItem(R.string.Title_Print_BBS));
                dataList.add(createItem(R.string.Label_bbs_list, listName));
                dataList.addAll(bbsList);
                break;
            case 1:
                dataList.add(createHeaderItem(R.string.Title_Print_Demand));
                dataList.add(createItem(R.string.Label_bbs_list, listName));
                dataList.addAll(demandList);
                break;
            case 2:
                dataList.add(createHeaderItem(R.string.Title_Print_Cut_Result));
                dataList.add(createItem(R.string.Label_bbs_list, listName));
                dataList.addAll(cutResultList);
                break;
            case 3:
                dataList.add(createHeaderItem(R.string.Title_Print_Source));
                dataList.add(createItem(R.string.Label_source_list, listName));
                dataList.addAll(sourceList);
                break;
            case 4:
                dataList.add(createHeaderItem(R.string.Title_Print_Totalize));
                dataList.add(createItem(R.string.Label_bbs_list, listName));
                dataList.addAll(totalizeList);
                break;
            default:
                break;
        }

        return dataList;
    }

    /**
     * [Tác vụ ngầm]
     */
    private class ExportTask extends AsyncTask<Integer, String, Integer> {
        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d("Print_Manager", "doInBackground: chạy ngầm chuẩn bị dữ liệu in");
            int dataCode = integers[0];
            // printData is written here on the worker thread, then read on the main thread by
            // onPostExecute and the print dialog.
            printData = new ArrayList<>();
            printData = buildDataList(dataCode);
            return printData.size();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressView.setVisibility(View.GONE);
            // The file is named from printType while the data came from the task argument; they
            // match because startExportTask is always passed printType.
            String filename = createBaseFileName(printType);
            filename = AppUtils.appendTimestamp(filename);
            ExportImageDialog dialog = new ExportImageDialog(activity, filename, (chosenName, scale) -> {
                // An empty name from the export dialog ends the flow without printing.
                if (!chosenName.isEmpty()) {
                    PrintImageDialog fragment = PrintImageDialog.newInstance(chosenName, printData, scale);
                    fragment.show(activity.getFragmentManager(), "DialogFragment_Print");
                }
            });
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Vô hiệu hóa cảm ứng, màu xám, xoay quay
            progressView.setVisibility(View.VISIBLE);
            progressText.setText(activity.getResources().getString(R.string.Status_preparing_data_to_print));
        }
    }

    public void execute() {
        if (activity != null) {
            checkPermissionAndExport();
        } else {
            Log.d("Print_Manager", "Execute: activity = null");
        }
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setBbsList(ArrayList<RebarItem> bbsList) {
        this.bbsList = bbsList;
    }

    public void setCutResultList(ArrayList<CostItem> cutResultList) {
        this.cutResultList = cutResultList;
    }

    public void setDemandList(ArrayList<ProjectItem> demandList) {
        this.demandList = demandList;
    }

    public void setSourceList(ArrayList<ItemRecord> sourceList) {
        this.sourceList = sourceList;
    }

    public void setTotalizeList(ArrayList<ItemSpec> totalizeList) {
        this.totalizeList = totalizeList;
    }



}
