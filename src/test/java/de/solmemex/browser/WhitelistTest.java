/*
 * Checks Whitelist_Cookie under Robolectric, reached from the browser menu or opened directly.
 * Domains are seeded through Cookie, and lists() compares the rows the adapter builds with what
 * RecordAction reads back from the cookie table, so screen and store must agree after each add,
 * delete and clear. Adding trims the input and refuses blank, malformed and already stored domains
 * regardless of case, and clearing goes through a confirm dialog whose negative button keeps
 * everything.
 */
package de.solmemex.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raltaza.shield.R;

import de.solmemex.browser.activity.BrowserActivity;
import de.solmemex.browser.activity.Whitelist_Cookie;
import de.solmemex.browser.browser.Cookie;
import de.solmemex.browser.database.RecordAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cookie whitelist, opened from the browser's menu. */
@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** Checks the domains the list shows (top first) and those stored (newest first). */
    private void lists(Whitelist_Cookie screen, String... domains) {
        ListView list = screen.findViewById(R.id.whitelist);
        List<String> rows = new ArrayList<>();
        // Each row is built by the adapter with no recycled view, so its text shows the data as it
        // is now.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.whitelist_item_domain)).getText().toString());
        }
        assertEquals(Arrays.asList(domains), rows);
        RecordAction action = new RecordAction(app);
        // A separate RecordAction reads the stored domains and is closed once the check is done.
        action.open(false);
        assertEquals(Arrays.asList(domains), action.listDomains(RecordAction.TABLE_COOKIE));
        action.close();
    }

    private static void add(Whitelist_Cookie screen, String typed) {
        ((EditText) screen.findViewById(R.id.whitelist_edit)).setText(typed);
        screen.findViewById(R.id.whitelist_add).performClick();
    }

    private static AlertDialog clearAsked(Whitelist_Cookie screen) {
        shadowOf(screen).clickMenuItem(R.id.menu_clear);
        // The menu item shows a dialog instead of clearing at once; it is the latest dialog
        // Robolectric has seen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.hint_database), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void browserMenuOpensListWhichAddsRemovesAndClears() {
        new Cookie(app).addDomain("example.com");
        // Two domains seeded in order, so newest first puts example.org above example.com.
        new Cookie(app).addDomain("example.org");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)).setup().get();
        shadowOf(browser).clickMenuItem(R.id.menu_cookie_whitelist);
        // Built from the intent the browser's menu started, which also takes it out of
        // Robolectric's record.
        Whitelist_Cookie screen = Robolectric.buildActivity(Whitelist_Cookie.class, shadowOf(app).getNextStartedActivity()).setup().get();
        lists(screen, "example.org", "example.com");

        // Spaces around the input are dropped: example.net is stored and goes to the top.
        add(screen, " example.net ");
        assertEquals(screen.getString(R.string.toast_add_whitelist_successful), ShadowToast.getTextOfLatestToast());
        lists(screen, "example.net", "example.org", "example.com");

        ListView list = screen.findViewById(R.id.whitelist);
        // Row 1 is example.org; its cancel button deletes that domain from both the list and the
        // store.
        list.getAdapter().getView(1, null, list).findViewById(R.id.whitelist_item_cancel).performClick();
        assertEquals(screen.getString(R.string.toast_delete_successful), ShadowToast.getTextOfLatestToast());
        lists(screen, "example.net", "example.com");

        clearAsked(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog button left on the main looper before the list and store are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        lists(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.whitelist_empty).getVisibility());
    }

    @Test
    public void addRefusesEmptyMalformedAndStoredDomainsAndClearCanBeCancelled() {
        new Cookie(app).addDomain("example.com");
        Whitelist_Cookie screen = Robolectric.buildActivity(Whitelist_Cookie.class, new Intent(app, Whitelist_Cookie.class)).setup().get();
        // Each input with the toast it must give: blank, a single word, and EXAMPLE.com, which
        // counts as already stored.
        String[][] refused = {
                {"   ", screen.getString(R.string.toast_input_empty)},
                {"example", screen.getString(R.string.toast_invalid_domain)},
                {"EXAMPLE.com", screen.getString(R.string.toast_domain_already_exists)},
        };
        for (String[] c : refused) {
            add(screen, c[0]);
            // The input is the failure message, naming the case that broke.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        lists(screen, "example.com");

        // Cancelling the dialog leaves the one stored domain in place.
        clearAsked(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        lists(screen, "example.com");
    }
}
