/*
 * Creates unbound SSL server sockets from the supplied SSLServerSocketFactory, set to server mode
 * with client authentication neither requested nor required. The protocols array given at
 * construction decides which protocols are enabled. When it is null, every protocol the socket
 * supports is enabled instead.
 */
package org.briretro.protocols.http.sockets;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.briretro.util.IFactoryThrowing;

/**
 * Ssl socket factory impl based on provider params.
 */
public class SslServerSocketFactoryProvider implements IFactoryThrowing<ServerSocket, IOException> {

    private javax.net.ssl.SSLServerSocketFactory sslFactory;
    private String[] protocols;

    public SslServerSocketFactoryProvider(javax.net.ssl.SSLServerSocketFactory sslFactory, String[] protocols) {
        this.sslFactory = sslFactory;
        this.protocols = protocols;
    }

    @Override
    public ServerSocket create() throws IOException {
        try {
            // The cast assumes the factory returns an SSLServerSocket. Any other type throws
            // ClassCastException, which rethrowUnchecked passes on unchanged.
            javax.net.ssl.SSLServerSocket ss = (javax.net.ssl.SSLServerSocket) this.sslFactory.createServerSocket();
            if (this.protocols != null) {
                ss.setEnabledProtocols(this.protocols);
            } else {
                ss.setEnabledProtocols(ss.getSupportedProtocols());
            }
            ss.setUseClientMode(false);
            ss.setWantClientAuth(false);
            ss.setNeedClientAuth(false);
            return ss;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
