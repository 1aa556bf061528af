/*
 * Checks BrowserActivity under Robolectric: go() types an address, taps Go and reads the last URL
 * the WebView shadow was asked to load, and accepts() reads CookieManager's process-wide accept
 * flag, which the activity sets from the whitelist kept by Cookie. The tests show that an address
 * without a scheme gets https, that blank or malformed input loads nothing and shows a toast, and
 * that the whitelist matches a host and its subdomains regardless of case, with the policy set
 * again for pages started inside the WebView and on resume.
 */
package de.solmemex.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.raltaza.shield.R;

import de.solmemex.browser.activity.BrowserActivity;
import de.solmemex.browser.activity.Whitelist_Cookie;
import de.solmemex.browser.browser.Cookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The browser that the connected dialog's Browser button opens. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<BrowserActivity> open() {
        return Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)).setup();
    }

    /** Types the address and taps Go; returns the address the WebView was asked to load. */
    private static String go(BrowserActivity browser, String typed) {
        ((EditText) browser.findViewById(R.id.browser_address)).setText(typed);
        browser.findViewById(R.id.browser_go).performClick();
        // Null while nothing has been loaded since setup, which the refused addresses below rely
        // on.
        return shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl();
    }

    private static boolean accepts() {
        return CookieManager.getInstance().acceptCookie();
    }

    @Test
    public void typedAddressOpensWithCookiesOnlyFromWhitelistAndMenuOpensWhitelist() {
        // Stored before the activity opens, so its first page can already use it.
        new Cookie(app).addDomain("example.com");
        BrowserActivity browser = open().get();

        assertEquals("https://www.example.com/page", go(browser, "www.example.com/page"));
        assertTrue(accepts());
        assertEquals("https://example.org", go(browser, "example.org"));
        assertFalse(accepts());

        shadowOf(browser).clickMenuItem(R.id.menu_cookie_whitelist);
        assertEquals(Whitelist_Cookie.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressesAreCheckedBeforeLoading() {
        BrowserActivity browser = open().get();
        assertNull(go(browser, "  "));
        assertEquals(browser.getString(R.string.toast_input_empty), ShadowToast.getTextOfLatestToast());
        assertNull(go(browser, "not an address"));
        assertEquals(browser.getString(R.string.toast_invalid_url), ShadowToast.getTextOfLatestToast());
        assertEquals("http://example.com:8080/a?b=c", go(browser, "http://example.com:8080/a?b=c"));

        EditText address = browser.findViewById(R.id.browser_address);
        address.setText("example.net");
        // The keyboard's Go action takes the same path as the button, https prefix included.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.net", shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
    }

    @Test
    public void cookiePolicyFollowsHostsParentsAndWhitelistChanges() {
        Cookie whitelist = new Cookie(app);
        // Stored with a capital letter; the checks below show the match ignores case.
        whitelist.addDomain("Example.com");
        ActivityController<BrowserActivity> controller = open();
        BrowserActivity browser = controller.get();

        go(browser, "https://A.EXAMPLE.COM/x");
        assertTrue(accepts());
        // Ends with example.com but not after a dot, so it does not count as a subdomain.
        go(browser, "badexample.com");
        assertFalse(accepts());

        // A link followed inside the page: the WebView reports the new page.
        WebView webView = browser.findViewById(R.id.browser_webview);
        // onPageStarted is called on the client directly, as the WebView would for a followed
        // link; it updates both the policy and the address field.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://shop.example.com/", null);
        assertTrue(accepts());
        assertEquals("https://shop.example.com/", ((EditText) browser.findViewById(R.id.browser_address)).getText().toString());

        // The whitelist changed while it was open: back in the browser the page's policy follows.
        go(browser, "example.com");
        // Pausing and resuming makes the activity set the policy again from the stored whitelist,
        // so removing the current page's domain turns cookies off.
        controller.pause();
        whitelist.removeDomain("example.com");
        controller.resume();
        assertFalse(accepts());
    }
}
