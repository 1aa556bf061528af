package com.raltaza.shield;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.Gson;
import com.raltaza.shield.module.VPNMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** The launcher start reaches MainActivity, which shows the bundled default server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartShowsBundledDefaultServerAndIp() throws Exception {
        HttpServer server = StartRun.startIpServer();
        try {
            MainActivity main = StartRun.launch();
            VPNMain bundled;
            try (Reader reader = new InputStreamReader(main.getAssets().open("servers_final.json"), StandardCharsets.UTF_8)) {
                bundled = new Gson().fromJson(reader, VPNMain.class);
            }
            // With no stored server, the first country of the file's second specific group is the default.
            String expected = bundled.getServers().get(0).getItems().get(1).getCountries().get(0).getName();
            assertEquals(expected, ((TextView) main.findViewById(R.id.tvLocationNmNew)).getText().toString());
            assertEquals(StartRun.IP, StartRun.waitForIp(main));
        } finally {
            server.stop(0);
        }
    }
}
