package org.briretro.protocols.http.sockets;

import java.net.ServerSocket;

/**
 * Default plain socket factory.
 */
public class PlainServerSocketFactory implements e.a.a.b_2 {
    @Override
    public Object a() {
        try {
            return new ServerSocket();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
