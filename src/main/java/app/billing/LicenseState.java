package app.billing;

import android.content.Context;

import java.util.List;

import vn.rensaza.rensaza_rebarmaster.Activity.Activity_Main;

/**
 * The one licence state every premium gate reads. A gate opens when either flag is set:
 * isActive is the licence from the signed-in user's /Users record (UserManager.checkLicense sets
 * it while the record is enabled and lastSubscription + licensePeriod has not passed);
 * isGooglePlayPurchase is a subscription owned on Google Play (BillingHelper sets it from the
 * owned subscriptions, vipMonthOwned and vipYearOwned). All flags start false.
 */
public class LicenseState {
    public static final String SKU_VIP_MONTH = "rensaza_rebarmaster.sku.vip_one_month";
    public static final String SKU_VIP_YEAR = "rensaza_rebarmaster.sku.vip_one_year";

    public static boolean isActive;
    public static boolean isGooglePlayPurchase;
    public static boolean vipMonthOwned;
    public static boolean vipYearOwned;

    private final Context context;

    public LicenseState(Context context) {
        this.context = context;
    }

    /**
     * Receives the licence read from the user's record.
     */
    public LicenseData getLicenseData() {
        return new LicenseData() {
            @Override
            public void onLicenseChecked(boolean active) {
                isActive = active;
            }
        };
    }

    /**
     * Receives the owned subscriptions from Google Play, and hands billing to the purchase dialog
     * once the billing client has answered.
     */
    public BillingConfig getBillingConfig() {
        return new BillingConfig() {
            @Override
            public void onSubscriptionsOwned(List<String> ownedSkus) {
                vipMonthOwned = ownedSkus.contains(SKU_VIP_MONTH);
                vipYearOwned = ownedSkus.contains(SKU_VIP_YEAR);
                isGooglePlayPurchase = vipMonthOwned || vipYearOwned;
            }

            @Override
            public void onBillingSetupFinished() {
                if (context instanceof Activity_Main) {
                    ((Activity_Main) context).attachPurchaseListener();
                }
            }
        };
    }

    public interface LicenseData {
        void onLicenseChecked(boolean active);
    }

    public interface BillingConfig {
        void onSubscriptionsOwned(List<String> ownedSkus);

        void onBillingSetupFinished();
    }
}
