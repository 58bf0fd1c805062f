/*
 * Calls Throwable.addSuppressed on primary through reflection and ignores any exception, so if the
 * lookup or the call fails, suppressed is simply not attached.
 */
package com.jalsalor.player;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 27, versionHash = "58e1befcef90c64cc6d403d58c95352586f3f4919e4e23215f3f69a97b1a49c4", apiLevel = -2)
public final class M3U8UtilsSuppressor {
    public static void addSuppressed(Throwable primary, Throwable suppressed) {
        try {
            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(primary, suppressed);
        } catch (Exception ignored) {
            // addSuppressed unavailable on this platform
        }
    }
}
