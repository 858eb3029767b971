package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Picks one of the given names from the dropdown, or takes a newly typed one. It returns the
 * chosen text together with the caller's position and tag unchanged.
 */
public class SelectOrCreateDialog extends Dialog {
    private ImageView logoImage;
    private TextView labelText;
    private AutoCompleteTextView contentInput;
    private Button okButton;
    private Button cancelButton;

    private Context context;
    private int position;
    private String tag;
    private String chosenText;

    private ArrayAdapter<String> namesAdapter;
    private OnItemChosenListener listener;

    public SelectOrCreateDialog(Context context, ArrayList<String> names, String current, int position,
                                String tag, OnItemChosenListener listener) {
        super(context);

        this.context = context;

        setContentView(R.layout.dialog_edit_text);

        this.logoImage = findViewById(R.id.iv_edit_logo);
        this.labelText = findViewById(R.id.tv_edit_label);
        this.contentInput = findViewById(R.id.atv_content_text);
        this.okButton = findViewById(R.id.btn_ok);
        this.cancelButton = findViewById(R.id.btn_cancel);

        this.position = position;
        this.tag = tag;

        this.logoImage.setImageResource(R.drawable.icon_edit);
        this.labelText.setText(context.getResources().getString(R.string.Label_member));
        this.contentInput.setText(current);
        this.contentInput.setHint(context.getResources().getString(R.string.hint_member));
        this.contentInput.setSelectAllOnFocus(true);
        // Null means there is nothing to return, as in EditTextDialog.
        this.chosenText = current;

        // Tapping the field opens the whole list to pick from; typing narrows it by prefix.
        this.namesAdapter = new ArrayAdapter<>(this.context,
                android.R.layout.simple_dropdown_item_1line, names);
        this.contentInput.setAdapter(namesAdapter);
        this.contentInput.setThreshold(1);

        this.listener = listener;

        this.setupListeners();
    }

    private void dismissDialog() {
        this.cancel();
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        } catch (Exception e) {
            Log.d("Dialog_Select_Create", "HideKeyboard: " + e.toString());
        }
    }

    private void setupListeners() {
        this.contentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentInput.showDropDown();
            }
        });

        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chosenText == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.Toast_input_invalid),
                            Toast.LENGTH_SHORT).show();
                } else {
                    listener.onItemChosen(position, tag, chosenText);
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
                // Blank input counts as nothing chosen.
                if (!editable.toString().trim().isEmpty()) {
                    chosenText = editable.toString();
                } else {
                    chosenText = null;
                }
            }
        });
    }

    public interface OnItemChosenListener {
        void onItemChosen(int origin, String type, String chosen);
    }
}
