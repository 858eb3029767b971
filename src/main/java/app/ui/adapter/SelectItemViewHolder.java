/*
 * Shows one selectable item with its name and project, highlighting where a search query appears
 * in the name. In single-select mode the checkbox is hidden and a tap on the card reports the
 * item; in multi-select mode taps on the card are ignored and checkbox changes are reported
 * instead. bind sets the name, applies the highlight, sets the project text, and restores the box
 * from the item without firing the stored listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ItemSettings;

import vn.rensaza.rensaza_rebarmaster.R;

public class SelectItemViewHolder extends RecyclerView.ViewHolder {

    public interface SelectListener {
        void onItemClick(int posItem);
        void onItemChecked(int posItem, boolean isChecked);
    }

    private SelectListener listener;

    private String query;

    private TextView nameText;
    private TextView subText;
    private CheckBox checkBox;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private CardView cardView;

    public SelectItemViewHolder(Context context, View view, boolean multiSelect, String query, SelectListener listener) {
        super(view);

        this.listener = listener;
        // The query is fixed for the life of the holder; a null query turns highlighting off.
        this.query = query;

        cardView = view.findViewById(R.id.cv_select_item);

        nameText = view.findViewById(R.id.tv_select_item_name);
        subText = view.findViewById(R.id.tv_select_item_sub);

        ImageView imageView = view.findViewById(R.id.iv_select_item_image);

        checkBox = view.findViewById(R.id.chb_select_item);

        if (!multiSelect) {
            checkBox.setVisibility(View.GONE);
        }
        else {
            checkBox.setVisibility(View.VISIBLE);

            // The listener is kept in a field so bind can detach it and put the same one back. In
            // single-select mode the field stays null, so bind reattaches nothing.
            checkedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    listener.onItemChecked(getAdapterPosition(), b);
                }
            };
            checkBox.setOnCheckedChangeListener(checkedListener);
        }

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!multiSelect) {
                    listener.onItemClick(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Matching ignores case but the span covers the original text: name "Beam B1" with query "b1"
     * matches at index 5 and gets a yellow background over indices 5 to 7, "B1". Only the first
     * match is marked, and with no match the plain text stays.
     */
    private void highlightQuery(TextView textView) {
        if (query == null) return;

        String original = textView.getText().toString();

        String lowOrg = original.toLowerCase();
        String lowQuery = query.toLowerCase();

        int startHl = lowOrg.indexOf(lowQuery);

        if (startHl >= 0) {
            int endHl = startHl+lowQuery.length();

            Spannable spannable = new SpannableString(original);
            spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), startHl, endHl, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            textView.setText(spannable);
        }
    }

    public void bind(ItemSettings item) {
        if (item == null) return;

        nameText.setText(item.getName());
        highlightQuery(nameText);
        subText.setText(item.getProject());
        // The box shows the item's own flag; the listener is off while it is set.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener(checkedListener);
    }
}
