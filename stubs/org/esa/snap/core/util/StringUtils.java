// Plain stand-in for the desktop host's string utilities, which are not rebuilt.
package org.esa.snap.core.util;

import java.util.Arrays;

public class StringUtils {

    public static boolean contains(String[] strings, String s) {
        return Arrays.asList(strings).contains(s);
    }
}
