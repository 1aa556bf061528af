/*
 * Tests the splash screen's offline dialog and the store update flow on the splash and main
 * screens. idle advances the main looper's clock instead of waiting in real time. The
 * stubs.update_* properties set what AppUpdateManager reports, and the tests read its recorded
 * update type, request code and completeUpdate call count. tearDown clears the properties and the
 * recorded values. findText locates the update prompt's texts by their exact wording.
 */
package com.raltaza.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The splash offline, and the store update on the splash and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void tearDown() {
        System.clearProperty("stubs.update_version_code");
        System.clearProperty("stubs.update_downloaded");
        System.clearProperty("stubs.update_immediate_allowed");
        System.clearProperty("shield.ip_lookup_url");
        AppUpdateManager.resetRecorded();
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due, so timers of
        // several seconds complete at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The first view under root whose text is exactly text, or null. */
    static TextView findText(View root, String text) {
        // contentEquals compares any CharSequence, so styled text matches by its characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Searches depth first, children in order, so the first match in that order is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void offlineSplashShowsNoInternetRetryChecksAgainCloseEndsTaskWithoutMain() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network: the splash shows its no-internet dialog within a second.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1000);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // The dialog holds the splash's timer back: nothing opens behind it.
        idle(11000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(first.isShowing());

        // Retry closes the dialog and checks again; still offline, so a new dialog follows.
        first.findViewById(R.id.btnRetry).performClick();
        assertFalse(first.isShowing());
        idle(1000);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());

        // Close ends the splash, and nothing starts even after the full delay has passed.
        second.findViewById(R.id.btnClose).performClick();
        assertFalse(second.isShowing());
        assertTrue(splash.isFinishing());
        idle(10600);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void retryOnceOnlineOpensMainAfterTheSplashDelay() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be brought back before Retry is tapped.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.btnRetry).performClick();
        // After 10.5 s there is no new dialog and no main screen; by 10.7 s the main screen has
        // started, so the splash delay ends between the two.
        idle(10500);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateThatMayNotBeImmediateLeavesTheSplashToOpenMain() {
        // A newer version code is offered, but an immediate update is not allowed.
        System.setProperty("stubs.update_version_code", "69");
        System.setProperty("stubs.update_immediate_allowed", "false");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(11000);
        // -1 means no update was started.
        assertEquals(-1, AppUpdateManager.getLastUpdateType());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerStoreVersionEndsSplashWithImmediateUpdateInsteadOfMain() {
        System.setProperty("stubs.update_version_code", "69");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(11000);
        assertTrue(splash.isFinishing());
        assertEquals(AppUpdateType.IMMEDIATE, AppUpdateManager.getLastUpdateType());
        assertEquals(530, AppUpdateManager.getLastRequestCode());
        Intent next;
        // Drains every started intent; none of them may be the main screen.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void downloadedUpdateOffersRestartOnSplashAndMainScreen() throws Exception {
        System.setProperty("stubs.update_downloaded", "true");
        HttpServer server = StartRun.startIpServer();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idle(500);
            // Half a second is enough for the downloaded-update prompt to appear.
            assertNotNull(findText(splash.getWindow().getDecorView(), "Update Downloaded"));
            findText(splash.getWindow().getDecorView(), "Restart").performClick();
            assertEquals(1, AppUpdateManager.getCompleteUpdateCalls());

            MainActivity main = StartRun.launch();
            assertNotNull(findText(main.getWindow().getDecorView(), "Update Downloaded"));
            findText(main.getWindow().getDecorView(), "Restart").performClick();
            // The call count is not reset between screens, so the second Restart brings it to 2.
            assertEquals(2, AppUpdateManager.getCompleteUpdateCalls());
        } finally {
            server.stop(0);
        }
    }
}
