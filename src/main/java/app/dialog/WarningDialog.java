package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Information-only dialog on the confirm layout: the title, the message and the detail are shown
 * one per line (a null part is left out), and only OK is offered, which closes it.
 */
public class WarningDialog extends Dialog {
    private Button okButton;

    public WarningDialog(Context context, String title, String message, String detail) {
        super(context);
        setContentView(R.layout.dialog_confirm);

        ImageView logoView = findViewById(R.id.iv_confirm_logo);
        TextView contentView = findViewById(R.id.tv_confirm_content);
        okButton = findViewById(R.id.btn_ok);
        Button cancelButton = findViewById(R.id.btn_cancel);

        logoView.setImageResource(R.drawable.icon_warning);
        StringBuilder content = new StringBuilder();
        for (String part : new String[]{title, message, detail}) {
            if (part != null) {
                if (content.length() > 0) content.append("\n");
                content.append(part);
            }
        }
        contentView.setText(content.toString());
        cancelButton.setVisibility(View.GONE);

        setupListeners();
    }

    private void dismissDialog() {
        cancel();
    }

    private void setupListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }
}
