package com.jalsalor.player;

import android.os.Handler;
import android.os.HandlerThread;

public class Utilities {
    /**
     * Started when the class loads and never quit, so it lives as long as the process.
     */
    public static final DispatchQueue globalQueue = new DispatchQueue("globalQueue");

    /**
     * One background thread with its own Looper; runnables run on it in the order they are posted.
     */
    public static class DispatchQueue extends HandlerThread {
        private final Handler handler;

        /**
         * start() has to come before getLooper(); getLooper() waits until the thread has made its
         * Looper, and before start() it has none.
         */
        public DispatchQueue(String name) {
            super(name);
            start();
            handler = new Handler(getLooper());
        }

        public void postRunnable(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
