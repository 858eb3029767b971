// Stand-in for Google Play Billing Library 1.x: BillingClient (connection, SKU details, purchase
// flow, owned purchases). There is no Play Store here: the SKU details come from a data file
// (stubs/billing-skus.json, or the file named by the system property "billing.skus.file"), and it
// answers UNPAID: nothing is owned and a purchase flow ends as cancelled. Only a test's own call
// to setPaidForTest(true) makes purchase flows complete as paid. Listeners are called on the main
// thread after the call returns, as Play does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    private static boolean paidForTest = false;
    // owned SKU id -> its type
    private static final Map<String, String> ownedSkus = new LinkedHashMap<>();

    /**
     * Test use only; the app never calls it. true: purchase flows complete as paid and their SKU
     * is owned from then on. false (the default): flows are cancelled and nothing is owned.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
        if (!paid) {
            ownedSkus.clear();
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            JSONArray skus = new JSONObject(readSkuFile()).getJSONArray("skus");
            for (int i = 0; i < skus.length(); i++) {
                JSONObject sku = skus.getJSONObject(i);
                if (params.getSkusList().contains(sku.optString("productId"))
                        && sku.optString("type").equals(params.getSkuType())) {
                    details.add(new SkuDetails(sku.toString()));
                }
            }
        } catch (Exception e) {
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.ERROR, null));
            return;
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (paidForTest) {
            ownedSkus.put(params.getSku(), params.getSkuType());
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(new Purchase(params.getSku()));
            mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, purchases));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        }
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, String> owned : ownedSkus.entrySet()) {
            if (skuType.equals(owned.getValue())) {
                purchases.add(new Purchase(owned.getKey()));
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    private static String readSkuFile() throws Exception {
        String path = System.getProperty("billing.skus.file", "stubs/billing-skus.json");
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
