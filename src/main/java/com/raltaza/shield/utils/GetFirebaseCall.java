package com.raltaza.shield.utils;

import android.app.Activity;
import android.util.Log;

import org.strongswan.android.logic.StrongSwanApplication;

/**
 * Fetches and activates remote config as soon as it is constructed, applies the values with
 * Utils.setRemoteConfigData and then tells the listener. A failed fetch keeps the defaults and
 * tells nobody.
 */
public class GetFirebaseCall {

    public GetFirebaseCall(Activity activity, FirebaseSuccessListener listener) {
        if (StrongSwanApplication.mFirebaseRemoteConfig == null) {
            return;
        }
        StrongSwanApplication.mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, task -> {
                    Log.d("firebase", "fetchAndActivate success> " + task.isSuccessful());
                    if (task.isSuccessful()) {
                        Utils.setRemoteConfigData();
                        listener.onSuccessResponse();
                    }
                });
    }
}
