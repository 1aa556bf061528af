package com.raltaza.shield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.strongswan.android.logic.VpnStateService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The start command (mvn -q test -Prun): starts the app from its launcher under Robolectric with
 * the IP lookup on this machine, prints the main screen's texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class StartRun {

    static final String IP = "127.0.0.1";

    static HttpServer startIpServer() throws IOException {
        return startIpServer(IP);
    }

    /** A local HTTP server on IP answering the IP lookup with answer; shield.ip_lookup_url points at it. */
    static HttpServer startIpServer(String answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(IP, 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("shield.ip_lookup_url", "http://" + IP + ":" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Plays the host's part of a launcher start: the splash, its timer, then MainActivity. */
    static MainActivity launch() {
        return launch(2000);
    }

    /** The same, with the main screen's clock run for settleMs once it is set up. */
    static MainActivity launch(long settleMs) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(VpnStateService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class), binder);

        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName()));
        if (next == null) {
            throw new AssertionError("the splash did not start MainActivity");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(settleMs));
        return main;
    }

    /** Lets the IP lookup's background thread answer; returns what the IP field then shows. */
    static String waitForIp(MainActivity main) throws InterruptedException {
        TextView ip = main.findViewById(R.id.tvYourIp);
        for (int i = 0; i < 100 && !IP.contentEquals(ip.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ip.getText().toString();
    }

    @Test
    public void run() throws Exception {
        HttpServer server = startIpServer();
        try {
            MainActivity main = launch();
            String ip = waitForIp(main);
            System.out.println("Status:   " + ((TextView) main.findViewById(R.id.tvStatus)).getText());
            System.out.println("Location: " + ((TextView) main.findViewById(R.id.tvLocationNmNew)).getText());
            System.out.println("IP:       " + ip);

            View decor = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            String path = System.getProperty("buildDir", "target") + "/main-screen.png";
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + path);
        } finally {
            server.stop(0);
        }
    }
}
