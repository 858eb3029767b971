/*
 * Displays one cutting result row in a list: the constructor looks up the row's text views and the
 * custom cutting drawing once, and bind fills them from a CostItem, formatting the source length
 * and unit symbol by the item's unit system and handing the cut pattern and stock length to the
 * drawing.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.database.RebarTables;
import app.model.CostItem;

import vn.rensaza.rensaza_rebarmaster.CustomView.CutingView;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.UnitManager;

public class CutResultViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View itemView;

    private TextView rowIdText;
    private TextView quanText;
    private TextView lengthText;
    private TextView unitLengthText;
    private CutingView cuttingView;

    public CutResultViewHolder(Context context, View view, boolean editable) {
        super(view);

        this.context = context;

        CardView cardView = view.findViewById(R.id.cv_cut_result);

        rowIdText = view.findViewById(R.id.tv_cut_result_rowid);
        quanText = view.findViewById(R.id.tv_cut_result_source_quan);
        lengthText = view.findViewById(R.id.tv_cut_result_source_len);
        unitLengthText = view.findViewById(R.id.tv_cut_result_unit_len);

        cuttingView = view.findViewById(R.id.cuttingview);

        // Keeps the same view the base class stores, so getRootView hands the whole row back to
        // the caller.
        itemView = view;
    }

    public View getRootView() {
        return itemView;
    }

    public void bind(CostItem item, int rowId) {
        Log.d("ViewHolder_Cut_Result","SetDataModel: gắn dữ liệu vào ViewHolder");

        // A null item leaves the row showing whatever it was last bound to.
        if (item == null) return;

        int unitSystem = item.getUnitSystem();
        int lengthUnitCode = RebarTables.getLengthUnitCode(unitSystem);
        String unit = UnitManager.getInstance(context).getUnitSymbol(unitSystem, 1, lengthUnitCode);

        // The row number comes from the caller rather than from the adapter position, so it can
        // differ from the list index.
        rowIdText.setText(String.valueOf(rowId)); /// row ID
        lengthText.setText(AppUtils.formatNumberSimple(item.getSourceLength(), unitSystem));  /// source length
        quanText.setText(String.valueOf(item.getCount())); /// source quantity
        unitLengthText.setText(unit);  /// Đơn vị chiều dài

        // The pattern and stock length are both set before invalidate so the next draw uses both
        // new values.
        cuttingView.setCuttingResult(item.getPattern());
        cuttingView.setStdLength((float) item.getSourceLength());
        cuttingView.invalidate();
    }
}
