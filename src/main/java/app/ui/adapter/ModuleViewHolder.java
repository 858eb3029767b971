/*
 * Shows one module row with its number, names, version, quantity, selection box and icon. The
 * constructor wires clicks on the name, quantity, icon and delete button to ModuleListener only
 * when the list is editable, and shows the delete button only then. bind fills the texts from a
 * ContactInfo, sets the selection box from the item, attaches a listener that reports later
 * changes, and loads the icon from the item's code or falls back to a placeholder drawable.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ContactInfo;

import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.ImageLoader;

public class ModuleViewHolder extends RecyclerView.ViewHolder {

    public interface ModuleListener {
        void onDeleteClick(int position);
        void onNameClick(int position);
        void onQuantityClick(int position);
        void onIconClick(int position);
        void onSelectChanged(int position, boolean isChecked);
    }

    private ModuleListener listener;

    private TextView rowIdText;
    private TextView nameText;
    private TextView templateText;
    private TextView versionText;
    private TextView quantityText;
    private ImageView iconView;
    private CheckBox selectCheckBox;
    private ImageButton deleteButton;

    public ModuleViewHolder(Context context, View view, boolean editable, ModuleListener listener) {
        super(view);

        this.listener = listener;

        rowIdText = view.findViewById(R.id.tv_module_rowid);
        nameText = view.findViewById(R.id.tv_module_item_name);
        templateText = view.findViewById(R.id.tv_module_template_name);
        versionText = view.findViewById(R.id.tv_module_version);
        quantityText = view.findViewById(R.id.tv_module_quantity);

        iconView = view.findViewById(R.id.iv_module_icon);
        deleteButton = view.findViewById(R.id.ibt_module_delete);
        selectCheckBox = view.findViewById(R.id.chb_module_select);

        // Each handler reads getAdapterPosition at click time, so the reported position follows
        // the row after inserts or moves; an editable holder needs a non-null listener, which is
        // called without a check.
        if (editable) {
            deleteButton.setVisibility(View.VISIBLE);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDeleteClick(getAdapterPosition());
                }
            });

            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onNameClick(getAdapterPosition());
                }
            });

            quantityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onQuantityClick(getAdapterPosition());
                }
            });

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onIconClick(getAdapterPosition());
                }
            });
        }
        else {
            // Read-only rows hide the delete button and attach no click handlers, so taps on name,
            // quantity and icon do nothing.
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void bind(ContactInfo info, int rowId) {

        // A null ContactInfo leaves all views as they were from the previous bind.
        if (info == null) return;

        rowIdText.setText(String.valueOf(rowId)); /// row ID
        nameText.setText(info.getItemName());  /// module item name
        templateText.setText(info.getModuleName());  /// template name
        versionText.setText(info.getVersion()); /// version
        quantityText.setText(String.valueOf(info.getQuantity())); /// quantity

        selectCheckBox.setChecked(info.isChecked());

        // A new listener is installed on every bind; it reports the position at the moment of the
        // change together with the new checked state.
        selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.onSelectChanged(getAdapterPosition(), b);
            }
        });

        // The code is passed to ImageLoader when present, otherwise a fixed no-image drawable is
        // shown, so a reused row does not keep the previous item's icon.
        if (info.getCode() != null) {
            ImageLoader.loadImage(iconView, info.getCode());
        } else {
            iconView.setImageResource(R.drawable.ic_icon_no_image_member);
        }
    }
}
