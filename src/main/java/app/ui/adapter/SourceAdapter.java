/*
 * Shows ItemRecord entries in a RecyclerView, binding each with a one-based row number. All
 * holders share the adapter's StoreItemListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.ItemRecord;
import vn.rensaza.rensaza_rebarmaster.R;

//Adapter đảm nhiệm quản lý và trình bày dữ liệu nguồn lên RecyclerView
public class SourceAdapter extends RecyclerView.Adapter<StoreViewHolder> {
    private ArrayList<ItemRecord> items;
    private LayoutInflater inflater;
    private Context context;
    private StoreViewHolder.StoreItemListener listener;

    public SourceAdapter(Context context, ArrayList<ItemRecord> items, StoreViewHolder.StoreItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        Log.d("Adapter_Source", "onBindViewHolder: gắn nội dung vào holder");

        ItemRecord item = items.get(position);
        if (item != null) {
            // The row number is the adapter position plus one. Null entries are skipped, and the
            // holder keeps its previous content.
            holder.bindData(item, holder.getAdapterPosition() + 1);
        }
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("Adapter_Source", "onCreateViewHolder: Khởi tạo ViewHolder");

        // The constructor does not create the inflater, so the first call makes it from the
        // parent's context and later calls reuse it.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(R.layout.itemlayout_source, parent, false);
        // Every holder is created with true and the adapter's single listener.
        return new StoreViewHolder(context, view, true, listener);
    }
}
