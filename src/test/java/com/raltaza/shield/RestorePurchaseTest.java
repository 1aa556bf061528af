/*
 * Exercises the plan screen, where a weekly, monthly or yearly subscription is picked and bought
 * with Continue. The shared Purchases instance is swapped for SubscriptionTest.Billing, whose
 * bought list the tests read and whose pays flag they set. An IP server runs for every test.
 * marks() reads the tile backgrounds to show which tile is selected. The tests check that Continue
 * buys the marked tile, or weekly when none is marked, and what follows when the purchase is paid,
 * unpaid or attempted offline.
 */
package com.raltaza.shield;

import static com.raltaza.shield.SubscriptionTest.started;
import static com.raltaza.shield.SubscriptionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.raltaza.shield.utils.SessionManager;
import com.revenuecat.purchases.Purchases;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The restore purchase screen, reached through the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RestorePurchaseTest {

    /**
     * A fresh fake for each test, installed as the shared Purchases instance in setUp.
     */
    final SubscriptionTest.Billing billing = new SubscriptionTest.Billing();
    HttpServer ipServer;

    @Before
    public void setUp() throws Exception {
        ipServer = StartRun.startIpServer();
        Purchases.sharedInstance = billing;
    }

    @After
    public void tearDown() {
        // Puts a new default Purchases back, so the fake does not carry into later tests.
        Purchases.sharedInstance = new Purchases();
        ipServer.stop(0);
        System.clearProperty("shield.ip_lookup_url");
    }

    private static RestorePurchaseActivity open(Intent intent) {
        RestorePurchaseActivity screen = Robolectric.buildActivity(RestorePurchaseActivity.class, intent).setup().get();
        // Runs the tasks the screen posted while being set up, before the screen is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Which tiles are marked (green), weekly, monthly, yearly. */
    private static String marks(RestorePurchaseActivity screen) {
        // One character per tile in weekly, monthly, yearly order; with only monthly marked the
        // result is -G-.
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.llPurchaseWeekly, R.id.llPurchaseMonthly, R.id.llPurchaseYearly}) {
            // The shadow reports which drawable resource each background was built from; '?' flags
            // a background that is neither border.
            int res = shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
            s.append(res == R.drawable.rounded_green_border ? 'G' : res == R.drawable.rounded_grey_border ? '-' : '?');
        }
        return s.toString();
    }

    @Test
    public void settingsRowOpensPlansAndContinueBuysTheTappedOneUnpaid() {
        MainActivity main = StartRun.launch();
        main.findViewById(R.id.ivSetting).performClick();
        // The settings activity is built from the intent that the gear tap started, because
        // Robolectric records started activities without launching them.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
        settings.findViewById(R.id.llRestorePurchase).performClick();
        RestorePurchaseActivity screen = open(started(RestorePurchaseActivity.class));

        assertEquals("$4.99 " + screen.getString(R.string.per_week), text(screen, R.id.tvPurchaseWeekly));
        assertEquals("$9.99 " + screen.getString(R.string.per_month), text(screen, R.id.tvPurchaseMonthly));
        assertEquals("$39.99 " + screen.getString(R.string.per_year), text(screen, R.id.tvPurchaseYearly));

        screen.findViewById(R.id.llPurchaseMonthly).performClick();
        assertEquals("-G-", marks(screen));
        screen.findViewById(R.id.btnPurchaseContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the monthly product is bought. The fake does not pay unless told to, so the
        // purchase flag stays off and the screen stays open.
        assertEquals(Collections.singletonList("com.vpn.hotspot.shield.demostudio.monthly"), billing.bought);
        assertFalse(new SessionManager(screen).isInAppPurchase());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.ivRestorePExit).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tilesMarkOneAtATimeAndContinueBuysTheMarkedOrWeekly() {
        RestorePurchaseActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), RestorePurchaseActivity.class));
        // With no tile tapped, Continue buys the weekly product, and the purchase is unpaid.
        screen.findViewById(R.id.btnPurchaseContinue).performClick(); // nothing tapped: weekly
        screen.findViewById(R.id.llPurchaseYearly).performClick();
        assertEquals("--G", marks(screen));
        screen.findViewById(R.id.llPurchaseWeekly).performClick();
        assertEquals("G--", marks(screen));
        // Tapping yearly again leaves it as the only mark.
        screen.findViewById(R.id.llPurchaseYearly).performClick();
        billing.pays = true;
        screen.findViewById(R.id.btnPurchaseContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both purchases are recorded in order. Only the paid second one sets the flag, shows the
        // success toast and closes the screen.
        assertEquals(Arrays.asList("com.vpn.hotspot.shield.demostudio.weekly", "com.vpn.hotspot.shield.demostudio.yearly"),
                billing.bought);
        assertTrue(new SessionManager(screen).isInAppPurchase());
        assertEquals(screen.getString(R.string.purchase_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineContinueOnlySaysAConnectionIsNeeded() {
        RestorePurchaseActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), RestorePurchaseActivity.class));
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Continue stops before any purchase is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btnPurchaseContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.internet_required), ShadowToast.getTextOfLatestToast());
        assertTrue(billing.bought.isEmpty());
    }
}
