/*
 * Stand-in for Amazon's bidding SDK (an ad service, not rebuilt here): just what the bid loader
 * calls. A request gets a bid for a slot that AdRegistration serves, and an error otherwise.
 */
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{" + message + "}";
    }
}
