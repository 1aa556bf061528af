// Stand-in for the strongSwan front end's VpnType: the profile types this app builds.
package org.strongswan.android.data;

import java.util.EnumSet;

public enum VpnType {
    /** IKEv2 with EAP: the client logs in with a username and password. */
    IKEV2_EAP(EnumSet.of(VpnTypeFeature.USER_PASS));

    public enum VpnTypeFeature {
        USER_PASS
    }

    private final EnumSet<VpnTypeFeature> mFeatures;

    VpnType(EnumSet<VpnTypeFeature> features) {
        mFeatures = features;
    }

    public boolean has(VpnTypeFeature feature) {
        return mFeatures.contains(feature);
    }
}
