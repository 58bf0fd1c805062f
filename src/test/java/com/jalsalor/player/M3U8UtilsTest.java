/*
 * Robolectric tests for M3U8Utils.convert and M3U8Generator.generateM3U8, using files in the app's
 * files folder. Each convert test hands over a delegate that stores whatever arrives in result,
 * then polls until result is set, since convert reports asynchronously. A success also records the
 * looper it ran on.
 */
package com.jalsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class M3U8UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the entry list on success or the message string on failure, so tests tell the outcome
     * apart by type.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<Looper> deliveredOn = new AtomicReference<>();
    private final M3U8Utils.RequestDelegate delegate = new M3U8Utils.RequestDelegate() {
        @Override
        public void onSucces(List<M3U8Entry> model) {
            deliveredOn.set(Looper.myLooper());
            result.set(model);
        }

        @Override
        public void onFailed(String response) {
            result.set(response);
        }
    };

    @Test
    @SuppressWarnings("unchecked")
    public void convertDeliversNonEmptyEntriesOnTheMainThread() throws Exception {
        File m3u8 = new File(context.getFilesDir(), "list.m3u8");
        // PlainJvmTest.PLAYLIST parses to two entries, the second without a URL, yet one entry is
        // expected here, so convert leaves out entries with no URL.
        Files.write(m3u8.toPath(), PlainJvmTest.PLAYLIST.getBytes());
        M3U8Utils.convert(m3u8.getPath(), new File(context.getFilesDir(), "list.json").getPath(), delegate);
        Streams.waitFor(() -> result.get() != null);
        List<M3U8Entry> entries = (List<M3U8Entry>) result.get();
        assertEquals(1, entries.size());
        assertEquals("News One", entries.get(0).EXTINF.title);
        assertSame(Looper.getMainLooper(), deliveredOn.get());
    }

    @Test
    public void convertFailsForAMissingPlaylist() {
        M3U8Utils.convert(new File(context.getFilesDir(), "none.m3u8").getPath(), new File(context.getFilesDir(), "none.json").getPath(), delegate);
        Streams.waitFor(() -> result.get() != null);
        // The failure message names the missing file.
        assertTrue(String.valueOf(result.get()), result.get().toString().contains("none.m3u8"));
    }

    @Test
    public void convertFailsWhenTheJsonCannotBeWritten() throws Exception {
        // Gson writes no NaN, so the JSON file is left cut off.
        File m3u8 = new File(context.getFilesDir(), "nan.m3u8");
        Files.write(m3u8.toPath(), "#EXTINF:NaN,Bad\nhttp://stream.test/1.m3u8\n".getBytes());
        M3U8Utils.convert(m3u8.getPath(), new File(context.getFilesDir(), "nan.json").getPath(), delegate);
        Streams.waitFor(() -> result.get() != null);
        // The failure message is expected to mention the NaN value.
        assertTrue(String.valueOf(result.get()), result.get().toString().contains("NaN"));
    }

    @Test
    public void generatorWritesOneVariantPerUrl() throws Exception {
        // Three parallel lists: entry i of each gives one variant's URL, bandwidth and resolution.
        String path = M3U8Generator.generateM3U8(context, Arrays.asList("http://a.test/1.m3u8", "http://a.test/2.m3u8"),
                Arrays.asList(800000, 1600000), Arrays.asList("640x360", "1280x720"));
        // The playlist is written to video.m3u8 in the files folder and its path is returned.
        assertEquals(new File(context.getFilesDir(), "video.m3u8").getPath(), path);
        // Each variant is an EXT-X-STREAM-INF line followed by its URL, after one #EXTM3U header.
        assertEquals(Arrays.asList("#EXTM3U",
                "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360", "http://a.test/1.m3u8",
                "#EXT-X-STREAM-INF:BANDWIDTH=1600000,RESOLUTION=1280x720", "http://a.test/2.m3u8"),
                Files.readAllLines(new File(path).toPath()));
    }
}
