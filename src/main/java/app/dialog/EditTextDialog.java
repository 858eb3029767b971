/*
 * Prompts for one line of text with autocomplete suggestions and returns it through
 * EditTextCallback. The field starts with preText, and a watcher keeps currentText in step with
 * each edit, setting it to null when the text is blank. OK submits currentText with the caller's
 * request code and field key. When there is nothing to submit, OK shows a toast and the dialog
 * stays open. Both OK and Cancel hide the soft keyboard before closing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import vn.rensaza.rensaza_rebarmaster.R;

public class EditTextDialog extends Dialog {
    private ImageView logoImage;
    private TextView labelText;
    private AutoCompleteTextView contentInput;
    private Button okButton;
    private Button cancelButton;

    private int requestCode;
    private String fieldKey;

    private Context context;
    /**
     * Holds the text to submit: the untrimmed field content, or null once the content is empty or
     * only whitespace. It starts as preText without that check, so it is only normalised after the
     * first edit.
     */
    private String currentText;

    private ArrayAdapter<String> suggestionAdapter;
    private EditTextCallback listener;

    public EditTextDialog(Context context, String label, String hint, String preText,
                          List<String> suggestions, int requestCode, String fieldKey,
                          EditTextCallback listener) {
        super(context);

        this.context = context;

        setContentView(R.layout.dialog_edit_text);

        this.logoImage = findViewById(R.id.iv_edit_logo);
        this.labelText = findViewById(R.id.tv_edit_label);
        this.contentInput = findViewById(R.id.atv_content_text); // lấy từ XML, không tạo mới
        this.okButton = findViewById(R.id.btn_ok);
        this.cancelButton = findViewById(R.id.btn_cancel);

        this.requestCode = requestCode;
        this.fieldKey = fieldKey;

        // label and input field setup
        this.logoImage.setImageResource(R.drawable.icon_edit);
        this.labelText.setText(label);
        this.contentInput.setText(preText);
        this.contentInput.setHint(hint);
        // Select-all lets the first keystroke replace preText instead of appending to it.
        this.contentInput.setSelectAllOnFocus(true);
        this.currentText = preText;

        // Gợi ý
        this.suggestionAdapter = new ArrayAdapter<>(
                this.context,
                android.R.layout.simple_dropdown_item_1line,  // layout mặc định của Android
                suggestions
        );
        // The suggestion list feeds the field's dropdown, and the adapter filters its entries
        // against what has been typed.
        this.contentInput.setAdapter(suggestionAdapter);

        this.listener = listener;

        this.setupListeners();

        // Asks for the soft keyboard to be shown whenever this dialog's window gets focus, so
        // typing can start without tapping the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void dismissDialog() {
        this.cancel();
    }

    /**
     * Uses the focused view's window token. If nothing has focus, getCurrentFocus() returns null,
     * and the resulting exception is caught and only logged.
     */
    private void hideKeyboard() {
        Log.d("Dialog_Edit_Text", "HideKeyboard: Ẩn bàn phím");
        try {
            InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        } catch (Exception e) {
            Log.d("Dialog_Edit_Text", "HideKeyboard: lỗi khi ẩn bàn phím : " + e.toString());
        }
    }

    private void setupListeners() {
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: "   " leaves currentText null, so a toast appears and the dialog stays
                // open, while " ab " is submitted as is, spaces included.
                if (currentText == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.Toast_input_invalid),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Đảm bảo listener nhận về code và key gốc

                    listener.onSubmit(requestCode, fieldKey, currentText);
                    // The keyboard is hidden before cancel() so the dialog's focused view still
                    // exists to supply a window token.
                    hideKeyboard();
                    dismissDialog();
                }
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                dismissDialog();
            }
        });

        this.contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().trim().isEmpty()) {
                    currentText = editable.toString();
                } else {
                    currentText = null;
                }
            }
        });
    }

    // === Interface trả dữ liệu về ===
    public interface EditTextCallback {
        void onSubmit(int requestCode, String fieldKey, String text);
    }

}
