/*
 * Supplies a new DefaultTempFileManager, with its own empty file list, on every create call.
 */
package org.briretro.protocols.http.tempfiles;

import org.briretro.util.IFactory;

public class TempFileManagerFactory implements IFactory<TempFileManager> {
    public TempFileManager create() {
        return new DefaultTempFileManager();
    }
}
