/*
 * Shows one stock row from an ItemRecord: row number, diameter, quantity, length with its unit
 * symbol, and an order status. In edit mode, taps on the delete button, diameter, quantity, length
 * and status become StoreItemListener calls that carry the holder's adapter position. The status
 * is copied into the status view's tag on bind. The status click handler flips that tag and
 * restyles the card itself, so both paths work from the same tag. Status 0 shows the new-order
 * label on a white card with the quantity layout hidden. Status 1 shows the in-stock label on a
 * light-blue card with that layout visible.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.database.RebarTables;
import app.model.ItemRecord;

import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.UnitManager;

public class StoreViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private StoreItemListener listener;

    private TextView rowIdView;
    private TextView diaView;
    private TextView quanView;
    private TextView lenView;
    private TextView unitView;
    private TextView statusView;
    private ImageButton deleteButton;
    private LinearLayout layoutQuan;
    private CardView cardView;
    /**
     * This shadows the base class's itemView field. It is assigned at the end of the constructor
     * and returned by getItemView.
     */
    private View itemView;

    /**
     * Click handlers are attached once here, and only in edit mode. Outside it the delete button
     * is GONE and no field reacts to clicks. Each handler calls getAdapterPosition() at click time.
     */
    public StoreViewHolder(Context ctx, View itemView, boolean editMode, StoreItemListener listener) {
        super(itemView);
        context = ctx;
        this.listener = listener;
        cardView = itemView.findViewById(R.id.cv_item_store);
        layoutQuan = itemView.findViewById(R.id.layout_item_quan);
        deleteButton = itemView.findViewById(R.id.ibt_source_delete);
        rowIdView = itemView.findViewById(R.id.tv_store_rowid);
        diaView = itemView.findViewById(R.id.tv_store_dia);
        quanView = itemView.findViewById(R.id.tv_store_quan);
        lenView = itemView.findViewById(R.id.tv_store_len);
        unitView = itemView.findViewById(R.id.tv_store_unit);
        statusView = itemView.findViewById(R.id.tv_store_status);

        if (editMode) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDeleteClick(getAdapterPosition());
                }
            });
            diaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDiaClick(getAdapterPosition());
                }
            });
            quanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onQuanClick(getAdapterPosition());
                }
            });
            lenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLenClick(getAdapterPosition());
                }
            });
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the status from the last bind or tap, and AppUtils.toInt turns
                    // it back into an int for the switch.
                    int mode = AppUtils.toInt(statusView.getTag());
                    // Only 0 and 1 are handled. Any other tag value makes the tap do nothing and
                    // calls no listener method.
                    switch (mode) {
                        case 0: // Mặc nhiên là đơn hàng mới
                            // The tag is updated along with the view, so repeated taps alternate 0
                            // → 1 → 0 even when the row is not rebound in between.
                            statusView.setTag(1);
                            statusView.setText(context.getResources().getString(R.string.Label_in_stock));
                            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_blue));
                            layoutQuan.setVisibility(View.VISIBLE);
                            // The listener is told only after the card has already been restyled.
                            // This holder never changes the ItemRecord itself; that is left to the
                            // listener.
                            listener.onStatusChange(getAdapterPosition(), 1);
                            break;
                        case 1:
                            statusView.setTag(0);
                            statusView.setText(context.getResources().getString(R.string.Label_neworder));
                            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                            layoutQuan.setVisibility(View.GONE);
                            listener.onStatusChange(getAdapterPosition(), 0);
                            break;
                    }
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        this.itemView = itemView;
    }
    public View getItemView() {
        return itemView;
    }
    /**
     * rowId is shown exactly as passed. A null record leaves every view as it was.
     */
    public void bindData(ItemRecord itemRecord, int rowId) {
        if (itemRecord != null) {
            int unitSystem = itemRecord.getUnitSystem();
            // The length unit code for this unit system feeds the unit symbol. The same system also
            // goes to formatNumberSimple for the length text.
            int lengthUnitCode = RebarTables.getLengthUnitCode(unitSystem);
            String unit = UnitManager.getInstance(context).getUnitSymbol(unitSystem,1, lengthUnitCode);
            // Cập nhật dữ liệu lên giao diện hiển thị
            rowIdView.setText(String.valueOf(rowId));
            // Each field is overwritten on every bind, so a recycled row takes on the new record's
            // values.
            diaView.setText(itemRecord.getDiameter());
            quanView.setText(String.valueOf(itemRecord.getQuantity()));
            lenView.setText(AppUtils.formatNumberSimple(itemRecord.getLength(), unitSystem));
            unitView.setText(unit);
            // The status value is stored as the tag so the status click handler starts from the
            // bound state.
            statusView.setTag(itemRecord.getStatus());
            // Ẩn hiện lớp Input số lượng nếu ở trạng thái nhập hàng mới hay hàng đã nhập về
            int status = AppUtils.toInt(statusView.getTag());
            // A status outside 0 and 1 leaves the label, card colour and quantity layout as the
            // recycled row had them.
            switch (status) {
                case 0: // Mặc nhiên là đơn hàng mới
                    statusView.setText(context.getResources().getString(R.string.Label_neworder));
                    cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                    layoutQuan.setVisibility(View.GONE);
                    break;
                case 1:
                    statusView.setText(context.getResources().getString(R.string.Label_in_stock));
                    cardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_blue));
                    layoutQuan.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
    public interface StoreItemListener {
        void onDeleteClick(int pos);
        void onDiaClick(int pos);
        void onQuanClick(int pos);
        void onLenClick(int pos);
        void onStatusChange(int index, int status);
    }
}
