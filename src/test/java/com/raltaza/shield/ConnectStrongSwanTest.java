package com.raltaza.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.shield.utils.SessionManager;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.CharonVpnService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Connect on a free server through strongSwan; the helpers here serve the other connect tests. */
@RunWith(RobolectricTestRunner.class)
public class ConnectStrongSwanTest {

    /** What the IP lookup answers: not the gateway, so the screen shows which one it took. */
    static final String LOOKUP_IP = "198.51.100.7";
    static HttpServer ipServer;
    /** The packages the app asked the billing stand-in to buy. */
    static final List<String> bought = new ArrayList<>();
    /** The start intent of the last tunnel the test brought up. */
    static Intent tunnel;

    @Before
    public void setUp() throws Exception {
        up();
    }

    @After
    public void tearDown() {
        down();
    }

    static void up() throws Exception {
        ipServer = StartRun.startIpServer(LOOKUP_IP);
        bought.clear();
        Purchases.sharedInstance = new Purchases() {
            @Override
            public void purchasePackage(Activity activity, Package pack, MakePurchaseListener listener) {
                bought.add(pack.getProduct().getSku());
                super.purchasePackage(activity, pack, listener);
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        new SessionManager(app).setServerList(new String(read(app.getAssets().open("servers_final.json")),
                StandardCharsets.UTF_8).replaceAll("\"ip\":\\s*\"[^\"]*\"", "\"ip\": \"127.0.0.1\""));
    }

    static void down() {
        ipServer.stop(0);
        System.clearProperty("shield.ip_lookup_url");
        Purchases.sharedInstance = new Purchases();
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Runs the main looper for ms of its clock in 50 ms steps. */
    static void run(long ms) {
        run(ms, 50);
    }

    /**
     * Runs the main looper in steps: once connected, the timer reposts itself without delay, so the
     * looper never runs dry and idle() would not return.
     */
    static void run(long ms, long step) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            for (int i = 0; i < 30 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            long now = SystemClock.uptimeMillis();
            if (now >= end) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(step, end - now)));
        }
    }

    /** The launcher start, then waits (real time) for the IP lookup and the certificate load. */
    static MainActivity start() throws Exception {
        MainActivity main = StartRun.launch();
        TextView ip = main.findViewById(R.id.tvYourIp);
        for (int i = 0; i < 100 && (main.certificateManager == null || !LOOKUP_IP.contentEquals(ip.getText())); i++) {
            Thread.sleep(100);
            run(20);
        }
        assertNotNull("certificates loaded", main.certificateManager);
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the sliding panel with a tap on its bar, then taps the row showing text. */
    static void tapRow(MainActivity main, String text) {
        main.findViewById(R.id.toolbar_layout).performClick();
        run(500);
        View row = find(main.findViewById(R.id.rvAllServers), text);
        assertNotNull(text, row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static VpnProfile stored(Intent charon) {
        return new VpnProfileDataSource(RuntimeEnvironment.getApplication()).open()
                .getVpnProfile(charon.getStringExtra(VpnProfileDataSource.KEY_UUID));
    }

    /** The next service the app started (or bound) of that class, others skipped; null if none. */
    static Intent nextService(Class<?> type) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (next != null && !type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** Plays the host: starts the tunnel stand-in the app asked for; returns its intent. */
    static Intent startTunnel() {
        Intent charon = nextService(CharonVpnService.class);
        assertNotNull("tunnel started", charon);
        // Called directly: the controller's startCommand idles the looper, which the timer never lets run dry.
        Robolectric.buildService(CharonVpnService.class, charon).create().get().onStartCommand(charon, 0, 1);
        return tunnel = charon;
    }

    /** A free user's connect: the buying tap first, then the tap that connects, the tunnel up. */
    static MainActivity connected() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = start();
        main.findViewById(R.id.llConnect).performClick();
        run(100);
        connect(main);
        return main;
    }

    /** A connecting tap on strongSwan, the tunnel up; returns the tunnel's start intent. */
    static Intent connect(MainActivity main) {
        main.findViewById(R.id.llConnect).performClick();
        run(100);
        Intent charon = startTunnel();
        run(100);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvStatus));
        return charon;
    }

    @Test
    public void connectOnFreeServerAsksConsentStartsTunnelAndShowsConnected() throws Exception {
        Intent consent = new Intent("test.VPN_CONSENT");
        ShadowVpnService.setPrepareResult(consent);
        MainActivity main = start();
        assertEquals("Germany", text(main, R.id.tvLocationNmNew));

        // Tap 0 of five opens the purchase flow and connects nothing.
        main.findViewById(R.id.llConnect).performClick();
        run(500);
        assertEquals(1, bought.size());
        assertEquals(null, nextService(CharonVpnService.class));

        main.findViewById(R.id.llConnect).performClick();
        run(100);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(consent.getAction(), asked.intent.getAction());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        run(100);
        assertEquals(main.getString(R.string.connecting), text(main, R.id.tvStatus));

        Intent charon = startTunnel();
        VpnProfile stored = stored(charon);
        assertEquals(VpnType.IKEV2_EAP, stored.getVpnType());
        assertEquals("127.0.0.1", stored.getGateway());
        assertEquals("test-user", stored.getUsername());

        run(3_000);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvStatus));
        assertEquals("127.0.0.1", text(main, R.id.tvYourIp));
        // Counted from the connection (3 s ago), not from the clock's zero (more than 13 s ago).
        String time = text(main, R.id.tvConnectionTime);
        assertTrue(time, time.equals("00:00:03") || time.equals("00:00:02"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Germany", ((TextView) dialog.findViewById(R.id.tvLocationNm)).getText().toString());
        assertEquals(time, ((TextView) dialog.findViewById(R.id.tvConnectionTimeDialog)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.ivFlag)).getDrawable());
        assertNotNull(dialog.findViewById(R.id.btnBrowser));
        assertNotNull(dialog.findViewById(R.id.btnDisconnect));
    }

    @Test
    public void disconnectStopsTunnelResetsTimerDeletesProfileAndAsksRating() throws Exception {
        MainActivity main = connected();
        Intent charon = tunnel;
        assertNotNull(stored(charon));
        run(3_000);

        main.findViewById(R.id.llDisconnect).performClick();
        run(500);
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvStatus));
        assertEquals("00:00:00", text(main, R.id.tvConnectionTime));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llConnect).getVisibility());
        assertNull(stored(charon));
        // The first disconnect asks for a rating.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rbAppRating));
    }

    @Test
    public void countryTapInPanelStoresItCollapsesAndReconnects() throws Exception {
        // The app reconnects only to another address: the first server (United States) gets one.
        SessionManager sm = new SessionManager(RuntimeEnvironment.getApplication());
        sm.setServerList(sm.getServerList().replaceFirst("127\\.0\\.0\\.1", "localhost"));
        MainActivity main = connected();
        tapRow(main, "United States");
        run(500);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED,
                ((SlidingUpPanelLayout) main.findViewById(R.id.activity_main)).getPanelState());
        assertEquals("United States", new SessionManager(main).getContry());
        assertEquals("United States", text(main, R.id.tvLocationNmNew));
        // The old link went down and a new one to the new address was started.
        assertEquals("localhost", stored(startTunnel()).getGateway());
        run(100);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvStatus));
        assertEquals("localhost", text(main, R.id.tvYourIp));
    }
}
