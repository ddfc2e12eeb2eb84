// Stand-in for the "VPN started" flag class of the ics-openvpn fork this app was built with (not in
// upstream ics-openvpn, library not served): one process-wide flag that the app sets and clears.
package de.blinkt.openvpn.core;

public class App {
    /** True while a connection has been started and not stopped. */
    public static boolean isStart;
}
