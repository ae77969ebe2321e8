/*
 * Stand-in for Amazon's bidding SDK (an ad service, not rebuilt here): just what the bid loader
 * calls. A request gets a bid for a slot that AdRegistration serves, and an error otherwise.
 */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
