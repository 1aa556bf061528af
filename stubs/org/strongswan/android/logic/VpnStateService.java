// Stand-in for the strongSwan front end's VpnStateService: the bound service that holds the IKEv2 connection state.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.imc.ImcState;

import java.util.ArrayList;
import java.util.List;

/**
 * Every change of state is applied on the main looper, in order, and each registered listener
 * hears it there. connect() marks the profile CONNECTING; the tunnel (CharonVpnService, started
 * by the caller with the same bundle) reports CONNECTED. disconnect() stops the tunnel and ends
 * in DISABLED.
 */
public class VpnStateService extends Service {
    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> mListeners = new ArrayList<>();
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private VpnProfile mProfile;
    private long mConnectionID;
    private CharonVpnService mTunnel;

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        PEER_AUTH_FAILED,
        LOOKUP_FAILED,
        UNREACHABLE,
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    /** Counts the connections that connect() began; 0 before the first. */
    public long getConnectionID() {
        return mConnectionID;
    }

    /** No remediation assessment runs here, so there is no IMC state. */
    public ImcState getImcState() {
        return null;
    }

    public VpnProfile getProfile() {
        return mProfile;
    }

    /**
     * Marks the stored profile named by the bundle's UUID as CONNECTING, with the bundle's
     * credentials. fromScratch clears an earlier error.
     */
    public void connect(Bundle profileInfo, boolean fromScratch) {
        VpnProfileDataSource source = new VpnProfileDataSource(this);
        source.open();
        VpnProfile profile = source.getVpnProfile(profileInfo.getString(VpnProfileDataSource.KEY_UUID));
        source.close();
        if (profile == null) {
            return;
        }
        profile.setUsername(profileInfo.getString(VpnProfileDataSource.KEY_USERNAME));
        profile.setPassword(profileInfo.getString(VpnProfileDataSource.KEY_PASSWORD));
        mConnectionID++;
        if (fromScratch) {
            mHandler.post(() -> mError = ErrorState.NO_ERROR);
        }
        connecting(profile);
    }

    /** Stops the tunnel: listeners hear DISCONNECTING, then DISABLED. */
    public void disconnect() {
        if (mTunnel != null) {
            mTunnel.stopTunnel();
        }
        disconnected();
    }

    void setTunnel(CharonVpnService tunnel) {
        mTunnel = tunnel;
    }

    void connecting(final VpnProfile profile) {
        mHandler.post(() -> {
            mProfile = profile;
            change(State.CONNECTING, mError);
        });
    }

    void connected(final VpnProfile profile) {
        mHandler.post(() -> {
            if (mState == State.CONNECTING && profile.equals(mProfile)) {
                change(State.CONNECTED, ErrorState.NO_ERROR);
            }
        });
    }

    void failed(final VpnProfile profile, final ErrorState error) {
        mHandler.post(() -> {
            mProfile = profile;
            change(State.DISABLED, error);
        });
    }

    void disconnected() {
        mHandler.post(() -> {
            if (mState != State.DISABLED) {
                change(State.DISCONNECTING, mError);
                change(State.DISABLED, mError);
            }
        });
    }

    private void change(State state, ErrorState error) {
        if (state == mState && error == mError) {
            return;
        }
        mState = state;
        mError = error;
        for (VpnStateListener listener : new ArrayList<>(mListeners)) {
            listener.stateChanged();
        }
    }
}
