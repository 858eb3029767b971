package app.dialog;

import android.content.Context;
import android.view.View;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Information-only ConfirmDialog: the title, the message and the detail are shown one per line
 * (a null part is left out), and only OK is offered, which closes it.
 */
public class WarningDialog extends ConfirmDialog {

    public WarningDialog(Context context, String title, String message, String detail) {
        super(context, null, join(title, message, detail), 0, null, R.drawable.icon_warning,
                (tag, requestCode, payload) -> { });
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
    }

    private static String join(String... parts) {
        StringBuilder content = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                if (content.length() > 0) content.append("\n");
                content.append(part);
            }
        }
        return content.toString();
    }
}
