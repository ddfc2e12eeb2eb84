// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConnectionStatus (library not served).
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED,
    LEVEL_START,
    LEVEL_WAITING_FOR_USER_INPUT
}
