/*
 * Lists ContactInfo entries in a RecyclerView, inflating the module item layout for each holder
 * and binding each entry with a one-based row number.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.ContactInfo;
import vn.rensaza.rensaza_rebarmaster.R;

public class ModuleAdapter extends RecyclerView.Adapter<ModuleViewHolder> {
    /**
     * Held by reference, so changes to the list reach the rows only after the adapter is notified.
     */
    private ArrayList<ContactInfo> items;
    private LayoutInflater inflater;
    private Context context;
    private ModuleViewHolder.ModuleListener listener;

    public ModuleAdapter(Context context, ArrayList<ContactInfo> items, ModuleViewHolder.ModuleListener listener) {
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
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        Log.d("Adapter_Module", "onBindViewHolder: gắn nội dung vào holder");

        ContactInfo info = items.get(position);
        // The row number is the holder's adapter position plus one, so the first entry shows 1.
        holder.bind(info, holder.getAdapterPosition() + 1);
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("Adapter_Module", "onCreateViewHolder: Khởi tạo ViewHolder kiểu : " + viewType);
        View view = inflater.inflate(R.layout.itemlayout_module, parent, false);
        // Every holder is created with true and shares the single listener given to the adapter.
        return new ModuleViewHolder(context, view, true, listener);
    }
}
