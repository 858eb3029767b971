package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Asks whether the counted template changes should be applied. Reuses the confirm layout; OK runs
 * onConfirm and closes, Cancel only closes.
 */
public class SyncConfirmDialog extends Dialog {
    private Button okButton;
    private Button cancelButton;

    private Runnable onConfirm;

    public SyncConfirmDialog(Context context, int count, Runnable onConfirm) {
        super(context);
        setContentView(R.layout.dialog_confirm);

        ImageView logoView = findViewById(R.id.iv_confirm_logo);
        TextView contentView = findViewById(R.id.tv_confirm_content);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);

        logoView.setImageResource(R.drawable.icon_sync);
        contentView.setText(context.getResources().getString(R.string.Toast_confirm_sync, count));

        this.onConfirm = onConfirm;

        setupListeners();
    }

    private void dismissDialog() {
        cancel();
    }

    private void setupListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm.run();
                dismissDialog();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }
}
