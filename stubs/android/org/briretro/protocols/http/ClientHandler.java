// Stand-in for NanoHTTPD's ClientHandler (relocated copy, 3.0-snapshot layout): the Runnable that
// serves one client connection, with the members DefaultAsyncRunner calls. No HTTP session is part
// of this copy, so there is nothing to run or close.
package org.briretro.protocols.http;

public class ClientHandler implements Runnable {

    public void close() {
    }

    @Override
    public void run() {
    }
}
