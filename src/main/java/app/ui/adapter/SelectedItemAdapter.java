package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.ItemSettings;
import vn.rensaza.rensaza_rebarmaster.R;

//Adapter đảm nhiệm quản lý và trình bày các mục đã chọn lên RecyclerView
public class SelectedItemAdapter extends RecyclerView.Adapter<SelectItemViewHolder> {
    private ArrayList<ItemSettings> items;
    private LayoutInflater inflater;
    private Context context;
    private SelectItemViewHolder.SelectListener listener;
    /**
     * multiSelect and query are fixed per adapter. They reach each holder when it is created, not on
     * bind, so changing them needs a new adapter.
     */
    private boolean multiSelect;
    private String query;

    public SelectedItemAdapter(Context context, int category, boolean multiSelect, ArrayList<ItemSettings> data, String query, SelectItemViewHolder.SelectListener listener) {
        this.context = context;
        this.items = data;
        this.multiSelect = multiSelect;
        this.query = query;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SelectItemViewHolder holder, int position) {
        Log.d("Adapter_SelectedItem", "onBindViewHolder: gắn nội dung vào holder");

        ItemSettings item = items.get(position);
        // A null entry skips bind, so the recycled holder keeps its previous content.
        if (item != null) {
            holder.bind(item);
        }
    }

    @Override
    public SelectItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("Adapter_SelectedItem", "onCreateViewHolder: Khởi tạo ViewHolder");
        // attachToRoot is false: RecyclerView attaches the row, and parent only provides the
        // layout params.
        View view = inflater.inflate(R.layout.itemlayout_select_items, parent, false);
        return new SelectItemViewHolder(context, view, multiSelect, query, listener);
    }
}
