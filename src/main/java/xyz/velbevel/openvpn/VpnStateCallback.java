/*
 * Single-method hook told whenever VelbevelVPN sets its active state.
 */
package xyz.velbevel.openvpn;

public interface VpnStateCallback {
    void onStateChanged(boolean isActive);
}
