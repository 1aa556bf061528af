/*
 * Checks how remote config values and downloaded server and certificate lists reach the app.
 * System properties point the remote config at a JSON file and the storage at a temporary folder.
 * storage() serves versions 2 and 3, and each test places or omits files there, launches through
 * StartRun with its IP server, and polls with await until the stored versions and the location
 * panel's rows settle. tearDown serves an empty config and writes the StrongSwanApplication static
 * fields back to fixed values, so the next test starts from the same state.
 */
package com.raltaza.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.strongswan.android.logic.StrongSwanApplication.*;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltaza.shield.utils.Session;
import com.raltaza.shield.utils.SessionManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The remote data refresh and remote config, served by the remote-config and storage stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        // Put the remote values back: the stand-in and the fields outlive this test.
        System.setProperty("stubs.remote_config", remoteConfig("{}").getPath());
        // Fetching the empty config and idling the main looper lets the activation finish before
        // the fields are reset by hand.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        shadowOf(Looper.getMainLooper()).idle();
        for (String p : List.of("stubs.remote_config", "stubs.storage_dir", "shield.ip_lookup_url")) {
            System.clearProperty(p);
        }
        remote30Minute = 30;
        remotePurchaseKey = "com.vpn.hotspot.shield.demostudio.weekly";
        remoteAdShow = "";
        remoteStrongswanOpenVpnFlag = false;
        remoteVpnDisconnectAdShowFlag = false;
        remoteServerVersionKey = 0;
        remoteCertificateVersionKey = 0;
    }

    /**
     * Writes json to a new file in the rule's folder, which JUnit deletes after the test, and
     * returns the file for the stubs.remote_config property.
     */
    private File remoteConfig(String json) throws Exception {
        File file = tmp.newFile();
        Files.writeString(file.toPath(), json);
        return file;
    }

    /**
     * Points storage at an empty new folder and serves server list version 2 and certificate
     * version 3; each caller decides which files the folder holds.
     */
    private File storage() throws Exception {
        File dir = tmp.newFolder();
        System.setProperty("stubs.storage_dir", dir.getPath());
        System.setProperty("stubs.remote_config",
                remoteConfig("{\"server_list_version\":\"2\",\"certificate_version\":\"3\"}").getPath());
        return dir;
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and idling the main looper each round, so it gives up
     * after about 5 s without failing; the assertions that follow report a timeout. The final idle
     * runs anything posted after the last check.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerRemoteVersionsFetchStoreAndRebuildServerList() throws Exception {
        File dir = storage();
        // A renamed list, so the rows after the refresh differ from the bundled ones.
        String servers = ListDataTest.renamedList();
        Files.writeString(new File(dir, "servers_final.json").toPath(), servers);
        String certs;
        // The certificate file is a copy of the bundled asset.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ca-cert.json")) {
            certs = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Files.writeString(new File(dir, "ca-cert.json").toPath(), certs);
        HttpServer server = StartRun.startIpServer();
        try {
            MainActivity main = StartRun.launch();
            SessionManager sm = ListDataTest.sm();
            List<String> rows = List.of("S-Streaming", "$", "S-Gaming", "S-Browsing");
            // Waits for the certificate version and the rebuilt rows together before asserting.
            await(() -> sm.getCertificateVersion() == 3 && rows.equals(ListDataTest.panelRows(main)));
            assertEquals(servers, sm.getServerList());
            assertEquals(2, sm.getServerVersion());
            // The stored certificate list is the file's text with its line breaks removed.
            assertEquals(certs.replace("\n", ""), sm.getCertificateList());
            assertEquals(3, sm.getCertificateVersion());
            assertEquals(rows, ListDataTest.panelRows(main));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadedListReplacesTheSharedListsOnTheMainThreadOnly() throws Exception {
        File dir = storage();
        Files.writeString(new File(dir, "servers_final.json").toPath(), ListDataTest.renamedList());
        HttpServer server = StartRun.startIpServer();
        try {
            // The main screen is built from the bundled list; its looper runs one task at a time
            // until the download thread has stored the new version, then no more.
            MainActivity main = StartRun.launch(0);
            SessionManager sm = ListDataTest.sm();
            // At most 500 rounds of one main task followed by a 10 ms sleep, stopping once version
            // 2 is stored.
            for (int i = 0; i < 500 && sm.getServerVersion() != 2; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(10);
            }
            // A pause for the download thread to finish its work while the main looper runs
            // nothing.
            Thread.sleep(300);
            // The download is done, but the panel's adapter still reads the lists it was handed.
            assertEquals("Streaming", Session.getInstance().getSpecificUsageList().get(0).getName());
            List<String> rows = List.of("S-Streaming", "$", "S-Gaming", "S-Browsing");
            // The renamed rows appear only once the main looper is allowed to run.
            await(() -> rows.equals(ListDataTest.panelRows(main)));
            assertEquals(rows, ListDataTest.panelRows(main));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedLookUpKeepsStoredListAndVersions() throws Exception {
        // Versions 2 and 3 are served but the storage folder stays empty, so nothing can be
        // fetched.
        storage();
        SessionManager sm = ListDataTest.sm();
        // The list stored before launch is what the panel must show.
        sm.setServerList(ListDataTest.renamedList());
        HttpServer server = StartRun.startIpServer();
        try {
            MainActivity main = StartRun.launch();
            // After the failed fetch the versions stay 0 and the certificate list stays empty.
            assertEquals(0, sm.getServerVersion());
            assertEquals(0, sm.getCertificateVersion());
            assertEquals("", sm.getCertificateList());
            assertEquals(List.of("S-Streaming", "$", "S-Gaming", "S-Browsing"), ListDataTest.panelRows(main));
            assertEquals("S-Germany", ListDataTest.location(main));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void servedValuesReachFieldsAndEmptyValuesKeepDefaults() throws Exception {
        // Remote values arrive as strings: numbers and booleans are parsed from them, and three
        // keys are served as empty strings.
        System.setProperty("stubs.remote_config", remoteConfig("{\"vpn_hotspot_shield_minutes\":\"45\","
                + "\"purchase_key\":\"com.example.sku\",\"ad_show\":\"facebook\",\"is_strongswan_open_vpn_flag\":\"true\","
                + "\"vpn_disconnect_ad_show_flag\":\"true\",\"server_list_version\":\"7\","
                + "\"vpn_disconnect_minutes\":\"\",\"admob_banner_key\":\"\",\"certificate_version\":\"\"}").getPath());
        // Setting up the splash screen is what triggers the remote config fetch here.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, remote30Minute);
        assertEquals("com.example.sku", remotePurchaseKey);
        assertEquals("facebook", remoteAdShow);
        assertTrue(remoteStrongswanOpenVpnFlag);
        assertTrue(remoteVpnDisconnectAdShowFlag);
        assertEquals(7, remoteServerVersionKey);
        // Empty or absent: the defaults stay.
        assertEquals(30, remoteVpnDisconnectMinKey);
        assertEquals("", remoteBannerKey);
        assertEquals(0, remoteCertificateVersionKey);
        // remoteIronSourceKey is not served at all and keeps its default.
        assertEquals("", remoteIronSourceKey);
    }

}
