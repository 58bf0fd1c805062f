package com.jalsalor.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Static helpers only; the class holds no state.
 */
public class AndroidUtilities {

    /**
     * Safe to call from any thread; the runnable runs later on the main looper, never inline, even
     * when called from the main thread.
     */
    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The url to play, trimmed. A blank url gives an empty string.
     */
    public static String fixUrl(String url) {
        return url.trim();
    }
}
