package org.galnonix.wicallapp.billing;

/**
 * STAND-IN for the app store's billing service, which can't be had here. It answers every
 * purchase as not paid, so the app stays on the trial.
 */
public class Store {
    public static final String FULL_VERSION = "wicall_full_version";

    private static boolean paid = false;

    /** Asks the store to sell the product; true only when it was paid for. */
    public static boolean purchase(String product) {
        return paid;
    }
}
