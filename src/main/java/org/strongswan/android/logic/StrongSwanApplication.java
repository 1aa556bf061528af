package org.strongswan.android.logic;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

import java.security.Security;

/**
 * The app's Application. It holds the remote config values (defaults here, replaced through
 * Utils.setRemoteConfigData), sets up analytics and remote config, registers the local
 * certificate store and shows the app-open ad.
 */
public class StrongSwanApplication extends Application {

    public static FirebaseAnalytics mFirebaseAnalytics;
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static int remote30Minute = 30;
    /** Free connection minutes per earned reward count. */
    public static int remoteVpnDisconnectMinKey = 30;
    public static String remotePurchaseKey = "com.vpn.hotspot.shield.demostudio.weekly";
    /** Fallback ad network: "facebook", "ironsource" or "" for AdMob alone. */
    public static String remoteAdShow = "";
    public static String remoteBannerKey = "";
    public static String remoteBannerServerKey = "";
    public static String remoteBannerSettingKey = "";
    public static String remoteInterstitialKey = "";
    public static String remoteRewardKey = "";
    public static String remoteNativeKey = "";
    public static String remoteFbBannerKey = "";
    public static String remoteFbInterstitialKey = "";
    public static String remoteFbRewardKey = "";
    public static String remoteAppodealKey = "";
    public static String remoteChartboostAppId = "";
    public static String remoteChartboostAppSignature = "";
    public static String remoteIronSourceKey = "";
    public static int remoteCertificateVersionKey = 0;
    public static int remoteServerVersionKey = 0;
    public static int remoteAdMobOpenAdShowCount = 0;
    public static boolean remoteVpnDisconnectAdShowFlag = false;
    /** False: strongSwan is the stack; true: OpenVPN profiles are built and tried first. */
    public static boolean remoteStrongswanOpenVpnFlag = false;

    private static final String APP_OPEN_AD_UNIT_ID = "";

    private AppOpenAd appOpenAd;
    private boolean loadingAd;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Security.addProvider(new LocalCertificateKeyStoreProvider());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Shows a loaded app-open ad and tells the listener once it is gone. With no ad loaded the
     * listener is told at once and an ad is loaded for the next call.
     */
    public void showAdIfAvailable(@NonNull Activity activity, @NonNull OnShowAdCompleteListener listener) {
        if (appOpenAd == null) {
            listener.onShowAdComplete();
            loadAd();
            return;
        }
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onShowAdComplete();
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                listener.onShowAdComplete();
                loadAd();
            }
        });
        ad.show(activity);
    }

    private void loadAd() {
        if (loadingAd) {
            return;
        }
        loadingAd = true;
        AppOpenAd.load(this, APP_OPEN_AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        loadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        loadingAd = false;
                    }
                });
    }
}
