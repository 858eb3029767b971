package app.dialog;

import android.content.Context;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Asks whether the counted template changes should be applied: a ConfirmDialog whose OK runs
 * onConfirm.
 */
public class SyncConfirmDialog extends ConfirmDialog {

    public SyncConfirmDialog(Context context, int count, Runnable onConfirm) {
        super(context, null, context.getResources().getString(R.string.Toast_confirm_sync, count), 0, null,
                R.drawable.icon_sync, (tag, requestCode, payload) -> onConfirm.run());
    }
}
