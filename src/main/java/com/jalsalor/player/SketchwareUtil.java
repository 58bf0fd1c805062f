/*
 * Shows a message as a short toast; MainActivity reports playlist load failures with it.
 */
package com.jalsalor.player;

import android.content.Context;
import android.widget.Toast;

public class SketchwareUtil {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
