/*
 * Holds three named int constants and nothing else, in a final class.
 */
package xyz.velbevel.openvpn;

/** Resource ids of type 0x0B. */
public final class ResIds0B {
    public static final int RES_7F0B00E5 = 2131427557;
    public static final int RES_7F0B0215 = 2131427861;
    public static final int RES_7F0B03EB = 2131428331;
}
