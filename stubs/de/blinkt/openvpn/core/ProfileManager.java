// Stand-in for the OpenVPN front end's ProfileManager: the OpenVPN profiles by UUID, kept in the app's files.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

import de.blinkt.openvpn.VpnProfile;

/** All profiles are written together, serialized, to files/vpn_profiles.ser. */
public class ProfileManager {
    private static final String TAG = "ProfileManager";
    private static final String FILE_NAME = "vpn_profiles.ser";
    private static ProfileManager sInstance;
    private static VpnProfile sConnectedProfile;

    private LinkedHashMap<String, VpnProfile> mProfiles = new LinkedHashMap<>();

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProfileManager();
            sInstance.load(context);
        }
        return sInstance;
    }

    /** The profile with this UUID, or null. */
    public static VpnProfile get(Context context, String uuid) {
        return getInstance(context).getProfileByUUID(uuid);
    }

    public synchronized VpnProfile getProfileByUUID(String uuid) {
        return uuid == null ? null : mProfiles.get(uuid);
    }

    public synchronized void addProfile(VpnProfile profile) {
        mProfiles.put(profile.getUUID().toString(), profile);
    }

    public synchronized void saveProfile(Context context, VpnProfile profile) {
        addProfile(profile);
        write(context);
    }

    public synchronized void saveProfileList(Context context) {
        write(context);
    }

    /**
     * Kept in memory only; the real one also stores it as the last connected profile in
     * preferences.
     */
    static synchronized void setConnectedVpnProfile(VpnProfile profile) {
        sConnectedProfile = profile;
    }

    /** Forgets which profile the tunnel runs. */
    public static synchronized void setConntectedVpnProfileDisconnected(Context context) {
        // Only clears the field and ignores the context; the real method also records the
        // disconnect in shared preferences.
        sConnectedProfile = null;
    }

    @SuppressWarnings("unchecked")
    private void load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            mProfiles = (LinkedHashMap<String, VpnProfile>) in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "profiles not readable", e);
        }
    }

    private void write(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(mProfiles);
        } catch (Exception e) {
            Log.e(TAG, "profiles not written", e);
        }
    }
}
