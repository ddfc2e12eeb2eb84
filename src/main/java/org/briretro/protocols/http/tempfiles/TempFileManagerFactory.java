package org.briretro.protocols.http.tempfiles;

public class TempFileManagerFactory implements e.a.a.a<TempFileManager> {
    public Object a() {
        return new DefaultTempFileManager();
    }
}
