/*
 * Asks the user to confirm a unit change. It shows the shared dialog_confirm layout with a fixed
 * change-unit icon and the caller's message. It answers through UnitChangeListener with the
 * position given at construction: onAccept for OK, onReject for Cancel.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.rensaza.rensaza_rebarmaster.R;

public class ChangeUnitDialog extends Dialog {
    private Button okButton;
    private Button cancelButton;

    private int position;
    private UnitChangeListener listener;

    public interface UnitChangeListener {
        void onAccept(int position);
        void onReject(int position);
    }

    public ChangeUnitDialog(Context context, String message, int position, UnitChangeListener listener) {
        super(context);
        setContentView(R.layout.dialog_confirm);

        ImageView logoView = findViewById(R.id.iv_confirm_logo);
        TextView contentView = findViewById(R.id.tv_confirm_content);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);

        logoView.setImageResource(R.drawable.icon_change_unit); // icon mặc định
        contentView.setText(message);

        this.position = position;
        this.listener = listener;

        setupListeners();
    }

    private void dismissDialog() {
        cancel();
    }

    /**
     * Both buttons report the same stored position, so the caller tells the answers apart only by
     * which method runs; each then cancels the dialog. Closing by other means, such as the back
     * key, calls neither method.
     */
    private void setupListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccept(position);
                dismissDialog();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReject(position);
                dismissDialog();
            }
        });
    }
}
