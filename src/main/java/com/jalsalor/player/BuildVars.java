/*
 * Holds one app-wide static logging switch, off unless code sets it.
 */
package com.jalsalor.player;

public class BuildVars {
    public static boolean LOGS_ENABLED = false;
}
