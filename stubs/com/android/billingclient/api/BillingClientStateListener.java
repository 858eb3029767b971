// Stand-in for Google Play Billing Library 1.x: BillingClientStateListener (the connection callback).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
