package com.raltaza.shield.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks whether a server accepts a TCP connection on its OpenVPN port within a time-out. The
 * port is the number in SessionManager's port value ("auto,443" gives 443), else 1194. The
 * listener hears the answer on the main thread.
 */
public class PortReachable extends AsyncTask<Void, Void, Boolean> {

    public interface OnPortFindListener {
        void onPortFindSuccess();

        void onPortFindFailed(String message);
    }

    private static final int DEFAULT_PORT = 1194;
    private static final int TIMEOUT_MS = 5000;

    private final String ip;
    private final int port;
    private final OnPortFindListener listener;
    private String error;

    public PortReachable(Context context, String ip, OnPortFindListener listener) {
        this.ip = ip;
        this.port = portOf(new SessionManager(context).getPort());
        this.listener = listener;
    }

    private static int portOf(String setting) {
        String digits = setting == null ? "" : setting.replaceAll("[^0-9]", "");
        try {
            int port = Integer.parseInt(digits);
            return port > 0 && port < 65536 ? port : DEFAULT_PORT;
        } catch (NumberFormatException e) {
            return DEFAULT_PORT;
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            error = e.toString();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean reachable) {
        if (reachable) {
            listener.onPortFindSuccess();
        } else {
            listener.onPortFindFailed(error);
        }
    }
}
