/*
 * Tests the free user's connection time limit by driving MainActivity against servers on the local
 * host, and supplies static helpers for other test classes. launch writes the given remote config
 * to a temp file and points the "stubs.remote_config" property at it before starting the app. down
 * replaces the active config with an empty one and resets the StrongSwanApplication statics, so
 * every launch must be paired with down, here done in tearDown. until turns a connection age into
 * a looper run measured from the start time SessionManager stored, and resume pauses and resumes
 * the activity to surface the latest dialog.
 */
package com.raltaza.shield;

import static com.raltaza.shield.ConnectStrongSwanTest.bought;
import static com.raltaza.shield.ConnectStrongSwanTest.nextService;
import static com.raltaza.shield.ConnectStrongSwanTest.run;
import static com.raltaza.shield.ConnectStrongSwanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltaza.shield.utils.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.StrongSwanApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The free time limit of a strongSwan connection; the helpers serve RatingTest and MainPurchaseTest. */
@RunWith(RobolectricTestRunner.class)
public class FreeLimitTest {

    /**
     * JUnit runs this even after a failed assertion, so a failing test still leaves no
     * remote-config property or changed static behind for the next test.
     */
    @After
    public void tearDown() throws Exception {
        down();
    }

    /** Remote config (a JSON object) and the IP server set, servers moved to 127.0.0.1, consent given; the launcher start. */
    static MainActivity launch(String remoteConfig) throws Exception {
        // The file is written and the property set before up() and StartRun.launch(), so the
        // config is in place before the app starts; deleteOnExit removes this file only at JVM
        // exit, not in down().
        File config = File.createTempFile("remote", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), remoteConfig.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.remote_config", config.getPath());
        ConnectStrongSwanTest.up();
        // A null prepare result makes VpnService.prepare report that VPN permission is already
        // held, so no consent screen is started.
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = StartRun.launch();
        // Polls at most 100 times, each time sleeping 50 ms of real time and running 10 ms of the
        // looper, so it waits about 5 s at most; if certificateManager is still null it returns
        // anyway and later steps fail.
        for (int i = 0; i < 100 && main.certificateManager == null; i++) {
            Thread.sleep(50);
            run(10);
        }
        return main;
    }

    /** Undoes launch: the servers, the billing stand-in, the remote values kept in statics. */
    static void down() throws Exception {
        ConnectStrongSwanTest.down();
        // An empty "{}" config is fetched and activated so values active from the last launch are
        // replaced; run(100) lets that fetch complete before the property is cleared and the file
        // deleted.
        File empty = File.createTempFile("remote", ".json");
        Files.write(empty.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.remote_config", empty.getPath());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        run(100);
        System.clearProperty("stubs.remote_config");
        empty.delete();
        // These statics hold remote values and outlive the test, so they are set back by hand to
        // the values the other tests start from.
        StrongSwanApplication.remoteAdShow = "";
        StrongSwanApplication.remotePurchaseKey = "com.vpn.hotspot.shield.demostudio.weekly";
    }

    /** Runs the looper until the connection is minutes old (by the start time the app stored). */
    static void until(int minutes, int seconds) {
        long start = new SessionManager(RuntimeEnvironment.getApplication()).getStartTime();
        // The target is the stored start plus the age in ms, minus the current uptime; e.g. start
        // 5,000, uptime 65,000, until(25, 0) gives 5,000 + 1,500,000 − 65,000 = 1,440,000 ms left
        // to run.
        run(start + (minutes * 60L + seconds) * 1000 - SystemClock.uptimeMillis(), 1000);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The user opens the app again (e.g. from the notification): pause and resume. */
    static Dialog resume(MainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        run(1000);
        // Returns the most recently shown dialog, which is an older one if the resume showed none.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void freeUserIsWarnedCutAndAnAdConnectsAgain() throws Exception {
        MainActivity main = launch("{\"ad_show\":\"facebook\"}");
        main.findViewById(R.id.llConnect).performClick(); // tap 0 opens the purchase flow
        run(100);
        ConnectStrongSwanTest.connect(main);

        // The warning is notification id 2 and reads "5 Minutes left" at minute 25, so the cut for
        // a first free session falls at minute 30.
        until(25, 0);
        Notification warning = shadowOf(notifications()).getNotification(2);
        assertNotNull("warned", warning);
        assertTrue(warning.extras.getString(Notification.EXTRA_TEXT).startsWith("5 Minutes left"));
        Dialog offer = resume(main);
        assertTrue(offer.isShowing());
        // On the offer dialog the close button carries the watch_ad label, which is why tapping it
        // below starts an ad rather than closing.
        assertEquals(main.getString(R.string.watch_ad), ((TextView) offer.findViewById(R.id.btnClose)).getText().toString());

        until(30, 0);
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvStatus));
        // SessionManager records the minute at which the connection was cut.
        assertEquals(30, new SessionManager(main).getDisconnectMinute());

        // No ad fills (AdMob, then the fallback network); the chain still grants the reward and connects.
        offer.findViewById(R.id.btnClose).performClick();
        run(1000);
        // One rewarded ad takes the reward count to 2 and starts the tunnel service again.
        assertNotNull("tunnel started again", nextService(CharonVpnService.class));
        assertEquals(main.getString(R.string.connecting), text(main, R.id.tvStatus));
        assertEquals(2, new SessionManager(main).getRewardAdsCount());
    }

    /** runnableVpn: warning 5 minutes before and cut at remoteVpnDisconnectMinKey x reward count; Go premium buys. */
    @Test
    public void rewardWidensTheLimitAndGoPremiumBuysTheRemoteKey() throws Exception {
        // Same ad setup as above but with a different ad network and a remote purchase key, so the
        // Go premium tap must buy the monthly key instead of the default weekly one.
        MainActivity main = launch("{\"ad_show\":\"ironsource\",\"purchase_key\":\"com.vpn.hotspot.shield.demostudio.monthly\"}");
        main.findViewById(R.id.llConnect).performClick();
        run(100);
        ConnectStrongSwanTest.connect(main);

        // Checks the exact boundary: no notification one second before 25:00, exactly one at
        // 25:00.
        until(24, 59);
        assertEquals(0, shadowOf(notifications()).size());
        until(25, 0);
        assertEquals(1, shadowOf(notifications()).size());
        notifications().cancelAll(); // the user's tap removes it
        resume(main).findViewById(R.id.btnClose).performClick(); // watch an ad while still connected
        run(1000);
        // An ad watched while still connected raises the count to 2, so the cut moves to 30 × 2 =
        // 60 minutes.
        assertEquals(2, new SessionManager(main).getRewardAdsCount());

        // Past the old 30-minute cut the tunnel is still up; the next warning comes at 60 − 5 = 55
        // minutes.
        until(30, 0);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvStatus));
        until(54, 59);
        assertEquals(0, shadowOf(notifications()).size());
        until(55, 0);
        assertEquals(1, shadowOf(notifications()).size());

        resume(main).findViewById(R.id.btnRetry).performClick();
        run(1000);
        // The key appears twice: once from the first Connect tap above, which opens the purchase
        // flow, and once from this Go premium tap.
        assertEquals(List.of("com.vpn.hotspot.shield.demostudio.monthly", "com.vpn.hotspot.shield.demostudio.monthly"), bought);

        // The buy does not make the session unlimited here: the link stays up at 59:59 and is cut
        // at exactly 60:00.
        until(59, 59);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvStatus));
        until(60, 0);
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvStatus));
    }
}
