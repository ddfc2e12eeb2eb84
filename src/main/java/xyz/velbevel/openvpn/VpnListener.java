/*
 * Receives the connection, status-text and active-state changes that VelbevelVPN reports.
 */
package xyz.velbevel.openvpn;

public interface VpnListener {
    void onConnectedChanged(boolean isConnected);
    void onStatus(String status);
    void onActiveChanged(boolean isActive);
}
