package app.dialog;

import android.content.Context;

import java.util.ArrayList;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Picks one of the given member names from the dropdown, or takes a newly typed one: an
 * EditTextDialog that returns the chosen text together with the caller's position and tag.
 */
public class SelectOrCreateDialog extends EditTextDialog {

    public SelectOrCreateDialog(Context context, ArrayList<String> names, String current, int position,
                                String tag, OnItemChosenListener listener) {
        super(context, context.getResources().getString(R.string.Label_member),
                context.getResources().getString(R.string.hint_member), current, names, position, tag,
                listener::onItemChosen);
    }

    public interface OnItemChosenListener {
        void onItemChosen(int position, String tag, String chosen);
    }
}
