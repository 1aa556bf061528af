// Stand-in for Play Core's AppUpdateInfo: what the store says about an update to this app.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;

public class AppUpdateInfo {

    private final int updateAvailability;
    private final int installStatus;
    private final int availableVersionCode;
    private final boolean flexibleAllowed;
    private final boolean immediateAllowed;

    public AppUpdateInfo(int updateAvailability, int installStatus, int availableVersionCode, boolean flexibleAllowed,
                         boolean immediateAllowed) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.availableVersionCode = availableVersionCode;
        this.flexibleAllowed = flexibleAllowed;
        this.immediateAllowed = immediateAllowed;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    /** Whether the flow type (AppUpdateType.IMMEDIATE or FLEXIBLE) may be started for the offered update. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return appUpdateType == AppUpdateType.IMMEDIATE ? immediateAllowed : flexibleAllowed;
    }

    @Override
    public String toString() {
        return "AppUpdateInfo{updateAvailability=" + updateAvailability + ", installStatus=" + installStatus
                + ", availableVersionCode=" + availableVersionCode + "}";
    }
}
