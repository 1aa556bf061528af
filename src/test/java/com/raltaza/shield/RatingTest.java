/*
 * Drives the rating prompt that appears after a disconnect, using Robolectric. disconnectAndRate
 * taps disconnect, waits for the prompt, taps a star position on its RatingBar and returns the
 * intent that the tap started. The test connects and disconnects around it twice. Three stars must
 * start a mail intent and leave the rating flag set, and five stars must open the store page and
 * clear the flag.
 */
package com.raltaza.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RatingBar;

import com.raltaza.shield.utils.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt after a disconnect. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @After
    public void tearDown() throws Exception {
        // Pairs with FreeLimitTest.launch, which the test uses to start the main screen.
        FreeLimitTest.down();
    }

    /** Disconnects, lets the stars' animation end and taps the bar where the given star is. */
    private static Intent disconnectAndRate(MainActivity main, int stars) {
        main.findViewById(R.id.llDisconnect).performClick();
        ConnectStrongSwanTest.run(3000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        RatingBar bar = prompt.findViewById(R.id.rbAppRating);
        // Aims just inside the wanted star: the inner width is split into fifths and the point
        // sits at (stars - 0.1) fifths. With a 500 px inner width and no padding, 3 stars gives x
        // = 290, inside the third star's 200–300 span and clear of the edge with the fourth.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.1f) / 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap that the bar takes as a
        // rating.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        ConnectStrongSwanTest.run(100);
        // The prompt must close itself once a rating is given.
        assertFalse(prompt.isShowing());
        // Null if the rating started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void lowerRatingMailsSupportAndFiveStarsOpenTheStoreAndStopPrompts() throws Exception {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "test.mail";
        mailApp.activityInfo.name = "test.mail.Compose";
        MainActivity main = FreeLimitTest.launch("{}");
        // Lets the package manager resolve the mailto intent to one activity, so a low rating has
        // a mail app to go to.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        main.findViewById(R.id.llConnect).performClick(); // tap 0 opens the purchase flow
        ConnectStrongSwanTest.run(100);
        ConnectStrongSwanTest.connect(main);

        // Three stars: a support mail is started and the rating flag stays set.
        Intent asked = disconnectAndRate(main, 3);
        assertEquals(Intent.ACTION_SENDTO, asked.getAction());
        assertEquals(mail.getData(), asked.getData());
        assertTrue(new SessionManager(main).isRating());

        ConnectStrongSwanTest.connect(main);
        main.findViewById(R.id.llDisconnect).performClick(); // the 2nd disconnect does not ask
        ConnectStrongSwanTest.run(100);
        ConnectStrongSwanTest.connect(main);
        // Five stars: the store page is opened and the flag is cleared.
        asked = disconnectAndRate(main, 5);
        assertEquals(Intent.ACTION_VIEW, asked.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), asked.getDataString());
        assertFalse(new SessionManager(main).isRating());
    }
}
