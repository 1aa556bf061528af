/*
 * These tests exercise MainActivity's rules around the Connect and Disconnect taps, using the
 * helpers and setup of ConnectStrongSwanTest. The first test steps the connect-tap counter through
 * a purchase, a paid-server redirect and a missing network. The second counts disconnects to check
 * when the rating dialog appears. The third starts a strongSwan tunnel that never reports
 * CONNECTED and expects the app to delete that profile after ten seconds and launch OpenVPN for
 * the same server. A local ServerSocket answers the OpenVPN port probe there.
 */
package com.raltaza.shield;

import static com.raltaza.shield.ConnectStrongSwanTest.bought;
import static com.raltaza.shield.ConnectStrongSwanTest.connect;
import static com.raltaza.shield.ConnectStrongSwanTest.connected;
import static com.raltaza.shield.ConnectStrongSwanTest.nextService;
import static com.raltaza.shield.ConnectStrongSwanTest.run;
import static com.raltaza.shield.ConnectStrongSwanTest.stored;
import static com.raltaza.shield.ConnectStrongSwanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.raltaza.shield.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.CharonVpnService;

import java.net.InetAddress;
import java.net.ServerSocket;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ProfileManager;

/** Rules under connecting (which tap connects), the stack fallback and disconnecting (rating prompt). */
@RunWith(RobolectricTestRunner.class)
public class ConnectRulesTest {

    @Before
    public void setUp() throws Exception {
        ConnectStrongSwanTest.up();
    }

    @After
    public void tearDown() {
        ConnectStrongSwanTest.down();
        // App.isStart is static, and the fallback test can start OpenVPN, so it is cleared before
        // the next test runs.
        App.isStart = false;
    }

    @Test
    public void connectTapBuysEveryFifthOpensSubscriptionForPaidServerAndNeedsInternet() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = ConnectStrongSwanTest.start();
        SessionManager sm = new SessionManager(main);

        // Putting the tap counter at 5 makes the next tap a buying tap, as tap 0 of five is in
        // ConnectStrongSwanTest.
        sm.setVipPurchaseConnectShow(5);
        main.findViewById(R.id.llConnect).performClick();
        run(500);
        assertEquals(1, bought.size());
        // A buying tap starts no tunnel.
        assertNull(nextService(CharonVpnService.class));

        // With the free flag cleared, the next tap opens SubscriptionActivity instead of a tunnel.
        sm.setFreeVPN(false);
        main.findViewById(R.id.llConnect).performClick();
        run(100);
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(nextService(CharonVpnService.class));

        // Null active network info is how the app sees no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.llConnect).performClick();
        run(100);
        assertEquals(main.getString(R.string.internet_required), ShadowToast.getTextOfLatestToast());
        // The no-network tap neither buys nor connects, so the count stays at the one purchase
        // from the first tap.
        assertEquals(1, bought.size());
        assertNull(nextService(CharonVpnService.class));
    }

    @Test
    public void disconnectFromConnectedDialogAndRatingOnOddDisconnects() throws Exception {
        MainActivity main = connected();
        // Three seconds on the looper clock gives the connected dialog time to appear.
        run(3_000);
        Dialog connectedDialog = ShadowDialog.getLatestDialog();
        assertNotNull(connectedDialog.findViewById(R.id.tvConnectionTimeDialog));
        connectedDialog.findViewById(R.id.btnDisconnect).performClick();
        run(500);
        assertFalse(connectedDialog.isShowing());
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvStatus));
        assertEquals("00:00:00", text(main, R.id.tvConnectionTime));
        // The rating dialog replaces the connected one as the latest dialog.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertNotNull(rating.findViewById(R.id.rbAppRating));
        rating.dismiss();

        // The second disconnect asks nothing, the third asks again.
        connect(main);
        main.findViewById(R.id.llDisconnect).performClick();
        run(500);
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvStatus));
        // The same dismissed dialog is still the latest, so the second disconnect opened no
        // dialog.
        assertSame(rating, ShadowDialog.getLatestDialog());
        connect(main);
        main.findViewById(R.id.llDisconnect).performClick();
        run(500);
        assertNotSame(rating, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rbAppRating));
    }

    @Test
    public void noConnectedWithinTenSecondsTriesOpenVpnOnTheSameServer() throws Exception {
        // The socket stands in for the servers' OpenVPN port; the "auto," prefix makes the app
        // probe it, and try-with-resources closes it even when an assertion fails.
        try (ServerSocket port = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            RuntimeEnvironment.getApplication().getSharedPreferences("shield_session", Context.MODE_PRIVATE)
                    .edit().putString("port", "auto," + port.getLocalPort()).commit();
            ShadowVpnService.setPrepareResult(null);
            MainActivity main = ConnectStrongSwanTest.start();
            // Choosing Germany gives the fallback a named server to check against.
            ConnectStrongSwanTest.tapRow(main, "Germany");
            run(100);
            main.findViewById(R.id.llConnect).performClick();
            run(100);
            main.findViewById(R.id.llConnect).performClick();
            run(100);
            Intent charon = nextService(CharonVpnService.class);
            // The profile exists while the strongSwan attempt is live; it is deleted once that
            // attempt is given up.
            assertNotNull(stored(charon));

            // The tunnel never reports CONNECTED.
            run(10_500);
            assertNull(stored(charon));
            Intent launch = null;
            // The probe and the fallback are not driven by the looper alone, so this polls in real
            // time for at most about 100 × 50 ms and skips activities other than LaunchVPN.
            for (int i = 0; i < 100 && launch == null; i++) {
                Thread.sleep(50);
                run(100);
                launch = shadowOf(main).getNextStartedActivity();
                if (launch != null && !LaunchVPN.class.getName().equals(launch.getComponent().getClassName())) {
                    launch = null;
                }
            }
            assertNotNull("OpenVPN started", launch);
            // The OpenVPN profile is named after the server, so this shows the fallback kept
            // Germany.
            assertEquals("Germany", ProfileManager.get(main, launch.getStringExtra(LaunchVPN.EXTRA_KEY)).mName);
            assertEquals("Germany", text(main, R.id.tvLocationNmNew));
        }
    }
}
