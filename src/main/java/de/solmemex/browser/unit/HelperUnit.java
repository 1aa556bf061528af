package de.solmemex.browser.unit;

import android.app.Activity;

import com.raltaza.shield.R;

public class HelperUnit {

    // Call before setContentView: the layouts bring their own Toolbar as action bar.
    public static void initTheme(Activity activity) {
        activity.setTheme(R.style.BrowserTheme);
    }
}
