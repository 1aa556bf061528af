/*
 * Tests the settings screen's restore, rate and more-apps rows, each of which starts another
 * activity whose intent the tests read back. tapApp scrolls the more-apps list to a row, clicks it
 * and returns the page it asked to view. The first test expects a store market link for each row,
 * with no two rows alike. The second registers only a web browser, so the links fall back to store
 * web pages.
 */
package com.raltaza.shield;

import static com.raltaza.shield.SubscriptionTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The settings screen behind the main screen's gear icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    final Application app = RuntimeEnvironment.getApplication();
    HttpServer ipServer;

    @Before
    public void setUp() throws Exception {
        ipServer = StartRun.startIpServer();
    }

    @After
    public void tearDown() {
        ipServer.stop(0);
        System.clearProperty("shield.ip_lookup_url");
    }

    /** Taps a row of the more-apps list; returns the page the tap asked to view. */
    private String tapApp(SettingActivity settings, int position) {
        RecyclerView list = settings.findViewById(R.id.rvMoreApps);
        // Scrolling and then letting the looper run for 100 ms gives the row a bound view holder;
        // rows off screen may have none.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    private SettingActivity open(Intent intent) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void gearOpensSettingsWhoseRowsOpenRestoreAndStorePages() {
        MainActivity main = StartRun.launch();
        main.findViewById(R.id.ivSetting).performClick();
        SettingActivity settings = open(started(SettingActivity.class));

        settings.findViewById(R.id.llRestorePurchase).performClick();
        started(RestorePurchaseActivity.class);
        settings.findViewById(R.id.llRateApp).performClick();
        // The rate row asks the store app for this package's page.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        RecyclerView list = settings.findViewById(R.id.rvMoreApps);
        int rows = list.getAdapter().getItemCount();
        assertTrue(rows > 0);
        Set<String> pages = new HashSet<>();
        for (int i = 0; i < rows; i++) {
            String page = tapApp(settings, i);
            // Each page must be a store link to a package name. A set size equal to the row count
            // shows that no two rows share a page.
            assertTrue(page, page.matches("market://details\\?id=[\\w.]+"));
            pages.add(page);
        }
        assertEquals(rows, pages.size());
    }

    @Test
    public void withoutAStoreAppTheRowsOpenTheStoreWebPagesAndBackCloses() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.example.web", "org.example.web.Browser");
        // Registers a browser that handles http and https links, and nothing that handles market
        // links.
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // no registered activity resolves, so the market links fail and the screen falls back to
        // web pages.
        shadowOf(app).checkActivities(true);

        SettingActivity settings = open(new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.llRateApp).performClick();
        // The rate row falls back to an http link and the more-apps rows to https links.
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(tapApp(settings, 0).startsWith("https://play.google.com/store/apps/details?id="));

        settings.findViewById(R.id.ivSettingBack).performClick();
        assertTrue(settings.isFinishing());
    }
}
