package com.raltaza.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.raltaza.shield.utils.SessionManager;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** The purchase row of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainPurchaseTest {

    @After
    public void tearDown() throws Exception {
        FreeLimitTest.down();
    }

    @Test
    public void purchaseRowBuysTheRemoteKeyAndTheUnpaidAnswerLeavesTheAppFree() throws Exception {
        MainActivity main = FreeLimitTest.launch("{\"purchase_key\":\"com.vpn.hotspot.shield.demostudio.yearly\"}");
        View row = main.findViewById(R.id.rlInAppPurchase);
        assertEquals(View.VISIBLE, row.getVisibility());

        // The tap buys the key taken from remote config; with the unpaid answer the purchase flag
        // stays false and both the row and the banner stay visible.
        row.performClick();
        ConnectStrongSwanTest.run(500);
        assertEquals(List.of("com.vpn.hotspot.shield.demostudio.yearly"), ConnectStrongSwanTest.bought);
        assertFalse(new SessionManager(main).isInAppPurchase());
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
    }

    /** A key the offering lacks buys its first package; a paid answer marks the purchase. */
    @Test
    public void paidAnswerMarksThePurchaseAndHidesTheBanner() throws Exception {
        MainActivity main = FreeLimitTest.launch("{\"purchase_key\":\"com.example.unknown\"}");
        // Installed after launch, so startup calls still reach the default instance and only the
        // row tap below reaches this override.
        Purchases.sharedInstance = new Purchases() {
            @Override
            public void purchasePackage(Activity activity, Package pack, MakePurchaseListener listener) {
                String sku = pack.getProduct().getSku();
                // The SKU is recorded before the answer is posted, so the list is filled even if
                // the callback never runs.
                ConnectStrongSwanTest.bought.add(sku);
                post(() -> {
                    try {
                        // The purchase JSON carries purchaseState 1 with an active "pro"
                        // entitlement; any exception is rethrown as AssertionError so it fails the
                        // test rather than passing unseen.
                        listener.onCompleted(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":1}", "signature"),
                                new PurchaserInfo(new EntitlementInfos(Collections.singletonMap("pro",
                                        new EntitlementInfo("pro", true, sku))), "user"));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                });
            }
        };
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

        main.findViewById(R.id.rlInAppPurchase).performClick();
        ConnectStrongSwanTest.run(500);
        // The unknown key is not in the offering, so the first package, the weekly one, is bought.
        assertEquals(List.of("com.vpn.hotspot.shield.demostudio.weekly"), ConnectStrongSwanTest.bought);
        assertEquals("purchase successfully.", ShadowToast.getTextOfLatestToast());
        // The paid answer shows the success toast, sets the purchase flag and hides the banner.
        assertTrue(new SessionManager(main).isInAppPurchase());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }
}
