/*
 * Binds a list of RebarItem rows into a RecyclerView. Every row inflates itemlayout_bbs and is
 * shown by a BbsViewHolder that gets the shared listener and the expandTotals flag. The item's
 * shape code is returned as the view type, so the holder receives it in its constructor.
 * RecyclerView then reuses a holder only for rows with the same shape code. The list is kept by
 * reference, so edits made by the caller show only after the adapter is notified.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.RebarItem;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;

public class BbsAdapter extends RecyclerView.Adapter<BbsViewHolder> {
    private Context context;
    private ArrayList<RebarItem> items;
    private boolean expandTotals;
    private BbsViewHolder.BbsItemListener listener;
    private LayoutInflater inflater;

    public BbsAdapter(Context ctx, ArrayList<RebarItem> barList, boolean expandTotals, BbsViewHolder.BbsItemListener listener) {
        context = ctx;
        items = barList;
        this.expandTotals = expandTotals;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        Log.d("Adapter_BBS", "getItemViewType: lấy kiểu sắp xếp tại : " + position);
        // Because the view type is the shape code, each distinct code gets its own pool of
        // recycled holders; for example, rows with codes 11 and 21 never share a holder.
        return items.get(position).getShapeCode();
    }
    @Override
    public BbsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d("Adapter_BBS", "onCreateViewHolder: Khởi tạo ViewHolder kiểu : " + viewType);
        View view = inflater.inflate(R.layout.itemlayout_bbs, viewGroup, false);
        // The viewType received here is the shape code from getItemViewType. Every holder this
        // adapter creates gets the true flag.
        return new BbsViewHolder(context, view, viewType, true, listener);
    }
    @Override
    public void onBindViewHolder(BbsViewHolder bbsBaseViewHolder, int i) {
        Log.d("Adapter_BBS", "onBindViewHolder: gắn nội dung vào holder");
        // If the list has been emptied since the last layout, binding is skipped instead of
        // indexing into an empty list.
        if (!items.isEmpty()) {
            // The second argument is getAdapterPosition() plus one, and expandTotals is the same for every row.
            bbsBaseViewHolder.bind(items.get(i), bbsBaseViewHolder.getAdapterPosition() + 1, expandTotals);
        }
    }
}
