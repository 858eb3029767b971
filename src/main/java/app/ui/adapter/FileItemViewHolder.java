/*
 * Holds the file name text and its surrounding layout for one file row; the fields are public so
 * the adapter can fill them and attach clicks.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import vn.rensaza.rensaza_rebarmaster.R;

public class FileItemViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout layout;
    public TextView nameText;

    public FileItemViewHolder(View itemView) {
        super(itemView);

        layout = itemView.findViewById(R.id.lay_file_item);
        nameText = itemView.findViewById(R.id.tv_file_name);
    }
}
