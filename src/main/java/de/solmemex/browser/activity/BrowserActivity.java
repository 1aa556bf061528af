/*
 * Sets the browser theme, then wires an address field to a WebView. Typed text goes through load,
 * which checks and completes the address, sets the cookie policy and loads the page. CookieManager
 * holds one process-wide accept flag, so the policy is reapplied on main-frame navigations, on
 * page start, before each typed load and on resume, and the flag follows the page shown.
 */
package de.solmemex.browser.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raltaza.shield.R;

import de.solmemex.browser.browser.Cookie;
import de.solmemex.browser.unit.BrowserUnit;
import de.solmemex.browser.unit.HelperUnit;
import de.solmemex.browser.view.NinjaToast;

/** Opens a typed address; cookies are sent and accepted only for domains on the cookie whitelist. */
public class BrowserActivity extends AppCompatActivity {

    private Cookie cookie;
    private EditText address;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the theme applies to the inflated layout.
        HelperUnit.initTheme(this);
        setContentView(R.layout.activity_browser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cookie = new Cookie(this);
        address = findViewById(R.id.browser_address);
        webView = findViewById(R.id.browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Subframe requests are skipped, so an embedded frame from another domain cannot
                // switch the global flag.
                if (request.isForMainFrame()) {
                    applyCookiePolicy(request.getUrl().toString());
                }
                // Returning false lets the WebView load the link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also catches navigations that never pass through shouldOverrideUrlLoading, such
                // as loadUrl calls.
                applyCookiePolicy(url);
                address.setText(url);
            }
        });

        address.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's Go action loads; returning false leaves other actions to their
            // default handling.
            if (actionId != EditorInfo.IME_ACTION_GO) {
                return false;
            }
            load(address.getText().toString());
            return true;
        });
        findViewById(R.id.browser_go).setOnClickListener(v -> load(address.getText().toString()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The whitelist may have changed while it was open.
        if (webView.getUrl() != null) {
            applyCookiePolicy(webView.getUrl());
        }
    }

    private void load(String input) {
        String s = input.trim();
        if (s.isEmpty()) {
            NinjaToast.show(this, R.string.toast_input_empty);
        } else if (!BrowserUnit.isURL(s)) {
            NinjaToast.show(this, R.string.toast_invalid_url);
        } else {
            String url = s.contains("://") ? s : "https://" + s;
            // Set before loadUrl, so the very first request uses the right policy.
            applyCookiePolicy(url);
            webView.loadUrl(url);
        }
    }

    private void applyCookiePolicy(String url) {
        // The flag is global for the app's WebViews, so the last call wins whatever page is
        // showing.
        CookieManager.getInstance().setAcceptCookie(cookie.isWhite(url));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_cookie_whitelist) {
            startActivity(new Intent(this, Whitelist_Cookie.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
