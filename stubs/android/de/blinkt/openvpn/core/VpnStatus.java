// Stand-in for ics-openvpn's de.blinkt.openvpn.core.VpnStatus (library not served): the listener
// registry through which the (stand-in) service reports its states.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.util.Log;

import java.util.Vector;

public class VpnStatus {
    private static final Vector<StateListener> stateListener = new Vector<>();

    private static String mLaststate = "NOPROCESS";
    private static String mLaststatemsg = "";
    private static int mLastStateresid = 0;
    private static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);

        /** Fork addition: a plain status text for the UI. */
        void updateStatusMessage(String message);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public static synchronized void addStateListener(StateListener sl) {
        if (!stateListener.contains(sl)) {
            stateListener.add(sl);
            if (mLaststate != null) {
                sl.updateState(mLaststate, mLaststatemsg, mLastStateresid, mLastLevel, null);
            }
        }
    }

    public static synchronized void removeStateListener(StateListener sl) {
        stateListener.remove(sl);
    }

    /** The stand-in tunnel carries no traffic, so no byte count is ever reported. */
    public static synchronized void addByteCountListener(ByteCountListener bcl) {
    }

    public static synchronized void removeByteCountListener(ByteCountListener bcl) {
    }

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        mLaststate = state;
        mLaststatemsg = msg;
        mLastStateresid = resid;
        mLastLevel = level;
        for (StateListener sl : new Vector<>(stateListener)) {
            sl.updateState(state, msg, resid, level, null);
        }
    }

    public static void logException(Exception e) {
        Log.e("VpnStatus", "exception", e);
    }
}
