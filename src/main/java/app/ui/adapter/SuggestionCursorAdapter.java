/*
 * Shows search suggestions from a Cursor. newView inflates itemlayout_suggestion, and bindView
 * fills it with the cursor's suggest_text_1 column plus the label and icon chosen by
 * setSuggestionType. Each row stores its cursor position as a tag and sends clicks to this
 * adapter's onClick, which passes that tag to the SuggestionListener. bindView uses label and
 * iconRes as they stand, so setSuggestionType should run before rows are bound. setListener must
 * have been called before a row is clicked.
 */
package app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import vn.rensaza.rensaza_rebarmaster.R;

public class SuggestionCursorAdapter extends CursorAdapter implements View.OnClickListener{
    private LayoutInflater inflater;
    private SuggestionListener listener;
    private Context context;
    private String label;
    private int iconRes;

    public SuggestionCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Types 1, 2 and 3 select the member, number and diameter label and icon. Any other value
     * keeps the previous label and icon.
     */
    public void setSuggestionType(int type) {
        switch (type){
            case 1:
                label = context.getResources().getString(R.string.Label_member);
                iconRes = R.drawable.rebarmaster_menu_member;
                break;
            case 2:
                label = context.getResources().getString(R.string.Label_no);
                iconRes = R.drawable.rebarmaster_menu_bar;
                break;
            case 3:
                label = context.getResources().getString(R.string.Label_dia);
                iconRes = R.drawable.rebarmaster_menu_diameter;
                break;
        }
    }
    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }
    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        Log.d("Adapter_Cursor", "bindView: Gắn view lên Adapter cursor");
        // The row remembers the cursor position from bind time, so a later click reports the same
        // cursor row the text came from.
        int pos = cursor.getPosition();
        View itemView = view.findViewById(R.id.item_suggestion);
        TextView contentView = view.findViewById(R.id.item_sug_content);
        TextView labelView = view.findViewById(R.id.item_sug_label);
        ImageView iconView = view.findViewById(R.id.iv_sug_icon);

        labelView.setText(label);
        iconView.setImageResource(iconRes);
        // The column is looked up by name on every bind, so the cursor must contain
        // suggest_text_1.
        contentView.setText(cursor.getString(cursor.getColumnIndex("suggest_text_1")));

        itemView.setTag(pos);
        // This adapter is the click handler for every row, so onClick tells rows apart by their
        // tag, not by the view.
        itemView.setOnClickListener(this);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // Delegates unchanged to CursorAdapter, which moves the cursor to the position, calls
       // newView when no view is reused, and then calls bindView.
       return super.getView(position, convertView, parent);
    }
    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.itemlayout_suggestion, viewGroup, false);
    }
    @Override
    public void onClick(View v) {
        Log.d("Adapter_Cursor", "onClick: Tổng số dòng cursor trong Adaptor : " + getCursor().getCount());
        // Only clicks from the item_suggestion view are passed on. The tag set in bindView is
        // unboxed into the position that is reported.
        switch (v.getId()) {
            case R.id.item_suggestion:
                listener.onSuggestionClick((Integer) v.getTag());
                break;
        }
    }
    public interface SuggestionListener {
        void onSuggestionClick(int pos);
    }
}
