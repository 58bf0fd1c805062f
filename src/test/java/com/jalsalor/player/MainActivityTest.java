/*
 * Drives MainActivity under Robolectric. start writes the playlist file and launches the activity,
 * and rows waits until the list shows an expected number of rows. The tests check row text and
 * logos, case-insensitive search, and the toast for a missing file. They also check that tapping a
 * row opens PlayerActivity with that row's URL, ClearKey DRM and title.
 */
package com.jalsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Three entries, but the last has no URL, so only two rows appear; the KODIPROP lines before
     * the first EXTINF give News One its ClearKey kid:key pair.
     */
    private static final String PLAYLIST = "#EXTM3U\n"
            + "#KODIPROP:inputstream.adaptive.license_type=clearkey\n"
            + "#KODIPROP:inputstream.adaptive.license_key=00112233445566778899aabbccddeeff:ffeeddccbbaa99887766554433221100\n"
            + "#EXTINF:-1 tvg-logo=\"http://127.0.0.1:9/logo.png\" group-title=\"News\",News One\n"
            + "http://127.0.0.1:9/news.m3u8\n"
            + "#EXTINF:-1 group-title=\"Sport\",Sport Two\n"
            + "http://127.0.0.1:9/sport.m3u8\n"
            + "#EXTINF:-1 group-title=\"Empty\",No Link\n";

    /**
     * A null playlist writes no file, which the missing-playlist test needs; setup runs the
     * activity through create, start and resume.
     */
    private MainActivity start(String playlist) throws Exception {
        if (playlist != null) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "playlist.m3u8");
            Files.write(file.toPath(), playlist.getBytes());
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView rows(MainActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Both counts are checked because the adapter changes its count before the RecyclerView
        // lays out that many child views.
        Streams.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void showsEntriesWithUrls() throws Exception {
        RecyclerView list = rows(start(PLAYLIST), 2);
        assertEquals("News One", text(list, 0, R.id.titleTextView));
        assertEquals("News", text(list, 0, R.id.groupTitleTextView));
        assertEquals("Sport Two", text(list, 1, R.id.titleTextView));
        assertEquals("Sport", text(list, 1, R.id.groupTitleTextView));
        // Glide shows app_icon while the logo loads; a row without a logo gets it directly.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.logoImageView)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.logoImageView)).getDrawable());
    }

    @Test
    public void searchFieldFiltersByTitle() throws Exception {
        MainActivity activity = start(PLAYLIST);
        rows(activity, 2);
        EditText search = activity.findViewById(R.id.search);
        // Upper-case search text still matches "Sport Two", and clearing the text brings both rows
        // back.
        search.setText("SPORT");
        assertEquals("Sport Two", text(rows(activity, 1), 0, R.id.titleTextView));
        search.setText("");
        rows(activity, 2);
    }

    @Test
    public void missingPlaylistShowsMessageAndEmptyList() throws Exception {
        MainActivity activity = start(null);
        Streams.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With no playlist no adapter is set, so the list has no rows, and the activity stays
        // open.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list)).getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tapPlaysTheRowWithItsClearKey() throws Exception {
        // An empty episode list, so the player has no previous or next episode and hides both
        // buttons.
        DataHolder.setData(new java.util.ArrayList<>());
        MainActivity activity = start(PLAYLIST);
        rows(activity, 2).getChildAt(0).performClick();
        // The tap starts the player with the alpha_in enter animation.
        assertEquals(R.anim.alpha_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into a fresh PlayerActivity to see what it plays.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = controller.get();
        MediaItem.LocalConfiguration playing = player.helper.getPlayerView().getPlayer().getCurrentMediaItem().localConfiguration;
        assertEquals("http://127.0.0.1:9/news.m3u8", playing.uri.toString());
        assertEquals(C.CLEARKEY_UUID, playing.drmConfiguration.scheme);
        assertEquals("News One", ((TextView) player.findViewById(R.id.textview7)).getText().toString());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.exo_prev1).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.exo_next1).getVisibility());
        // Takes the activity through the rest of its lifecycle before the test ends.
        controller.pause().stop().destroy();
    }
}
