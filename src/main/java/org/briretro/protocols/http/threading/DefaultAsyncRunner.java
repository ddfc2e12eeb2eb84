/*
 * Runs each ClientHandler on its own new daemon thread. The handler stays in a synchronized list
 * until remove is called, so closeAll can close every handler still listed.
 */
package org.briretro.protocols.http.threading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.briretro.protocols.http.ClientHandler;

/**
 * Default strategy for creating and cleaning up client connections.
 */
public class DefaultAsyncRunner implements AsyncRunner {

    protected long requestCount;

    private final List<ClientHandler> runningRequests;

    public DefaultAsyncRunner() {
        this.runningRequests = Collections.synchronizedList(new ArrayList<ClientHandler>());
    }

    public void closeAll() {
        // copy of the list for concurrency
        for (ClientHandler clientHandler : new ArrayList<ClientHandler>(this.runningRequests)) {
            clientHandler.close();
        }
    }

    public void remove(ClientHandler clientHandler) {
        this.runningRequests.remove(clientHandler);
    }

    public void exec(ClientHandler code) {
        // The count is incremented before the thread is named, so the first thread carries #1.
        ++this.requestCount;
        this.runningRequests.add(code);
        Thread t = new Thread(code);
        // Daemon threads do not keep the JVM alive once all non-daemon threads have ended.
        t.setDaemon(true);
        t.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        t.start();
    }
}
