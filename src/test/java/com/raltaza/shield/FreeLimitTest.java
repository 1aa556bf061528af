package com.raltaza.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltaza.shield.utils.SessionManager;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.StrongSwanApplication;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J12: the free time limit of a strongSwan connection; the helpers serve RatingTest and MainPurchaseTest. */
@RunWith(RobolectricTestRunner.class)
public class FreeLimitTest {

    static HttpServer ipServer;
    /** The SKUs the app asked the billing stand-in (still unpaid) to buy. */
    static final List<String> bought = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        down();
    }

    /** Remote config (a JSON object) and the IP server set, servers moved to 127.0.0.1, consent given; the launcher start. */
    static MainActivity launch(String remoteConfig) throws Exception {
        File config = File.createTempFile("remote", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), remoteConfig.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.remote_config", config.getPath());
        ipServer = StartRun.startIpServer();
        bought.clear();
        Purchases.sharedInstance = new Purchases() {
            @Override
            public void purchasePackage(Activity activity, Package pack, MakePurchaseListener listener) {
                bought.add(pack.getProduct().getSku());
                super.purchasePackage(activity, pack, listener);
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getAssets().open("servers_final.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            new SessionManager(app).setServerList(json.replaceAll("\"ip\": \"[^\"]*\"", "\"ip\": \"127.0.0.1\""));
        }
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = StartRun.launch();
        for (int i = 0; i < 100 && main.certificateManager == null; i++) {
            Thread.sleep(50);
            pass(10);
        }
        return main;
    }

    /** Undoes launch: the servers, the billing stand-in, the remote values kept in statics. */
    static void down() throws Exception {
        ipServer.stop(0);
        System.clearProperty("shield.ip_lookup_url");
        Purchases.sharedInstance = new Purchases();
        File empty = File.createTempFile("remote", ".json");
        Files.write(empty.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.remote_config", empty.getPath());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        pass(100);
        System.clearProperty("stubs.remote_config");
        empty.delete();
        StrongSwanApplication.remoteAdShow = "";
        StrongSwanApplication.remotePurchaseKey = "com.vpn.hotspot.shield.demostudio.weekly";
    }

    /** Runs the main looper for ms of its clock in 100 ms steps. */
    static void pass(long ms) {
        pass(ms, 100);
    }

    /**
     * Runs the main looper in steps: once connected, the timer reposts itself without delay, so the
     * looper never runs dry and idle() would not return.
     */
    static void pass(long ms, long step) {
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

    /** Runs the looper until the connection is minutes old (by the start time the app stored). */
    static void until(int minutes, int seconds) {
        long start = new SessionManager(RuntimeEnvironment.getApplication()).getStartTime();
        pass(start + (minutes * 60L + seconds) * 1000 - SystemClock.uptimeMillis(), 1000);
    }

    /** The next service of that type the app started; null if none. */
    static Intent started(Class<?> type) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (next != null && !type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** Taps Connect and plays the host: starts the tunnel the app asked for. */
    static void connect(MainActivity main) {
        main.findViewById(R.id.llConnect).performClick();
        pass(100);
        Intent charon = started(CharonVpnService.class);
        assertNotNull("tunnel started", charon);
        Robolectric.buildService(CharonVpnService.class, charon).create().get().onStartCommand(charon, 0, 1);
        pass(100);
        assertEquals(main.getString(R.string.connected), status(main));
    }

    static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvStatus)).getText().toString();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The user opens the app again (e.g. from the notification): pause and resume. */
    static Dialog resume(MainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        pass(1000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void freeUserIsWarnedCutAndAnAdConnectsAgain() throws Exception {
        MainActivity main = launch("{\"ad_show\":\"facebook\"}");
        main.findViewById(R.id.llConnect).performClick(); // tap 0 opens the purchase flow
        pass(100);
        connect(main);

        until(25, 0);
        Notification warning = shadowOf(notifications()).getNotification(2);
        assertNotNull("warned", warning);
        assertTrue(warning.extras.getString(Notification.EXTRA_TEXT).startsWith("5 Minutes left"));
        Dialog offer = resume(main);
        assertTrue(offer.isShowing());
        assertEquals(main.getString(R.string.watch_ad), ((TextView) offer.findViewById(R.id.btnClose)).getText().toString());

        until(30, 0);
        assertEquals(main.getString(R.string.disconnected), status(main));
        assertEquals(30, new SessionManager(main).getDisconnectMinute());

        // No ad fills (AdMob, then the fallback network); the chain still grants the reward and connects.
        offer.findViewById(R.id.btnClose).performClick();
        pass(1000);
        assertNotNull("tunnel started again", started(CharonVpnService.class));
        assertEquals(main.getString(R.string.connecting), status(main));
        assertEquals(2, new SessionManager(main).getRewardAdsCount());
    }

    /** runnableVpn: warning 5 minutes before and cut at remoteVpnDisconnectMinKey x reward count; Go premium buys. */
    @Test
    public void rewardWidensTheLimitAndGoPremiumBuysTheRemoteKey() throws Exception {
        MainActivity main = launch("{\"ad_show\":\"ironsource\",\"purchase_key\":\"com.vpn.hotspot.shield.demostudio.monthly\"}");
        main.findViewById(R.id.llConnect).performClick();
        pass(100);
        connect(main);

        until(24, 59);
        assertEquals(0, shadowOf(notifications()).size());
        until(25, 0);
        assertEquals(1, shadowOf(notifications()).size());
        notifications().cancelAll(); // the user's tap removes it
        resume(main).findViewById(R.id.btnClose).performClick(); // watch an ad while still connected
        pass(1000);
        assertEquals(2, new SessionManager(main).getRewardAdsCount());

        until(30, 0);
        assertEquals(main.getString(R.string.connected), status(main));
        until(54, 59);
        assertEquals(0, shadowOf(notifications()).size());
        until(55, 0);
        assertEquals(1, shadowOf(notifications()).size());

        resume(main).findViewById(R.id.btnRetry).performClick();
        pass(1000);
        assertEquals(List.of("com.vpn.hotspot.shield.demostudio.monthly", "com.vpn.hotspot.shield.demostudio.monthly"), bought);

        until(59, 59);
        assertEquals(main.getString(R.string.connected), status(main));
        until(60, 0);
        assertEquals(main.getString(R.string.disconnected), status(main));
    }
}
