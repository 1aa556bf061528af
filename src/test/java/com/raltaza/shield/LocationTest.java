/*
 * Tests LocationActivity, opened from the main screen's location row and then built by hand from
 * the captured intent, because Robolectric only records started activities. Each pick is checked
 * in the raw "shield_session" preferences and handed back to the main screen with receiveResult.
 * Tests that connect call startHost, which brings up the local servers and sets host so tearDown
 * brings them down again. tearDown also sets the Session singleton's three selection indexes back
 * to −1, since the singleton keeps them across tests in the same process.
 */
package com.raltaza.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltaza.shield.utils.Session;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.CharonVpnService;

import java.util.ArrayList;
import java.util.List;

/** The location screen opened from the main screen's location row. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private HttpServer server;
    private MainActivity main;
    /**
     * Kept so pickedThenConnectTap and the tests can return the result to the main screen for this
     * same request.
     */
    private ShadowActivity.IntentForResult opened;
    /** Set by the tests that connect (ConnectStrongSwanTest.up()). */
    private boolean host;

    @Before
    public void setUp() throws Exception {
        server = StartRun.startIpServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (host) {
            ConnectStrongSwanTest.down();
        }
        System.clearProperty("shield.ip_lookup_url");
        // Without this reset, a pick from one test would look already selected to the next test
        // that reads the singleton.
        Session.getInstance().selectedList = -1;
        Session.getInstance().mainPosition = -1;
        Session.getInstance().subPosition = -1;
    }

    /** A tap on the main screen's location row; the started LocationActivity. */
    private LocationActivity open() {
        main.findViewById(R.id.rlLocation).performClick();
        opened = shadowOf(main).getNextStartedActivityForResult();
        // The activity is built from the very intent the main screen started, so it receives the
        // same extras; run(100) lets its posted layout work finish.
        assertEquals(LocationActivity.class.getName(), opened.intent.getComponent().getClassName());
        LocationActivity loc = Robolectric.buildActivity(LocationActivity.class, opened.intent).setup().get();
        ConnectStrongSwanTest.run(100);
        return loc;
    }

    /** The pick's result handed back to the main screen, then a connecting tap. */
    private void pickedThenConnectTap(LocationActivity loc) {
        // The result code and data are read from the finished LocationActivity and delivered as
        // the answer to the recorded request.
        shadowOf(main).receiveResult(opened.intent, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
        ConnectStrongSwanTest.run(100);
        main.findViewById(R.id.llConnect).performClick();
        ConnectStrongSwanTest.run(100);
    }

    /** The main screen as README plays it: servers on 127.0.0.1, Connect's buying tap already made. */
    private void startHost() throws Exception {
        // host is set first so tearDown still calls down() if up() fails partway.
        host = true;
        ConnectStrongSwanTest.up();
        ShadowVpnService.setPrepareResult(null);
        ListDataTest.sm().setVipPurchaseConnectShow(1);
    }

    /**
     * Expands the group by tapping its header, runs the looper so the nested list lays out, then
     * looks the rows up again; group and city are zero-based positions among laid-out children.
     */
    private View generalCity(LocationActivity loc, int group, int city) {
        View general = loc.findViewById(R.id.rvGeneralUsage);
        rows(general).get(group).findViewById(R.id.rlGeneralUsage).performClick();
        ConnectStrongSwanTest.run(100);
        return rows(rows(general).get(group).findViewById(R.id.rvGeneralUsageSub)).get(city);
    }

    private static List<View> rows(View rv) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) rv).getChildCount(); i++) {
            rows.add(((RecyclerView) rv).getChildAt(i));
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tvName)).getText().toString();
    }

    private String pref(String key) {
        // Reads the value straight from the "shield_session" preferences in private mode;
        // getAll().get returns null for a missing key, so toString then throws.
        return main.getSharedPreferences("shield_session", 0).getAll().get(key).toString();
    }

    @Test
    public void groupsExpandOneAtATimeAndCountryTapIsStoredAndShownOnMain() {
        main = StartRun.launch();
        LocationActivity loc = open();
        List<String> specific = new ArrayList<>();
        for (View row : rows(loc.findViewById(R.id.rvSpecificUsage))) {
            specific.add(((TextView) row.findViewById(R.id.tvSpecificNameNew)).getText().toString());
        }
        // The second specific row has an empty name, being the slot of the purchase row rather
        // than a group.
        assertEquals(List.of("Streaming", "", "Gaming", "Browsing"), specific);
        View usRow = rows(rows(loc.findViewById(R.id.rvSpecificUsage)).get(0).findViewById(R.id.rvSpecificUsageSub)).get(0);
        assertEquals("United States", name(usRow));
        assertNotNull(((ImageView) usRow.findViewById(R.id.ivFlag)).getDrawable());
        assertNotNull(((ImageView) usRow.findViewById(R.id.ivSignal)).getDrawable());

        View general = loc.findViewById(R.id.rvGeneralUsage);
        assertEquals("United States", name(rows(general).get(0)));
        assertEquals("Germany", name(rows(general).get(1)));
        assertNotNull(((ImageView) rows(general).get(1).findViewById(R.id.ivFlag)).getDrawable());
        // Germany is expanded first and the United States second; afterwards only the United
        // States sublist is visible, so opening one group closes the other.
        rows(general).get(1).findViewById(R.id.rlGeneralUsage).performClick();
        SplashTest.idle(100);
        rows(general).get(0).findViewById(R.id.rlGeneralUsage).performClick();
        SplashTest.idle(100);
        assertEquals(View.VISIBLE, rows(general).get(0).findViewById(R.id.rvGeneralUsageSub).getVisibility());
        assertEquals(View.GONE, rows(general).get(1).findViewById(R.id.rvGeneralUsageSub).getVisibility());

        // Index 1 of the United States cities is Los Angeles; picking it stores country, city and
        // ip under the keys shown, including the "contry" spelling.
        View city = rows(rows(general).get(0).findViewById(R.id.rvGeneralUsageSub)).get(1);
        assertEquals("Los Angeles", name(city));
        city.performClick();
        assertTrue(loc.isFinishing());
        assertEquals(MainActivity.LOCATION_RESULT, shadowOf(loc).getResultCode());
        assertEquals("United States", pref("contry"));
        assertEquals("Los Angeles", pref("city"));
        assertEquals("us3.vpn.example.com", pref("ip"));

        shadowOf(main).receiveResult(opened.intent, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
        assertEquals("United States", ListDataTest.location(main));
    }

    @Test
    public void freeLocationTakesFirstGeneralCountrySpecificPickHasNoCityExitCloses() {
        main = StartRun.launch();
        LocationActivity loc = open();
        // The free location takes the first general country and stores New York, us2 and type
        // "General" without a city tap.
        loc.findViewById(R.id.rlFreeLocation).performClick();
        assertTrue(loc.isFinishing());
        assertEquals(MainActivity.LOCATION_RESULT, shadowOf(loc).getResultCode());
        assertEquals("United States", pref("contry"));
        assertEquals("New York", pref("city"));
        assertEquals("us2.vpn.example.com", pref("ip"));
        assertEquals("General", pref("type"));

        loc = open();
        // The free-location mark is visible because the free location is the current pick.
        assertEquals(View.VISIBLE, loc.findViewById(R.id.ivFreeLocation).getVisibility());
        View gaming = rows(loc.findViewById(R.id.rvSpecificUsage)).get(2);
        // Index 1 in the third specific group is Japan; a specific pick stores its country, an
        // empty city and type "Specific".
        View japan = rows(gaming.findViewById(R.id.rvSpecificUsageSub)).get(1);
        assertEquals("Japan", name(japan));
        japan.performClick();
        assertEquals("Japan", pref("contry"));
        assertEquals("", pref("city"));
        assertEquals("Specific", pref("type"));

        loc = open();
        // After a specific pick the free-location mark is hidden; the exit button finishes with
        // RESULT_CANCELED and leaves the stored pick as it was.
        assertEquals(View.GONE, loc.findViewById(R.id.ivFreeLocation).getVisibility());
        loc.findViewById(R.id.ivLocationExit).performClick();
        assertTrue(loc.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(loc).getResultCode());
        assertEquals("Japan", pref("contry"));
    }

    @Test
    public void generalPickOfThirdCityConnectsAndIsCheckedOnReopen() throws Exception {
        startHost();
        // Copies the first city of the first group in servers[1], the general list, renames it
        // Chicago and appends it, so that group has a third city at index 2 with the copied city's
        // ip.
        JsonObject list = JsonParser.parseString(ListDataTest.sm().getServerList()).getAsJsonObject();
        JsonArray cities = list.getAsJsonArray("servers").get(1).getAsJsonObject().getAsJsonArray("items")
                .get(0).getAsJsonObject().getAsJsonArray("countries");
        JsonObject chicago = cities.get(0).getAsJsonObject().deepCopy();
        chicago.addProperty("name", "Chicago");
        cities.add(chicago);
        ListDataTest.sm().setServerList(list.toString());
        main = ConnectStrongSwanTest.start();

        LocationActivity loc = open();
        generalCity(loc, 0, 2).performClick();
        pickedThenConnectTap(loc);
        ConnectStrongSwanTest.startTunnel();
        ConnectStrongSwanTest.run(100);
        assertEquals(main.getString(R.string.connected), ConnectStrongSwanTest.text(main, R.id.tvStatus));

        // The connection timer reposts itself at once; stopped, so the reopened screen can be laid out.
        main.handler.removeCallbacks(main.runnableVpn);
        View city = generalCity(open(), 0, 2);
        assertEquals("Chicago", name(city));
        assertEquals(R.drawable.check,
                shadowOf(((ImageView) city.findViewById(R.id.ivVPNChecked)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void premiumPickOpensSubscriptionAtConnectFreeLocationConnects() throws Exception {
        startHost();
        main = ConnectStrongSwanTest.start();
        LocationActivity loc = open();
        // Index 1 of the first general group needs a subscription, so the connecting tap starts
        // SubscriptionActivity and no tunnel service.
        generalCity(loc, 0, 1).performClick();
        pickedThenConnectTap(loc);
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(ConnectStrongSwanTest.nextService(CharonVpnService.class));

        loc = open();
        // The free location then connects without opening the subscription screen.
        loc.findViewById(R.id.rlFreeLocation).performClick();
        pickedThenConnectTap(loc);
        ConnectStrongSwanTest.startTunnel();
        ConnectStrongSwanTest.run(100);
        assertEquals(main.getString(R.string.connected), ConnectStrongSwanTest.text(main, R.id.tvStatus));
    }

    @Test
    public void freeLocationWithEmptyGeneralListAsksToTryAgain() throws Exception {
        JsonObject list;
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(
                org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("servers_final.json"))) {
            list = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Emptying servers[1].items leaves the general list with no countries, so the free
        // location has nothing to pick.
        list.getAsJsonArray("servers").get(1).getAsJsonObject().add("items", new JsonArray());
        ListDataTest.sm().setServerList(list.toString());
        main = StartRun.launch();
        LocationActivity loc = open();
        assertEquals(0, ((RecyclerView) loc.findViewById(R.id.rvGeneralUsage)).getChildCount());
        loc.findViewById(R.id.rlFreeLocation).performClick();
        // The tap only shows a toast: the screen stays open and the stored country remains the one
        // set before the tap.
        assertEquals("Please try again!", ShadowToast.getTextOfLatestToast());
        assertFalse(loc.isFinishing());
        assertEquals("Germany", pref("contry"));
    }
}
