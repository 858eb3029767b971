/*
 * Feeds a list of ProjectItem entries to a RecyclerView as demand rows. Each row inflates
 * itemlayout_demand and is shown by a RebarDemandViewHolder that gets the shared DemandListener.
 * The adapter keeps the caller's list reference rather than its own copy, so changes to that list
 * appear once the caller notifies the adapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ProjectItem;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;

public class DemandAdapter extends RecyclerView.Adapter<RebarDemandViewHolder> {
    private Context context;
    private ArrayList<ProjectItem> items;
    private RebarDemandViewHolder.DemandListener listener;
    private LayoutInflater inflater;

    public DemandAdapter(Context ctx, ArrayList<ProjectItem> list, RebarDemandViewHolder.DemandListener l) {
        context = ctx;
        items = list;
        listener = l;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The count is taken from the live list on every call, so it follows the caller's changes.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RebarDemandViewHolder rebarDemandViewHolder, int i) {
        Log.d("Adapter_Demand", "onBindViewHolder: gắn nội dung vào holder");
        ProjectItem item = items.get(i);
        // Null entries are skipped and the holder keeps its earlier content. The row number passed
        // is getAdapterPosition() plus one.
        if (item != null) {
            rebarDemandViewHolder.bind(item, rebarDemandViewHolder.getAdapterPosition() + 1);
        }
    }

    @Override
    public RebarDemandViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d("Adapter_Demand", "onCreateViewHolder: Khởi tạo ViewHolder kiểu : " + viewType);
        View view = inflater.inflate(R.layout.itemlayout_demand, viewGroup, false);
        // Every holder here is built with the false flag, while BbsAdapter and CutResultAdapter
        // pass true to theirs. The listener is forwarded unchanged to each holder.
        return new RebarDemandViewHolder(context, view, false, listener);
    }
}
