/*
 * Shows ParamItem entries in a RecyclerView, binding each to a ParamViewHolder together with a
 * language code read from AppUtils. All holders share the adapter's single listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.rebar.json.ParamItem;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;

//Adapter đảm nhiệm quản lý và trình bày dữ liệu tham số lên RecyclerView
public class ParamAdapter extends RecyclerView.Adapter<ParamViewHolder> {
    private ArrayList<ParamItem> items;
    private LayoutInflater inflater;
    private Context context;
    private ParamViewHolder.ParamListener listener;
    private String language;

    public ParamAdapter(Context context, ArrayList<ParamItem> data, ParamViewHolder.ParamListener listener) {
        this.context = context;
        this.items = data;
        // Read only here, so a language change after construction reaches the rows only through a
        // new adapter.
        language = AppUtils.getLanguageCode(context);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ParamViewHolder holder, int position) {
        Log.d("Adapter_Param", "onBindViewHolder: gắn nội dung vào holder");

        ParamItem item = items.get(position);
        // A null entry is skipped, and the recycled holder keeps the content of its previous bind.
        if (item != null) {
            holder.bind(item, language);
        }
    }

    @Override
    public ParamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("Adapter_Param", "onCreateViewHolder: Khởi tạo ViewHolder");

        View view = inflater.inflate(R.layout.itemlayout_parameter, parent, false);
        return new ParamViewHolder(context, view, listener);
    }
}
