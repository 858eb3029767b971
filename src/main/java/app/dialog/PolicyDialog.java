/*
 * Shows the fixed policy layout in a plain dialog, with no listeners or state; closing relies on
 * default Dialog behaviour.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import vn.rensaza.rensaza_rebarmaster.R;

public class PolicyDialog extends Dialog {

    public PolicyDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_policy);
    }

}
