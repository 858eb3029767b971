/*
 * Backs a grid of rebar shapes built from ItemCounter entries. Each cell shows the shape id as
 * text and the drawable that RebarTables.getOrderBarId maps it to. It is highlighted when it is
 * the selected position and carries a star toggle. The selected position is set from outside
 * through setSelectedPosition, and the backgrounds change only when the grid redraws its cells.
 * Tapping the star swaps its icon at once and reports the new state to the ShapeStarListener. The
 * adapter never updates the ItemCounter itself.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.database.RebarTables;
import app.model.ItemCounter;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;

public class RebarShapeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ItemCounter> items;
    private LayoutInflater inflater;
    private ShapeStarListener listener;
    /**
     * This starts at 0, so the first cell is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public RebarShapeAdapter(Context ctx, ArrayList<ItemCounter> list, ShapeStarListener l) {
        context = ctx;
        items = list;
        listener = l;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This only stores the index and does not request a redraw. The caller must refresh the grid,
     * for example with notifyDataSetChanged, for the highlight to move.
     */
    public void setSelectedPosition (int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if (convertView == null) {
            // Khởi tạo view chứa nội dung menu
            rowView = inflater.inflate(R.layout.itemlayout_gridview_rebarshape, null);
        } else {
            rowView = convertView;
        }
        // Lấy các controller (resource view) trong itemLayout
        CardView cardView = rowView.findViewById(R.id.cv_item_shape);
        ImageView iconView = rowView.findViewById(R.id.iv_rebarshape);
        ImageView starView = rowView.findViewById(R.id.iv_rebarshape_pin);
        TextView codeView = rowView.findViewById(R.id.tv_rebarshape_code);
        // Both colours are set explicitly, so a reused cell never keeps the previous cell's
        // highlight.
        if (position == selectedPosition) {
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_green));
        } else {
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // The same shape id is shown as the code and mapped by getOrderBarId to the shape
        // drawable.
        codeView.setText(String.valueOf(items.get(position).getShapeId()));
        int id = RebarTables.getOrderBarId(items.get(position).getShapeId());
        iconView.setImageDrawable(context.getResources().getDrawable(id));

        // starred is captured when the cell is bound, and the click handler toggles relative to
        // it. A second tap before rebinding repeats the same call: if the cell was bound starred,
        // both taps send false.
        final boolean starred = items.get(position).isStarred();
        if (starred) {
            starView.setImageResource(R.drawable.icon_exam_star);
        } else {
            starView.setImageResource(R.drawable.icon_exam_nostar);
        }
        // The listener is replaced on every getView call, so the position it reports is the one
        // this cell was last bound to.
        starView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starred) {
                    starView.setImageResource(R.drawable.icon_exam_nostar);
                    listener.onStarChange(position, false);
                } else {
                    starView.setImageResource(R.drawable.icon_exam_star);
                    listener.onStarChange(position, true);
                }
            }
        });
        return rowView;
    }
    public  interface ShapeStarListener {
        void onStarChange(int index, boolean isStarred);
    }
}
