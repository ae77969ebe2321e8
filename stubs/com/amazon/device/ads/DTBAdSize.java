/*
 * Stand-in for Amazon's bidding SDK (an ad service, not rebuilt here): just what the bid loader
 * calls. A request gets a bid for a slot that AdRegistration serves, and an error otherwise.
 */
package com.amazon.device.ads;

public class DTBAdSize {
    final int width;
    final int height;
    final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
            super(320, 480, slotUuid);
        }
    }
}
