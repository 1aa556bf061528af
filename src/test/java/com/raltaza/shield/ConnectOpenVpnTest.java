package com.raltaza.shield;

import static com.raltaza.shield.ConnectStrongSwanTest.bought;
import static com.raltaza.shield.ConnectStrongSwanTest.nextService;
import static com.raltaza.shield.ConnectStrongSwanTest.run;
import static com.raltaza.shield.ConnectStrongSwanTest.tapRow;
import static com.raltaza.shield.ConnectStrongSwanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltaza.shield.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.StrongSwanApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

/** Connect through OpenVPN when remote config sets the stack flag; the server switch on OpenVPN. */
@RunWith(RobolectricTestRunner.class)
public class ConnectOpenVpnTest {

    private File config;
    private OpenVPNService tunnel;
    private MainActivity main;
    private ServerSocket port;

    @Before
    public void setUp() throws Exception {
        // Activities of earlier tests stay in VpnStatus's static listener lists: drop them.
        for (String name : new String[]{"sStateListeners", "sByteCountListeners"}) {
            Field list = VpnStatus.class.getDeclaredField(name);
            list.setAccessible(true);
            ((List<?>) list.get(null)).clear();
        }
        ConnectStrongSwanTest.up();
        config = File.createTempFile("remote-config", ".json");
        Files.write(config.toPath(), "{\"is_strongswan_open_vpn_flag\":\"true\"}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.remote_config", config.getPath());
        // The host: the OpenVPN service the app binds, and later starts.
        Application app = RuntimeEnvironment.getApplication();
        tunnel = Robolectric.buildService(OpenVPNService.class).create().get();
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        // For this intent only: the component-wide call sets the answer to every bind (VpnStateService's).
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), tunnel.onBind(bind));
        ShadowVpnService.setPrepareResult(null);
        // The servers' OpenVPN port ("auto" mode probes it before using a server).
        port = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        app.getSharedPreferences("shield_session", Context.MODE_PRIVATE)
                .edit().putString("port", "auto," + port.getLocalPort()).commit();
    }

    @After
    public void tearDown() throws Exception {
        port.close();
        tunnel.onDestroy();
        VpnStatus.removeStateListener(main);
        VpnStatus.removeByteCountListener(main);
        Files.write(config.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        run(100);
        System.clearProperty("stubs.remote_config");
        config.delete();
        StrongSwanApplication.remoteStrongswanOpenVpnFlag = false;
        App.isStart = false;
        ConnectStrongSwanTest.down();
    }

    /** Plays the host for the LaunchVPN the app started: consent given, tunnel started; returns its profile name. */
    private String startTunnel() {
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(LaunchVPN.class, launch).create(); // its onCreate starts the service

        Intent start;
        do { // the app's binds are recorded too
            start = nextService(OpenVPNService.class);
        } while (OpenVPNService.START_SERVICE.equals(start.getAction()));
        tunnel.onStartCommand(start, 0, 1);
        run(100);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvStatus));
        return ProfileManager.get(main, launch.getStringExtra(LaunchVPN.EXTRA_KEY)).mName;
    }

    private void connect() throws Exception {
        main = ConnectStrongSwanTest.start();
        // The chosen server's profile is configured once its port answered (setData stores its name).
        for (int i = 0; i < 100 && !text(main, R.id.tvLocationNmNew).equals(main.getSharedPreferences(
                "shield_session", Context.MODE_PRIVATE).getString("conn_server", "")); i++) {
            Thread.sleep(50);
            run(50);
        }
        main.findViewById(R.id.llConnect).performClick();
        run(100);
        main.findViewById(R.id.llConnect).performClick();
        run(100);
    }

    @Test
    public void connectStartsLaunchVpnAndTunnelAndShowsConnectedWithTimer() throws Exception {
        connect();
        assertEquals(text(main, R.id.tvLocationNmNew), startTunnel());
        // This timer reads the wall clock, which Robolectric leaves running.
        Thread.sleep(1_100);
        run(100);
        assertEquals(main.getString(R.string.connected), text(main, R.id.tvStatus));
        String time = text(main, R.id.tvConnectionTime);
        assertTrue(time, time.matches("00:00:0[1-9]"));
    }

    @Test
    public void countryTapRepointsProfileAfterPortProbeAndDisconnectStops() throws Exception {
        // All servers free, so the switched tunnel restarts; France is group 3 (after the purchase row), country 1.
        SessionManager sm = new SessionManager(RuntimeEnvironment.getApplication());
        sm.setServerList(sm.getServerList().replace("\"isFree\": \"N\"", "\"isFree\": \"Y\""));
        connect();
        startTunnel();

        tapRow(main, "France");
        for (int i = 0; i < 100 && !main.getString(R.string.disconnected).equals(text(main, R.id.tvStatus)); i++) {
            Thread.sleep(50);
            run(50);
        }
        assertEquals("00:00:00", text(main, R.id.tvConnectionTime));
        run(1_100);
        assertEquals("France", startTunnel());
        assertEquals("France", text(main, R.id.tvLocationNmNew));

        main.findViewById(R.id.llDisconnect).performClick();
        run(500);
        assertEquals(main.getString(R.string.disconnected), text(main, R.id.tvStatus));
        assertEquals("00:00:00", text(main, R.id.tvConnectionTime));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llConnect).getVisibility());

        int before = bought.size();
        tapRow(main, main.getString(R.string.premium_servers));
        run(500);
        assertEquals(before + 1, bought.size());
    }
}
