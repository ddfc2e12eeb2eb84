/*
 * Keeps a list of TempFile entries under the directory named by the java.io.tmpdir system
 * property, creating that directory at construction if it is absent. clear deletes each entry,
 * logs any failure as a warning and keeps going, then empties the list.
 */
package org.briretro.protocols.http.tempfiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.briretro.protocols.http.NanoHTTPD;

/**
 * Default strategy for creating and cleaning up temporary files.
 */
public class DefaultTempFileManager implements TempFileManager {

    private final File tempDir;

    private final List<TempFile> tempFiles;

    public DefaultTempFileManager() {
        this.tempDir = new File(System.getProperty("java.io.tmpdir"));
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        this.tempFiles = new ArrayList<TempFile>();
    }

    public void clear() {
        for (TempFile file : this.tempFiles) {
            try {
                file.delete();
            } catch (Exception e) {
                NanoHTTPD.LOG.log(Level.WARNING, "could not delete file ", e);
            }
        }
        this.tempFiles.clear();
    }
}
