/*
 * Robolectric tests for PlayerActivity, its player and CustomPlayerView, with the Streams rule
 * serving local audio files. Each test builds an intent with url, title and pos extras, starts the
 * activity through the rule, and inspects the player from activity.helper. Taps that change
 * episode or quality open WaitActivity, and throughWaitActivity follows that hop to the new
 * PlayerActivity. The tests cover the empty-URL close, start positions and their saving, quality
 * chips, episode buttons, tap zones, picture-in-picture, closing on a VPN and resize modes.
 */
package com.jalsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule
    public final Streams streams = new Streams();

    @Before
    public void setUp() {
        // DataHolder is static, so the episode list is reset to empty before each test; tests that
        // need episodes set their own.
        DataHolder.setData(new ArrayList<>());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private Intent intent(String url) {
        // pos is the index of this item in the episode list, passed as a string.
        return new Intent(app(), PlayerActivity.class).putExtra("url", url).putExtra("title", "Movie").putExtra("pos", "0");
    }

    private PlayerActivity start(Intent intent) {
        return streams.start(PlayerActivity.class, intent).get();
    }

    private static Player player(PlayerActivity activity) {
        return activity.helper.getPlayerView().getPlayer();
    }

    private static PlayerActivity ready(PlayerActivity activity) {
        // Under Robolectric the audio may run to its end between two looks.
        Streams.waitFor(() -> player(activity).getPlaybackState() >= Player.STATE_READY);
        return activity;
    }

    /** Follows the started WaitActivity on to the PlayerActivity it starts. */
    private PlayerActivity throughWaitActivity() {
        // The application shadow records the intent of each started activity; each call takes the
        // next one.
        Intent wait = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WaitActivity.class.getName(), wait.getComponent().getClassName());
        // Running WaitActivity's onCreate starts PlayerActivity and finishes WaitActivity.
        Robolectric.buildActivity(WaitActivity.class, wait).setup();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        return start(play);
    }

    private static String playingUrl(PlayerActivity activity) {
        return player(activity).getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void showsTitleAndClosesOnEmptyUrl() {
        PlayerActivity activity = start(intent(streams.url("a.wav")));
        assertEquals("Movie", ((TextView) activity.findViewById(R.id.textview7)).getText().toString());
        assertFalse(activity.isFinishing());

        // A url of only spaces counts as empty: a toast says "Empty" and the activity finishes.
        PlayerActivity empty = start(intent("   "));
        assertEquals("Empty", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void startsAtSavedPositionOrStarttimeAndSavesOnLeaving() {
        // Saved positions live in the "sh" preferences as strings, under the eKey value plus
        // "/pos".
        app().getSharedPreferences("sh", Context.MODE_PRIVATE).edit().putString("ep1/pos", "7000").commit();
        // Paired with the release in startSeek, so the seek listener is in place before playback
        // can get ready.
        streams.hold();
        ActivityController<PlayerActivity> controller =
                streams.start(PlayerActivity.class, intent(streams.url("a.wav")).putExtra("eKey", "ep1").putExtra("starttime", "3000"));
        // A saved 7000 wins over the starttime of 3000.
        assertEquals(7000, startSeek(controller.get()));
        // Pausing writes the current position back, which is expected to be at least the 7000 it
        // started at.
        controller.pause();
        long saved = Long.parseLong(app().getSharedPreferences("sh", Context.MODE_PRIVATE).getString("ep1/pos", ""));
        assertTrue(String.valueOf(saved), saved >= 7000);

        streams.hold();
        // Without an eKey there is no saved position, so starttime 5000 is used.
        assertEquals(5000, startSeek(start(intent(streams.url("a.wav")).putExtra("starttime", "5000"))));
    }

    /** The position of the first seek, which CustomPlayerView makes when playback becomes ready. */
    private long startSeek(PlayerActivity activity) {
        // -1 means no seek yet; compareAndSet keeps only the first seek's position.
        AtomicLong seekedTo = new AtomicLong(-1);
        player(activity).addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    seekedTo.compareAndSet(-1, newPosition.positionMs);
                }
            }
        });
        streams.release();
        Streams.waitFor(() -> seekedTo.get() != -1);
        return seekedTo.get();
    }

    @Test
    public void qualityChipTapPlaysThatQualityWithItsSlot() {
        Intent intent = intent(streams.url("q2.wav"));
        // Slots 1 to 3 get their own URL and a name of i * 360 + "p": 360p, 720p and 1080p.
        for (int i = 1; i <= 3; i++) {
            intent.putExtra("q" + i, streams.url("q" + i + ".wav")).putExtra("nq" + i, i * 360 + "p");
        }
        // Only slot 3 has a cookie and a license URL, so they must travel with that slot's URL.
        intent.putExtra("coo3", "slot=3").putExtra("drm3", "https://license.test/3");
        PlayerActivity activity = start(intent);
        RecyclerView chips = activity.findViewById(R.id.recyclerview1);
        // Runs pending main-thread work so the chips are laid out before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, chips.getChildCount());
        TextView second = chips.getChildAt(1).findViewById(R.id.textview3);
        assertEquals("720p", second.getText().toString());
        // The second chip, matching the playing q2 URL, gets the solid background; the others get
        // the translucent one.
        assertEquals(0xFF3B3E4F, ((GradientDrawable) second.getBackground()).getColor().getDefaultColor());
        assertEquals(0x40000000, ((GradientDrawable) ((TextView) chips.getChildAt(0).findViewById(R.id.textview3)).getBackground()).getColor().getDefaultColor());

        // Tapping the third chip goes through WaitActivity to a player for q3 with slot 3's
        // license URL and cookie.
        chips.getChildAt(2).findViewById(R.id.linear1).performClick();
        PlayerActivity next = throughWaitActivity();
        assertEquals(streams.url("q3.wav"), playingUrl(next));
        assertEquals("https://license.test/3", player(next).getCurrentMediaItem().localConfiguration.drmConfiguration.licenseUri.toString());
        // Polls because the cookie shows up only once the new player requests the stream.
        Streams.waitFor(() -> streams.requests.stream().anyMatch(h -> "slot=3".equals(h.getFirst("Cookie"))));
    }

    @Test
    public void episodeButtonsHideAtTheEndsAndNextPlaysTheNextEpisode() {
        ArrayList<HashMap<String, Object>> episodes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            HashMap<String, Object> episode = new HashMap<>();
            episode.put("title", "Episode " + i);
            episode.put("link", streams.url("e" + i + ".wav"));
            episodes.add(episode);
        }
        DataHolder.setData(episodes);
        // pos 2 is the last of three episodes, so next hides and previous shows.
        PlayerActivity last = start(intent(streams.url("e2.wav")).putExtra("pos", "2"));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.exo_next1).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.exo_prev1).getVisibility());

        // The default pos 0 is the first episode, so previous hides.
        PlayerActivity first = start(intent(streams.url("e0.wav")));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.exo_prev1).getVisibility());
        first.findViewById(R.id.exo_next1).performClick();
        PlayerActivity second = throughWaitActivity();
        assertEquals(streams.url("e1.wav"), playingUrl(second));
        assertEquals("Episode 1", ((TextView) second.findViewById(R.id.textview7)).getText().toString());
        // The new player gets the next episode's link and title, and pos moves to 1 as a string.
        assertEquals("1", second.getIntent().getStringExtra("pos"));
    }

    @Test
    public void seekZonesSeekOnDoubleTapAndToggleControllerOnSingleTap() throws Exception {
        PlayerActivity activity = ready(start(intent(streams.url("a.wav"))));
        View next = activity.findViewById(R.id.next);
        View prev = activity.findViewById(R.id.prev);
        View title = activity.findViewById(R.id.title);
        // Records the controller's state, since a single tap should flip it.
        boolean shown = activity.helper.getPlayerView().isControllerFullyVisible();
        prev.performClick();
        // The wait lets the lone tap count as a single tap rather than half of a double tap.
        Thread.sleep(400);
        Streams.waitFor(() -> activity.helper.getPlayerView().isControllerFullyVisible() != shown);
        // The title shows while the controller shows and is gone while it hides; imageview3
        // follows the title.
        Streams.waitFor(() -> title.getVisibility() == (shown ? View.GONE : View.VISIBLE));
        assertEquals(title.getVisibility(), activity.findViewById(R.id.imageview3).getVisibility());

        // Paused, the position stands still between the seeks.
        player(activity).pause();
        player(activity).seekTo(5000);
        // Two quick taps on next are a double tap, seeking 10 s: from 5000 ms to 15000, and two on
        // prev go back to 5000.
        next.performClick();
        next.performClick();
        assertEquals(15000, player(activity).getCurrentPosition());
        prev.performClick();
        prev.performClick();
        assertEquals(5000, player(activity).getCurrentPosition());
    }

    @Test
    public void pictureInPictureHidesControllerAndTitle() {
        PlayerActivity activity = start(intent(streams.url("a.wav")));
        activity.pipMod();
        assertTrue(activity.isInPictureInPictureMode());
        // Android tells the activity of the mode change; Robolectric leaves that to the test.
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        // In picture-in-picture the controller is turned off and the title is gone.
        assertFalse(activity.helper.getPlayerView().getUseController());
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void vpnOnDefaultNetworkClosesThePlayer() throws Exception {
        PlayerActivity activity = start(intent(streams.url("a.wav")));
        assertFalse(activity.isFinishing());
        // Capabilities with a VPN transport, as a VPN default network would report.
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Android calls network callbacks on its own thread, not the main one.
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            // Calls each registered callback with the VPN capabilities, off the main thread.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
                callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), vpn);
            }
        });
        thread.setUncaughtExceptionHandler((t, e) -> error.set(e));
        thread.start();
        thread.join();
        // A callback that throws on that thread would show up here.
        assertNull(error.get());
        // Polls, since the close may be handed to the main thread.
        Streams.waitFor(activity::isFinishing);
    }

    @Test
    public void toggleResizeModeCyclesTheModes() {
        PlayerActivity activity = start(intent(streams.url("a.wav")));
        CustomPlayerView view = activity.findViewById(R.id.playerView);
        AspectRatioFrameLayout frame = view.findViewById(R.id.exo_content_frame);
        // Starting from FIT, each toggle moves to the next mode and the fifth comes back to FIT.
        frame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        int[] expected = {AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FILL,
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
                AspectRatioFrameLayout.RESIZE_MODE_FIT};
        for (int mode : expected) {
            view.toggleResizeMode();
            assertEquals(mode, frame.getResizeMode());
        }
    }
}
