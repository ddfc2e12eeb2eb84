/*
 * Creates a new unbound plain ServerSocket on each create call and passes any failure straight
 * through.
 */
package org.briretro.protocols.http.sockets;

import java.io.IOException;
import java.net.ServerSocket;

import org.briretro.util.IFactoryThrowing;

/**
 * Default plain socket factory.
 */
public class PlainServerSocketFactory implements IFactoryThrowing<ServerSocket, IOException> {
    @Override
    public ServerSocket create() throws IOException {
        try {
            return new ServerSocket();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
