/*
 * Tests how MainActivity picks its server list and default location, for a free user and for a
 * paid one. Each test starts a local IP lookup server, and tearDown stops it, clears its URL
 * property and puts back a default Purchases instance so a paid override does not carry over.
 * renamedList prefixes every group and country name with "S-" so a stored list can be told apart
 * from the bundled file. panelRows reads the laid-out rows of the server panel, mapping a visible
 * purchase row to "$".
 */
package com.raltaza.shield;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltaza.shield.utils.SessionManager;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Rules of MainActivity.setListData: stored or bundled list, the InAppPurchase row, the default server. */
@RunWith(RobolectricTestRunner.class)
public class ListDataTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = StartRun.startIpServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("shield.ip_lookup_url");
        // Restores the default shared instance, which the second test replaces with one whose
        // answer is a paid user.
        Purchases.sharedInstance = new Purchases();
    }

    static SessionManager sm() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The bundled servers_final.json with "S-" before every group and country name. */
    static String renamedList() throws Exception {
        // Walks servers[].items[].countries[]; only the name fields change, so every ip and other
        // field stays as in the bundled file.
        JsonObject root;
        try (InputStreamReader in = new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("servers_final.json"), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement list : root.getAsJsonArray("servers")) {
            for (JsonElement group : list.getAsJsonObject().getAsJsonArray("items")) {
                rename(group.getAsJsonObject());
                for (JsonElement country : group.getAsJsonObject().getAsJsonArray("countries")) {
                    rename(country.getAsJsonObject());
                }
            }
        }
        return root.toString();
    }

    private static void rename(JsonObject o) {
        // Each renamed object needs a string "name"; if it is absent, get returns null and the
        // call throws.
        o.addProperty("name", "S-" + o.get("name").getAsString());
    }

    /** The rows of the main screen's server panel: group names, "$" for a visible purchase row. */
    static List<String> panelRows(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.rvAllServers);
        List<String> rows = new ArrayList<>();
        // Counts only the children the RecyclerView has laid out, not every item in its adapter.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(row.findViewById(R.id.rlInAppPurchase).getVisibility() == View.VISIBLE ? "$"
                    : ((TextView) row.findViewById(R.id.tvSpecificNameNew)).getText().toString());
        }
        return rows;
    }

    static String location(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvLocationNmNew)).getText().toString();
    }

    @Test
    public void freeUserShortStoredListFallsBackToBundledWithPurchaseRowAndStoredServerKept() {
        // A stored list of four numbers holds no usable server data, so the screen must fall back
        // to the bundled file.
        sm().setServerList("[1,2,3,4]");
        sm().setIp(StartRun.IP);
        sm().setContry("Japan");
        sm().setIcon("jp.png");
        MainActivity main = StartRun.launch();
        // The stored country survives the fallback, and the purchase row sits second in the panel
        // for a free user.
        assertEquals("Japan", location(main));
        assertEquals(List.of("Streaming", "$", "Gaming", "Browsing"), panelRows(main));
    }

    @Test
    public void paidUserStoredListWithoutPurchaseRowAndDefaultServer() throws Exception {
        Purchases.sharedInstance = new Purchases() {
            @Override
            public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
                // The answer is posted rather than given at once, so it reaches the activity on a
                // later looper turn, with an active "pro" entitlement.
                post(() -> listener.onReceived(new PurchaserInfo(new EntitlementInfos(Collections.singletonMap("pro",
                        new EntitlementInfo("pro", true, "com.vpn.hotspot.shield.demostudio.weekly"))), "user")));
            }
        };
        sm().setInAppPurchase(true);
        sm().setServerList(renamedList());
        MainActivity main = StartRun.launch();
        // No purchase row: entry 2 of the list is the file's third group.
        assertEquals("S-Netherlands", location(main));
        // The stored IP is taken from the entry chosen as default, so the renamed list's ip field
        // shows through unchanged.
        assertEquals("nl1.vpn.example.com", sm().getIp());
        assertEquals(List.of("S-Streaming", "S-Gaming", "S-Browsing"), panelRows(main));
    }
}
