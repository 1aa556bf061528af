// Stand-in for the OpenVPN front end's VpnStatus: the tunnel's state and byte counts, told to listeners.
package de.blinkt.openvpn.core;

import android.os.Handler;
import android.os.Looper;

import com.raltaza.shield.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners are told on the main thread; a newly added one hears the current state at once. */
public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> sStateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> sByteCountListeners = new CopyOnWriteArrayList<>();

    private static String sState = "NOPROCESS";
    private static String sMessage = "";
    private static int sResId = R.string.state_noprocess;
    private static ConnectionStatus sLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long sIn;
    private static long sOut;

    public static void addStateListener(final StateListener listener) {
        if (!sStateListeners.contains(listener)) {
            sStateListeners.add(listener);
            onMain(() -> {
                synchronized (VpnStatus.class) {
                    listener.updateState(sState, sMessage, sResId, sLevel);
                }
            });
        }
    }

    public static void removeStateListener(StateListener listener) {
        sStateListeners.remove(listener);
    }

    /**
     * Unlike the real VpnStatus, a new listener is not told the last byte counts at once.
     */
    public static void addByteCountListener(ByteCountListener listener) {
        if (!sByteCountListeners.contains(listener)) {
            sByteCountListeners.add(listener);
        }
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        sByteCountListeners.remove(listener);
    }

    public static void updateState(final String state, final String message, final int resId,
                                   final ConnectionStatus level) {
        onMain(() -> {
            synchronized (VpnStatus.class) {
                sState = state;
                sMessage = message;
                sResId = resId;
                sLevel = level;
            }
            for (StateListener listener : sStateListeners) {
                listener.updateState(state, message, resId, level);
            }
        });
    }

    public static void setConnectedVPN(final String uuid) {
        onMain(() -> {
            for (StateListener listener : sStateListeners) {
                listener.setConnectedVPN(uuid);
            }
        });
    }

    /** Totals in and out; listeners also get the change since the last report. */
    public static void updateByteCount(final long in, final long out) {
        onMain(() -> {
            long diffIn = in - sIn;
            long diffOut = out - sOut;
            sIn = in;
            sOut = out;
            for (ByteCountListener listener : sByteCountListeners) {
                listener.updateByteCount(in, out, diffIn, diffOut);
            }
        });
    }

    /**
     * Posts off-main calls to the main looper, so they arrive later; the real VpnStatus calls
     * listeners on the caller's thread.
     */
    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
