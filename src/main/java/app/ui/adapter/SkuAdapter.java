/*
 * Shows PurchaseRecord entries as SKU rows in a RecyclerView. Each holder is created with the
 * shared OnSkuBuyListener and bound through bindData with the record at its position.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.PurchaseRecord;
import vn.rensaza.rensaza_rebarmaster.R;

//Adapter hiển thị danh sách SKU
public class SkuAdapter extends RecyclerView.Adapter<SkuViewHolder> {
    /**
     * Kept by reference, so getItemCount and bindings follow later changes to the list once the
     * adapter is notified.
     */
    private ArrayList<PurchaseRecord> items;
    private LayoutInflater inflater;
    private Context context;
    private SkuViewHolder.OnSkuBuyListener listener;

    public SkuAdapter(Context context, ArrayList<PurchaseRecord> items, SkuViewHolder.OnSkuBuyListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SkuViewHolder holder, int position) {
        Log.d("Adapter_Sku", "onBindViewHolder: gắn nội dung vào holder");
        holder.bindData(items.get(position));
    }

    @Override
    public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("Adapter_Sku", "onCreateViewHolder: Khởi tạo ViewHolder");
        View view = inflater.inflate(R.layout.itemlayout_sku_list, parent, false);
        // Every holder gets the same listener, so the listener tells rows apart only through what
        // the holder passes to it.
        return new SkuViewHolder(context, view, listener);
    }
}
