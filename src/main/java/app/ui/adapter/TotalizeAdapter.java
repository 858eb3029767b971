/*
 * Shows ItemSpec entries in a RecyclerView, one TotalizeViewHolder per row. Each row is bound with
 * the spec alone and no row number.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.ItemSpec;
import vn.rensaza.rensaza_rebarmaster.R;

//Adapter đảm nhiệm quản lý và trình bày dữ liệu thống kê vật tư lên RecyclerView
public class TotalizeAdapter extends RecyclerView.Adapter<TotalizeViewHolder> {
    private ArrayList<ItemSpec> items;
    private LayoutInflater inflater;
    private Context context;
    private TotalizeViewHolder.TotalizeListener listener;

    public TotalizeAdapter(Context context, ArrayList<ItemSpec> items, TotalizeViewHolder.TotalizeListener listener) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TotalizeViewHolder holder, int position) {
        Log.d("Adapter_Totalize_Mat", "onBindViewHolder: gắn nội dung vào viewholder vào tại vị trí : " + position);
        // Binding is skipped while the list is empty.
        if (!items.isEmpty()) {
            holder.bindData(items.get(position));
        }
    }

    @Override
    public TotalizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.itemlayout_totalize, parent, false);
        // Each holder gets false and the adapter's single listener; MixedPagerAdapter builds the
        // same holder with false and a null listener.
        return new TotalizeViewHolder(context, view, false, listener);
    }
}
