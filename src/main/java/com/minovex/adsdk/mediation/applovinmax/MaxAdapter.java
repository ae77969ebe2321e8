/*
 * Connects AppLovin MAX ad objects (app-open, banner or MREC, interstitial, native and rewarded)
 * to the host SDK's mediation base class. Each request method builds the MAX object, configures it
 * through AppLovinUtil, attaches revenue and lifecycle listeners that forward events to the
 * inherited notify methods, and starts loading. For banner, interstitial and rewarded ads, loading
 * waits until AmazonBidLoader reports a bid outcome, which is attached as a local extra before
 * loadAd. The caller keeps the returned object and passes it back into the matching display method
 * and into isAdObjectReady. Native ad views are cached per layout in nativeAdViews, and native
 * readiness is read from the inherited loadedNativeAds map.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;
import com.minovex.adsdk.common.util.LogUtil;

import app.resource.AmazonBidLoader;
import app.resource.AppLovinUtil;
import app.resource.ResourceIds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The request methods return the MAX object before any load has finished, so every later result
 * arrives only through the listeners set inside those methods.
 */
public class MaxAdapter extends MaxMediationAdapter {

  /**
   * Native views are keyed by layout resource id, and one view per layout is reused for every
   * native display. A second display with the same layout therefore moves that view out of its
   * first container (see displayNativeAd).
   */
  private Map<Integer, MaxNativeAdView> nativeAdViews = new HashMap<>();

  /**
   * The view is built once per layoutId, with a binder that maps the shared ResourceIds (title,
   * body, icon, media and so on) onto that layout, and is then returned from the map on every
   * later call. Rendering fills only the views that the layout holds under those ids.
   */
  private MaxNativeAdView getNativeAdView(int layoutId) {
    MaxNativeAdView adView = nativeAdViews.get(layoutId);
    if (adView == null) {
      // The logged time covers only building the binder; the view itself is created after the log
      // line.
      long start = System.currentTimeMillis();
      MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
          .setTitleTextViewId(ResourceIds.title)
          .setBodyTextViewId(ResourceIds.body)
          .setAdvertiserTextViewId(ResourceIds.advertiser)
          .setIconImageViewId(ResourceIds.icon)
          .setMediaContentViewGroupId(ResourceIds.mediaContent)
          .setOptionsContentViewGroupId(ResourceIds.optionsContent)
          .setCallToActionButtonId(ResourceIds.callToAction)
          .build();
      if(LogUtil.isShowLog()){
        LogUtil.i("ADSDK_ApplovinMax", "inflate native ad view cost time:" + (System.currentTimeMillis() - start));
      }
      // The cached view is built on the application context rather than an activity.
      adView = new MaxNativeAdView(binder, getApplicationCtx());
      nativeAdViews.put(layoutId, adView);
    }

    return adView;
  }

  /**
   * Static, so it can be called without an adapter instance. The debugger belongs to the
   * AppLovinSdk instance looked up from the given activity.
   */
  public static void openMediationDebugger(Activity activity) {
    AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
    sdk.showMediationDebugger();
  }

  @Override
  public void pauseBannerRefresh(MaxAdView ad) {
    // A banner that is not attached to a parent is left alone. onAdLoaded already stopped its
    // refresh, and displayBanner starts refresh again once the banner is attached.
    if(ad.getParent() == null){
      return;
    }
    ad.stopAutoRefresh();
    LogUtil.i("ADSDK_ApplovinMax","pauseBanner");
  }

  @Override
  public void resumeBannerRefresh(MaxAdView ad) {
    // Same parent check as pauseBannerRefresh, so resuming never starts refresh on a detached
    // banner.
    if(ad.getParent() == null){
      return;
    }
    ad.startAutoRefresh();
    LogUtil.i("ADSDK_ApplovinMax","resumeBanner");
  }

  @Override
  public HashSet<String> getAdShowActivitySet() {
    return AppLovinUtil.getAdShowActivities();
  }

  @Override
  public String getPlatform() {
    return Platform.APPLOVINMAX.getName();
  }

  @Override
  public String getPlatformVersion() {
    // Reported as a fixed string, not read from the SDK at runtime.
    return "12.5.0.45600-v5-SNAPSHOT";
  }

  @Override
  public void initSdk(Application application, String key, Map<String, Object> datas,
      IInitListener callback) {
    // Initialization is handed entirely to AmazonBidLoader, which receives the application, the
    // init data and the callback that reports completion.
    AmazonBidLoader.init(application, datas, callback);
  }

  @Override
  public MaxAppOpenAd requestAppOpenAd(String adUnitId, Map<String, Object> datas) {
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "loadAppOpenAd：" + adUnitId);
    }
    // App-open ads use only the application context, so unlike the other formats this request
    // never returns null for a missing home activity. It also has no bid step: loadAd runs at the
    // end of this method.
    MaxAppOpenAd maxAppOpenAd = new MaxAppOpenAd(adUnitId, getApplicationCtx());
    AppLovinUtil.setupAppOpenAd(getApplicationCtx(), maxAppOpenAd);

    // When the request data asks for it, the disable_auto_retries extra is set on the object. The
    // same check appears for every format.
    if (AppLovinUtil.isAutoRetryDisabled(datas)) {
      maxAppOpenAd.setExtraParameter("disable_auto_retries", "true");
      if (LogUtil.isShowLog()) {
        LogUtil.i("ADSDK_ApplovinMax", "disable app open auto retry, adUnitId:" + adUnitId);
      }
    }
    // The revenue callback serves as the impression. It reports show-received and an action with
    // code 1, each carrying load info without a bid id.
    maxAppOpenAd
        .setRevenueListener(new MaxAdRevenueListener() {
          @Override
          public void onAdRevenuePaid(MaxAd ad) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdRevenuePaid " + adUnitId
                  + " adValue：" + ad.getRevenue()
                  + " Precision：" + ad.getRevenuePrecision());
            }
            // Every app-open event uses getAdRequestId(adUnitId), so all events of one load share
            // the request id that the base class holds for this unit.
            notifyAdShowReceived(adUnitId, getAdRequestId(adUnitId), false,
                AppLovinUtil.createAdInfo(ad, null));
            notifyADAction(1, adUnitId, getAdRequestId(adUnitId), AppLovinUtil.createLoadInfo(ad, null));
          }
        });
    maxAppOpenAd
        .setListener(new MaxAdListener() {
          @Override
          public void onAdLoaded(@NonNull MaxAd ad) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax",
                  "AppOpenAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue()
                      + " precision："
                      + ad.getRevenuePrecision());
            }
            notifyLoadSuccess(adUnitId, getAdRequestId(adUnitId), AppLovinUtil.createLoadInfo(ad, null));
          }

          // Only logged. The impression is reported from the revenue callback instead.
          @Override
          public void onAdDisplayed(@NonNull MaxAd ad) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdDisplayed " + adUnitId);
            }
          }

          @Override
          public void onAdHidden(@NonNull MaxAd ad) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdHidden " + adUnitId);
            }
            notifyAdClose(adUnitId, getAdRequestId(adUnitId), AppLovinUtil.createAdInfo(ad, null));
          }

          @Override
          public void onAdClicked(@NonNull MaxAd ad) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdClicked " + adUnitId);
            }
            notifyAdClick(adUnitId, getAdRequestId(adUnitId), AppLovinUtil.createAdInfo(ad, null));
          }

          @Override
          public void onAdLoadFailed(@NonNull String unitId, @NonNull MaxError error) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdLoadFailed " + adUnitId);
            }
            // The error is reported under the outer adUnitId, not under the unitId argument.
            notifyLoadError(adUnitId, getAdRequestId(adUnitId), AppLovinUtil.toAdError(error));
          }

          @Override
          public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdDisplayFailed " + adUnitId);
            }
            notifyShowError(adUnitId, getAdRequestId(adUnitId),
                AppLovinUtil.toAdError(error), AppLovinUtil.createShowErrorInfo(ad, null, error));
          }
        });
    // notifyNetworkRequest follows the loadAd call and does not wait for its result.
    maxAppOpenAd.loadAd();
    notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
    return maxAppOpenAd;
  }


  @Override
  public MaxAdView requestBannerAd(String adUnitId, BannerSize size,
      Map<String, Object> datas) {
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "loadBannerAd：" + adUnitId);
    }
    // Banners need the home activity. A null return means no view was created and no events will
    // fire for this request.
    Activity activity = getHomeActivity();
    if (activity == null) {
      //加载BannerAd活动为null
      return null;
    }
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "loadBannerAd：" + activity.getLocalClassName());
    }
    MaxAdView maxAdView;
    // HEIGHT_LARGE produces a fixed 300x250 dp MREC converted to pixels; for example, at density
    // 2.0 the layout params become 600x500 px.
    if (size == BannerSize.HEIGHT_LARGE) {
      maxAdView = new MaxAdView(adUnitId, MaxAdFormat.MREC, activity);
      int widthPx = AppLovinSdkUtils.dpToPx(activity, 300);
      int heightPx = AppLovinSdkUtils.dpToPx(activity, 250);
      maxAdView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
    } else {
      // Every other size becomes a standard banner that is full width. Its height comes either
      // from the fixed banner size or from the adaptive size for this activity. For example, a 50
      // dp height at density 3.0 gives 150 px.
      maxAdView = new MaxAdView(adUnitId, activity);
      int heightDp;
      if (AdaptiveBannerUtil.isDisableAdaptiveBanner()) {
        heightDp = MaxAdFormat.BANNER.getSize().getHeight();
      } else {
        heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        // The adaptive_banner extra is set only on the adaptive path, matching the adaptive height
        // used for the layout params.
        maxAdView.setExtraParameter("adaptive_banner", "true");
      }
      int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);
      int widthPx = ViewGroup.LayoutParams.MATCH_PARENT;
      maxAdView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
    }
    // Banner setup runs here and again after each successful load in onAdLoaded.
    AppLovinUtil.setupBannerView(getApplicationCtx(), maxAdView);
    maxAdView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

    if (AppLovinUtil.isAutoRetryDisabled(datas)) {
      maxAdView.setExtraParameter("disable_auto_retries", "true");
      if (LogUtil.isShowLog()) {
        LogUtil.i("ADSDK_ApplovinMax", "disable banner auto retry, adUnitId:" + adUnitId);
      }
    }
    if (BaseMinovexAd.isTestMode()) {
      maxAdView.setLocalExtraParameter("pm_test_mode", true);
    }
    // The bid id is built from the format and the request data. It is passed into createAdInfo and
    // createLoadInfo so that reports can be tied to the bid.
    String bidId = AmazonBidLoader.buildBidId(AdType.BANNER, datas);
    maxAdView.setRevenueListener(new MaxAdRevenueListener() {
      @Override
      public void onAdRevenuePaid(MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "Banner onAdRevenuePaid " + adUnitId
              + "adValue：" + ad.getRevenue()
              + " Precision：" + ad.getRevenuePrecision());
        }
        // Banner events build the request id from the unit id and the network placement instead of
        // using getAdRequestId, because auto-refresh produces new loads on the same MaxAdView.
        // This callback also reports notifyCallAdShow itself, since displayBanner does not.
        String requestId = AppLovinUtil.buildRequestId(adUnitId, ad.getNetworkPlacement());
        notifyCallAdShow(adUnitId, requestId, false);
        notifyAdShowReceived(
            adUnitId, requestId,
            false, AppLovinUtil.createAdInfo(ad, bidId)
        );
        notifyADAction(1, adUnitId, requestId, AppLovinUtil.createLoadInfo(ad, bidId));

      }
    });
    maxAdView.setListener(new MaxAdViewAdListener() {
      @Override
      public void onAdLoaded(MaxAd ad) {
        // A banner that loads while detached has its auto-refresh stopped, so it does not keep
        // refreshing off screen until displayBanner attaches it and restarts refresh.
        if(maxAdView.getParent() == null){
          maxAdView.stopAutoRefresh();
        }
        // The load is recorded with its placement. The same unit and placement pair then produces
        // the request id shared by the network-request and load-success events of this load.
        AppLovinUtil.recordBannerLoad(adUnitId, ad.getNetworkPlacement());
        String requestId = AppLovinUtil.buildRequestId(adUnitId, ad.getNetworkPlacement());
        // For banners, the network request is reported when a load result arrives rather than at
        // loadAd, because refresh loads are started by the SDK, not by this code.
        notifyNetworkRequest(adUnitId, requestId);
        notifyLoadSuccess(adUnitId, requestId,
            AppLovinUtil.createLoadInfo(ad, bidId));
        if(LogUtil.isShowLog()){
          LogUtil.i("ADSDK_ApplovinMax", "Banner onLoad "+adUnitId);
        }
        AppLovinUtil.setupBannerView(getApplicationCtx(), maxAdView);
      }

      // Display, hide, expand and collapse are ignored for banners; impressions come from the
      // revenue callback.
      @Override
      public void onAdDisplayed(MaxAd ad) {
      }

      @Override
      public void onAdHidden(MaxAd ad) {
      }

      @Override
      public void onAdClicked(MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "Banner onAdClicked " + adUnitId);
        }
        notifyAdClick(adUnitId,
            AppLovinUtil.buildRequestId(adUnitId, ad.getNetworkPlacement()),
            AppLovinUtil.createAdInfo(ad, bidId));
      }

      @Override
      public void onAdLoadFailed(String adUnitId, MaxError error) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "Banner onAdLoadFailed " + error);
        }
        // A failed load has no MaxAd and so no placement. A freshly generated id is used to pair
        // the network-request and load-error events instead.
        String requestId = AppLovinUtil.generateRequestId();
        notifyNetworkRequest(adUnitId, requestId);
        notifyLoadError(adUnitId, requestId, AppLovinUtil.toAdError(error));
      }

      @Override
      public void onAdExpanded(MaxAd ad) {
      }

      @Override
      public void onAdCollapsed(MaxAd ad) {
      }

      @Override
      public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "Banner onAdDisplayFailed " + adUnitId);
        }
        notifyShowError(adUnitId,
            AppLovinUtil.buildRequestId(adUnitId, ad.getNetworkPlacement()),
            AppLovinUtil.toAdError(error),
            AppLovinUtil.createShowErrorInfo(ad, bidId, error));
      }
    });
    // The banner loads only inside these callbacks, with one loadAd per outcome. On success the
    // bid response is attached, on failure the bid error is attached, and when the loader reports
    // the bid as ready the banner loads with neither.
    AmazonBidLoader.loadBannerBid(bidId, size, new AmazonBidLoader.BidCallback() {
      @Override
      public void onSuccess(@NonNull DTBAdResponse response) {
        maxAdView.setLocalExtraParameter("amazon_ad_response", response);
        maxAdView.loadAd();
      }

      @Override
      public void onFailure(@NonNull AdError error) {
        maxAdView.setLocalExtraParameter("amazon_ad_error", error);
        maxAdView.loadAd();
      }

      @Override
      public void onBidReady() {
        maxAdView.loadAd();
      }
    });
    // Returned straight away, before any bid or load has finished; isAdObjectReady treats every
    // MaxAdView as ready.
    return maxAdView;
  }

  @Override
  public MaxInterstitialAd requestInterAd(String adUnitId, Map<String, Object> datas) {
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "loadInterAd：" + adUnitId);
    }
    Activity activity = getHomeActivity();
    if (activity == null) {
      //加载Inter广告活动为null
      return null;
    }
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "loadInterAd：" + activity.getLocalClassName());
    }
    // The interstitial follows the banner's bid-first flow, but its events use
    // getAdRequestId(adUnitId), and the network request is reported inside each bid callback right
    // after loadAd.
    String bidId = AmazonBidLoader.buildBidId(AdType.INTERSTITIAL, datas);
    // The interstitial is bound to the current home activity. displayInterAd looks up the home
    // activity again when it shows the ad.
    MaxInterstitialAd maxInterstitialAd = new MaxInterstitialAd(adUnitId, activity);
    AppLovinUtil.setupInterstitialAd(getApplicationCtx(), maxInterstitialAd);

    if (AppLovinUtil.isAutoRetryDisabled(datas)) {
      maxInterstitialAd.setExtraParameter("disable_auto_retries", "true");
      if (LogUtil.isShowLog()) {
        LogUtil.i("ADSDK_ApplovinMax", "disable inter auto retry, adUnitId:" + adUnitId);
      }
    }
    if (BaseMinovexAd.isTestMode()) {
      maxInterstitialAd.setLocalExtraParameter("pm_test_mode", true);
    }
    // As with app-open, revenue is the impression signal, but here the bid id is included in the
    // info objects.
    maxInterstitialAd
        .setRevenueListener(new MaxAdRevenueListener() {
          @Override
          public void onAdRevenuePaid(MaxAd ad) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdRevenuePaid " + adUnitId
                  + " adValue：" + ad.getRevenue()
                  + " Precision：" + ad.getRevenuePrecision());
            }
            notifyAdShowReceived(
                adUnitId, getAdRequestId(adUnitId),
                false, AppLovinUtil.createAdInfo(ad, bidId)
            );
            notifyADAction(1, adUnitId, getAdRequestId(adUnitId), AppLovinUtil.createLoadInfo(ad, bidId));

          }
        });
    maxInterstitialAd
        .setListener(new MaxAdListener() {
          @Override
          public void onAdLoaded(MaxAd ad) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax",
                  "InterstitialAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue()
                      + " precision："
                      + ad.getRevenuePrecision());
            }
            notifyLoadSuccess(adUnitId, getAdRequestId(adUnitId),
                AppLovinUtil.createLoadInfo(ad,bidId));
          }

          // Only logged; the impression is reported from the revenue callback.
          @Override
          public void onAdDisplayed(MaxAd ad) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdDisplayed " + adUnitId);
            }
          }

          @Override
          public void onAdHidden(MaxAd ad) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdHidden " + adUnitId);
            }
            notifyAdClose(adUnitId, getAdRequestId(adUnitId),
                AppLovinUtil.createAdInfo(ad, bidId));
          }

          @Override
          public void onAdClicked(MaxAd ad) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdClicked " + adUnitId);
            }
            notifyAdClick(adUnitId, getAdRequestId(adUnitId),
                AppLovinUtil.createAdInfo(ad, bidId));
          }

          @Override
          public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdLoadFailed " + adUnitId);
            }
            notifyLoadError(adUnitId, getAdRequestId(adUnitId), AppLovinUtil.toAdError(error));
          }

          @Override
          public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (LogUtil.isShowLog()) {
              LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdDisplayFailed " + adUnitId);
            }
            notifyShowError(adUnitId, getAdRequestId(adUnitId), AppLovinUtil.toAdError(error),
                AppLovinUtil.createShowErrorInfo(ad, bidId, error));
          }

        });
    // Until one of these callbacks runs, the interstitial has not started loading and isReady
    // stays false.
    AmazonBidLoader.loadInterstitialBid(bidId, new AmazonBidLoader.BidCallback() {
      @Override
      public void onSuccess(@NonNull DTBAdResponse response) {
        maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", response);
        maxInterstitialAd.loadAd();
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
      }

      @Override
      public void onFailure(@NonNull AdError error) {
        maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", error);
        maxInterstitialAd.loadAd();
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
      }

      @Override
      public void onBidReady() {
        maxInterstitialAd.loadAd();
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
      }
    });
    return maxInterstitialAd;
  }

  @Override
  public MaxNativeAdLoader requestNativeAd(String adUnitId, Map<String, Object> datas) {
    // Native ads need the home activity, have no bid step, and start loading at the end of this
    // method.
    Activity activity = getHomeActivity();
    if (activity == null) {
      //加载Native广告活动为null
      return null;
    }

    MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(adUnitId, activity);
    AppLovinUtil.setupNativeLoader(getApplicationCtx(), nativeAdLoader);
    if (AppLovinUtil.isAutoRetryDisabled(datas)) {
      nativeAdLoader.setExtraParameter("disable_auto_retries", "true");
      if (LogUtil.isShowLog()) {
        LogUtil.i("ADSDK_ApplovinMax", "disable native auto retry, adUnitId:" + adUnitId);
      }
    }
    nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
      @Override
      public void onAdRevenuePaid(MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "Native onAdRevenuePaid " + adUnitId
              + "adValue：" + ad.getRevenue()
              + " Precision：" + ad.getRevenuePrecision());
        }
        // The request id is read once and shared by both revenue reports.
        String requestId = getAdRequestId(adUnitId);
        notifyAdShowReceived(
            adUnitId,
            requestId,
            false, AppLovinUtil.createAdInfo(ad, null)
        );
        notifyADAction(1, adUnitId, requestId, AppLovinUtil.createLoadInfo(ad, null));
      }
    });
    nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
      @Override
      public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "native onNativeAdLoaded " + adUnitId);
        }
        handleNativeAdLoaded(adUnitId, getAdRequestId(adUnitId), ad,
            AppLovinUtil.createLoadInfo(ad,null));
      }

      @Override
      public void onNativeAdLoadFailed(String unitId, MaxError error) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "native onNativeAdLoadFailed " + adUnitId);
        }
        notifyLoadError(adUnitId, getAdRequestId(adUnitId), AppLovinUtil.toAdError(error));
      }

      @Override
      public void onNativeAdClicked(MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "native onAdClicked " + adUnitId);
        }
        notifyAdClick(adUnitId, getAdRequestId(adUnitId),
            AppLovinUtil.createAdInfo(ad, null));
      }

      @Override
      public void onNativeAdExpired(MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "native onNativeAdExpired " + adUnitId);
        }
        nativeAdLoader.destroy(ad);
        loadedNativeAds.remove(adUnitId);
        notifyLoadError(adUnitId, getAdRequestId(adUnitId), com.minovex.adsdk.common.util.AdError.Timeout);
      }
    });
    // Loading starts immediately, and the network request is reported right after the call.
    nativeAdLoader.loadAd();
    notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
    return nativeAdLoader;
  }

  @Override
  public MaxRewardedAd requestRewardAd(String adUnitId, Map<String, Object> datas) {
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "loadRewardAd：" + adUnitId);
    }
    Activity activity = getHomeActivity();
    if (activity == null) {
      //加载Reward广告活动为null
      return null;
    }
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "loadRewardAd：" + activity.getLocalClassName());
    }
    String bidId = AmazonBidLoader.buildBidId(AdType.REWARDED, datas);
    // getInstance returns the SDK's object for this unit, so a repeated request reconfigures that
    // same object and sets its listeners again.
    MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
    AppLovinUtil.setupRewardedAd(getApplicationCtx(), rewardedAd);
    if (AppLovinUtil.isAutoRetryDisabled(datas)) {
      rewardedAd.setExtraParameter("disable_auto_retries", "true");
      if (LogUtil.isShowLog()) {
        LogUtil.i("ADSDK_ApplovinMax", "disable reward auto retry, adUnitId:" + adUnitId);
      }
    }
    if (BaseMinovexAd.isTestMode()) {
      rewardedAd.setLocalExtraParameter("pm_test_mode", true);
    }
    rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
      @Override
      public void onAdRevenuePaid(MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdRevenuePaid "
              + adUnitId + " adValue："
              + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
        }
        notifyAdShowReceived(
            adUnitId, getAdRequestId(adUnitId),
            false, AppLovinUtil.createAdInfo(ad, bidId)
        );
        notifyADAction(1, adUnitId, getAdRequestId(adUnitId), AppLovinUtil.createLoadInfo(ad, bidId));

      }
    });
    rewardedAd.setListener(new MaxRewardedAdListener() {
      // Video start and completion are ignored. The reward is reported only from onUserRewarded.
      @Override
      public void onRewardedVideoStarted(MaxAd ad) {
      }

      @Override
      public void onRewardedVideoCompleted(MaxAd ad) {
      }

      @Override
      public void onUserRewarded(MaxAd ad, MaxReward reward) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onUserRewarded " + adUnitId);
        }
        // The reward is forwarded as notifyRewardedVideoCompleted, keyed by the unit's current
        // request id.
        notifyRewardedVideoCompleted(adUnitId, getAdRequestId(adUnitId),
            AppLovinUtil.createAdInfo(ad, bidId));
      }

      @Override
      public void onAdLoaded(MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax",
              "RewardedAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue()
                  + " precision："
                  + ad.getRevenuePrecision());
        }
        notifyLoadSuccess(adUnitId, getAdRequestId(adUnitId),
            AppLovinUtil.createLoadInfo(ad,bidId));
      }

      @Override
      public void onAdDisplayed(MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdDisplayed " + adUnitId);
        }
      }

      @Override
      public void onAdHidden(MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdHidden " + adUnitId);
        }
        notifyAdClose(adUnitId, getAdRequestId(adUnitId), AppLovinUtil.createAdInfo(ad, bidId));
      }

      @Override
      public void onAdClicked(MaxAd ad) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdClicked " + adUnitId);
        }
        notifyAdClick(adUnitId, getAdRequestId(adUnitId),
            AppLovinUtil.createAdInfo(ad, bidId));
      }

      @Override
      public void onAdLoadFailed(String adUnitId, MaxError error) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdLoadFailed " + adUnitId);
        }
        notifyLoadError(adUnitId, getAdRequestId(adUnitId), AppLovinUtil.toAdError(error));
      }

      @Override
      public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (LogUtil.isShowLog()) {
          LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdDisplayFailed " + adUnitId);
        }
        notifyShowError(adUnitId, getAdRequestId(adUnitId), AppLovinUtil.toAdError(error),
            AppLovinUtil.createShowErrorInfo(ad, bidId, error));
      }
    });
    // Same bid-first flow as the interstitial: each outcome triggers exactly one loadAd, followed
    // by a network-request event.
    AmazonBidLoader.loadRewardedBid(bidId, new AmazonBidLoader.BidCallback() {
      @Override
      public void onSuccess(@NonNull DTBAdResponse response) {
        rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
        rewardedAd.loadAd();
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
      }

      @Override
      public void onFailure(@NonNull AdError error) {
        rewardedAd.setLocalExtraParameter("amazon_ad_error", error);
        rewardedAd.loadAd();
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
      }

      @Override
      public void onBidReady() {
        rewardedAd.loadAd();
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
      }
    });
    return rewardedAd;
  }

  @Override
  public void displayAppOpenAd(String adUnitId, MaxAppOpenAd ad) {
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "showAppOpenAd: " + adUnitId);
    }
    // Readiness is not checked here; isAdObjectReady is the check for that. The show call is
    // reported right after showAd returns, and the impression follows later from the revenue
    // callback.
    ad.showAd();
    notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
  }

  @Override
  public void displayBanner(String adUnitId, MaxAdView ad, ViewGroup container) {
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "showBanner: " + adUnitId);
    }
    // Making the banner visible and restarting auto-refresh undoes the stop applied in onAdLoaded
    // to a banner that loaded while detached.
    ad.setVisibility(View.VISIBLE);
    ad.startAutoRefresh();
    if (container.getVisibility() != View.VISIBLE) {
      container.setVisibility(View.VISIBLE);
    }
    // The container holds only this banner; anything already in it is removed. The banner keeps
    // the width and height that requestBannerAd gave it.
    container.removeAllViews();
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        ad.getLayoutParams().width,
        ad.getLayoutParams().height,
        Gravity.CENTER
    );
    // A view that already has a parent makes addView throw IllegalStateException, so the old
    // parent is cleared first. This removes every child of that parent, not only the banner.
    if (ad.getParent() instanceof ViewGroup) {
      ((ViewGroup) ad.getParent()).removeAllViews();
    }
    container.addView(ad, layoutParams);
  }


  @Override
  public void displayInterAd(String adUnitId, MaxInterstitialAd adObject) {
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "showInterAd: " + adUnitId);
    }
    Activity activity = getHomeActivity();
    // Interstitials are shown on the current home activity. Without one, a show error carrying a
    // message is reported through the overload that takes no request id.
    if (activity != null) {
      adObject.showAd(activity);
      //call ad show
      notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
    } else {
      //ad show failed, activity is null
      notifyShowError(adUnitId, com.minovex.adsdk.common.util.AdError.AdShowFail.extra("home activity is null"));
    }
  }

  @Override
  public void displayNativeAd(String place, MaxNativeAdLoader loader, MaxAd ad, ViewGroup container, int layoutId) {
    // The cached view for this layout is rendered with the ad before it is attached, so the
    // container never shows it empty.
    MaxNativeAdView nativeAdView = getNativeAdView(layoutId);
    long start = System.currentTimeMillis();
    loader.render(nativeAdView, ad);
    if(LogUtil.isShowLog()){
      LogUtil.i("ADSDK_ApplovinMax", "render native ad cost time:" + (System.currentTimeMillis() - start));
    }
    // The container is cleared and made visible whatever it held before.
    container.removeAllViews();
    container.setVisibility(View.VISIBLE);
    // The cached view may still sit in the container of an earlier display.
    if (nativeAdView.getParent() instanceof ViewGroup) {
      ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
    }
    // Native show events are keyed by place, which the caller passes in the unit-id position.
    container.addView(nativeAdView);
    //call ad show
    notifyCallAdShow(place, getAdRequestId(place), false);
  }

  @Override
  public void displayRewardAd(String adUnitId, MaxRewardedAd adObject) {
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_ApplovinMax", "showRewardAd: " + adUnitId);
    }
    Activity activity = getHomeActivity();
    // Same activity rule as displayInterAd: the show call is reported only when showAd was
    // actually called.
    if (activity != null) {
      adObject.showAd(activity);
      //call ad show
      notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
    } else {
      //ad show failed, activity is null
      notifyShowError(adUnitId, com.minovex.adsdk.common.util.AdError.AdShowFail.extra("home activity is null"));
    }
  }

  @Override
  public boolean isAdObjectReady(Object ad) {
    if (ad instanceof MaxInterstitialAd) {
      return ((MaxInterstitialAd) ad).isReady();
    } else if (ad instanceof MaxRewardedAd) {
      return ((MaxRewardedAd) ad).isReady();
    } else if (ad instanceof MaxNativeAdLoader) {
      return  loadedNativeAds.containsKey(((MaxNativeAdLoader) ad).getAdUnitId());
    } else if (ad instanceof MaxAppOpenAd) {
      return ((MaxAppOpenAd) ad).isReady();
    } else if (ad instanceof MaxAdView) {
      return true;
    }
    return false;
  }

}
