/*
 * Shows a caller-supplied title and three caller-labelled buttons, and reports which one was
 * pressed as an integer code to OnNewListOptionListener before cancelling. The codes do not follow
 * button order: new sends 0, rename sends 1 and copy sends 2. The dialog keeps no state beyond its
 * views and the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vn.rensaza.rensaza_rebarmaster.R;

public class NewListOptionDialog extends Dialog {

    private TextView titleView;
    private Button newButton;
    private Button copyButton;
    private Button renameButton;

    private OnNewListOptionListener listener;

    public NewListOptionDialog(Context context, String title, String resetText,
                               String copyText, String renameText, OnNewListOptionListener listener) {
        super(context);

        setContentView(R.layout.dialog_newlist_option);

        titleView = findViewById(R.id.tv_option_title);
        newButton = findViewById(R.id.btn_new);
        copyButton = findViewById(R.id.btn_copy);
        renameButton = findViewById(R.id.btn_rename);

        titleView.setText(title);

        // Every label comes from the caller, so the layout's own button text is replaced.
        newButton.setText(resetText);
        copyButton.setText(copyText);
        renameButton.setText(renameText);

        this.listener = listener;

        setupClickListeners();
    }

    private void closeDialog() {
        cancel();
    }

    private void setupClickListeners() {
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 0 is sent for the first (new) button.
                listener.onOptionChosen(0);
                closeDialog();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 2 is sent for copy even though it is the second button; listeners must
                // switch on the code, not on button position.
                listener.onOptionChosen(2);
                closeDialog();
            }
        });

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 is sent for rename.
                listener.onOptionChosen(1);
                closeDialog();
            }
        });
    }


    /**
     * Called exactly once per button press, before the dialog cancels.
     */
    public interface OnNewListOptionListener {
        /**
         * option is the code 0, 1 or 2.
         */
        void onOptionChosen(int option);
    }
}
