/*
 * Drives the subscription screen under Robolectric with Purchases.sharedInstance set to Billing,
 * which records each SKU the app tries to buy and answers with a paid purchase only when pays is
 * set. setUp installs Billing and starts StartRun's local IP server, and tearDown puts a new
 * Purchases in its place, stops the server and clears the lookup property that server set. Each
 * test opens SubscriptionActivity, waits for its purchase panel, picks a plan and taps Subscribe,
 * then checks the plan text, the SKUs bought and SessionManager's purchase flag.
 */
package com.raltaza.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.raltaza.shield.utils.SessionManager;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The subscription screen, reached by Connect on a server that is not free. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** The billing stand-in, noting the SKU of each package the app buys; it pays only when told. */
    static class Billing extends Purchases {
        /**
         * SKUs in the order purchasePackage was called; only a test empties it, which is why the
         * first test clears it just before Subscribe.
         */
        final List<String> bought = new ArrayList<>();
        boolean pays;

        @Override
        public void purchasePackage(Activity activity, Package p, MakePurchaseListener listener) {
            String sku = p.getProduct().getSku();
            bought.add(sku);
            // With pays false, the default, the call goes on to the base Purchases, so that class
            // decides the outcome; the SKU is noted either way.
            if (!pays) {
                super.purchasePackage(activity, p, listener);
                return;
            }
            // The answer goes through post rather than being given here, and the tests idle the
            // main looper after tapping Subscribe before they assert.
            post(() -> {
                try {
                    // A purchase whose JSON holds only the SKU as productId, with one active
                    // entitlement named pro tied to that SKU.
                    listener.onCompleted(new Purchase("{\"productId\":\"" + sku + "\"}", "signature"),
                            new PurchaserInfo(new EntitlementInfos(Collections.singletonMap("pro",
                                    new EntitlementInfo("pro", true, sku))), "user"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
    }

    /** Lets background threads answer while the main looper runs, until the condition holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of a 25 ms real sleep plus 100 ms of looper clock, about 5 s of wall
        // time; the condition is tested first, so one already true costs no round.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next started activity of that class (others started on the way are skipped). */
    static Intent started(Class<?> type) {
        Intent next;
        do {
            // Each call removes the intent from Robolectric's record of started activities, so
            // skipped intents are gone for later calls; once the record is empty the assertion
            // fails.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " started", next);
        } while (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    final Billing billing = new Billing();
    HttpServer ipServer;

    @Before
    public void setUp() throws Exception {
        ipServer = StartRun.startIpServer();
        // Installed before any activity is built, so the screen under test buys through Billing.
        Purchases.sharedInstance = billing;
    }

    @After
    public void tearDown() {
        // A new base instance, so no later test keeps this test's Billing.
        Purchases.sharedInstance = new Purchases();
        ipServer.stop(0);
        System.clearProperty("shield.ip_lookup_url");
    }

    private SubscriptionActivity revealedScreen(Intent intent) throws InterruptedException {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        // Plans are tapped only once the purchase panel is visible; await returns at once if it
        // already is.
        await(() -> screen.findViewById(R.id.llPurchase).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void connectOnPaidServerOpensPlansAndSubscribeBuysUnpaid() throws Exception {
        // Session values are written before launch so MainActivity reads them when it starts.
        SessionManager sm = new SessionManager(RuntimeEnvironment.getApplication());
        sm.setContry("Japan"); // chosen earlier: not a free server
        sm.setIp("127.0.0.1");
        sm.setFreeVPN(false);
        MainActivity main = StartRun.launch();
        main.findViewById(R.id.llConnect).performClick(); // tap 0 of every five opens the purchase
        main.findViewById(R.id.llConnect).performClick();

        SubscriptionActivity screen = revealedScreen(started(SubscriptionActivity.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llOption).getVisibility());
        assertEquals("$4.99 " + screen.getString(R.string.plan_start_weekly), text(screen, R.id.tvPlanStartMsg));

        screen.findViewById(R.id.llPurchaseYearly).performClick();
        assertEquals("$39.99 " + screen.getString(R.string.plan_start_yearly), text(screen, R.id.tvPlanStartMsg));
        // Drops SKUs recorded before Subscribe so only the tap below is checked.
        billing.bought.clear();
        screen.findViewById(R.id.rlSubscriptionNow).performClick();
        // With pays false the base Purchases handles the call, and the purchase flag stays unset.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("com.vpn.hotspot.shield.demostudio.yearly"), billing.bought);
        assertFalse(sm.isInAppPurchase());
    }

    @Test
    public void weeklyIsThePlanUntilAnotherIsPickedAndAPaidAnswerIsRecorded() throws Exception {
        SubscriptionActivity screen = revealedScreen(new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class));
        screen.findViewById(R.id.llPurchaseYearly).performClick();
        screen.findViewById(R.id.llPurchaseWeekly).performClick();
        assertFalse(((RadioButton) screen.findViewById(R.id.rbYearly)).isChecked());
        assertEquals("$4.99 " + screen.getString(R.string.plan_start_weekly), text(screen, R.id.tvPlanStartMsg));

        // From here Billing answers with an active pro entitlement, which the app records in
        // SessionManager and reports with a toast.
        billing.pays = true;
        screen.findViewById(R.id.rlSubscriptionNow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("com.vpn.hotspot.shield.demostudio.weekly"), billing.bought);
        assertTrue(new SessionManager(screen).isInAppPurchase());
        assertEquals("purchase successfully.", ShadowToast.getTextOfLatestToast());
    }
}
