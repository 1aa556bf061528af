// Stand-in for the IronSource mediation SDK: loads answer "no fill"; nothing is ever ready to show.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

public class IronSource {

    private static InterstitialListener interstitialListener;
    private static RewardedVideoManualListener rewardedVideoListener;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Does nothing, so no banner loads and no banner callback is ever made, unlike the IronSource
     * SDK.
     */
    public static void loadBanner(IronSourceBannerLayout banner) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        // Each interstitial load fails with a no-ads error posted to the main looper instead of
        // requesting an ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdLoadFailed(noFill());
            }
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
    }

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAdLoadFailed(noFill());
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
    }

    private static IronSourceError noFill() {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
    }
}
