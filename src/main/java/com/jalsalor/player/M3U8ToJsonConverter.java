/*
 * Turns M3U8 playlist text into M3U8Entry objects and saves them as pretty-printed JSON. parseM3U8
 * walks the lines once, opening an entry at each #EXTINF and closing it at the next line that
 * starts with http. #KODIPROP and #EXTVLCOPT lines seen since the previous URL wait in a map and a
 * list, then attach to the entry when its URL arrives. convertToJson lets IOException reach its
 * caller.
 */
package com.jalsalor.player;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M3U8ToJsonConverter {
    public static void convertToJson(File m3u8File, File jsonFile) throws IOException {
        String content = new String(Files.readAllBytes(Paths.get(m3u8File.getPath())));
        List<M3U8Entry> entries = parseM3U8(content);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try (FileWriter writer = new FileWriter(jsonFile)) {
            gson.toJson(entries, writer);
        }
    }

    public static List<M3U8Entry> parseM3U8(String content) {
        List<M3U8Entry> entries = new ArrayList<>();
        // Splits only on \n; the trim below removes a trailing \r left by CRLF files.
        String[] lines = content.split("\n");
        M3U8Entry currentEntry = null;
        M3U8Entry.KodiProp currentKodiProp = null;
        // Pending properties are cleared only after a URL line, so properties that come before an
        // #EXTINF still go to the entry whose URL comes next.
        Map<String, String> kodiPropMap = new HashMap<>();
        List<M3U8Entry.ExtVlcOpt> vlcOptList = new ArrayList<>(); // Store multiple EXTVLCOPT
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("#KODIPROP:")) {
                String prop = line.substring("#KODIPROP:".length()).trim();
                String[] parts = prop.split("=", 2);
                if (parts.length == 2) {
                    // Once com.widevine.alpha is stored, a later license type for the same entry
                    // does not replace it. Another value followed by widevine keeps widevine, and
                    // widevine followed by another value also keeps widevine. All other keys keep
                    // their last value.
                    if (parts[0].equals("inputstream.adaptive.license_type")) {
                        if (parts[1].equals("com.widevine.alpha")) {
                            kodiPropMap.put(parts[0], parts[1]);
                        } else if (!kodiPropMap.containsKey(parts[0]) || !kodiPropMap.get(parts[0]).equals("com.widevine.alpha")) {
                            kodiPropMap.put(parts[0], parts[1]);
                        }
                    } else {
                        kodiPropMap.put(parts[0], parts[1]);
                    }
                }
            } else if (line.startsWith("#EXTVLCOPT:")) {
                String vlcOpt = line.substring("#EXTVLCOPT:".length()).trim();
                M3U8Entry.ExtVlcOpt newVlcOpt = new M3U8Entry.ExtVlcOpt();
                if (vlcOpt.startsWith("http-referrer=")) {
                    newVlcOpt.httpReferrer = vlcOpt.substring("http-referrer=".length());
                } else if (vlcOpt.startsWith("http-user-agent=")) {
                    newVlcOpt.httpUserAgent = vlcOpt.substring("http-user-agent=".length());
                }
                // An option with neither prefix still adds an empty ExtVlcOpt.
                vlcOptList.add(newVlcOpt);
            } else if (line.startsWith("#EXTINF:")) {
                // An #EXTINF with no URL before the next #EXTINF is still kept with url null;
                // filterEmptyEntries in M3U8Utils drops it later.
                if (currentEntry != null) {
                    entries.add(currentEntry);
                }
                currentEntry = new M3U8Entry();
                M3U8Entry.ExtInf extInf = new M3U8Entry.ExtInf();
                // Splits at the first comma only, so commas inside the title stay. For #EXTINF:-1
                // tvg-logo="a.png" group-title="News",Channel One the title is Channel One, and
                // substring(8) strips #EXTINF: to leave -1 tvg-logo="a.png" group-title="News".
                String[] infParts = line.split(",", 2);
                String infData = infParts[0].substring(8);
                String infTitle = infParts.length > 1 ? infParts[1].trim() : "";
                String[] attributes = infData.split(" ");
                try {
                    // The first space-separated token, -1 in that example, is the duration; any
                    // token that is not a number gives 0.
                    extInf.duration = Float.parseFloat(attributes[0].replace("=", "").trim());
                } catch (NumberFormatException e) {
                    extInf.duration = 0.0f;
                }
                extInf.title = infTitle;
                for (String attr : attributes) {
                    if (attr.startsWith("tvg-logo=")) {
                        extInf.tvgLogo = attr.split("=", 2)[1].replace("\"", "");
                    } else if (attr.startsWith("group-title=")) {
                        extInf.groupTitle = attr.split("=", 2)[1].replace("\"", "");
                    }
                }
                currentEntry.EXTINF = extInf;
                currentEntry.url = null;
            } else if (line.startsWith("http") && currentEntry != null) {
                currentEntry.url = line;
                if (!kodiPropMap.isEmpty()) {
                    currentKodiProp = new M3U8Entry.KodiProp();
                    // Only these four keys are copied; any other collected property is dropped.
                    currentKodiProp.licenseType = kodiPropMap.get("inputstream.adaptive.license_type");
                    currentKodiProp.licenseKey = kodiPropMap.get("inputstream.adaptive.license_key");
                    currentKodiProp.inputstreamaddon = kodiPropMap.get("inputstream.adaptive.inputstreamaddon");
                    currentKodiProp.manifestType = kodiPropMap.get("inputstream.adaptive.manifestType");
                    currentEntry.KODIPROP = currentKodiProp;
                }
                if (!vlcOptList.isEmpty()) {
                    // Merge the EXTVLCOPT lines into the current entry; a later value of the same
                    // option wins.
                    currentEntry.EXTVLCOPT = new M3U8Entry.ExtVlcOpt();
                    for (M3U8Entry.ExtVlcOpt vlcOpt : vlcOptList) {
                        if (vlcOpt.httpReferrer != null) currentEntry.EXTVLCOPT.httpReferrer = vlcOpt.httpReferrer;
                        if (vlcOpt.httpUserAgent != null) currentEntry.EXTVLCOPT.httpUserAgent = vlcOpt.httpUserAgent;
                    }
                }
                // Because of this reset, each batch of KODIPROP and EXTVLCOPT lines goes to one
                // entry only.
                entries.add(currentEntry);
                kodiPropMap.clear();
                vlcOptList.clear();
                currentEntry = null;
            }
        }
        // Keeps a final #EXTINF that never got a URL, with url null.
        if (currentEntry != null) {
            entries.add(currentEntry);
        }
        return entries;
    }

    /**
     * Runs convertToJson on two hard-coded files and prints a success line or the IOException's
     * stack trace.
     */
    public static void main(String[] args) {
        File m3u8File = new File("path/to/your/file.m3u8");
        File jsonFile = new File("path/to/your/output.json");
        try {
            convertToJson(m3u8File, jsonFile);
            System.out.println("M3U8 file has been converted to JSON.");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
