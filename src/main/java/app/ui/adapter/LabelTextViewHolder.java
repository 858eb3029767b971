/*
 * Shows one line of a summary list in one of four layouts chosen by the item's line type: a title,
 * a header with an icon, a label beside its content, or a label with a number and unit. bind hides
 * all four sections and then makes only the matching one visible, so a reused row never shows
 * leftovers of another type. When the list is editable, tapping the number reports the row's
 * position through LabelListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ItemSummary;

import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;

public class LabelTextViewHolder extends RecyclerView.ViewHolder {

    public interface LabelListener {
        void onValueClick(int position);
    }

    private View itemView;
    private LabelListener listener;

    private View titleLayout;
    private View headerLayout;
    private View labelContentLayout;
    private View luvLayout;
    private TextView titleText;
    private TextView headerText;

    private TextView lvuLabelText;
    private TextView lcLabelText;
    private TextView lcContentText;
    private TextView lvuValueText;
    private TextView lvuUnitText;
    private ImageView headerIcon;

    public LabelTextViewHolder(Context context, View view, boolean editable, LabelListener listener) {
        super(view);

        this.listener = listener;

        View rootLayout = view.findViewById(R.id.lay_singleline_item);
        titleLayout = view.findViewById(R.id.lay_child_title);
        headerLayout = view.findViewById(R.id.lay_child_header);
        labelContentLayout = view.findViewById(R.id.lay_child_labelcontent);
        luvLayout = view.findViewById(R.id.lay_child_luv);

        titleText = view.findViewById(R.id.tv_title_content);
        headerText = view.findViewById(R.id.tv_header_content);

        lvuLabelText = view.findViewById(R.id.tv_lvu_label);
        lcLabelText = view.findViewById(R.id.tv_lc_label);
        lcContentText = view.findViewById(R.id.tv_lc_content);
        lvuValueText = view.findViewById(R.id.tv_lvu_value);
        lvuUnitText = view.findViewById(R.id.tv_lvu_unit);

        headerIcon = view.findViewById(R.id.iv_header_icon);

        // The listener is called without a null check, so an editable holder needs a non-null
        // listener; the position is read at tap time so a row that has moved reports where it is
        // now, and RecyclerView gives NO_POSITION (-1) while the row is being removed.
        if (editable) {
            lvuValueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onValueClick(getAdapterPosition());
                }
            });
        }

        itemView = view;
    }

    public View getRootView() {
        return itemView;
    }

    public void bind(ItemSummary item) {
        Log.d("ViewHolder_LabelText","SetDataModel: gắn dữ liệu vào ViewHolder");

        if (item == null) return;

        // All sections start hidden; a line type outside 0 to 3 matches no case and leaves the row
        // empty.
        titleLayout.setVisibility(View.GONE);
        labelContentLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        luvLayout.setVisibility(View.GONE);

        int type = item.getLineType();

        switch (type) {
            case 0: {
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(item.getDescription());
                break;
            }
            case 1: {
                headerLayout.setVisibility(View.VISIBLE);
                headerText.setText(item.getDescription());
                headerIcon.setImageResource(item.getIconResId());
                break;
            }
            case 2: {
                labelContentLayout.setVisibility(View.VISIBLE);
                lcLabelText.setText(item.getTitle());
                lcContentText.setText(item.getDescription());
                break;
            }
            case 3: {
                luvLayout.setVisibility(View.VISIBLE);
                lvuLabelText.setText(item.getTitle());
                // The value is passed to AppUtils.formatNumber with 2 as its second argument, and
                // the unit comes straight from the item as text.
                lvuValueText.setText(AppUtils.formatNumber(item.getValue(), 2));
                lvuUnitText.setText(item.getUnit());
                break;
            }
        }
    }
}
