// Stand-in for the strongSwan front end's CharonVpnService: the IKEv2 tunnel, here without a network interface.
package org.strongswan.android.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;
import android.text.TextUtils;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

/**
 * Started with the profile bundle (its UUID under VpnProfileDataSource.KEY_UUID). It binds
 * VpnStateService and reports through it: CONNECTING then CONNECTED for a stored profile that
 * names a gateway, LOOKUP_FAILED for one that does not. VpnStateService.disconnect() stops it;
 * a start without a profile, or its destruction, takes the connection down (DISABLED).
 */
public class CharonVpnService extends VpnService {
    private VpnStateService mService;
    private boolean mBinding;
    private VpnProfile mNextProfile;
    private VpnProfile mProfile;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof VpnStateService.LocalBinder) {
                mService = ((VpnStateService.LocalBinder) service).getService();
                mService.setTunnel(CharonVpnService.this);
                bringUp();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent != null ? intent.getStringExtra(VpnProfileDataSource.KEY_UUID) : null;
        if (uuid == null) {
            if (mService != null && mProfile != null) {
                mService.disconnected();
            }
            stopTunnel();
            return START_NOT_STICKY;
        }
        VpnProfileDataSource source = new VpnProfileDataSource(this);
        source.open();
        mNextProfile = source.getVpnProfile(uuid);
        source.close();
        if (mService != null) {
            bringUp();
        } else if (!mBinding) {
            mBinding = bindService(new Intent(this, VpnStateService.class), mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        return START_NOT_STICKY;
    }

    private void bringUp() {
        VpnProfile profile = mNextProfile;
        mNextProfile = null;
        if (profile == null) {
            return;
        }
        if (TextUtils.isEmpty(profile.getGateway())) {
            mProfile = null;
            mService.failed(profile, VpnStateService.ErrorState.LOOKUP_FAILED);
            return;
        }
        mProfile = profile;
        mService.connecting(profile);
        mService.connected(profile);
    }

    /** Forgets the tunnel without reporting; VpnStateService reports the state. */
    void stopTunnel() {
        mProfile = null;
        mNextProfile = null;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mService != null) {
            if (mProfile != null) {
                mService.disconnected();
            }
            mService.setTunnel(null);
            mService = null;
        }
        if (mBinding) {
            unbindService(mServiceConnection);
            mBinding = false;
        }
        super.onDestroy();
    }
}
