/*
 * Shows a list of CostItem results in a RecyclerView. Each row inflates itemlayout_cut_result and
 * gets a CutResultViewHolder built with the true flag. It is then filled from the item at its
 * position. Only one view type is used, so any holder can be reused for any row.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.CostItem;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;

public class CutResultAdapter extends RecyclerView.Adapter<CutResultViewHolder> {
    private Context context;
    private ArrayList<CostItem> items;
    private LayoutInflater inflater;

    public CutResultAdapter(Context ctx, ArrayList<CostItem> list) {
        context = ctx;
        items = list;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getItemCount() {
        // The size is read from the live list each time, so the count follows items the caller
        // adds or removes.
        return items.size();
    }

    @Override
    public CutResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d("Adapter_Cut_Result", "onCreateViewHolder: Khởi tạo ViewHolder kiểu : " + viewType);
        View view = inflater.inflate(R.layout.itemlayout_cut_result, viewGroup, false);
        return new CutResultViewHolder(context, view, true);
    }

    @Override
    public void onBindViewHolder(CutResultViewHolder cutResultViewHolder, int i) {
        Log.d("Adapter_Cut_Result", "onBindViewHolder: gắn nội dung vào holder");
        CostItem item = items.get(i);
        // A null entry is skipped, so a recycled holder keeps whatever the previous row showed.
        if (item != null) {
            // The number passed is getAdapterPosition() plus one.
            cutResultViewHolder.bind(item, cutResultViewHolder.getAdapterPosition() + 1);
        }
    }
}
