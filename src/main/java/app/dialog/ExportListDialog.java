/*
 * Collects a file name and a quality value under a caller-supplied title, and passes both to
 * OnListExportListener on OK. It reuses the image-export layout and adds only the title text. The
 * text watcher keeps fileName current, with blank input stored as "". The seekbar listener keeps
 * quality and its label in step. OK rejects an empty name with a toast; otherwise it reports,
 * hides the keyboard and cancels, and Cancel only hides the keyboard and closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import vn.rensaza.rensaza_rebarmaster.R;

public class ExportListDialog extends Dialog {

    private Context context;

    private OnListExportListener listener;

    private TextView qualityLabel;
    private AutoCompleteTextView fileNameInput;
    private SeekBar qualitySeekBar;

    private String fileName;
    /**
     * The initializer's 0 is overwritten with 50 in the constructor, so 50 is the effective
     * starting value.
     */
    private int quality = 0;

    private Button okButton;
    private Button cancelButton;

    public ExportListDialog(Context context, String title, String name, OnListExportListener listener) {
        super(context);

        this.context = context;
        this.fileName = name;

        // The same layout as the image export dialog; the title view is looked up from it below.
        setContentView(R.layout.dialog_export_image);

        TextView titleLabel = findViewById(R.id.tv_export_list_title);
        qualityLabel = findViewById(R.id.tv_image_quality);
        fileNameInput = findViewById(R.id.atv_export_list_file_name);
        qualitySeekBar = findViewById(R.id.skb_image_quality);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);

        // Mặc định 50% chất lượng ảnh
        quality = 50;

        // The caller's title replaces whatever title the shared layout shows.
        titleLabel.setText(title);

        fileNameInput.setText(fileName);
        fileNameInput.setSelectAllOnFocus(true);

        this.listener = listener;

        setupListeners();

        // Called after the seekbar listener is attached, so a change in progress also updates the
        // label through onProgressChanged.
        qualitySeekBar.setProgress(quality);

        Window window = getWindow();
        assert window != null;
        // Asks for the soft keyboard to be shown whenever this window takes focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Đóng hộp thoại
     */
    private void closeDialog() {
        cancel();
    }

    /**
     * Ẩn bàn phím
     */
    private void hideKeyboard() {
        Log.d("Dialog_Export_List", "HideKeyboard: Ẩn bàn phím");
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            assert imm != null;
            // getCurrentFocus returns null when nothing has focus; that exception is caught below
            // and only logged.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Log.d("Dialog_Export_List", "HideKeyboard: lỗi khi ẩn bàn phím : " + e.toString());
        }
    }

    /**
     * Thiết lập các trình lắng nghe cho dialog
     */
    private void setupListeners() {
        // Ok button
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Nếu tên file trống
                if (fileName.isEmpty()) {
                    Toast.makeText(context,
                            context.getResources()
                                    .getString(R.string.Toast_input_invalid),
                            Toast.LENGTH_SHORT).show();
                } else {

                    // Reported before the keyboard is hidden and the dialog cancelled; the name
                    // goes out untrimmed.
                    listener.onExport(fileName, quality);

                    hideKeyboard();
                    closeDialog();
                }
            }
        });

        // Cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                closeDialog();
            }
        });

        // Name input
        fileNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-blank text is kept exactly as typed, and blank text becomes "" so the OK
                // check catches it.
                if (!editable.toString().trim().isEmpty()) {
                    fileName = editable.toString();
                } else {
                    fileName = "";
                }
            }
        });

        // Quality input
        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The raw progress becomes the exported quality and the label text, for example 30
                // shows "30".
                quality = i;
                qualityLabel.setText(String.valueOf(quality));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Trình lắng nghe khi hộp thoại hoàn tất
     */
    public interface OnListExportListener {
        void onExport(String fileName, int quality);
    }
}
