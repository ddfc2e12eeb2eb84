// Stand-in for NanoHTTPD's tempfiles.TempFileManager (relocated copy, 3.0-snapshot layout).
package org.briretro.protocols.http.tempfiles;

public interface TempFileManager {
    void clear();
}
