// Stand-in for the strongSwan front end's VpnProfile: one IKEv2 profile as stored by VpnProfileDataSource.
package org.strongswan.android.data;

import java.util.UUID;

public class VpnProfile {
    private long mId = -1;
    /**
     * Starts null in this stub, while strongSwan's constructor gives each new profile a random
     * UUID; insertProfile fills that in here.
     */
    private UUID mUUID;
    private String mName;
    private String mGateway;
    private String mUsername;
    private String mPassword;
    private VpnType mVpnType;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID uuid) {
        mUUID = uuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public VpnType getVpnType() {
        return mVpnType;
    }

    public void setVpnType(VpnType type) {
        mVpnType = type;
    }

    /** Two profiles are the same when their UUIDs are, else when their database ids are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VpnProfile)) {
            return false;
        }
        VpnProfile other = (VpnProfile) o;
        if (mUUID != null && other.mUUID != null) {
            return mUUID.equals(other.mUUID);
        }
        return mUUID == null && other.mUUID == null && mId == other.mId;
    }

    @Override
    public int hashCode() {
        return mUUID != null ? mUUID.hashCode() : Long.hashCode(mId);
    }

    @Override
    public String toString() {
        return mName;
    }
}
