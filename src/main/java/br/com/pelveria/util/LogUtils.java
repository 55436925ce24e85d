/*
 * Logs an exception at SEVERE with its message and stack trace through java.util.logging.
 */
package br.com.pelveria.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogUtils {

    private LogUtils() {
    }

    public static void generate(final Exception ex) {
        Logger.getLogger(LogUtils.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
    }
}
