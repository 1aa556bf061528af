// Stand-in for the AdMob SDK's AdLoadCallback: answer to a full-screen ad load.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Tells this callback "no fill" after the load call returns, on the main looper (used by the load stand-ins). */
    public static void answerNoFill(AdLoadCallback<?> callback) {
        LoadAdError.postNoFill(callback::onAdFailedToLoad);
    }
}
