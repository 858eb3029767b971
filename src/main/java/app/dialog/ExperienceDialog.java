/*
 * Offers three follow-up choices from its rate, buy and join-fb buttons. It reports the choice to
 * ExperienceOptionListener as an int code and then closes. The codes are fixed here: rate sends 1,
 * buy sends 0 and join-fb sends 3. What each code triggers is decided by the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import vn.rensaza.rensaza_rebarmaster.R;

public class ExperienceDialog extends Dialog {

    private Button rateButton;
    private Button buyButton;
    private Button joinFbButton;
    private ExperienceOptionListener listener;

    public ExperienceDialog(Context context, ExperienceOptionListener listener) {
        super(context);

        // Setup dialog
        setContentView(R.layout.dialog_experience_option);

        // Bind views
        this.rateButton = findViewById(R.id.btn_ex_rate);
        this.buyButton = findViewById(R.id.btn_ex_buy);
        this.joinFbButton = findViewById(R.id.btn_ex_join_fb);

        this.listener = listener;

        // Setup listeners
        this.setupListeners();
    }

    private void dismissDialog() {
        cancel();
    }

    /**
     * Each button reports its code before cancelling, so the listener runs while the dialog is
     * still showing; closing with the back key reports nothing.
     */
    private void setupListeners() {

        this.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOptionSelected(1);
                dismissDialog();
            }
        });

        this.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOptionSelected(0);
                dismissDialog();
            }
        });

        this.joinFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOptionSelected(3);
                dismissDialog();
            }
        });

    }

    public interface ExperienceOptionListener {
        void onOptionSelected(int option);
    }

}
