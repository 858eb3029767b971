/*
 * Collects a name for a new BOQ and, optionally, an existing BOQ to merge into, then hands both to
 * ExportBbsListener. Three listeners keep shared state current: the text watcher updates boqName,
 * the spinner updates selectedBoq, and the checkbox updates merging and shows or hides the
 * spinner. The OK handler reads all three. It warns and stays open on a duplicate or blank name;
 * otherwise it reports the result, hides the keyboard and cancels. One list backs the name
 * suggestions, the spinner items and the duplicate check.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.List;
import java.util.Objects;

import vn.rensaza.rensaza_rebarmaster.R;

public class ExportBbsOptionDialog extends Dialog {

    private Context context;

    private ExportBbsListener listener;

    private String tag;

    private List<String> existingBoqs;

    /**
     * Seeded with defaultName; the text watcher replaces it only with non-blank text, so clearing
     * the field keeps the last non-blank value.
     */
    private String boqName;
    /**
     * First list entry after setup, or null when the list is empty; the spinner listener then
     * replaces it with the user's choice.
     */
    private String selectedBoq;
    /**
     * Mirrors the checkbox; OK uses it to decide whether selectedBoq is forwarded or replaced by
     * null.
     */
    private boolean merging = false;

    private AutoCompleteTextView nameInput;

    private Spinner boqSpinner;

    private CheckBox mergeCheck;

    private Button okButton;
    private Button cancelButton;

    public ExportBbsOptionDialog(Context context, String defaultName, List<String> boqList,
                                 String tag, ExportBbsListener listener) {
        super(context);

        this.context = context;
        this.tag = tag;
        this.boqName = defaultName;

        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.dialog_export_bbs_option);

        nameInput = findViewById(R.id.atv_new_boq_name);
        boqSpinner = findViewById(R.id.spn_existing_boq);
        mergeCheck = findViewById(R.id.chb_merging);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);

        // Khởi tạo các option
        existingBoqs = boqList;
        // The same list instance drives the suggestions here, the spinner items and the duplicate
        // check in OK, so spinner index i maps straight into existingBoqs.
        setupNameInput(existingBoqs);
        setupBoqSpinner(existingBoqs);
        setupMergeCheck();
        setupSpinnerListener();

        this.listener = listener;
        setupButtons();

        // Hiện bàn phím khi hộp thoại hiển thị
        Window window = getWindow();
        assert window != null;
        // Asks for the soft keyboard to be shown whenever this window takes focus, so the name can
        // be typed at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Đóng hộp thoại
     */
    private void closeDialog() {
        cancel();
    }

    /**
     * Thiết lập biến tên bảng khối lượng mới
     * @param boqList danh sách tên bảng khối lượng hiện có
     */
    private void setupNameInput(List<String> boqList) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                context,
                android.R.layout.simple_dropdown_item_1line,
                boqList);
        nameInput.setAdapter(arrayAdapter);

        // The default name is put in the field only when there are existing names;
        // select-all-on-focus lets typing replace it in one go.
        if (!boqList.isEmpty()) {
            nameInput.setText(this.boqName);
            nameInput.setSelectAllOnFocus(true);
        }
    }

    /**
     * Ẩn bàn phím
     */
    private void hideKeyboard() {
        Log.d("Dialog_ExportBBS_Option", "HideKeyboard: Ẩn bàn phím");
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            assert imm != null;
            // requireNonNull throws when no view has focus; the catch below turns that, like any
            // other failure, into a log line instead of a crash.
            imm.hideSoftInputFromWindow(
                    Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
        } catch (Exception e) {
            Log.d("Dialog_ExportBBS_Option", "HideKeyboard: lỗi khi ẩn bàn phím : " + e.toString());
        }
    }

    /**
     * Thiết lập biến người dùng chọn bảng khối lượng có sẵn
     * @param boqList danh sách tên bảng khối lượng có sẵn
     */
    private void setupBoqSpinner(List<String> boqList) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item, boqList);
        arrayAdapter.setDropDownViewResource(
                android.R.layout
                        .simple_list_item_single_choice);
        boqSpinner.setAdapter(arrayAdapter);

        // With an empty list the spinner has no selection and selectedBoq stays null.
        if (!boqList.isEmpty()) {
            boqSpinner.setSelection(0);
            selectedBoq = boqList.get(0);
        }
    }

    /**
     * Thiết lập các nút bấm
     */
    private void setupButtons() {
        // Nút Ok
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Nếu tên BOQ trùng với tên đã tồn tại trong list
                if (existingBoqs.contains(boqName.trim())) {
                    Toast.makeText(context,
                            context.getResources()
                                   .getString(R.string.Toast_warning_duplicate_bbs),
                            Toast.LENGTH_SHORT).show();
                } else if (!boqName.trim().isEmpty()) {
                    // When merging is off, the target is cleared, so the listener gets null to
                    // mean no merge.
                    selectedBoq = merging ? selectedBoq : null;

                    // The callback runs before the keyboard is hidden and the dialog cancelled,
                    // while the dialog is still showing.
                    listener.onConfirm(tag, boqName, selectedBoq);

                    hideKeyboard();

                    closeDialog();

                } else {
                // Nếu tên BOQ không hợp lệ
                    Toast.makeText(context,
                            context.getResources()
                                   .getString(R.string.Toast_input_invalid),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Nút Cancel
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard();
                closeDialog();
            }
        });

        // Biến chứa tên BBS mới
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank or whitespace-only edits are ignored rather than stored, so boqName never
                // becomes empty through typing.
                if (!editable.toString().trim().isEmpty()) {
                    boqName = editable.toString();
                }
            }
        });
    }

    /**
     * Thiết lập tùy chọn ghi đè bằng cách hợp nhất khối lượng mới vào khối lượng có sẵn
     */
    private void setupMergeCheck() {
        // Unchecked before the listener is attached, so no callback fires here, and the spinner's
        // first visibility comes from the layout.
        mergeCheck.setChecked(false);
        mergeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                merging = isChecked;
                // GONE removes the spinner from the layout entirely when merging is off.
                boqSpinner.setVisibility(merging ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Thiết lập trình lắng nghe cho spinner chọn bảng khối lượng có sẵn
     */
    private void setupSpinnerListener() {
        boqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes existingBoqs directly because the spinner adapter was built on that
                // same list.
                selectedBoq = existingBoqs.get(i);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Trình lắng nghe sự kiện hoàn tất hộp thoại
     */
    public interface ExportBbsListener {
        /**
         * selectedBoq is null unless the merge box was checked; boqName is passed untrimmed.
         */
        void onConfirm(String tag, String boqName, String selectedBoq);
    }
}
