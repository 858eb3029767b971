/*
 * Shows a yes/no confirmation with a caller-chosen icon and text, using the same dialog_confirm
 * layout as the unit-change dialog. The request tag, request code and payload are only stored.
 * They go back unchanged to ConfirmCallback.onConfirm when OK is pressed, letting one callback
 * tell several requests apart. Cancel just closes the dialog and reports nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.rensaza.rensaza_rebarmaster.R;

public class ConfirmDialog extends Dialog {

    private ImageView logoImage;
    private TextView contentText;
    private Button okButton;
    private Button cancelButton;
    private String requestTag;
    private int requestCode;
    /**
     * Any object the caller wants returned with the confirmation; it is never inspected here, so
     * the receiver must know its type.
     */
    private Object payload;
    private ConfirmCallback listener;


    public ConfirmDialog(Context context, String requestTag, String content, int requestCode, Object payload,
                         int logoResId, ConfirmCallback listener) {
        super(context);

        setContentView(R.layout.dialog_confirm);

        logoImage = findViewById(R.id.iv_confirm_logo);
        contentText = findViewById(R.id.tv_confirm_content);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);

        this.logoImage.setImageResource(logoResId);
        this.contentText.setText(content);
        this.requestTag = requestTag;
        this.requestCode = requestCode;
        this.payload = payload;
        this.listener = listener;

        setupListeners();
    }

    private void dismissDialog() {
        cancel();
    }

    private void setupListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm(requestTag, requestCode, payload);
                dismissDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }


    public interface ConfirmCallback {
        void onConfirm(String tag, int requestCode, Object payload);
    }


    /**
     * Thin wrapper around show(); the constructor has already built the whole dialog, so this can
     * be called right after construction.
     */
    public void showDialog() {
        show();
    }
}
