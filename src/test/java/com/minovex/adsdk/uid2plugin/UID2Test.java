package com.minovex.adsdk.uid2plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.minovex.adsdk.common.SharedProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UID2Test {

    private final Context context = RuntimeEnvironment.getApplication();

    private String saved(String key) {
        return SharedProxy.getAdSdkSharedProxy(context).getString(key, null);
    }

    @Test
    public void generatedIdentitySavesItsTokenAndSurvivesASecondInit() {
        UID2.init(context);
        UID2.generateIdentity(context, "Player.One@example.com");
        String token = UID2.getAdvertisingToken();
        assertNotNull(token);
        assertEquals(token, saved("uid2_token"));

        UID2.init(context);
        assertEquals(token, UID2.getAdvertisingToken());
        UID2.generateIdentity(context, "player.two@example.com");
        assertNotEquals(token, UID2.getAdvertisingToken());
        assertEquals(UID2.getAdvertisingToken(), saved("uid2_token"));
    }

    @Test
    public void unchangedEmailIsSkipped() {
        UID2.init(context);
        UID2.generateIdentity(context, "same@example.com");
        SharedProxy.getAdSdkSharedProxy(context).setString("uid2_token", "kept");
        UID2.generateIdentity(context, "same@example.com");
        assertEquals("kept", saved("uid2_token"));
    }

    @Test
    public void emailThatIsNoAddressSurfacesAsRuntimeException() {
        UID2.init(context);
        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> UID2.generateIdentity(context, "not an address"));
        assertEquals(wb.c_2.class, thrown.getCause().getClass());
    }
}
