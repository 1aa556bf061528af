/*
 * Tests the speed test screen against a local HTTP server, whose address reaches the app through
 * the shield.speed_test_url property. runTest taps Start, checks that the button is disabled and
 * the testing text shown, waits until the button is enabled again and returns the result text. One
 * test expects a positive Mbps figure for a 1 MiB download. The other expects the failed text for
 * a 404, an empty body and a closed port.
 */
package com.raltaza.shield;

import static com.raltaza.shield.SubscriptionTest.await;
import static com.raltaza.shield.SubscriptionTest.started;
import static com.raltaza.shield.SubscriptionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** The speed test screen behind the main screen's speedometer icon. */
@RunWith(RobolectricTestRunner.class)
public class SpeedometerTest {

    HttpServer ipServer;
    HttpServer files;
    String base;

    @Before
    public void setUp() throws Exception {
        ipServer = StartRun.startIpServer();
        // Port 0 lets the system pick a free port, which is read back to build base.
        files = HttpServer.create(new InetSocketAddress(StartRun.IP, 0), 0);
        files.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /file sends 1 << 20 = 1,048,576 zero bytes; every other path sends none.
            int size = path.equals("/file") ? 1 << 20 : 0;
            // /missing answers 404 and every other path answers 200; a length of -1 tells
            // HttpServer there is no body, as for /empty.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, size == 0 ? -1 : size);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[size]);
            }
        });
        files.start();
        base = "http://" + StartRun.IP + ":" + files.getAddress().getPort();
    }

    @After
    public void tearDown() {
        ipServer.stop(0);
        files.stop(0);
        System.clearProperty("shield.ip_lookup_url");
        System.clearProperty("shield.speed_test_url");
    }

    /** Taps Start against the address and returns what the screen shows once the test is over. */
    private static String runTest(SpeedometerActivity screen, String address) throws InterruptedException {
        // Set before each tap, because each call on the same screen targets a new address.
        System.setProperty("shield.speed_test_url", address);
        Button start = screen.findViewById(R.id.btnStartTest);
        start.performClick();
        assertFalse(start.isEnabled());
        assertEquals(screen.getString(R.string.screens_speed_testing), text(screen, R.id.tvSpeed));
        // SubscriptionTest.await keeps checking until the button is enabled again, which marks the
        // end of the run.
        await(start::isEnabled);
        return text(screen, R.id.tvSpeed);
    }

    @Test
    public void speedometerIconOpensTheTestWhichShowsMbps() throws Exception {
        MainActivity main = StartRun.launch();
        main.findViewById(R.id.ivSpeedometer).performClick();
        SpeedometerActivity screen = Robolectric.buildActivity(SpeedometerActivity.class, started(SpeedometerActivity.class)).setup().get();

        String shown = runTest(screen, base + "/file");
        // Two decimals with either separator, because the decimal mark follows the locale.
        assertTrue(shown, shown.matches("\\d+[.,]\\d\\d Mbps"));
        assertTrue(shown, Double.parseDouble(shown.split(" ")[0].replace(',', '.')) > 0);
    }

    @Test
    public void missingEmptyOrUnreachableDownloadsSayTheTestFailed() throws Exception {
        SpeedometerActivity screen = Robolectric.buildActivity(SpeedometerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeedometerActivity.class)).setup().get();
        int closedPort;
        // Binds a free port and closes it at once, leaving an address that nothing is listening
        // on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String failed = screen.getString(R.string.screens_speed_failed);
        assertEquals(failed, runTest(screen, base + "/missing"));
        assertEquals(failed, runTest(screen, base + "/empty"));
        assertEquals(failed, runTest(screen, "http://" + StartRun.IP + ":" + closedPort + "/file"));
    }
}
