// Stand-in for NanoHTTPD's tempfiles.TempFile (relocated copy, 3.0-snapshot layout).
package org.briretro.protocols.http.tempfiles;

public interface TempFile {
    void delete() throws Exception;
}
