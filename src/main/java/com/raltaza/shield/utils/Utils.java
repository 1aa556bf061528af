/*
 * Static helpers shared by several screens. They give a short vibration, check connectivity, show
 * and hide a dimmed full-screen progress dialog, apply the saved language to an activity's
 * resources, and copy Firebase Remote Config values into static fields on StrongSwanApplication.
 * showProgress and hideProgress are linked only through the static progressDialog field: each show
 * stores a new dialog there, and hide acts on whatever that field holds at the time.
 * setRemoteConfigData reads the values mFirebaseRemoteConfig currently holds. That field must be
 * non-null before the call, or the first read throws.
 */
package com.raltaza.shield.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.raltaza.shield.R;

import java.util.Locale;

import org.strongswan.android.logic.StrongSwanApplication;

public class Utils {

    /**
     * Written only by showProgress and read by hideProgress. A second showProgress before
     * hideProgress overwrites it, and hideProgress then reaches only the newer dialog.
     */
    public static Dialog progressDialog;
    public static String extraTitle = "title";

    public static void showToastMsg(String msg) {
    }

    /**
     * vibrate takes a duration in milliseconds, so this is a 50 ms pulse. The platform needs the
     * VIBRATE permission for this call, or it throws SecurityException.
     */
    public static void clickVibrator(Activity context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(50);
    }

    public static boolean isOnline(Activity context) {
        // A null activity returns false before any system service is asked for.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // null when no network is active
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Builds a new dialog from dialog_progress, stretches its window to fill the screen, shows it
     * and stores it in progressDialog. The activity must still be alive, because the dialog's
     * window attaches to it.
     */
    public static void showProgress(Activity context) {
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The back button can close it, which is why hideProgress checks isShowing instead of
        // assuming the dialog is still up.
        progressDialog.setCancelable(true);
        ColorDrawable value = new ColorDrawable(Color.BLACK);
        // Alpha runs 0 to 255, so 150 gives black at about 59% opacity over the content behind.
        value.setAlpha(150);
        progressDialog.getWindow().setBackgroundDrawable(value);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was ever shown or it is already gone, so repeated calls are
     * harmless.
     */
    public static void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (IllegalArgumentException i) {
            i.printStackTrace();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Reads the saved language code from SessionManager, lowercases it and writes it into the
     * activity's resource configuration. For example, "EN" becomes Locale("en"). Only resources
     * resolved after this call see the new language, so it must run before views are inflated. A
     * null language would throw at toLowerCase.
     */
    public static void setLocale(Activity activity) {
        SessionManager sessionManager = new SessionManager(activity);
        String lang = sessionManager.getLanguage();
        Log.d("log", "language-=-=-=->>" + lang);
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // API 17 and later use setLocale; older versions only offer the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase()));
        } else {
            conf.locale = new Locale(lang.toLowerCase());
        }
        // Pushes the changed configuration into this activity's Resources, so later string and
        // layout lookups use the new locale.
        res.updateConfiguration(conf, dm);
    }

    /**
     * Copies Remote Config keys one by one into matching static fields on StrongSwanApplication. A
     * key whose string value is empty is skipped, so its field keeps whatever it held before.
     * Numeric keys go through Integer.parseInt: a non-numeric value throws NumberFormatException
     * and ends the method, and every key after it stays unread.
     */
    public static void setRemoteConfigData() {
        Log.d("Main", "remote_minutes-=-==-=->>>2>" + StrongSwanApplication.mFirebaseRemoteConfig.getString("vpn_hotspot_shield_minutes"));
        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("vpn_hotspot_shield_minutes") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("vpn_hotspot_shield_minutes").length() > 0)) {
            // Example: a remote value of "45" stores the int 45.
            StrongSwanApplication.remote30Minute = Integer.parseInt(StrongSwanApplication.mFirebaseRemoteConfig.getString("vpn_hotspot_shield_minutes"));
        }

        Log.d("Main", "remote_purchase-=-==-=->>>2>" + StrongSwanApplication.mFirebaseRemoteConfig.getString("purchase_key"));
        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("purchase_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("purchase_key").length() > 0)) {
            // String values such as this one are stored exactly as received, with no trimming or
            // checks.
            StrongSwanApplication.remotePurchaseKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("purchase_key");
        }

        Log.d("Main", "REMOTE_AD_SHOW-=-==-=->>>2>" + StrongSwanApplication.mFirebaseRemoteConfig.getString("ad_show"));
        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("ad_show") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("ad_show").length() > 0)) {
            StrongSwanApplication.remoteAdShow = StrongSwanApplication.mFirebaseRemoteConfig.getString("ad_show");
        }

        Log.d("Main", "remote_banner-=-==-=->>>2>" + StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_banner_key"));
        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_banner_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_banner_key").length() > 0)) {
            StrongSwanApplication.remoteBannerKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_banner_key");
        }

        // This key and the next are copied the same way but without a log line.
        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_banner_server_list_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_banner_server_list_key").length() > 0)) {
            StrongSwanApplication.remoteBannerServerKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_banner_server_list_key");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_banner_setting_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_banner_setting_key").length() > 0)) {
            StrongSwanApplication.remoteBannerSettingKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_banner_setting_key");
        }

        Log.d("Main", "REMOTE_INTERSTITIAL_KEY-=-==-=->>>2>" + StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_interstitial_key"));
        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_interstitial_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_interstitial_key").length() > 0)) {
            StrongSwanApplication.remoteInterstitialKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_interstitial_key");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_reward_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_reward_key").length() > 0)) {
            StrongSwanApplication.remoteRewardKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_reward_key");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_native_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_native_key").length() > 0)) {
            StrongSwanApplication.remoteNativeKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_native_key");
        }

        Log.d("Main", "REMOTE_FB_INTERSTITIAL_KEY-=-==-=->>>2>" + StrongSwanApplication.mFirebaseRemoteConfig.getString("fb_interstitial_key"));
        // The log line above prints fb_interstitial_key, while this block reads fb_banner_key.
        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("fb_banner_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("fb_banner_key").length() > 0)) {
            StrongSwanApplication.remoteFbBannerKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("fb_banner_key");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("fb_interstitial_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("fb_interstitial_key").length() > 0)) {
            StrongSwanApplication.remoteFbInterstitialKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("fb_interstitial_key");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("fb_reward_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("fb_reward_key").length() > 0)) {
            StrongSwanApplication.remoteFbRewardKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("fb_reward_key");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("appodeal_ad_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("appodeal_ad_key").length() > 0)) {
            StrongSwanApplication.remoteAppodealKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("appodeal_ad_key");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("chartboost_app_id") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("chartboost_app_id").length() > 0)) {
            StrongSwanApplication.remoteChartboostAppId = StrongSwanApplication.mFirebaseRemoteConfig.getString("chartboost_app_id");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("chartboost_app_signature") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("chartboost_app_signature").length() > 0)) {
            StrongSwanApplication.remoteChartboostAppSignature = StrongSwanApplication.mFirebaseRemoteConfig.getString("chartboost_app_signature");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("iron_source_key") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("iron_source_key").length() > 0)) {
            StrongSwanApplication.remoteIronSourceKey = StrongSwanApplication.mFirebaseRemoteConfig.getString("iron_source_key");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("certificate_version") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("certificate_version").length() > 0)) {
            // This line and the next three parse integers, so the NumberFormatException rule
            // applies to each.
            StrongSwanApplication.remoteCertificateVersionKey = Integer.parseInt(StrongSwanApplication.mFirebaseRemoteConfig.getString("certificate_version"));
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("server_list_version") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("server_list_version").length() > 0)) {
            StrongSwanApplication.remoteServerVersionKey = Integer.parseInt(StrongSwanApplication.mFirebaseRemoteConfig.getString("server_list_version"));
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("vpn_disconnect_minutes") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("vpn_disconnect_minutes").length() > 0)) {
            StrongSwanApplication.remoteVpnDisconnectMinKey = Integer.parseInt(StrongSwanApplication.mFirebaseRemoteConfig.getString("vpn_disconnect_minutes"));
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_open_ad_show_count") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_open_ad_show_count").length() > 0)) {
            StrongSwanApplication.remoteAdMobOpenAdShowCount = Integer.parseInt(StrongSwanApplication.mFirebaseRemoteConfig.getString("admob_open_ad_show_count"));
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("vpn_disconnect_ad_show_flag") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("vpn_disconnect_ad_show_flag").length() > 0)) {
            // The emptiness check uses the string form, but the stored value comes from
            // getBoolean, so Remote Config's own boolean parsing decides the result.
            StrongSwanApplication.remoteVpnDisconnectAdShowFlag = StrongSwanApplication.mFirebaseRemoteConfig.getBoolean("vpn_disconnect_ad_show_flag");
        }

        if ((StrongSwanApplication.mFirebaseRemoteConfig.getString("is_strongswan_open_vpn_flag") != null) && (StrongSwanApplication.mFirebaseRemoteConfig.getString("is_strongswan_open_vpn_flag").length() > 0)) {
            // Same pattern as the previous flag: a string check guards a boolean read.
            StrongSwanApplication.remoteStrongswanOpenVpnFlag = StrongSwanApplication.mFirebaseRemoteConfig.getBoolean("is_strongswan_open_vpn_flag");
        }
    }
}
