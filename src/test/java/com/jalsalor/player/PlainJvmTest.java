/*
 * Tests that need no Android. They cover M3U8ToJsonConverter.parseM3U8 on a shared playlist, the
 * converter's main method run in a child JVM, AnalyticsEvent and ObjectEquality equality, and the
 * two suppressor helpers. PLAYLIST is also reused by M3U8UtilsTest.
 */
package com.jalsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.applovin.impl.AnalyticsEvent;
import com.applovin.impl.ObjectEquality;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** The jobs that run on a plain JVM, without Android. */
public class PlainJvmTest {
    /**
     * Header lines before the first EXTINF give two license types, clearkey after Widevine, plus
     * VLC options; the first EXTINF line ends in CRLF and the last EXTINF has no URL.
     */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#KODIPROP:inputstream.adaptive.license_type=com.widevine.alpha\n"
            + "#KODIPROP:inputstream.adaptive.license_type=clearkey\n"
            + "#KODIPROP:inputstream.adaptive.license_key=https://license.test/\n"
            + "#EXTVLCOPT:http-user-agent=Agent/1\n"
            + "#EXTVLCOPT:http-referrer=http://referrer.test/\n"
            + "#EXTINF:-1 tvg-logo=\"http://logo.test/1.png\" group-title=\"News\",News One\r\n"
            + "http://stream.test/1.m3u8\n"
            + "#EXTINF:10,Trailing\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesEntriesWithWidevineRuleMergedVlcOptsAndTrailingExtinf() {
        List<M3U8Entry> entries = M3U8ToJsonConverter.parseM3U8(PLAYLIST);
        // The URL-less trailing EXTINF still yields an entry, with a null url.
        assertEquals(2, entries.size());
        M3U8Entry first = entries.get(0);
        assertEquals(-1f, first.EXTINF.duration, 0f);
        assertEquals("http://logo.test/1.png", first.EXTINF.tvgLogo);
        assertEquals("News", first.EXTINF.groupTitle);
        // No carriage return is left on the title although its line ends in CRLF.
        assertEquals("News One", first.EXTINF.title);
        assertEquals("http://stream.test/1.m3u8", first.url);
        // With both types given, the entry keeps com.widevine.alpha.
        assertEquals("com.widevine.alpha", first.KODIPROP.licenseType);
        assertEquals("https://license.test/", first.KODIPROP.licenseKey);
        // Both EXTVLCOPT lines land in the same entry.
        assertEquals("http://referrer.test/", first.EXTVLCOPT.httpReferrer);
        assertEquals("Agent/1", first.EXTVLCOPT.httpUserAgent);
        assertEquals("Trailing", entries.get(1).EXTINF.title);
        assertNull(entries.get(1).url);
    }

    @Test
    public void mainConvertsThePlaylistInTheWorkingFolder() throws Exception {
        File dir = folder.newFolder();
        // main takes its input from this path under the working directory and writes output.json
        // beside it.
        File m3u8 = new File(dir, "path/to/your/file.m3u8");
        m3u8.getParentFile().mkdirs();
        Files.write(m3u8.toPath(), PLAYLIST.getBytes());
        // Runs main in a separate JVM with the test's class path, so dir can be its working
        // directory.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), M3U8ToJsonConverter.class.getName())
                .directory(dir).redirectErrorStream(true).start();
        // The output is read before waitFor, so a full pipe cannot stall the child; it serves as
        // the message if the exit code is not 0.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        String json = new String(Files.readAllBytes(new File(dir, "path/to/your/output.json").toPath()));
        // The space after each colon shows the JSON is pretty-printed.
        assertTrue(json, json.contains("\"title\": \"News One\""));
        assertTrue(json, json.contains("\"licenseType\": \"com.widevine.alpha\""));
    }

    @Test
    public void analyticsEventsAreEqualOnlyToThemselves() {
        AnalyticsEvent event = new AnalyticsEvent("play", Collections.singletonMap("id", 1));
        AnalyticsEvent twin = new AnalyticsEvent("play", Collections.singletonMap("id", 1));
        assertEquals(event, event);
        // Equal name and data still give two unequal events with different hash codes.
        assertFalse(event.equals(twin));
        assertFalse(event.hashCode() == twin.hashCode());
        assertTrue(event.toString(), event.toString().contains("name='play'") && event.toString().contains(event.getId()));
        assertTrue(ObjectEquality.equal(null, null));
        // ObjectEquality.equal compares with equals, not identity, and treats two nulls as equal
        // and one null as unequal.
        assertTrue(ObjectEquality.equal("a", new String("a")));
        assertFalse(ObjectEquality.equal("a", null));
        assertFalse(ObjectEquality.equal(null, "a"));
    }

    @Test
    public void suppressorsAttachTheSuppressedException() {
        Exception primary = new Exception("primary");
        Exception first = new Exception("first");
        Exception second = new Exception("second");
        M3U8ToJsonConverterSuppressor.addSuppressed(primary, first);
        M3U8UtilsSuppressor.addSuppressed(primary, second);
        // Each helper appends, so the suppressed array keeps the order of the calls.
        assertSame(first, primary.getSuppressed()[0]);
        assertSame(second, primary.getSuppressed()[1]);
    }
}
