// Stand-in for the OpenVPN front end's VpnProfile: one client profile, with this app's server fields.
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_CERTIFICATES = 0;
    public static final int TYPE_USERPASS = 1;

    private final UUID mUuid;
    public String mName;
    public String mUsername;
    public String mPassword;
    public int mAuthenticationType = TYPE_CERTIFICATES;
    /** Filled by ConfigParser.convertProfile from the configuration. */
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public String mCaCert;
    /** This app's server fields: its address, flag file, country, city and configuration text. */
    public String mIp;
    public String mIcon;
    public String mContry;
    public String mCity;
    public String mFileNm;

    public VpnProfile(String name) {
        mUuid = UUID.randomUUID();
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }

    @Override
    public String toString() {
        return mName;
    }
}
