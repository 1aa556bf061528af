// Stand-in for the OpenVPN front end's ConfigParser: reads the client configuration of a server.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import de.blinkt.openvpn.VpnProfile;

/**
 * Reads the directives this app's configurations use: remote (host, port, proto), port, proto,
 * auth-user-pass and an inline &lt;ca&gt; block. Other directives are accepted and ignored;
 * comments start with # or ;.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private String mHost;
    private String mPort = "1194";
    private boolean mUdp = true;
    private boolean mUserPass;
    private String mCa;

    /** Throws ConfigParseError when the configuration names no remote server. */
    public void parseConfig(Reader reader, String connectionName) throws IOException, ConfigParseError {
        BufferedReader in = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            // Only a ca block is kept; inline cert, key and tls-auth blocks are dropped, unlike
            // the real parser.
            if (line.startsWith("<") && !line.startsWith("</")) {
                String tag = line.substring(1, line.indexOf('>') > 0 ? line.indexOf('>') : line.length());
                String block = readBlock(in, tag);
                if (tag.equals("ca")) {
                    mCa = block;
                }
                continue;
            }
            String[] args = line.split("\\s+");
            switch (args[0]) {
                case "remote":
                    if (args.length < 2) {
                        throw new ConfigParseError("remote without a host in " + connectionName);
                    }
                    // Each remote overwrites the last, so only the final one is kept; the real
                    // parser keeps every remote as a connection.
                    mHost = args[1];
                    if (args.length > 2) {
                        mPort = args[2];
                    }
                    if (args.length > 3) {
                        mUdp = isUdp(args[3]);
                    }
                    break;
                case "port":
                    if (args.length > 1) {
                        mPort = args[1];
                    }
                    break;
                case "proto":
                    if (args.length > 1) {
                        mUdp = isUdp(args[1]);
                    }
                    break;
                case "auth-user-pass":
                    mUserPass = true;
                    break;
                default:
                    break;
            }
        }
        if (mHost == null) {
            throw new ConfigParseError("No remote server in " + connectionName);
        }
    }

    /** Writes what parseConfig read into the profile and returns it. */
    public VpnProfile convertProfile(VpnProfile profile) {
        // Fills the given profile; the real convertProfile takes no argument and builds a new
        // VpnProfile.
        profile.mServerName = mHost;
        profile.mServerPort = mPort;
        profile.mUseUdp = mUdp;
        profile.mAuthenticationType = mUserPass ? VpnProfile.TYPE_USERPASS : VpnProfile.TYPE_CERTIFICATES;
        profile.mCaCert = mCa;
        return profile;
    }

    private static boolean isUdp(String proto) {
        return proto.startsWith("udp");
    }

    private static String readBlock(BufferedReader in, String tag) throws IOException, ConfigParseError {
        StringBuilder block = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("</" + tag + ">")) {
                return block.toString();
            }
            block.append(line).append('\n');
        }
        throw new ConfigParseError("Unclosed <" + tag + "> block");
    }
}
