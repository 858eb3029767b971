/*
 * Runs the account screen, which shows the user's cached phone text, the licence expiry state and
 * a metric/imperial unit picker, plus buttons for sharing, rating, help, contact, purchase and
 * sign-out. Choosing a different unit opens a ChangeUnitDialog; accepting it runs
 * UnitConversionTask, which rewrites the stored data through RebarDbHelper off the main thread and
 * then saves the new unit in AppSettings. The host activity must implement AccountListener, which
 * shows the loading state and handles purchase and sign-out. The stored context and listener are
 * valid only between onAttach and onDetach.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.database.AppSettings;
import app.database.RebarDbHelper;
import app.billing.LicenseState;
import app.dialog.ChangeUnitDialog;
import app.dialog.ConfirmDialog;
import app.dialog.PolicyDialog;
import vn.rensaza.rensaza_rebarmaster.R;
import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;
import vn.rensaza.rensaza_rebarmaster.Utils.AppUtils;

/**
 * Gets the unit dialog's answer through onAccept and onReject, and the sign-out dialog's answer
 * through onConfirm.
 */
public class AccountFragment extends Fragment implements ChangeUnitDialog.UnitChangeListener, ConfirmDialog.ConfirmCallback {

    private RebarDbHelper database;

    private LinearLayout shareLayout;
    private LinearLayout rateLayout;
    private LinearLayout facebookLayout;
    private Button purchaseButton;
    private Button callButton;
    private Button smsButton;
    private Button informationButton;
    private Button privacyPolicyButton;
    private Button openHelpButton;
    private Button signOutButton;

    private TextView phoneNumberText;
    private TextView expiredText;
    private TextView progressDescriptionText;

    /**
     * Current unit system, 0 for metric and 1 for imperial, matching the spinner positions. It is
     * read from AppSettings in onCreateView and replaced only after a conversion finishes.
     */
    private int unitSystem;
    private View progressLayout;
    private Spinner unitSpinner;

    private List<String> unitLabels;
    private AccountListener listener;
    /**
     * Host activity stored by onAttach and cleared by onDetach; the click handlers use it, so they
     * need the fragment to be attached.
     */
    private Context context;

    /**
     * Starts as an unrun task, so startUnitConversion and onDetach can call getStatus and cancel
     * without a null check.
     */
    private UnitConversionTask conversionTask = new UnitConversionTask();
    /**
     * True from the start of doInBackground until onPostExecute; while it is set, onAccept ignores
     * further conversion requests.
     */
    private boolean converting = false;

    /**
     * An AsyncTask instance can execute only once, so any unfinished task is cancelled and a fresh
     * one is created for each conversion.
     */
    private void startUnitConversion(int unitSystem) {
        if (conversionTask.getStatus() != AsyncTask.Status.FINISHED)
            conversionTask.cancel(false);
        conversionTask = new UnitConversionTask();
        conversionTask.execute(unitSystem);
    }

    /**
     * Must run before loadUnitSpinner, setSpinnerListener and setClickListeners, which all use
     * these fields.
     */
    private void bindViews(View view) {
        shareLayout = view.findViewById(R.id.setting_title_share);
        rateLayout = view.findViewById(R.id.setting_title_rate);
        facebookLayout = view.findViewById(R.id.setting_title_facebook);
        unitSpinner = view.findViewById(R.id.spn_unit);
        informationButton = view.findViewById(R.id.btn_information);
        openHelpButton = view.findViewById(R.id.btn_open_help);
        purchaseButton = view.findViewById(R.id.btn_purchase_gp);
        callButton = view.findViewById(R.id.btn_call);
        smsButton = view.findViewById(R.id.btn_sms);
        privacyPolicyButton = view.findViewById(R.id.btn_privacy_policy);
        signOutButton = view.findViewById(R.id.btn_sign_out);
        phoneNumberText = view.findViewById(R.id.tv_user_phone_number);
        expiredText = view.findViewById(R.id.tv_user_expired);
        progressLayout = view.findViewById(R.id.layout_progress);
        progressDescriptionText = view.findViewById(R.id.tv_progress_description);
    }

    /**
     * The dialog carries unitSystem and hands it back to onAccept or onReject, so the target unit
     * reaches the answer without being stored here.
     */
    private void confirmUnitChange(String unit, int unitSystem) {
        String content = getResources().getString(R.string.Toast_confirm_change_unit, unit); // Thay đổi hệ đơn vị
        new ChangeUnitDialog(getActivity(), content, unitSystem, this).show();
    }

    /**
     * Converts the stored data to another unit system: the progress UI is shown on the main
     * thread, the database change runs on a worker thread, and the result is applied on the main
     * thread again.
     */
    private class UnitConversionTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... unitSystems) {
            Log.d("Fragment_Account", "doInBackground: Chạy nền quy đổi hệ đơn vị");
            // Only the first argument is used; startUnitConversion always passes exactly one.
            int unitSystem = unitSystems[0]; // Hệ đơn vị cần đổi
            converting = true;
            // Trong csdl, chuyển đổi hệ đơn vị
            database.changeUnitSystem(unitSystem);
            return unitSystem;
        }

        @Override
        protected void onPostExecute(Integer unitSystem) {
            super.onPostExecute(unitSystem);
            converting = false;
            // Ends the loading state that onPreExecute started through the same listener.
            listener.setLoading(false);
            progressLayout.setVisibility(View.GONE);
            // Persisting the unit lets the next onCreateView read the converted system; the field
            // update below keeps the spinner checks in step at once.
            AppSettings.setUnitSystem(unitSystem);
            AccountFragment.this.unitSystem = unitSystem;
            // Any value other than 1 shows the metric label, e.g. a result of 1 produces a toast
            // naming the imperial system.
            String unitLabel = getResources().getString(R.string.Label_msc_metric);
            if (unitSystem == 1)
                unitLabel = getResources().getString(R.string.Label_msc_imperial);
            Toast.makeText(getActivity(), getResources().getString(R.string.Toast_current_unit_system, unitLabel), Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onCancelled(Integer unitSystem) {
            super.onCancelled(unitSystem);
            // The rows were converted even though the screen has gone, so their unit is stored.
            // A task cancelled before it ran returns null and changed nothing.
            if (unitSystem != null)
                AppSettings.setUnitSystem(unitSystem);
        }

        /**
         * Runs on the main thread before doInBackground, so the progress layout is visible before
         * the database work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            progressDescriptionText.setText(getResources().getString(R.string.Status_change_unit));
            listener.setLoading(true);
        }
    }

    /**
     * Each handler uses the stored context, so clicks depend on the fragment being attached.
     */
    private void setClickListeners() {
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PolicyDialog(context).show();
            }
        });

        openHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openFacebookPage(context);
            }
        });

        informationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiện dialog
                Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_information);
                dialog.show();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareApp(context);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPlayStore(context);
            }
        });

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = getResources().getString(R.string.Share_app_subject);
                // The facebook share casts the host to Activity_Main, so a different host activity
                // makes this click throw ClassCastException.
                AppUtils.shareToFacebook((Activity_Main) context, subject);
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPurchaseClicked();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.dialPhone(context);
            }
        });
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SMS body is filled with the same cached text that updateAccountInfo shows as
                // the phone number.
                String smsBody = getResources().getString(R.string.Sms_body, AppSettings.getCachedText());
                AppUtils.sendSms(context, smsBody);
            }
        });

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getResources().getString(R.string.Toast_confirm_sign_out);
                // The tag "SO" is what onConfirm matches to route a confirmed dialog to
                // listener.onSignOut.
                new ConfirmDialog(context, "SO", content, -1, null, R.drawable.icon_signout, AccountFragment.this).show();
            }
        });

    }


    /**
     * Rebuilds the adapter on every call, so the labels and selection follow the current
     * unitSystem after each resume; a value other than 0 or 1 leaves the selection to the spinner.
     */
    private void loadUnitSpinner() {
        Log.d("Fragment_Account", "LoadSpinner: Tải dữ liệu vào các spinner");
        unitLabels = new ArrayList<>();
        unitLabels.add(getResources().getString(R.string.Label_msc_metric));
        unitLabels.add(getResources().getString(R.string.Label_msc_imperial));

        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, unitLabels);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        unitSpinner.setAdapter(unitAdapter);

        if (unitSystem == 0)
            unitSpinner.setSelection(0); // Hệ mét
        else if (unitSystem == 1)
            unitSpinner.setSelection(1); // Hệ inch
    }

    /**
     * A dialog opens only when the chosen position differs from the current unitSystem. The
     * setSelection calls in loadUnitSpinner and onReject always select the current system, so they
     * never reopen it.
     */
    private void setSpinnerListener() {
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    if (unitSystem == 1) {
                        // Xác nhận đổi hệ đơn vị
                        String metric = getResources().getString(R.string.Label_msc_metric);
                        confirmUnitChange(metric, 0);
                    }
                }

                if (position == 1) {
                    if (unitSystem == 0) {
                        String imperial = getResources().getString(R.string.Label_msc_imperial);
                        confirmUnitChange(imperial, 1);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Four cases: an active licence not bought through Google Play shows the formatted AppSettings
     * timestamp, an inactive one shows the expired label, and a Google Play purchase shows the
     * see-Google-Play label whether active or not.
     */
    private void updateAccountInfo() {
        phoneNumberText.setText(AppSettings.getCachedText());
        if (LicenseState.isActive) {
            if (!LicenseState.isGooglePlayPurchase)
                expiredText.setText(String.valueOf(AppUtils.formatDateTime(AppSettings.getTimestamp())));
            else
                expiredText.setText(getResources().getString(R.string.Label_expired_see_gp));
        } else {
            if (!LicenseState.isGooglePlayPurchase)
                expiredText.setText(getResources().getString(R.string.Label_has_expired));
            else
                expiredText.setText(getResources().getString(R.string.Label_expired_see_gp));
        }
    }


    /**
     * Sự kiện khi fragment không còn đính kèm vào activity nữa
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment_Account", "onDetach: Fragment Schedule được gỡ khỏi lên Activity");
        // Both are valid only between onAttach and onDetach. Clearing them stops the detached
        // fragment from holding the activity. A running conversion finishes its database change,
        // but its onPostExecute, which needs both, is not called.
        conversionTask.cancel(false);
        listener = null;
        context = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches the database again only if it is null. onCreateView normally sets it first.
        if (database == null)
            database = RebarDbHelper.getInstance(getActivity());
    }

    /**
     * Sự kiện khi resume
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAccountInfo();

        loadUnitSpinner();
    }

    /**
     * Sự kiện khi tạo view của fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Fragment_Account", "onCreateView: khởi tạo view cho fragment setting");
        database = RebarDbHelper.getInstance(getActivity());

        // Must be read before loadUnitSpinner, which uses it to pick the initial selection.
        unitSystem = AppSettings.getUnitSystem(); // Hệ đơn vị hiện tại

        View view = inflater.inflate(R.layout.fragment_account, container, false);

        bindViews(view);

        // Hiện thị thông tin về đơn vị
        loadUnitSpinner();

        // Thực hiện khi spinner được lựa chọn
        setSpinnerListener();

        setClickListeners();

        return view;
    }

    /**
     * Must be implemented by the host activity; onAttach enforces this with a cast.
     */
    public interface AccountListener {
        void setLoading(boolean loading);

        void onSignOut();

        void onPurchaseClicked();
    }

    /**
     * Sự kiện gọi khi một fragment được đính kèm vào activity
     *
     * @param context - activity được đính kèm
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        Log.d("Fragment_Account", "onAttach: Fragment Module được gắn lên Activity");
        this.context = context;
        // A host that does not implement AccountListener makes attaching fail with a
        // ClassCastException whose message names the context.
        try {
            listener = (AccountListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Xử lý xác nhận sự kiện click dialogue
     *
     * @param tag    - mã và dialog
     * @param result - kết quả
     * @param data   - dữ liệu kèm theo
     */
    @Override
    public void onConfirm(String tag, int result, Object data) {
        // Only the sign-out tag is handled; any other tag is ignored, as are result and data.
        switch (tag) {
            case "SO":
                listener.onSignOut();
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("Fragment_Account", "onPrepareOptionsMenu: Chuẩn bị menu option");
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Fragment_Account", "onCreate: khởi tạo Fragment Setting");

    }

    @Override
    public void onAccept(int unitSystem) {
        // Requests made during a running conversion are dropped, and only 0 or 1 start a task; any
        // other value does nothing.
        if (!converting) {
            if (unitSystem == 0) startUnitConversion(0);
            else if (unitSystem == 1) startUnitConversion(1);
        }
    }

    @Override
    public void onReject(int unitSystem) {
        // Uses the field, not the parameter, to move the spinner back to the unit still in force,
        // e.g. a rejected switch to imperial while on metric returns the selection to position 0.
        if (this.unitSystem == 0) unitSpinner.setSelection(0); // Hệ mét
        else if (this.unitSystem == 1) unitSpinner.setSelection(1); // Hệ inch
    }


}
