/*
 * Shows one RebarItem as a card row. The constructor looks up every view and applies the shape
 * layout picked by its type argument. Only when editable does it wire each field, the delete
 * button and the check box to a BbsItemListener callback, which receives the holder's current
 * adapter position. bind then fills the texts, unit symbols, shape image and active colour from an
 * item, and forces the totals section open or closed. The expanded flag is shared by bind and by
 * the toggle on the length row and expand button, so both keep the panel and its arrow icon in
 * step.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import app.database.RebarTables;
import app.model.RebarItem;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.UnitManager;

//ViewHolder quản lý và trình bày dữ liệu của từng thanh thép lên RecyclerView
public class BbsViewHolder extends RecyclerView.ViewHolder {
    /**
     * Gets every click and selection callback. It is called only from handlers installed when
     * editable is true, so read-only users such as MixedPagerAdapter pass null.
     */
    private BbsItemListener listener;
    /**
     * Used to load the constraint set, to resolve the card colours and to obtain the UnitManager
     * in bind.
     */
    private Context context;

    private CardView cardView;
    /**
     * totalizedLayout holds the total length and weight and can be collapsed; lengthLayout is the
     * row whose tap toggles it.
     */
    private View totalizedLayout, lengthLayout;
    private TextView rowId, memberName, memberQuantity, barNo, diameter, rebarQuantity, barLength, barLengthUnit, length1, length2, length3, length4, length5, length6;
    private TextView totalLength, lengthUnit, totalWeight, weightUnit;
    private ImageButton deleteButton, expandButton;
    private ImageView shapeImage;
    private CheckBox checkBox;
    /**
     * Kept so bind can detach it while setting the box from the item and reattach it afterwards.
     * It stays null when the holder is not editable.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * The same view handed to the superclass, and the one getItemView returns.
     */
    private View itemView;
    /**
     * True while totalizedLayout is visible. The toggle and bind both read and write it, and a new
     * holder starts at false to match the collapsed state set in the constructor.
     */
    private boolean expanded = false;

    /**
     * type picks the constraint set for the shape container once, at creation. bind changes only
     * the shape image, so the shape layout stays as created for the life of the holder.
     */
    public BbsViewHolder(Context context, View itemView, int type, boolean editable, BbsItemListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        cardView = itemView.findViewById(R.id.cv_item_bbs);
        totalizedLayout = itemView.findViewById(R.id.lay_bbs_totalized);
        lengthLayout = itemView.findViewById(R.id.lay_bbs_length);

        rowId = itemView.findViewById(R.id.tv_bbs_rowid);
        memberName = itemView.findViewById(R.id.tv_bbs_member_name);
        memberQuantity = itemView.findViewById(R.id.tv_bbs_member_quan);
        barNo = itemView.findViewById(R.id.tv_bbs_bar_no);
        diameter = itemView.findViewById(R.id.tv_bbs_dia);
        rebarQuantity = itemView.findViewById(R.id.tv_rebar_quan);
        barLength = itemView.findViewById(R.id.tv_bbs_bar_len);
        barLengthUnit = itemView.findViewById(R.id.tv_bbs_bar_len_unit);
        checkBox = itemView.findViewById(R.id.chb_bbs_selected);

        shapeImage = itemView.findViewById(R.id.iv_shape);
        length1 = itemView.findViewById(R.id.tv_L1);
        length2 = itemView.findViewById(R.id.tv_L2);
        length3 = itemView.findViewById(R.id.tv_L3);
        length4 = itemView.findViewById(R.id.tv_L4);
        length5 = itemView.findViewById(R.id.tv_L5);
        length6 = itemView.findViewById(R.id.tv_L6);

        totalLength = itemView.findViewById(R.id.tv_bbs_len_total);
        lengthUnit = itemView.findViewById(R.id.tv_bbs_len_unit);
        totalWeight = itemView.findViewById(R.id.tv_bbs_weight_total);
        weightUnit = itemView.findViewById(R.id.tv_bbs_weight_unit);

        deleteButton = itemView.findViewById(R.id.ibt_bbs_delete);
        expandButton = itemView.findViewById(R.id.ibt_bbs_expand);

        // The layout resource RebarTables returns for type replaces the constraints of the shape
        // container inflated from the item layout.
        ConstraintLayout container = itemView.findViewById(R.id.conslayout_rebarshape);
        ConstraintSet set = new ConstraintSet();
        set.load(context, RebarTables.getOrderBarMetric(type));
        set.applyTo(container);

        // Without editable, no view gets a click handler and checkedListener stays null. Taps on
        // fields then do nothing, and toggling the box changes neither the card colour nor any
        // listener.
        if (editable) {
            memberName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read when the tap happens, so after inserts or
                    // removals above this row the callback still gets the current position. It is
                    // RecyclerView.NO_POSITION (-1) while the holder has no valid position.
                    listener.onMemberNameClick(getAdapterPosition());
                }
            });
            memberQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMemberQuantityClick(getAdapterPosition());
                }
            });
            barNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBarNoClick(getAdapterPosition());
                }
            });
            diameter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDiameterClick(getAdapterPosition());
                }
            });
            rebarQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRebarQuantityClick(getAdapterPosition());
                }
            });
            shapeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShapeClick(getAdapterPosition());
                }
            });

            // The six length labels map in order to the item's lengths A to F filled in bind, and
            // to onLength1Click through onLength6Click.
            length1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLength1Click(getAdapterPosition());
                }
            });
            length2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLength2Click(getAdapterPosition());
                }
            });
            length3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLength3Click(getAdapterPosition());
                }
            });
            length4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLength4Click(getAdapterPosition());
                }
            });
            length5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLength5Click(getAdapterPosition());
                }
            });
            length6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLength6Click(getAdapterPosition());
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(getAdapterPosition());
                }
            });
            // The card colour is set before the callback, using the same white or light grey rule
            // bind applies to the active flag. A user toggle therefore leaves the card looking as
            // a rebind of an item with that flag would.
            checkedListener = (buttonView, isChecked) -> {
                int color = isChecked ? R.color.white : R.color.light_grey;
                cardView.setCardBackgroundColor(context.getResources().getColor(color));
                listener.onSelectedChanged(getAdapterPosition(), isChecked);
            };
            checkBox.setOnCheckedChangeListener(checkedListener);
        }
        // The holder starts collapsed with the up arrow, consistent with expanded being false;
        // bind may open it straight away.
        totalizedLayout.setVisibility(View.GONE);
        expandButton.setImageResource(R.drawable.icon_arrow_up);
        // Visibility and icon are chosen from the old value of expanded, and only then is the flag
        // flipped. From false, a tap shows the totals, sets the down arrow and leaves expanded
        // true.
        View.OnClickListener expandListener = view -> {
            totalizedLayout.setVisibility(expanded ? View.GONE : View.VISIBLE);
            expandButton.setImageResource(expanded ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
            expanded ^= true;
        };
        // Both views share one listener, so a tap on either toggles the same state.
        lengthLayout.setOnClickListener(expandListener);
        expandButton.setOnClickListener(expandListener);
        this.itemView = itemView;
    }

    /**
     * MixedPagerAdapter adds this view to the pager container after binding.
     */
    public View getItemView() {
        return itemView;
    }

    /**
     * rowNumber is shown as given. expand true forces the totals open and false forces
     * them closed, so a rebind overrides the user's toggle.
     */
    public void bind(RebarItem item, int rowNumber, boolean expand) {
        Log.d("ViewHolder_BBS", "SetDataModel: gắn dữ liệu vào ViewHolder");
        // A null item leaves every view, and the expansion state, as the previous bind left them.
        if (item != null) {
            // The background and the box follow the active flag. The listener is off while the
            // box is set, so that showing the flag tells the fragment nothing.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.isActive());
            checkBox.setOnCheckedChangeListener(checkedListener);
            if (item.isActive()) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_grey));
            }
            // The item's unit system selects both the unit symbols and the number formatting of
            // the bar and segment lengths below.
            int unitSystem = item.getUnitSystem();
            // The bar length unit uses the length unit code RebarTables gives for the unit system.
            // The total length and weight units pass code 0 instead.
            int lengthUnitCode = RebarTables.getLengthUnitCode(unitSystem);
            UnitManager unitManager = UnitManager.getInstance(context);
            String barLengthUnitText = unitManager.getUnitSymbol(unitSystem, 1, lengthUnitCode);
            String lengthUnitText = unitManager.getUnitSymbol(unitSystem, 1, 0);
            String weightUnitText = unitManager.getUnitSymbol(unitSystem, 4, 0);
            // Numbers go through String.valueOf because TextView.setText(int) would treat an int
            // as a string resource id.
            rowId.setText(String.valueOf(rowNumber));
            memberName.setText(item.getModuleName());
            memberQuantity.setText(String.valueOf(item.getModuleQuantity()));
            barNo.setText(item.getBarNo());
            diameter.setText(item.getDiameter());
            rebarQuantity.setText(String.valueOf(item.getBarQuantity()));
            // Bar and segment lengths are formatted according to the unit system. The totals further
            // down use formatNumber with a fixed 2.
            barLength.setText(AppUtils.formatNumberSimple(item.computeShapeLength(), unitSystem));
            barLengthUnit.setText(barLengthUnitText);
            length1.setText(AppUtils.formatNumberSimple(item.getLengthA(), unitSystem));
            length2.setText(AppUtils.formatNumberSimple(item.getLengthB(), unitSystem));
            length3.setText(AppUtils.formatNumberSimple(item.getLengthC(), unitSystem));
            length4.setText(AppUtils.formatNumberSimple(item.getLengthD(), unitSystem));
            length5.setText(AppUtils.formatNumberSimple(item.getLengthE(), unitSystem));
            length6.setText(AppUtils.formatNumberSimple(item.getLengthF(), unitSystem));
            // The shape image follows the item's shape code, separately from the constraint layout
            // loaded in the constructor.
            shapeImage.setImageResource(RebarTables.getOrderBarId(item.getShapeCode()));
            totalLength.setText(AppUtils.formatNumber(item.computeTotalLength(), 2));
            lengthUnit.setText(lengthUnitText);
            totalWeight.setText(AppUtils.formatNumber(item.computeTotalWeight(), 2));
            weightUnit.setText(weightUnitText);
            // With expand true and the panel already open, nothing is touched. Otherwise the views
            // are set exactly as the toggle would leave them, so the arrow always matches the
            // panel.
            if (expand) {
                if (!expanded) {
                    totalizedLayout.setVisibility(View.VISIBLE);
                    expandButton.setImageResource(R.drawable.icon_arrow_down);
                    expanded = true;
                }
            } else {
                totalizedLayout.setVisibility(View.GONE);
                expandButton.setImageResource(R.drawable.icon_arrow_up);
                expanded = false;
            }
        }
    }

    /**
     * Callbacks from an editable holder. Each receives the value of getAdapterPosition at the time
     * of the tap, and onSelectedChanged also gets the box's new checked state.
     */
    public interface BbsItemListener {
        void onShapeClick(int position);

        void onMemberNameClick(int position);

        void onMemberQuantityClick(int position);

        void onBarNoClick(int position);

        void onDiameterClick(int position);

        void onRebarQuantityClick(int position);

        void onLength1Click(int position);

        void onLength2Click(int position);

        void onLength3Click(int position);

        void onLength4Click(int position);

        void onLength5Click(int position);

        void onLength6Click(int position);

        void onDeleteClick(int position);

        void onSelectedChanged(int position, boolean isChecked);
    }
}
