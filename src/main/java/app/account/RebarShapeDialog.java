package app.account;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import app.database.AppSettings;
import app.model.ItemCounter;
import app.ui.adapter.RebarShapeAdapter;
import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Shows the rebar shapes in a grid with starred shapes first, and reports the picked shape through
 * ShapeSelectListener.
 */
public class RebarShapeDialog extends DialogFragment implements
        RebarShapeAdapter.ShapeStarListener {

    private View progressLayout;
    private TextView progressText;
    private GridView gridView;
    private RebarShapeAdapter adapter;
    private ShapeSelectListener listener;
    private List<Integer> selectedIds;
    private int requestCode;
    private int initialShapeId = 1;
    private ArrayList<ItemCounter> shapes;
    private int itemPosition;

    /**
     * Matches on the shape id, because starring reorders the list and a
     * position no longer equals id minus one. Returns -1 when no entry has that id.
     */
    private int findShapePosition(int shapeId) {
        for (int i = 0; i < shapes.size(); i++) {
            if (shapes.get(i).getShapeId() == shapeId) {
                return i;
            }
        }
        return -1; // Không tìm thấy
    }
    /**
     * Constructor
     *
     * @param requestCode Khỏi tạo đối tượng RebarShapeDialog, lưu lại thông tin :
     *                 số dòng vật liệu mà popup được gọi , số thứ tự đang lựa chọn
     *                 vật tư nào
     */
   public static RebarShapeDialog newInstance(int requestCode, int itemPosition, int initial_shape_id, ShapeSelectListener listener) {
        // The values are held in plain fields rather than an arguments Bundle.
        RebarShapeDialog dialog = new RebarShapeDialog();
        dialog.requestCode = requestCode;
        dialog.initialShapeId = initial_shape_id;
        dialog.itemPosition = itemPosition;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Tạo danh sách hình dạng cốt thép, các hình được đánh dấu sao xếp lên đầu
     *
     * @return danh sách hình dạng
     */
    private ArrayList<ItemCounter> loadShapes() {
        Log.d("DialogFragment_ReShape", "ArrangeShapesData: s\u1eafp x\u1ebfp th\u1ee9 t\u1ef1 hi\u1ec3n th\u1ecb h\u00ecnh d\u1ea1ng c\u1ed1t th\u00e9p");
        ArrayList<ItemCounter> shapeList = new ArrayList<>();
        // The loop runs from 1 while below this bound, so ids 1 to 58 are produced.
        int shapecount = 59;
        int j=-1;
        selectedIds = AppSettings.getStarredShapes();
        // Starred ids are inserted at the next front slot j, and the rest are appended. Starred
        // ids therefore keep ascending order, not star order. For example, stars {5, 2} give the
        // list 2, 5, 1, 3, 4, 6, and so on.
        for (int i = 1; i < shapecount; i++) {
            ItemCounter item = new ItemCounter();
            item.setShapeId(i);
            if (selectedIds.contains(i)) {
                j++;
                item.setStarred(true);
                shapeList.add(j,item);
            } else {
                item.setStarred(false);
                shapeList.add(item);
            }
        }
        return shapeList;
    }

    /**
     * KHỞI TẠO CÁC VIEW LÊN TRÊN LE
     */
    private void bindViews(View view) {
        gridView = view.findViewById(R.id.gv_select_rebarshape);
        progressLayout = view.findViewById(R.id.layout_progress);
        progressText = view.findViewById(R.id.tv_progress_description);
    }

    /**
     * Thiết lập sự kiện click vào ảnh muốn chọn
     */
    private void setupGridClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("DialogFragment_ReShape", "onItemClick: khi click v\u00e0o GridView item th\u1ee9 : " + position);
               // The position indexes the reordered list, so the id must come from the item
               // itself.
               listener.onShapeSelected(requestCode, itemPosition, shapes.get(position).getShapeId());
               dismiss();
            }
        });
    }

    /**
     * quan sát sư kiện click vào star
     */
    @Override
    public void onStarChange(int position, boolean isStarred) {
        // The position refers to the order the grid shows. shapes may already hold the order of a
        // reload still running, so the id is read from the grid's own adapter.
        int shapeId = ((ItemCounter) gridView.getAdapter().getItem(position)).getShapeId();
        if (isStarred) {
            selectedIds.add(0,shapeId);
        } else {
            if (selectedIds.contains(shapeId)) {
                // The cast selects remove(Object), so the id is removed by value instead of being
                // read as a list index.
                selectedIds.remove((Integer) shapeId);
            }
        }
        AppSettings.setStarredShapes(selectedIds);
        // Clicks are detached while the list is rebuilt, so a tap cannot index a list being
        // replaced. onPostExecute attaches them again through setupGridClick.
        gridView.setOnItemClickListener(null);
        // The reload keeps initialShapeId, so the highlight stays on the shape passed in, not on
        // the one just starred.
        new LoadShapesTask().execute(initialShapeId);
    }

    /**
     * Tác vụ nền tải danh sách hình dạng cốt thép
     */
    private class LoadShapesTask extends
            AsyncTask<Integer, Long, Integer> {
        /**
         * chạy ngầm
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            Log.d("DialogFragment_ReShape", "doInBackground: ch\u1ea1y ng\u1ea7m load v\u1eadt t\u01b0 theo t\u1eeb kh\u00f3a : ");
            shapes = loadShapes();
            adapter = new RebarShapeAdapter(getActivity(),
                    shapes, RebarShapeDialog.this);
            // Đánh dấu ảnh đang chọn
            int selectedPosition = findShapePosition(params[0]);
            adapter.setSelectedPosition(selectedPosition);
            return selectedPosition;
        }

        /**
         * thực hiện sau khi chạy ngầm xong
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressLayout.setVisibility(View.GONE);
            if (!shapes.isEmpty()) {
                // The adapter is attached in any case; the grid scrolls to the initial shape when
                // it is in the list.
                gridView.setAdapter(adapter);
                if (result >= 0 && result <= shapes.size() - 1) {
                    gridView.setSelection(result);
                } else {
                    gridView.setSelection(0);
                }

            }
            // bắt sự kiện chọn ảnh
            setupGridClick();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getResources().getString(R.string.Status_reloading_data));
        }
    }


    /**
     * KHỞI TẠO VIEW REBAR SHAPE DIALOG FRAGMENT
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DialogFragment_ReShape", "onCreateView: Kh\u1edfi t\u1ea1o view Dialog Norm");
        View view = inflater.inflate(R.layout.dialogfragment_select_rebarshape, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar_select_rebarshape);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bindViews(view);
        return view;
    }

    /**
     * chủ động chọn style
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme);
        // Recreated by the system without its row and listener: it closes, to be opened again.
        if (savedInstanceState != null) dismiss();
    }

    /**
     * Bắt đầu tải danh sách hình dạng khi dialog hiển thị
     */
    @Override
    public void onStart() {
        super.onStart();
        // The list loads on every start, not once per instance.
        new LoadShapesTask().execute(initialShapeId);
    }

    /**
     * trả về hình dạng được chọn cho nơi gọi dialog
     */
    public interface ShapeSelectListener {
        /**
         * The last argument is the shape id taken from getShapeId(), not a grid position.
         */
        void onShapeSelected(int requestCode, int itemPosition,int shapeId);
    }
}
