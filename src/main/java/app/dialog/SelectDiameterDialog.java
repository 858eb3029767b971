/*
 * A spinner is filled from the caller's list and preselected on the caller's value, or on the
 * first entry when that value is missing. The spinner listener records each choice in
 * selectedValue. OK forwards key, position and that value, then cancels; Cancel closes without
 * calling the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.List;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Lets the user pick a diameter and returns it with the caller's key and position unchanged.
 */
public class SelectDiameterDialog extends Dialog {

    private Context context;

    private OnDiameterSelectedListener listener;

    private Spinner diameterSpinner;

    private ArrayAdapter<String> adapter;

    private String key;
    private int position;
    /**
     * Written only by the spinner listener; the constructor argument of the same name is used just
     * to pick the initial selection and is not stored here.
     */
    private String selectedValue;

    private Button okButton;
    private Button cancelButton;

    public SelectDiameterDialog(Context context, String key, int position,
                                List<String> diameters, String selectedValue, OnDiameterSelectedListener listener) {
        super(context);

        setContentView(R.layout.dialog_select_diameter);

        this.context = context;

        this.position = position;
        this.key = key;

        diameterSpinner = findViewById(R.id.spn_diameter);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);

        setupSpinner(diameters, selectedValue);

        this.listener = listener;

        setupClickListeners();

        Window window = getWindow();
        assert window != null;
        // No text input here, so the soft keyboard is kept hidden.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Đóng hộp thoại
     */
    private void closeDialog() {
        cancel();
    }

    private void setupSpinner(List<String> diameters, String selectedValue) {
        adapter = new ArrayAdapter<String>(context,
                R.layout.spinner_item_diameter, diameters);
        adapter.setDropDownViewResource(
                android.R.layout
                        .simple_list_item_single_choice);
        diameterSpinner.setAdapter(adapter);

        // indexOf uses equals and returns -1 when the value is absent or null. For example, with
        // ["10","12","16"], "12" selects 1, while "14" falls back to 0.
        int selectedPos = diameters.indexOf(selectedValue);
        if (selectedPos >= 0) {
            diameterSpinner.setSelection(selectedPos);
        } else diameterSpinner.setSelection(0);
    }

    /**
     * Tạo sự kiện lắng nghe cho các nút bấm
     */
    private void setupClickListeners() {

        // Khi click nút ok
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // key and position pass through untouched, so the caller can tell which item the
                // chosen diameter belongs to.
                listener.onSelected(key, position, selectedValue);

                closeDialog();
            }
        });

        // Khi click nút cancel
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        // Khi người dùng chọn đường kính
        diameterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from the adapter, which wraps the same diameters list, so index i gives
                // the string shown at that row.
                selectedValue = adapter.getItem(i);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * key and position are returned exactly as given to the constructor; selectedValue is the
     * spinner's last reported choice.
     */
    public interface OnDiameterSelectedListener {
        void onSelected(String key, int position, String selectedValue);
    }
}
