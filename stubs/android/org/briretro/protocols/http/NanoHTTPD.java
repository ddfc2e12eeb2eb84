// Stand-in for NanoHTTPD (relocated copy under org.briretro, 3.0-snapshot layout; the served
// org.nanohttpd 2.3.1 has another shape): only the logger that the present files use.
package org.briretro.protocols.http;

import java.util.logging.Logger;

public abstract class NanoHTTPD {
    public static final Logger LOG = Logger.getLogger(NanoHTTPD.class.getName());
}
