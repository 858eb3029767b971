package app.billing;

/**
 * Gives the purchase screen the billing helper of the screen that hosts it.
 */
public interface BillingClientHolder {
    BillingHelper getBillingHelper();
}
