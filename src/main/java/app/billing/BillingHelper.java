/*
 * Wraps one Play BillingClient for one activity. The constructor starts the connection, and the
 * setup callback stores the code, reads the owned subscriptions only when setup succeeds, then
 * calls config.onBillingSetupFinished, so ownership flags are set before the config hears billing
 * is ready. Purchase updates arrive through onPurchasesUpdated and trigger the same subscription
 * reread. Every query and launch overwrites responseCode, so it holds the most recent answer,
 * while connectionState tracks only setup, disconnect and release.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the Play billing client, reports its connection state and latest response code,
 * queries SKU details, starts purchase flows and reads the owned subscriptions into the config.
 * The connection state and the response code are -1 until the client has answered.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    private static final String TAG = "BillingHelper";

    /**
     * Used twice: to build the client, and as the host window for launchBillingFlow.
     */
    private final Activity activity;
    private final LicenseState.BillingConfig config;
    private final BillingClient billingClient;
    /**
     * Holds the setup code; onBillingServiceDisconnected and release put it back to -1.
     */
    private int connectionState = -1;
    /**
     * Shared by setup, SKU queries, purchase launches, purchase queries and updates, so it
     * reflects whichever finished last.
     */
    private int responseCode = -1;

    public BillingHelper(Activity activity, LicenseState.BillingConfig config) {
        this.activity = activity;
        this.config = config;
        // Registering this object as listener is what routes every purchase result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Asynchronous, so both fields keep -1 until a callback runs.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int code) {
                Log.d(TAG, "onBillingSetupFinished: " + code);
                connectionState = code;
                responseCode = code;
                if (code == BillingResponse.OK) {
                    // Runs before the config call below so the config's ownership flags are
                    // already current; it also replaces responseCode with the purchase query's
                    // code.
                    queryPurchases();
                }
                // Reached on failure too, so the config is told of every setup outcome and can
                // check getConnectionState itself.
                BillingHelper.this.config.onBillingSetupFinished();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the connection state is reset; responseCode keeps its last value.
                connectionState = -1;
            }
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, final SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int code, List<SkuDetails> list) {
                // Stored before forwarding, so a listener reading getResponseCode sees this
                // query's code.
                responseCode = code;
                listener.onSkuDetailsResponse(code, list);
            }
        });
    }

    public void initiatePurchaseFlow(String skuType, String skuId, ArrayList<String> oldSkus) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(skuId).setType(skuType).setOldSkus(oldSkus).build();
        // The returned code only says whether the flow could start; the purchase result arrives
        // later through onPurchasesUpdated. oldSkus names subscriptions being replaced.
        responseCode = billingClient.launchBillingFlow(activity, params);
    }

    /**
     * Reads the subscriptions Play reports as owned into the config.
     */
    private void queryPurchases() {
        // A synchronous call limited to subscriptions, so in-app products are not read here.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        responseCode = result.getResponseCode();
        if (result.getResponseCode() == BillingResponse.OK) {
            List<String> ownedSkus = new ArrayList<>();
            // A missing list counts as no purchases, so an OK result still reaches the config as
            // an empty list and clears both VIP flags.
            if (result.getPurchasesList() != null) {
                for (Purchase purchase : result.getPurchasesList()) {
                    ownedSkus.add(purchase.getSku());
                }
            }
            // Only on OK; on an error the config keeps its previous ownership.
            config.onSubscriptionsOwned(ownedSkus);
        }
    }

    @Override
    public void onPurchasesUpdated(int code, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: " + code);
        responseCode = code;
        // The purchases argument is ignored; ownership is reread in full, and a non-OK code such
        // as a cancelled purchase leaves the config as it was.
        if (code == BillingResponse.OK) {
            queryPurchases();
        }
    }

    public void release() {
        // endConnection is skipped when the client is not ready.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
        // Reset either way so getConnectionState reports not connected afterwards.
        connectionState = -1;
    }
}
