/*
 * Converts an M3U8 file to JSON on disk on Utilities.globalQueue, reads the JSON back, and hands
 * the kept entries to a RequestDelegate. The JSON path is written first and then read as input. If
 * the conversion fails, onFailed is reported and the read is skipped.
 */
package com.jalsalor.player;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class M3U8Utils {

    public interface RequestDelegate {
        void onSucces(List<M3U8Entry> model);
        void onFailed(String response);
    }
    public static void convert(String m3u8File,String jsonFile,RequestDelegate delegate) {
        Utilities.globalQueue.postRunnable(()->{
            File m3u8FileTemps = new File(m3u8File);
            File jsonFileTemps = new File(jsonFile);

            try {
                M3U8ToJsonConverter.convertToJson(m3u8FileTemps,jsonFileTemps);
            } catch (IOException | RuntimeException e1) {
                e1.printStackTrace();
                // onFailed runs inside the queued task, while onSucces goes through
                // AndroidUtilities.runOnUIThread; a null delegate gets neither result.
                if (delegate != null) {
                    delegate.onFailed(e1.toString());
                }
                return;
            }

            try {
                List<M3U8Entry> m3u8Entries  = readJsonFile(jsonFileTemps);
                List<M3U8Entry> filteredEntries = filterEmptyEntries(m3u8Entries);


                AndroidUtilities.runOnUIThread(() -> {
                    if (delegate != null) {
                        delegate.onSucces(filteredEntries);
                    }
                });
            } catch (IOException | RuntimeException e1) {
                e1.printStackTrace();
                if (delegate != null) {
                    delegate.onFailed(e1.toString());
                }
            }
        });
    }

    private static List<M3U8Entry> readJsonFile(File jsonFile) throws IOException {
        try (FileReader reader = new FileReader(jsonFile)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<M3U8Entry>>() {}.getType();
            // Gson returns null for an empty file; filterEmptyEntries then throws
            // NullPointerException, which ends in onFailed.
            return gson.fromJson(reader, listType);
        }
    }

    /**
     * Returns a new list of the non-null entries that have EXTINF and a non-empty url. For
     * example, an #EXTINF that never got a URL line is removed. The input list is left unchanged.
     */
    public static List<M3U8Entry> filterEmptyEntries(List<M3U8Entry> entries) {
        List<M3U8Entry> filteredEntries = new ArrayList<>();
        for (M3U8Entry entry : entries) {
            if (entry != null && entry.EXTINF != null && entry.url != null && !entry.url.isEmpty()) {
                filteredEntries.add(entry);
            }
        }
        return filteredEntries;
    }
}
