package org.quateza.gallery.services;

import android.app.Activity;

import com.sonelli.LicenseManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the app store's billing service, which cannot be had here. It connects at once and
 * owns nothing: only a test's own call to {@link #setOwnedProducts} makes it report a purchase.
 */
public class BillingService {

    public interface OnServiceConnectedListener {
        void onConnected();
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private static final Set<String> owned = new HashSet<>();

    private boolean connected;

    /**
     * The store would bind to the activity; this stand-in has nothing to bind.
     */
    public BillingService(Activity activity) {
    }

    /**
     * For tests only: the products the store reports as bought from now on.
     */
    public static synchronized void setOwnedProducts(String... products) {
        owned.clear();
        owned.addAll(Arrays.asList(products));
    }

    public void connect(OnServiceConnectedListener listener) {
        connected = true;
        listener.onConnected();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Hands the owned products to the licence manager.
     */
    public void refreshPurchases() throws BillingException {
        if (!connected) {
            throw new BillingException("Billing service is not connected");
        }
        synchronized (BillingService.class) {
            LicenseManager.getInstance().setPurchases(owned);
        }
    }

    public void disconnect() {
        connected = false;
    }
}
