// Stand-in for the AdMob SDK's LoadAdError: a failed ad load (here always "no fill").
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
    }

    /** Runs the given failure answer after the load call returns, on the main looper. */
    static void postNoFill(final NoFill answer) {
        new Handler(Looper.getMainLooper()).post(() -> answer.onNoFill(noFill()));
    }

    interface NoFill {
        void onNoFill(LoadAdError error);
    }
}
