// Stand-in for NanoHTTPD's util.IFactoryThrowing (relocated copy of org.nanohttpd.util).
package org.briretro.util;

public interface IFactoryThrowing<T, E extends Throwable> {
    T create() throws E;
}
