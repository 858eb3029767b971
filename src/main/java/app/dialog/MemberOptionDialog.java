/*
 * Stores one list position at construction and maps three buttons onto the three listener methods.
 * No other state is kept, and no check is made on the position; what move, rename and delete do is
 * left to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Offers move, rename and delete for one row; each button forwards the position it was given,
 * then closes.
 */
public class MemberOptionDialog extends Dialog {

    private OnMemberOptionListener listener;

    /**
     * Set once in the constructor and never changed, so every callback from this dialog gets the
     * same value.
     */
    private int position;

    private Button moveButton;

    private Button renameButton;

    private Button deleteButton;

    public MemberOptionDialog(Context context, int position, OnMemberOptionListener listener) {
        super(context);

        this.position = position;

        setContentView(R.layout.dialog_member_option);

        moveButton = findViewById(R.id.btn_move_to_item);
        renameButton = findViewById(R.id.btn_rename_item);
        deleteButton = findViewById(R.id.btn_delete_item);

        this.listener = listener;

        setupClickListeners();
    }

    private void closeDialog() {
        // cancel() notifies any cancel listener and then dismisses the dialog.
        cancel();
    }

    private void setupClickListeners() {
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dialog is cancelled, so it is called while the
                // dialog is still showing.
                listener.onMove(position);
                closeDialog();
            }
        });

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRename(position);
                closeDialog();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(position);
                closeDialog();
            }
        });
    }

    /**
     * Exactly one of these methods is called per dialog, after which the dialog cancels itself.
     */
    public interface OnMemberOptionListener {
        void onMove(int position);
        void onRename(int position);
        void onDelete(int position);
    }
}
