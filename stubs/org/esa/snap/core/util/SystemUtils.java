// Plain stand-in for the desktop host's system utilities, which are not rebuilt.
package org.esa.snap.core.util;

import java.util.logging.Logger;

public class SystemUtils {

    public static final Logger LOG = Logger.getLogger("org.esa.snap");
}
