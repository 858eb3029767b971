/*
 * Lists the two subscription products with their store details and starts a purchase when a row's
 * buy button is pressed. The billing holder arrives through onBillingReady, which can run before
 * or after the view exists. If it runs first, onCreateView calls it again; once the view exists,
 * it shows progress and queries the product details. The asynchronous response wraps each
 * SkuDetails in a PurchaseRecord, marks owned products from LicenseState, and attaches the
 * adapter. An empty result shows error text instead.
 */
package app.account;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.BillingClientHolder;
import app.billing.LicenseState;
import app.model.PurchaseRecord;
import app.ui.adapter.SkuAdapter;
import app.ui.adapter.SkuViewHolder;

import java.util.ArrayList;
import java.util.List;

import vn.rensaza.rensaza_rebarmaster.R;

/**
 * Rows of the adapter call onBuyClick with a position in skuItems.
 */
public class PurchaseDialogFragment extends DialogFragment implements SkuViewHolder.OnSkuBuyListener {
    /**
     * Null until onBillingReady. Every query and purchase goes through its billing helper.
     */
    private BillingClientHolder billingHolder;
    private List<SkuDetails> skuDetails;

    private Context context;
    private RecyclerView recyclerView;
    private SkuAdapter skuAdapter;
    /**
     * The list the SkuAdapter shows. The response callback appends to it.
     */
    private ArrayList<PurchaseRecord> skuItems;
    private View progressLayout;
    private TextView progressText;
    private TextView errorText;

    public PurchaseDialogFragment() {
    }

    /**
     * Returns early when there is no activity or it is finishing, so no views are changed.
     * Otherwise it hides the progress view and shows the error text.
     */
    private void showError() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            Log.i("DialogFragment_Purchase", "No need to show an error - activity is finishing already");
            return;
        }

        progressLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);

        // Mã 0 và 3: dịch vụ Billing không khả dụng, còn lại: lỗi chung
        switch (billingHolder.getBillingHelper().getResponseCode())
        {
            // Codes 0 and 3 get the unavailable message; any other code gets the default message.
            case 0:
            case 3:
                errorText
                        .setText(getResources().getString(R.string.Error_billing_unavailable));
                break;
            default:
                errorText
                        .setText(getResources().getString(R.string.Error_billing_default));
                break;
        }
    }

    /**
     * Asks the billing helper for details of the given ids of one product type. With code 0 and a
     * non-empty list, it appends one record per product. With code 0 and a null or empty list, it
     * shows the error. Any other code is only logged. executeWhenFinished runs after every one of
     * these paths.
     */
    private void querySkus(final ArrayList<PurchaseRecord> skuItems, List<String> skus, final String skuType,
                           final Runnable executeWhenFinished)
    {
        billingHolder.getBillingHelper().querySkuDetailsAsync(skuType, skus, new SkuDetailsResponseListener() {
            @Override public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list) {
                // Stores the latest list in the field, replacing any earlier one.
                skuDetails = list;
                if (responseCode != 0)
                {
                    Log.d("DialogFragment_Purchase", "Truy vấn không thành công SKU loại : " + skuType
                            + ". Mã lỗi: " + responseCode);
                }
                else
                {
                    Log.d("DialogFragment_Purchase", "onSkuDetailsResponse: mã respone : " + responseCode);
                    if (skuDetails != null && skuDetails.size() > 0)
                    {
                        Log.d("DialogFragment_Purchase", "onSkuDetailsResponse: tìm thấy dữ liệu món hàng : " + skuDetails.size());
                        for (SkuDetails details: skuDetails)
                        {
                            PurchaseRecord skuRecord = new PurchaseRecord(details, skuType);
                            // Only the two known product ids get an owned flag from LicenseState.
                            // Any other id keeps the record's default.
                            switch (skuRecord.getProductId())
                            {
                                case "rensaza_rebarmaster.sku.vip_one_month":
                                    skuRecord.setConsumed(LicenseState.vipMonthOwned);
                                    break;
                                case "rensaza_rebarmaster.sku.vip_one_year":
                                    skuRecord.setConsumed(LicenseState.vipYearOwned);
                                    break;
                            }
                            skuItems.add(skuRecord);
                        }

                        // The adapter already holds skuItems, so attaching it only once is enough
                        // for the records appended above to show.
                        if (recyclerView.getAdapter() == null) {
                            Log.d("DialogFragment_Purchase", "onSkuDetailsResponse: Tải SKU lên Recyler view");
                            if (recyclerView.getAdapter() == null) {
                                recyclerView.setAdapter(skuAdapter);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                                recyclerView.setLayoutManager(layoutManager);
                            }
                            skuAdapter.notifyDataSetChanged();
                            showProgress(false);
                        }
                    } else {
                        Log.d("DialogFragment_Purchase", "onSkuDetailsResponse: dữ liệu món hàng rỗng");
                        showError();
                    }
                }

                // Runs last on every path, including failure.
                if (executeWhenFinished != null) {
                    executeWhenFinished.run();
                }
            }});
    }

    /**
     * true hides the list and shows the progress view; false does the reverse.
     */
    private void showProgress(boolean isLoading) {
        recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void querySkuDetails()
    {
        Log.d("DialogFragment_Purchase", "querySkuDetails: truy vấn các món hàng");
        long startTime = System.currentTimeMillis();

        Log.d("DialogFragment_Purchase", "Thời gian truy vấn danh sách các món hàng là: " + (System.currentTimeMillis() - startTime) + "ms");
        // Returns without querying when there is no activity or it is finishing, because the
        // adapter needs the activity.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        // Creates the list and adapter that the response callback fills and attaches.
        skuItems = new ArrayList<>();
        skuAdapter = new SkuAdapter(getActivity(), skuItems, this);
        List<String> skuIdList = new ArrayList<>();
        // Both ids are queried together as subscriptions, in one request.
        skuIdList.add("rensaza_rebarmaster.sku.vip_one_month");
        skuIdList.add("rensaza_rebarmaster.sku.vip_one_year");

        Log.d("DialogFragment_Purchase", "querySkuDetails: bắt đầu thêm dạng Subscription");
        // The finishing step passed here does nothing.
        querySkus(skuItems, skuIdList, "subs", new Runnable() {
            @Override public void run() {

            }
        });
    }

    @Override
    public void onBuyClick(int position) {
        // The position indexes skuItems, the list the adapter shows. The record's user id and
        // product id are passed to the purchase flow, and the third argument is null.
        PurchaseRecord record = skuItems.get(position);
        billingHolder.getBillingHelper().initiatePurchaseFlow(record.getUserId(), record.getProductId(), null);
    }

    /**
     * Stores the holder in every case. It queries only when the view exists; otherwise
     * onCreateView calls this again once the views are bound.
     */
    public void onBillingReady(BillingClientHolder holder) {
        Log.d("DialogFragment_Purchase", "onBillingReady : sẵn sàng Billing");
        billingHolder = holder;
        if (recyclerView != null)
        {
            showProgress(true);
            querySkuDetails();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the layout manager that is made in the response callback.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DialogFragment_Purchase", "onCreateView: Khởi tạo view Fragment Dialog");
        View view = inflater.inflate(R.layout.dialogfragment_purchase, container, false);
        errorText = view.findViewById(R.id.tv_purchase_error);
        recyclerView = view.findViewById(R.id.recyclerview_sku);
        progressLayout = view.findViewById(R.id.layout_progress);
        progressText = view.findViewById(R.id.tv_progress_description);
        // Set before any query, so the progress view already has its text when showProgress(true)
        // runs.
        progressText.setText(getResources().getString(R.string.Status_reloading_data));

        // Handles a holder that arrived before the view existed. The views it uses are bound just
        // above.
        if (billingHolder != null) {
            onBillingReady(billingHolder);
        }

        Toolbar myToolbar = view.findViewById(R.id.toolbar_purchase);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Sets the title in code, after the navigation button closes the dialog.
        myToolbar.setTitle(getResources().getString(R.string.Title_Purchase));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        /*
         * Xóa tham chiếu tới Context khi Dialog bị tách khỏi Activity.
         */
        context = null;
    }
}
