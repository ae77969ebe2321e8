/*
 * Puts every static the purchase tests touch back to its starting value before each test, using
 * reflection for the private fields of PurchaseBridge and the dispatcher singleton.
 */
package com.drarania;

import com.android.billingclient.api.BillingClient;
import com.drarania.purchase.PurchaseDispatcher;
import com.drarania.purchase.PurchaseManager;
import com.drarania.unity.purchase.PurchaseBridge;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the process's static state between tests: this puts the store, the purchase
 * singleton and the Unity bridge back to how a new process starts.
 */
public final class StartState {

    public static void reset() throws ReflectiveOperationException {
        BillingClient.reset();
        set(PurchaseDispatcher.get(), PurchaseDispatcher.class, "client", null);
        PurchaseManager.getSkuDetailsMap().clear();
        // Each of the five bridge fields is set to null, not to an empty collection, and
        // sRetryAttempt goes back to 0.
        for (String name : new String[]{"sPurchaseList", "sInAppSkuDetails", "sSubSkuDetails", "sInAppSkuIds", "sSubSkuIds"}) {
            set(null, PurchaseBridge.class, name, null);
        }
        set(null, PurchaseBridge.class, "sRetryAttempt", 0);
        UnityPlayer.messages.clear();
    }

    /**
     * Target is null for a static field; a misspelled name throws NoSuchFieldException and fails
     * setUp.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
