/*
 * Shows one rebar demand row: row number, diameter, quantity, length with unit, a cut status and a
 * bar drawn to scale. The constructor wires taps on diameter, quantity and length to
 * DemandListener when the list is editable. bind fills the texts from a ProjectItem, shows the cut
 * count only for items marked as cut, picks a completed or incomplete status from the remaining
 * quantity, and sizes the drawn bar as the item's length over its maximum length.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.database.RebarTables;
import app.model.ProjectItem;

import vn.rensaza.rensaza_rebarmaster.CustomView.View_RebarLength;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.UnitManager;

public class RebarDemandViewHolder extends RecyclerView.ViewHolder {

    public interface DemandListener {
        void onDiameterClick(int position);
        void onQuantityClick(int position);
        void onLengthClick(int position);
    }

    private Context context;
    private View itemView;
    private DemandListener listener;

    private View statusLayout;
    private TextView rowIdText;
    private TextView diameterText;
    private TextView quanText;
    private TextView cutQuanText;
    private TextView lengthText;
    private TextView unitText;
    private ImageView statusIcon;
    private TextView statusText;
    private View_RebarLength lengthShape;

    public RebarDemandViewHolder(Context context, View view, boolean editable, DemandListener listener) {
        super(view);

        this.context = context;
        this.listener = listener;

        CardView cardView = view.findViewById(R.id.cv_rebar_demand);

        statusLayout = view.findViewById(R.id.lay_rebar_demand_status);
        lengthShape = view.findViewById(R.id.v_rebar_demand_shape);
        rowIdText = view.findViewById(R.id.tv_rebar_demand_rowid);
        diameterText = view.findViewById(R.id.tv_rebar_demand_dia);
        quanText = view.findViewById(R.id.tv_rebar_demand_quan);
        cutQuanText = view.findViewById(R.id.tv_rebar_demand_cut_quan);
        lengthText = view.findViewById(R.id.tv_rebar_demand_len);
        unitText = view.findViewById(R.id.tv_rebar_demand_unit);

        statusIcon = view.findViewById(R.id.iv_rebar_demand_status);
        statusText = view.findViewById(R.id.tv_status);

        // Positions are read at tap time; an editable holder needs a non-null listener since it is
        // called without a check.
        if (editable) {
            diameterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDiameterClick(getAdapterPosition());
                }
            });

            quanText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onQuantityClick(getAdapterPosition());
                }
            });

            lengthText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLengthClick(getAdapterPosition());
                }
            });
        }

        // The same view the base class stores, returned by getRootView.
        itemView = view;
    }

    public View getRootView() {
        return itemView;
    }

    public void bind(ProjectItem item, int rowId) {
        if (item == null) return;

        int unitSystem = item.getUnitSystem();
        int lengthUnitCode = RebarTables.getLengthUnitCode(unitSystem);
        // The unit symbol is looked up from the item's unit system and the length unit code that
        // RebarTables gives for it.
        String unit = UnitManager.getInstance(context).getUnitSymbol(unitSystem, 1, lengthUnitCode);

        rowIdText.setText(String.valueOf(rowId)); /// row ID
        diameterText.setText(item.getDiameter());  /// demand diameter
        quanText.setText(String.valueOf(item.getQuantity())); /// demand quantity

        // The cut count is shown only for cut items; it is quantity minus remaining, so 10
        // demanded with 4 remaining shows 6.
        if (item.isCut()) {
            statusLayout.setVisibility(View.VISIBLE);
            cutQuanText.setText(String.valueOf(item.getQuantity() - item.getRemainingQuantity())); /// quantity has been cut
        }
        else {
            statusLayout.setVisibility(View.GONE);
        }
        lengthText.setText(AppUtils.formatNumberSimple(item.getLength(), unitSystem));  /// demand length
        unitText.setText(unit);  /// demand unit length

        // The status is set for every item whether or not the status layout is visible; only a
        // remaining quantity of exactly 0 counts as completed, with white text on a green
        // background, and anything else gets red text on a red outline.
        if (item.getRemainingQuantity() == 0) {
            statusIcon.setImageResource(R.drawable.icon_check_ok);
            statusText.setText(context.getResources().getString(R.string.Status_has_cut_completed));
            statusText.setTextColor(context.getResources().getColor(R.color.white));
            statusText.setBackgroundResource(R.drawable.background_greensolid);
        }
        else {
            statusIcon.setImageResource(R.drawable.icon_not_ok);
            statusText.setText(context.getResources().getString(R.string.Status_has_cut_incompleted));
            statusText.setTextColor(context.getResources().getColor(R.color.red));
            statusText.setBackgroundResource(R.drawable.background_red_stroke);
        }

        // Multiplying by 1.0 keeps the division in floating point, so a length of 6000 with a
        // maximum of 12000 gives 0.5 rather than 0 from integer division; invalidate makes the bar
        // redraw at the new fraction.
        lengthShape.setLengthFraction((float)((item.getLength()*1.0)/item.getMaxLength()));
        lengthShape.invalidate();
    }
}
