/*
 * Measures download throughput. Start disables the button, shows a testing message and runs
 * download on a new background thread. download times a single HTTP GET from before the response
 * code to the last byte, and turns the byte count into Mbps, or -1 on any failure. runOnUiThread
 * posts the result back, re-enables the button and shows either the failed text or the formatted
 * speed.
 */
package com.raltaza.shield;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltaza.shield.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Speed test screen, opened from the main screen's speedometer icon. Start downloads the file at
 * the setting shield.speed_test_url (else R.string.speed_test_url) off the main thread and shows
 * the average download speed in Mbps.
 */
public class SpeedometerActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int TIMEOUT_MS = 15000;

    private ImageView ivSpeedBack;
    private Button btnStartTest;
    private TextView tvSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setLocale(SpeedometerActivity.this);
        setContentView(R.layout.activity_speedometer);
        ivSpeedBack = findViewById(R.id.ivSpeedBack);
        btnStartTest = findViewById(R.id.btnStartTest);
        tvSpeed = findViewById(R.id.tvSpeed);

        ivSpeedBack.setOnClickListener(this);
        btnStartTest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Utils.clickVibrator(SpeedometerActivity.this);
        switch (v.getId()) {
            case R.id.btnStartTest:
                startTest();
                break;
            case R.id.ivSpeedBack:
                finish();
                break;
        }
    }

    private void startTest() {
        // The button stays disabled until the result arrives, so a second tap cannot start a
        // parallel test while one is running.
        btnStartTest.setEnabled(false);
        tvSpeed.setText(getString(R.string.screens_speed_testing));
        // A JVM system property of this name overrides the address; without it the string resource
        // is used.
        final String address = System.getProperty("shield.speed_test_url", getString(R.string.speed_test_url));
        new Thread() {
            @Override
            public void run() {
                final double mbps = download(address);
                runOnUiThread(() -> {
                    // The thread can outlive the screen. This return keeps it from touching views
                    // of a finishing or destroyed activity.
                    if (isFinishing() || isDestroyed()) return;
                    btnStartTest.setEnabled(true);
                    if (mbps < 0) {
                        tvSpeed.setText(getString(R.string.screens_speed_failed));
                    } else {
                        // mbps is passed as the format argument of the result string.
                        tvSpeed.setText(getString(R.string.screens_speed_result, mbps));
                    }
                });
            }
        }.start();
    }

    /**
     * Returns the average speed in megabits per second, or -1 when the download fails or is empty.
     */
    private static double download(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            // The clock starts before getResponseCode, so connect, request and header time count
            // toward the interval, not only the body transfer.
            long start = System.nanoTime();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return -1;
            long bytes = 0;
            byte[] buffer = new byte[16384];
            try (InputStream in = connection.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes += n;
                }
            }
            // The interval is clamped to at least 1 ns, so the division cannot be by zero. bytes ×
            // 8 gives bits, and bits per nanosecond are gigabits per second, so × 1000 gives
            // megabits. Example: 10,000,000 bytes in 2,000,000,000 ns gives 80,000,000 × 1000 /
            // 2e9 = 40 Mbps.
            long nanos = Math.max(1, System.nanoTime() - start);
            return bytes == 0 ? -1 : bytes * 8.0 * 1000.0 / nanos;
        } catch (Exception e) {
            // A malformed address, a connect or read timeout after 15 s and any I/O error all
            // report the same -1 as a non-200 reply.
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
