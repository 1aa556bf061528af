/*
 * Fetches the lookup address with a plain HTTP GET in doInBackground and returns the trimmed body
 * as the address. A failure sets error and returns null. onPostExecute picks the listener method
 * by whether the result is null, so a success carries a non-empty string and a failure carries its
 * message.
 */
package com.raltaza.shield.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.raltaza.shield.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Looks up this device's public IP address. The address answering it as plain text is the
 * setting shield.ip_lookup_url, else R.string.ip_lookup_url. The listener hears the answer on the
 * main thread.
 */
public class IPAsync extends AsyncTask<Void, Void, String> {

    public interface OnIpLoadListener {
        void onProfileLoadSuccess(String ip);

        void onProfileLoadFailed(String message);
    }

    private static final int TIMEOUT_MS = 10000;

    private final OnIpLoadListener listener;
    private final String lookupUrl;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes fields set in
     * doInBackground visible there. Stays null after a success.
     */
    private String error;

    public IPAsync(Activity activity, OnIpLoadListener listener) {
        this.listener = listener;
        // The address is resolved once, when the task is built.
        this.lookupUrl = System.getProperty("shield.ip_lookup_url", activity.getString(R.string.ip_lookup_url));
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(lookupUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Any other status, for example 404, reports "HTTP 404", and no body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + code;
                return null;
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // readLine drops line breaks, so a body spread over several lines is joined into
                // one string.
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }
            String ip = body.toString().trim();
            if (ip.isEmpty()) {
                error = "Empty answer";
                return null;
            }
            return ip;
        } catch (Exception e) {
            // Holds the exception class and message, such as a timeout after 10 s or a malformed
            // address.
            error = e.toString();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String ip) {
        if (ip != null) {
            listener.onProfileLoadSuccess(ip);
        } else {
            listener.onProfileLoadFailed(error);
        }
    }
}
