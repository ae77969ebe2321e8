/*
 * Checks UID2 identity generation and what it saves in the app's shared preferences through
 * SharedProxy, the token and the last email; each test calls init first.
 */
package com.minovex.adsdk.uid2plugin;

import static org.junit.Assert.assertEquals;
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
        // Null when nothing was saved under the key.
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
        // The second init keeps the token rather than discarding it.
        assertEquals(token, UID2.getAdvertisingToken());
    }

    @Test
    public void unchangedEmailIsSkipped() {
        UID2.init(context);
        // Sent to the service, this would be refused; as the saved email it is not sent at all.
        SharedProxy.getAdSdkSharedProxy(context).setString("user_email", "not an address");
        // The test passes simply by not throwing: the matching saved email stops the call before
        // any request.
        UID2.generateIdentity(context, "not an address");
    }

    @Test
    public void emailThatIsNoAddressSurfacesAsRuntimeExceptionEachTime() {
        UID2.init(context);
        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> UID2.generateIdentity(context, "not an address"));
        // The cause must be exactly wb.c_2, so a cause wrapped in another type fails the test.
        assertEquals(wb.c_2.class, thrown.getCause().getClass());
        // A failed generation does not keep its email, so the same email is tried again.
        assertThrows(RuntimeException.class, () -> UID2.generateIdentity(context, "not an address"));
    }
}
