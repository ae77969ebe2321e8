/*
 * Base class of the MAX adapter that keeps the state shared by every request: the application, the
 * home activity, one listener, the latest request id of each unit and the last loaded native ad of
 * each unit. Subclasses implement the abstract request, display and readiness methods and report
 * outcomes through the protected notify methods, which all pass through emit to reach the listener
 * as an event name, unit, request id and details. Set the listener before any request, because
 * emit drops events while it is null, and call startAdRequest before each request of a unit.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;

import app.resource.AppLovinUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The ad SDK core's side of the MAX adapter. The core gives it the application and the home
 * activity, registers one listener for every event, and starts each request of a unit with
 * startAdRequest, whose id the events of that request carry.
 */
public abstract class MaxMediationAdapter {

  /**
   * Receives each event with its unit and request id; details are the event's flags, infos and
   * errors in the order the notify method takes them.
   */
  public interface Listener {
    /**
     * details arrives as the varargs array; an event sent with no details gets an empty array,
     * never null.
     */
    void onAdEvent(String event, String adUnitId, String requestId, Object... details);
  }

  /** The loaded native ad of each unit, which the core hands back to displayNativeAd. */
  public final Map<String, MaxAd> loadedNativeAds = new HashMap<>();
  /**
   * One id per unit: a later startAdRequest for the same unit overwrites the earlier id, so
   * getAdRequestId always returns the newest.
   */
  private final Map<String, String> adRequestIds = new HashMap<>();
  private Application application;
  private Activity homeActivity;
  private Listener listener;

  public void setApplication(Application application) {
    this.application = application;
  }

  public void setHomeActivity(Activity homeActivity) {
    this.homeActivity = homeActivity;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /** Gives the unit's next request a new id and returns it. */
  public String startAdRequest(String adUnitId) {
    // Example: two calls for unit u store two different UUIDs in turn, and only the second stays
    // in the map.
    String requestId = AppLovinUtil.generateRequestId();
    adRequestIds.put(adUnitId, requestId);
    return requestId;
  }

  protected Application getApplicationCtx() {
    return application;
  }

  protected Activity getHomeActivity() {
    return homeActivity;
  }

  protected String getAdRequestId(String adUnitId) {
    // Null when startAdRequest was never called for the unit.
    return adRequestIds.get(adUnitId);
  }

  protected void handleNativeAdLoaded(String adUnitId, String requestId, MaxAd ad, Map<String, Object> info) {
    // Stored before notifying, so a listener reacting to loadSuccess can already find the ad; a
    // later load of the same unit replaces it.
    loadedNativeAds.put(adUnitId, ad);
    notifyLoadSuccess(adUnitId, requestId, info);
  }

  private void emit(String event, String adUnitId, String requestId, Object... details) {
    // With no listener the event is dropped silently.
    if (listener != null) {
      listener.onAdEvent(event, adUnitId, requestId, details);
    }
  }

  protected void notifyNetworkRequest(String adUnitId, String requestId) {
    emit("networkRequest", adUnitId, requestId);
  }

  protected void notifyLoadSuccess(String adUnitId, String requestId, Map<String, Object> info) {
    emit("loadSuccess", adUnitId, requestId, info);
  }

  protected void notifyLoadError(String adUnitId, String requestId, AdError error) {
    emit("loadError", adUnitId, requestId, error);
  }

  protected void notifyCallAdShow(String adUnitId, String requestId, boolean fromCache) {
    // fromCache reaches the listener boxed as a Boolean, the only detail of this event.
    emit("callAdShow", adUnitId, requestId, fromCache);
  }

  protected void notifyAdShowReceived(String adUnitId, String requestId, boolean fromCache, Map<String, Object> info) {
    // details hold the fromCache flag first, then the info map.
    emit("showReceived", adUnitId, requestId, fromCache, info);
  }

  protected void notifyADAction(int action, String adUnitId, String requestId, Map<String, Object> info) {
    // details hold the action number first, then the info map.
    emit("adAction", adUnitId, requestId, action, info);
  }

  protected void notifyAdClick(String adUnitId, String requestId, Map<String, Object> info) {
    emit("click", adUnitId, requestId, info);
  }

  protected void notifyAdClose(String adUnitId, String requestId, Map<String, Object> info) {
    emit("close", adUnitId, requestId, info);
  }

  protected void notifyShowError(String adUnitId, String requestId, AdError error, Map<String, Object> info) {
    // details hold the error, then the info map.
    emit("showError", adUnitId, requestId, error, info);
  }

  protected void notifyShowError(String adUnitId, AdError error) {
    // Looks up the unit's latest request id and sends no info map, so details hold only the error.
    emit("showError", adUnitId, getAdRequestId(adUnitId), error);
  }

  protected void notifyRewardedVideoCompleted(String adUnitId, String requestId, Map<String, Object> info) {
    emit("rewarded", adUnitId, requestId, info);
  }

  public abstract void pauseBannerRefresh(MaxAdView ad);

  public abstract void resumeBannerRefresh(MaxAdView ad);

  public abstract HashSet<String> getAdShowActivitySet();

  public abstract String getPlatform();

  public abstract String getPlatformVersion();

  public abstract void initSdk(Application application, String key, Map<String, Object> datas, IInitListener callback);

  /**
   * Each request method returns the MAX object that the caller keeps and later passes to the
   * matching display method and to isAdObjectReady.
   */
  public abstract MaxAppOpenAd requestAppOpenAd(String adUnitId, Map<String, Object> datas);

  public abstract MaxAdView requestBannerAd(String adUnitId, BannerSize size, Map<String, Object> datas);

  public abstract MaxInterstitialAd requestInterAd(String adUnitId, Map<String, Object> datas);

  public abstract MaxNativeAdLoader requestNativeAd(String adUnitId, Map<String, Object> datas);

  public abstract MaxRewardedAd requestRewardAd(String adUnitId, Map<String, Object> datas);

  public abstract void displayAppOpenAd(String adUnitId, MaxAppOpenAd ad);

  public abstract void displayBanner(String adUnitId, MaxAdView adObject, ViewGroup container);

  public abstract void displayInterAd(String adUnitId, MaxInterstitialAd adObject);

  public abstract void displayNativeAd(String place, MaxNativeAdLoader loader, MaxAd ad, ViewGroup container, int layoutId);

  public abstract void displayRewardAd(String adUnitId, MaxRewardedAd adObject);

  /**
   * Takes Object so one call can test any of the objects the request methods return.
   */
  public abstract boolean isAdObjectReady(Object ad);
}
