/*
 * Shows one parameter row: a checkbox naming the parameter, and, when it is applied, either a
 * spinner of options or a number with its unit. bind labels the box by language, sets its flag,
 * fills either the spinner or the number field depending on whether the item has options, and
 * shows the matching control only while the box is checked. Ticking the box toggles the same
 * controls and reports to ParamListener; choosing an option and tapping the number are reported
 * too.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.rebar.json.ParamItem;
import app.rebar.json.ParamOption;

import java.util.ArrayList;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;
import vn.rensaza.rensaza_rebarmaster.Utils.UnitManager;

public class ParamViewHolder extends RecyclerView.ViewHolder {

    public interface ParamListener {
        void onParamClick(int position);
        void onParamChecked(int position, boolean checked);
        void onOptionSelected(int position, int optionPos);
    }

    private Context context;
    private ParamListener listener;

    private LinearLayout layout;
    private Spinner spinner;
    private CheckBox checkBox;
    private TextView valueText;
    private TextView unitText;

    public ParamViewHolder(Context context, View view, ParamListener listener) {
        super(view);

        this.context = context;
        this.listener = listener;

        CardView cardView = view.findViewById(R.id.cv_param);
        layout = view.findViewById(R.id.lay_param_number);
        checkBox = view.findViewById(R.id.chb_param);
        valueText = view.findViewById(R.id.tv_param_value);
        unitText = view.findViewById(R.id.tv_param_unit);
        spinner = view.findViewById(R.id.spn_param);

        // The tapped position is read when the tap happens, unlike the spinner and checkbox
        // callbacks, which use the position saved in bind.
        valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onParamClick(getAdapterPosition());
            }
        });
    }

    /**
     * Builds a spinner adapter from the option descriptions in list order, so spinner index i
     * matches options.get(i); the closed spinner uses spinner_item_param and the open list uses
     * the platform single-choice row.
     */
    private ArrayAdapter createAdapter(ArrayList<ParamOption> options) {
        List<String> values = new ArrayList<String>();

        for (ParamOption option : options) {
            values.add(option.getOptionDes());
        }

        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.spinner_item_param, values);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        return adapter;
    }

    /**
     * Returns the index of the first checked option, or 0 when none is checked; for options
     * unchecked, checked, checked it returns 1.
     */
    private int findSelectedIndex(ArrayList<ParamOption> options) {
        for (int i=0; i<options.size(); i++) {
            ParamOption option = options.get(i);
            if (option.isChecked()) {
                return i;
            }
        }

        return 0;
    }

    public void bind(ParamItem paramItem, String language) {
        if (paramItem == null) return;

        int unitSystem = paramItem.getUnit();

        // Only the exact code "vi" picks the description from getDes; any other language gets
        // getDesEn, and a null language would throw on equals.
        if (language.equals("vi")) {
            checkBox.setText(paramItem.getDes());
        }
        else {
            checkBox.setText(paramItem.getDesEn());
        }

        // A reused row still holds the listener of the item it showed before, with that item's
        // position; it is removed so that showing this item's flag does not change the other's.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(paramItem.isApplied());

        // The position is captured once here and used by the option and checkbox callbacks, so
        // they report the row's position as of this bind.
        final int position = getAdapterPosition();

        if (!paramItem.getOptions().isEmpty()) {
            ArrayList<ParamOption> options = paramItem.getOptions();
            spinner.setAdapter(createAdapter(options));

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int optionPos, long l) {
                    listener.onOptionSelected(position, optionPos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            spinner.setSelection(findSelectedIndex(options));
        }
        else {
            String value = AppUtils.formatNumber(paramItem.getNum(), 2);
            valueText.setText(value);

            String unit = UnitManager.getInstance(context).getUnitSymbol(unitSystem, paramItem.getMt(), paramItem.getUi());
            unitText.setText(unit);
        }

        // Applied with no options shows the number layout, applied with options shows the spinner,
        // and not applied hides both.
        if (paramItem.isApplied()) {
            if (paramItem.getOptions().isEmpty()) {
                spinner.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
            }
            else {
                spinner.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
            }
        }
        else {
            spinner.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }

        // Repeats the same visibility rule for the new state before reporting it, so the row
        // updates at once without waiting for a rebind.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (paramItem.getOptions().isEmpty()) {
                    spinner.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                } else {
                    spinner.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                }
            } else {
                spinner.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
            }

            listener.onParamChecked(position, isChecked);
        });
    }


}
