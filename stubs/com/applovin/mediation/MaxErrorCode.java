/*
 * Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): just what the adapter
 * calls, with ads served in this process.
 */
package com.applovin.mediation;

public interface MaxErrorCode {
    int UNSPECIFIED = -1;
    int NO_FILL = 204;
    int NETWORK_TIMEOUT = -1001;
    int FULLSCREEN_AD_NOT_READY = -24;
}
