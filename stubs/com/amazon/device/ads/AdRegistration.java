/*
 * Stand-in for Amazon's bidding SDK (an ad service, not rebuilt here): just what the bid loader
 * calls. A request gets a bid for a slot that AdRegistration serves, and an error otherwise.
 */
package com.amazon.device.ads;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class AdRegistration {

    private static final Set<String> slots = new HashSet<>();
    private static String appKey;

    /**
     * Returns void here; Amazon's SDK returns the AdRegistration instance.
     */
    public static void getInstance(String appKey, Context context) {
        AdRegistration.appKey = appKey;
    }

    /** Adds a slot that Amazon serves bids for, as set up on its side for the app. */
    public static void addSlot(String slotUuid) {
        slots.add(slotUuid);
    }

    static boolean serves(String slotUuid) {
        return appKey != null && slots.contains(slotUuid);
    }
}
