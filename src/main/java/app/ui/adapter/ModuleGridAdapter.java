/*
 * Fills a grid-style AdapterView from a list of ContactInfo entries. Each cell shows the entry's
 * module name, its version text, and an icon that ImageLoader loads from the entry's code. getView
 * reuses the view it is given when there is one and inflates itemlayout_grid_module only when
 * there is none.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ContactInfo;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.ImageLoader;

public class ModuleGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ContactInfo> items;
    private LayoutInflater inflater;

    public ModuleGridAdapter(Context context, ArrayList<ContactInfo> contactInfoList) {
        this.context = context;
        this.items = contactInfoList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        // This returns the position itself, not the ContactInfo, so a caller that needs the entry
        // must index the list with it.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        if (contentView == null) {
            // Khởi tạo view chứa nội dung menu
            contentView = inflater.inflate(R.layout.itemlayout_grid_module, null);
        }
        // Lấy các controller trong itemLayout
        ImageView iconView = contentView.findViewById(R.id.iv_grid_module);
        TextView nameView = contentView.findViewById(R.id.tv_grid_module_name);
        TextView versionView = contentView.findViewById(R.id.tv_grid_module_version);
        // Đổ dữ liệu vào các controller
        ContactInfo item = items.get(position);
        // Every field is overwritten on each call, so a reused cell never keeps the previous
        // entry's text or icon.
        nameView.setText(item.getModuleName());
        versionView.setText(item.getVersion());
        // The icon is chosen by the entry's code, not its module name.
        ImageLoader.loadImage(iconView, item.getCode());
        return contentView;
    }
}
