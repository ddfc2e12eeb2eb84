// Stand-in for NanoHTTPD's util.IFactory (relocated copy of org.nanohttpd.util).
package org.briretro.util;

public interface IFactory<T> {
    T create();
}
