/*
 * Writes a master playlist into video.m3u8 in the app's private files directory and returns the
 * file's absolute path, with one #EXT-X-STREAM-INF line and one URL for each variant. FileWriter
 * truncates the file on every call, so only the latest variants remain.
 */
package com.jalsalor.player;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class M3U8Generator {

    public static String generateM3U8(Context context, List<String> urls, List<Integer> bandwidths, List<String> resolutions) {
        File file = new File(context.getFilesDir(), "video.m3u8");
        try {
            if (!file.exists()) {
                boolean created = file.createNewFile();
                if (created) {
                    Log.d("M3U8Generator", "File created: " + file.getAbsolutePath());
                } else {
                    Log.d("M3U8Generator", "File already exists: " + file.getAbsolutePath());
                }
            }

            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write("#EXTM3U\n");

            // urls drives the loop, so bandwidths and resolutions must be at least as long or get
            // throws an uncaught IndexOutOfBoundsException. For 800000 and 1280x720 the line is
            // #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720.
            for (int i = 0; i < urls.size(); i++) {
                writer.write("#EXT-X-STREAM-INF:BANDWIDTH=" + bandwidths.get(i) + ",RESOLUTION=" + resolutions.get(i) + "\n");
                writer.write(urls.get(i) + "\n");
            }

            writer.close();

            Log.d("M3U8Generator", "Generated file path: " + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get this message where a path is expected and must tell the two apart.
            return "Error generating M3U8 file.";
        }
    }
}
