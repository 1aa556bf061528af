// Stand-in for Play Core's AppUpdateInfo: what the store says about an update to this app.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    private final int updateAvailability;
    private final int installStatus;
    private final int availableVersionCode;
    private final boolean updateTypesAllowed;

    public AppUpdateInfo(int updateAvailability, int installStatus, int availableVersionCode, boolean updateTypesAllowed) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.availableVersionCode = availableVersionCode;
        this.updateTypesAllowed = updateTypesAllowed;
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

    /** Both flow types (AppUpdateType.IMMEDIATE and FLEXIBLE) are allowed exactly when an update is offered. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateTypesAllowed;
    }

    @Override
    public String toString() {
        return "AppUpdateInfo{updateAvailability=" + updateAvailability + ", installStatus=" + installStatus
                + ", availableVersionCode=" + availableVersionCode + "}";
    }
}
