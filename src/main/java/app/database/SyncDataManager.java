package app.database;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.model.ContactInfo;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;

public class SyncDataManager {

    private SyncListener listener;
    private DiffTask diffTask = new DiffTask();
    private ApplyTask applyTask = new ApplyTask();

    private Context context;
    private RebarDbHelper database;

    //View tiến trình đồng bộ và mô tả
    private View progressView;
    private TextView statusText;

    /**
     * Set by startSync before the diff runs; read in DiffTask.onPostExecute.
     */
    private int syncMode = 0; //0- UPDATE, 1 - COUNT;

    private ArrayList<ContactInfo> serverItems = new ArrayList<>();
    private ArrayList<ContactInfo> itemsToInsert = new ArrayList<>();
    private ArrayList<ContactInfo> itemsToUpdate = new ArrayList<>();

    private boolean serverFailed = false; // xảy ra lỗi khi đọc dữ liệu lấy từ server
    private boolean hasServerData = false;


    public interface SyncListener {
        void onChangesCounted(int changeCount);

        void onSyncComplete();

        void onSyncFailed();
    }


    public SyncDataManager(Context context, View progressView, TextView statusText) {
        this.context = context;
        this.database = RebarDbHelper.getInstance(context);
        this.progressView = progressView;
        this.statusText = statusText;
    }


    /**
     * The code is the matching key; -1 means no stored item has it.
     */
    private int findIdByCode(String code, ArrayList<ContactInfo> items) {
        for (ContactInfo item : items) {
            if (item.getCode().equals(code)) {
                return item.getId();
            }
        }

        return -1;
    }


    /**
     * Returns null for a null snapshot or a missing child.
     */
    private String readChildValue(String key, DataSnapshot snapshot) {
        if (snapshot != null) {
            return snapshot.child(key).getValue(String.class);
        }

        return null;
    }

    /**
     * so sánh dữ liệu server với dữ liệu đã có,
     * tìm các mục cần bổ sung, chỉnh sửa
     */
    private class DiffTask extends AsyncTask<String, Integer, Integer> {

        private String statusPrefix = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressView.setVisibility(View.VISIBLE);

            //khởi tạo thanh trạng thái
            statusPrefix = context.getResources().getString(R.string.Status_check_syncing);
            statusText.setText(statusPrefix);
        }

        @Override
        protected Integer doInBackground(String... params) {
            Log.d("SyncDataManager", "doInBackground: chạy ngầm đồng bộ dữ liệu ");

            itemsToInsert.clear();
            itemsToUpdate.clear();

            //so sánh thay đổi
            ArrayList<ContactInfo> oldItems = database.getTemplateItems();

            // Progress covers both loops, so the total is stored plus server items. With 3 server
            // and 2 stored items, the first step shows 1*100/5 = 20%. The division is integer, so
            // Math.round gets a truncated value: 1 of 3 shows 33.
            int totalItems = oldItems.size();
            totalItems += serverItems.size();

            //tiến trình cập nhật
            int updatedCount = 0;

            //xét danh sách phụ kiện lấy từ server
            for (ContactInfo newItem : serverItems) {

                //cập nhật tiến trình
                updatedCount++;

                //tìm mặt hàng có mã code trùng với mã thay đổi
                int oldId = findIdByCode(newItem.getCode(), oldItems);

                //không tìm thấy: bổ sung
                if (oldId == -1) {
                    //chưa tồn tại, bổ sung
                    itemsToInsert.add(newItem);
                }

                //cập nhật tiến trình
                publishProgress(Math.round((updatedCount * 100) / totalItems));
            }


            //xét các mục đã có trong cơ sở dữ liệu
            for (ContactInfo oldItem : oldItems) {


                //cập nhật tiến trình
                updatedCount++;

                // Matching by code, every server entry with the same code is checked, so with
                // duplicate codes on the server the stored item carries the last change's values;
                // it is listed in itemsToUpdate once.
                for (ContactInfo newItem : serverItems) {
                    if (oldItem.getCode().equals(newItem.getCode())) {

                        //tìm mục cập nhật thay đổi
                        if (isChanged(oldItem, newItem)) {
                            // The stored item is overwritten in place, so it keeps its id and the
                            // update step writes the server values back under that id.
                            oldItem.setGroup(newItem.getGroup());
                            oldItem.setModuleName(newItem.getModuleName());
                            oldItem.setDescription(newItem.getDescription());
                            oldItem.setBbsJson(newItem.getBbsJson());
                            oldItem.setVersion(newItem.getVersion());

                            if (!itemsToUpdate.contains(oldItem))
                                itemsToUpdate.add(oldItem);
                        }
                    }
                }

                //cập nhật tiến trình
                publishProgress(Math.round((updatedCount * 100) / totalItems));
            }

            return itemsToInsert.size() + itemsToUpdate.size(); // trả về tổng số mục thay đổi
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            //cập nhật thanh trạng thái
            String text = statusPrefix + values[0] + "%";
            statusText.setText(text);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            //ẩn thanh trạng thái
            progressView.setVisibility(View.GONE);

            //tiến hành cập nhật
            if (syncMode == 0) {
                startApply();
            } else if (syncMode == 1) {
                listener.onChangesCounted(result);
            }
        }
    }

    /**
     * tiến hành đồng bộ
     */
    private class ApplyTask extends AsyncTask<String, Integer, Integer> {

        String statusPrefix = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //khởi tạo
            statusPrefix = context.getResources().getString(R.string.Status_syncing); // chuỗi status hiển thị
            progressView.setVisibility(View.VISIBLE); // hiện khi đang xử lý
            statusText.setText(statusPrefix); //gán status lên UI
        }

        @Override
        protected Integer doInBackground(String... params) {
            Log.d("SyncDataManager", "doInBackground: chạy ngầm đồng bộ dữ liệu ");

            // When nothing changed, both loops are skipped, so the division below never runs with
            // a zero count. Inserts come first: with 2 inserts and 3 updates, the first insert
            // shows 20%.
            int countItems = itemsToInsert.size() + itemsToUpdate.size(); //tổng số mục thay đổi(bổ sung + cập nhật)

            int updatedCount = 0; //số mục đã cập nhật

            //bổ sung phụ kiện mới lấy được từ server
            for (ContactInfo item : itemsToInsert) {
                database.insertTemplateModule(item);
                updatedCount++; // tăng giá trị đếm đã hoàn thành

                //cập nhật tiến trình
                publishProgress(Math.round((updatedCount * 100) / countItems));
            }

            //xét các phụ kiện thay đổi nội dung
            for (ContactInfo item : itemsToUpdate) {
                database.updateTemplateItem(item);
                updatedCount++; // tăng giá trị đếm đã hoàn thành

                //cập nhật tiến trình
                publishProgress(Math.round((updatedCount * 100) / countItems));
            }


            return updatedCount;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            //cập nhật thanh trạng thái
            String text = statusPrefix + " " + values[0] + "%";
            statusText.setText(text);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            //ẩn thanh trạng thái
            progressView.setVisibility(View.GONE);

            //cập nhật xong
            listener.onSyncComplete();
        }
    }


    /**
     * A field counts as changed when the stored and server values differ; two nulls are equal.
     */
    private boolean isChanged(ContactInfo oldItem, ContactInfo newItem) {
        boolean changed = false;

        //kiểm tra các thành phần cho phép cập nhật thay đổi
        if (!TextUtils.equals(oldItem.getGroup(), newItem.getGroup())) {
            changed = true;
        }
        if (!TextUtils.equals(oldItem.getBbsJson(), newItem.getBbsJson())) {
            changed = true;
        }
        if (!TextUtils.equals(oldItem.getModuleName(), newItem.getModuleName())) {
            changed = true;
        }
        if (!TextUtils.equals(oldItem.getDescription(), newItem.getDescription())) {
            changed = true;
        }
        if (!TextUtils.equals(oldItem.getVersion(), newItem.getVersion())) {
            changed = true;
        }

        return changed;
    }


    private void startDiff() {
        //chỉ chạy 1 lần
        if (diffTask.getStatus() != AsyncTask.Status.FINISHED) {
            diffTask.cancel(false);
        }

        diffTask = new DiffTask();
        diffTask.execute();
    }

    public void startApply() {
        //chỉ chạy 1 lần
        if (applyTask.getStatus() != AsyncTask.Status.FINISHED) {
            applyTask.cancel(false);
        }

        applyTask = new ApplyTask();
        applyTask.execute();
    }

    public void startSync(int mode, final SyncListener listener) {
        this.syncMode = mode;
        this.listener = listener;
        progressView.setVisibility(View.VISIBLE);

        statusText.setText(context.getResources().getString(R.string.Status_query_server));

        //query server firebase to get data
        serverItems.clear();
        serverFailed = false;

        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.keepSynced(true);

        // Reads the "Module" node once; children "0" to "5" map in order to code, group, module
        // name, description, bbs JSON and version.
        db.child("Module").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {

                    for (DataSnapshot temp : dataSnapshot.getChildren()) {
                        if (temp == null) {
                            continue;
                        }

                        ContactInfo item = new ContactInfo();
                        try {
                            item.setCode(readChildValue("0", temp));
                            item.setGroup(readChildValue("1", temp));
                            item.setModuleName(readChildValue("2", temp));
                            item.setDescription(readChildValue("3", temp));
                            item.setBbsJson(readChildValue("4", temp));
                            item.setVersion(readChildValue("5", temp));

                            serverItems.add(item);

                        } catch (Exception ex) {
                            ex.printStackTrace();

                            serverFailed = true;
                            break;
                        }
                    }

                    hasServerData = !serverItems.isEmpty(); // kiểm tra đã lấy được dữ liệu từ server chưa
                }

                dispatchResult();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                //nếu lỗi kết nối-> thông báo
                if (databaseError.getCode() == DatabaseError.DISCONNECTED || databaseError.getCode() == DatabaseError.NETWORK_ERROR) {
                    Toast.makeText(context, context.getResources().getString(R.string.Toast_network_error), Toast.LENGTH_SHORT).show();
                } else {
                    //lỗi khác
                    Toast.makeText(context, context.getResources().getString(R.string.Toast_connection_server_failed), Toast.LENGTH_SHORT).show();
                }

                //kết thúc đồng bộ thất bại
                SyncDataManager.this.listener.onSyncFailed();
            }
        });
    }

    /**
     * Failure takes priority over data. With no failure and no server entries, the sync fails.
     */
    private void dispatchResult() {
        if (serverFailed) {
            listener.onSyncFailed();
        } else if (hasServerData) {
            startDiff();
        } else {
            listener.onSyncFailed();
        }
    }
}
