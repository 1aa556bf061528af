// Stand-in for the OpenVPN front end's App: holds the flag the app sets while its OpenVPN tunnel is wanted.
package de.blinkt.openvpn.core;

public class App {
    public static boolean isStart;
}
