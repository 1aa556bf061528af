// Stand-in for Play Core's AppUpdateManager: offers an update when the settings stubs.update_version_code / stubs.update_downloaded /
// stubs.update_immediate_allowed say so.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.raltaza.shield.BuildConfig;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {

    private static int lastUpdateType = -1;
    private static int lastRequestCode = -1;
    private static int completeUpdateCalls;

    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        // The offer comes from system properties, not the Play Store; a missing or non-numeric
        // stubs.update_version_code means no update, e.g. installed 40 with property 41 offers 41.
        int offered = BuildConfig.VERSION_CODE;
        try {
            offered = Integer.parseInt(System.getProperty("stubs.update_version_code", "").trim());
        } catch (NumberFormatException ignored) {
            // no setting: the installed version is the newest
        }
        boolean available = offered > BuildConfig.VERSION_CODE;
        boolean downloaded = "true".equals(System.getProperty("stubs.update_downloaded"));
        boolean immediate = !"false".equals(System.getProperty("stubs.update_immediate_allowed"));
        return new Task<>(new AppUpdateInfo(
                available ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE,
                downloaded ? InstallStatus.DOWNLOADED : InstallStatus.UNKNOWN,
                available ? offered : 0,
                available, available && immediate));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        // Listeners are kept but never called, so no install state change reaches them, unlike
        // Play Core.
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** Records the request (see {@link #getLastUpdateType()}); the store's own update screen is not shown. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        lastUpdateType = appUpdateType;
        lastRequestCode = requestCode;
        return true;
    }

    public Task<Void> completeUpdate() {
        // Only counts the call, whereas Play Core installs the downloaded update and restarts the
        // app.
        completeUpdateCalls++;
        return new Task<>(null);
    }

    /** The flow type of the last update flow started (AppUpdateType), or -1 if none. */
    public static int getLastUpdateType() {
        return lastUpdateType;
    }

    public static int getLastRequestCode() {
        return lastRequestCode;
    }

    public static int getCompleteUpdateCalls() {
        return completeUpdateCalls;
    }

    /** Forgets the recorded requests (for tests). */
    public static void resetRecorded() {
        lastUpdateType = -1;
        lastRequestCode = -1;
        completeUpdateCalls = 0;
    }
}
