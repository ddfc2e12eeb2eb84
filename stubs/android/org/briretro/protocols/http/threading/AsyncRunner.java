// Stand-in for NanoHTTPD's threading.AsyncRunner (relocated copy, 3.0-snapshot layout).
package org.briretro.protocols.http.threading;

import org.briretro.protocols.http.ClientHandler;

public interface AsyncRunner {
    void closeAll();

    void remove(ClientHandler clientHandler);

    void exec(ClientHandler code);
}
