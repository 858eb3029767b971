/*
 * Holds the views of one purchase row and fills them from a PurchaseRecord. The token, package
 * name and order id go into the title, price and description fields. The consumed flag decides the
 * button caption and whether the stamp is shown. Pressing the button sends the holder's adapter
 * position to the OnSkuBuyListener given at construction.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.PurchaseRecord;

import vn.rensaza.rensaza_rebarmaster.R;

public class SkuViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private OnSkuBuyListener listener;

    public TextView titleView;
    public TextView priceView;
    public TextView descView;
    public Button buyButton;
    public ImageView stampView;

    public SkuViewHolder(Context ctx, View itemView, OnSkuBuyListener listener) {
        super(itemView);
        context = ctx;
        this.listener = listener;
        // All five views are looked up once here and reused on every bind.
        titleView = itemView.findViewById(R.id.tv_sku_title);
        priceView = itemView.findViewById(R.id.tv_sku_price);
        descView = itemView.findViewById(R.id.tv_sku_des);
        buyButton = itemView.findViewById(R.id.btn_sku_buy);
        stampView = itemView.findViewById(R.id.iv_sku_stamped);
    }
    /**
     * A null record leaves the views as they were. The click handler is replaced on every bind,
     * and getAdapterPosition() is called when the button is pressed, not when the row is bound.
     */
    public void bindData(PurchaseRecord record) {
        if (record != null) {
            titleView.setText(record.getToken());
            priceView.setText(record.getPackageName());
            descView.setText(record.getOrderId());
            // A consumed record shows the purchased caption in red with the stamp visible. Any
            // other record shows the buy caption and hides the stamp.
            if (record.isConsumed()) {
                buyButton.setText(context.getResources().getString(R.string.Button_purchased));
                buyButton.setTextColor(context.getResources().getColor(R.color.red));
                stampView.setVisibility(View.VISIBLE);
            } else {
                buyButton.setText(context.getResources().getString(R.string.Button_buy));
                // INVISIBLE keeps the stamp's space in the layout, so the row does not shift
                // between the two states.
                stampView.setVisibility(View.INVISIBLE);
            }
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBuyClick(getAdapterPosition());
                }
            });
        }
    }
    public interface OnSkuBuyListener {
        void onBuyClick(int pos);
    }
}
