/*
 * Shows one totals row from an ItemSpec: the diameter, a length and a weight formatted by
 * AppUtils, a piece count, and unit symbols from UnitManager for the spec's unit system.
 * getTotalMode decides which of the length, weight and quantity blocks appear and which label the
 * length gets. In edit mode, taps on the diameter, weight, length and quantity values become
 * TotalizeListener calls with the holder's adapter position. The holder never changes the ItemSpec
 * itself.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ItemSpec;

import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.UnitManager;

public class TotalizeViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private TotalizeListener listener;

    private TextView diaView;
    private TextView lenView;
    private TextView lenUnitView;
    private TextView lengthLabelView;
    private TextView weightView;
    private TextView weightUnitView;
    private TextView quantityView;
    private TextView quantityUnitView;
    private View weightLayout;
    private View lengthLayout;
    private View quantityLayout;
    /**
     * This shadows the base class's itemView field. It is assigned last in the constructor and
     * returned by getItemView.
     */
    private View itemView;

    /**
     * Click handlers are set once, and only when editMode is true. Each calls getAdapterPosition() when tapped, so
     * the value passed is read at click time.
     */
    public TotalizeViewHolder(Context ctx, View itemView, boolean editMode, TotalizeListener listener) {
        super(itemView);
        context = ctx;
        this.listener = listener;
        itemView.findViewById(R.id.lay_totalize_material);
        // bindData switches these three blocks on and off by total mode, and sets
        // lengthLabelView's text alongside them.
        weightLayout = itemView.findViewById(R.id.lay_rebar_totalize_weight);
        lengthLayout = itemView.findViewById(R.id.lay_rebar_totalize_length);
        quantityLayout = itemView.findViewById(R.id.lay_rebar_totalize_quantity);
        diaView = itemView.findViewById(R.id.tv_rebar_totalize_dia);
        lenView = itemView.findViewById(R.id.tv_rebar_totalize_len);
        lengthLabelView = itemView.findViewById(R.id.tv_rebar_totalize_length_label);
        lenUnitView = itemView.findViewById(R.id.tv_rebar_totalize_len_unit);
        weightView = itemView.findViewById(R.id.tv_rebar_totalize_weight);
        weightUnitView = itemView.findViewById(R.id.tv_rebar_totalize_weight_unit);
        quantityView = itemView.findViewById(R.id.tv_rebar_totalize_quantity);
        quantityUnitView = itemView.findViewById(R.id.tv_rebar_totalize_quantity_unit);
        if (editMode) {
            // All four handlers are fixed for the holder's lifetime, so rebinding it to another
            // row only changes which position getAdapterPosition returns.
            diaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDiaClick(getAdapterPosition());
                }
            });
            weightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onWeightClick(getAdapterPosition());
                }
            });
            lenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLenClick(getAdapterPosition());
                }
            });
            quantityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onQuantityClick(getAdapterPosition());
                }
            });
        }
        this.itemView = itemView;
    }
    public View getItemView() {
        return itemView;
    }
    public void bindData(ItemSpec itemSpec) {
        Log.d("ViewHolder_TM", "SetDataModel: gắn dữ liệu vào ViewHolder");
        // A null spec leaves every view as it was, including the visibility of the three blocks.
        if (itemSpec != null) {
            UnitManager um = UnitManager.getInstance(context);
            diaView.setText(itemSpec.getDiameter());
            // Length and weight both go through AppUtils.formatNumber with the same argument, 2,
            // so the two values are formatted alike.
            lenView.setText(AppUtils.formatNumber(itemSpec.getLength(), 2));
            weightView.setText(AppUtils.formatNumber(itemSpec.getWeight(), 2));
            // The piece count is shown as a plain integer string with no formatting.
            quantityView.setText(String.valueOf(itemSpec.getPieceCount()));
            // All three unit symbols use the same unit system; only the other two arguments
            // differ per field.
            lenUnitView.setText(um.getUnitSymbol(itemSpec.getUnitSystem(), 1, 0));
            weightUnitView.setText(um.getUnitSymbol(itemSpec.getUnitSystem(), 4, 0));
            quantityUnitView.setText(um.getUnitSymbol(itemSpec.getUnitSystem(), 0, 6));

            // All three layouts are hidden first so a recycled row never keeps the previous row's
            // layout. A total mode other than 0 or 1 shows none of them.
            quantityLayout.setVisibility(View.GONE);
            weightLayout.setVisibility(View.GONE);
            lengthLayout.setVisibility(View.GONE);
            switch (itemSpec.getTotalMode()) {
                // Mode 0 shows length and weight with the total-length label. Mode 1 adds
                // quantity and uses the standard-length label.
                case 0:
                    lengthLayout.setVisibility(View.VISIBLE);
                    weightLayout.setVisibility(View.VISIBLE);
                    quantityLayout.setVisibility(View.GONE);
                    // In mode 0 the quantity block stays hidden, so the piece count and its unit
                    // are bound but not visible.
                    lengthLabelView.setText(context.getResources().getString(R.string.Label_len_total));
                    break;
                case 1:
                    lengthLayout.setVisibility(View.VISIBLE);
                    weightLayout.setVisibility(View.VISIBLE);
                    quantityLayout.setVisibility(View.VISIBLE);
                    // Mode 1 is the only case that shows the quantity block next to length and
                    // weight.
                    lengthLabelView.setText(context.getResources().getString(R.string.Label_std_len));
                    break;
            }
        }
    }
    public interface TotalizeListener {
        void onDiaClick(int pos);
        void onWeightClick(int pos);
        void onLenClick(int pos);
        void onQuantityClick(int pos);
    }
}
