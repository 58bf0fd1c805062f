/*
 * Logging entry points whose static methods do nothing; the constructor runs init only when
 * BuildVars.LOGS_ENABLED is true.
 */
package com.jalsalor.player;

public class FileLog {

    public FileLog() {
        if (!BuildVars.LOGS_ENABLED) {
            return;
        }
        init();
    }

    public static void e(final Throwable e) {
        // Delegates with network set to true.
        e(e, true);
    }

    /**
     * The network flag has no effect.
     */
    public static void e(final Throwable e, boolean network) {
    }

    public static void d(final String message) {
    }

    public static void e(final String message) {
    }

    public static void cleanupLogs() {
    }

    public void init() {
    }
}
