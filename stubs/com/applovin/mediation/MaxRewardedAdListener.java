/*
 * Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): just what the adapter
 * calls, with ads served in this process.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
