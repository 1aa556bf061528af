// Stand-in for the OpenVPN front end's OpenVPNService: the OpenVPN tunnel, here without a network interface.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.raltaza.shield.R;

import de.blinkt.openvpn.VpnProfile;

/**
 * Started with a profile UUID (EXTRA_PROFILE_UUID, as LaunchVPN does): for a profile whose
 * configuration names a server it reports CONNECTING and WAIT, then CONNECTED on the next turn of
 * the main looper. Bound with START_SERVICE it hands out IOpenVPNServiceInternal; stopVPN takes a
 * running tunnel down with NOPROCESS and does nothing when none is up.
 */
public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.PROFILE_UUID";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VpnProfile mProfile;

    private final IOpenVPNServiceInternal.Stub mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopTunnel();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return mBinder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || START_SERVICE.equals(intent.getAction())) {
            return START_NOT_STICKY;
        }
        VpnProfile profile = ProfileManager.get(this, intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null || TextUtils.isEmpty(profile.mServerName)) {
            if (mProfile == null) {
                VpnStatus.updateState("NOPROCESS", "No server to connect to",
                        R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
            }
            return START_NOT_STICKY;
        }
        startTunnel(profile);
        return START_NOT_STICKY;
    }

    private void startTunnel(final VpnProfile profile) {
        mHandler.removeCallbacksAndMessages(null);
        mProfile = profile;
        ProfileManager.setConnectedVpnProfile(profile);
        VpnStatus.setConnectedVPN(profile.getUUID().toString());
        VpnStatus.updateState("CONNECTING", profile.mServerName + " " + profile.mServerPort,
                R.string.state_connecting, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        VpnStatus.updateState("WAIT", "", R.string.state_wait,
                ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        mHandler.post(() -> {
            if (mProfile == profile) {
                VpnStatus.updateState("CONNECTED", "", R.string.state_connected,
                        ConnectionStatus.LEVEL_CONNECTED);
                VpnStatus.updateByteCount(0, 0);
            }
        });
    }

    private boolean stopTunnel() {
        if (mProfile == null) {
            return false;
        }
        mHandler.removeCallbacksAndMessages(null);
        mProfile = null;
        VpnStatus.updateState("NOPROCESS", "", R.string.state_noprocess,
                ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }

    @Override
    public void onDestroy() {
        stopTunnel();
        super.onDestroy();
    }
}
