/*
 * Keeps one shared set of owned product ids in a singleton created on the first getInstance.
 * setPurchases replaces the whole set under the instance lock. Every feature check comes down to
 * whether "pro" is in the set, so an empty set locks them all.
 */
package com.sonelli;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * What the user's purchases unlock. The billing service hands the owned products in after each
 * refresh; until then nothing is unlocked.
 */
public class LicenseManager {
    public static final String PRO = "pro";

    private static LicenseManager instance;

    private final Set<String> purchases = new HashSet<>();

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public synchronized void setPurchases(Collection<String> owned) {
        // The set is cleared first, so a null collection leaves it empty when addAll throws.
        purchases.clear();
        purchases.addAll(owned);
    }

    private synchronized boolean isPro() {
        return purchases.contains(PRO);
    }

    public boolean isCloudSyncAvailable() {
        return isPro();
    }

    public boolean isTeamShareAvailable() {
        return isPro();
    }

    public boolean isPluginsAvailable() {
        return isPro();
    }

    public boolean isBookclubAvailable(Context context) {
        return isPro();
    }
}
