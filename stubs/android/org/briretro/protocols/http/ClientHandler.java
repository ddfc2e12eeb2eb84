// Stand-in for NanoHTTPD's ClientHandler (relocated copy, 3.0-snapshot layout): the Runnable that
// serves one client connection. No HTTP session is part of this copy, so running it just ends the
// connection; close() closes the input stream and the socket.
package org.briretro.protocols.http;

import java.io.Closeable;
import java.io.InputStream;
import java.net.Socket;

public class ClientHandler implements Runnable {
    private final InputStream inputStream;
    private final Socket acceptSocket;

    public ClientHandler(InputStream inputStream, Socket acceptSocket) {
        this.inputStream = inputStream;
        this.acceptSocket = acceptSocket;
    }

    public void close() {
        safeClose(inputStream);
        safeClose(acceptSocket);
    }

    @Override
    public void run() {
        close();
    }

    private static void safeClose(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Exception e) {
            NanoHTTPD.LOG.warning("Could not close: " + e);
        }
    }
}
