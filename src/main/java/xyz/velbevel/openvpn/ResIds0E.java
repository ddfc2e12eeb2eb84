/*
 * Holds a single named int constant in a final class.
 */
package xyz.velbevel.openvpn;

/** Resource ids of type 0x0E. */
public final class ResIds0E {
    public static final int RES_7F0E0046 = 2131624006;
}
