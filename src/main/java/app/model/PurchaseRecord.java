package app.model;

import com.android.billingclient.api.SkuDetails;

/**
 * One SKU row of the purchase list: productId is the sku id and userId the sku type it was queried
 * with; token, packageName and orderId hold the title, price and description shown in the row.
 * consumed marks a SKU that is already owned.
 */
public class PurchaseRecord {
    private String productId;
    private String userId;
    private String token;
    private String packageName;
    private String orderId;
    private boolean consumed;

    public PurchaseRecord(SkuDetails details, String skuType) {
        productId = details.getSku();
        userId = skuType;
        token = details.getTitle();
        packageName = details.getPrice();
        orderId = details.getDescription();
    }

    /***********Getter**********/
    public String getProductId() {
        return productId;
    }
    public String getUserId() {
        return userId;
    }
    public String getToken() {
        return token;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getOrderId() {
        return orderId;
    }
    public boolean isConsumed() {
        return consumed;
    }
    /****************Setter**************/
    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
