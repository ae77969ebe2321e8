/*
 * Stand-in for Amazon's bidding SDK (an ad service, not rebuilt here): just what the bid loader
 * calls. A request gets a bid for a slot that AdRegistration serves, and an error otherwise.
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize size;

    public void setSizes(DTBAdSize size) {
        this.size = size;
    }

    public void loadAd(DTBAdCallback callback) {
        // Decided locally from added slots; Amazon's SDK requests a bid from its servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRegistration.serves(size.slotUuid)) {
                callback.onSuccess(new DTBAdResponse(size));
            } else {
                callback.onFailure(new AdError("no bid for slot " + size.slotUuid));
            }
        });
    }
}
