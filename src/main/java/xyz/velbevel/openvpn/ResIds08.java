/*
 * Holds four named int constants and nothing else. Being final, it cannot be subclassed.
 */
package xyz.velbevel.openvpn;

/** Resource ids of type 0x08. */
public final class ResIds08 {
    public static final int RES_7F080120 = 2131231008;
    public static final int RES_7F080178 = 2131231096;
    public static final int RES_7F08017B = 2131231099;
    public static final int RES_7F08017C = 2131231100;
}
