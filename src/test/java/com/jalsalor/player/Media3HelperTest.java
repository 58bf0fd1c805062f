/*
 * Starts PlayerActivity through the Streams rule, which serves local files and records each
 * request's headers. The tests check the MediaItem that Media3Helper built from the intent extras:
 * the headers, no DRM, ClearKey from a kid:key pair, Widevine with a license server, and a
 * side-loaded subtitle.
 */
package com.jalsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Media3HelperTest {
    @Rule
    public final Streams streams = new Streams();

    private PlayerActivity start(Intent intent) {
        return streams.start(PlayerActivity.class, intent).get();
    }

    /**
     * url, title and pos are the extras every test here starts from.
     */
    private Intent intent(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", url).putExtra("title", "T").putExtra("pos", "0");
    }

    private MediaItem.LocalConfiguration playing(PlayerActivity activity) {
        return activity.helper.getPlayerView().getPlayer().getCurrentMediaItem().localConfiguration;
    }

    @Test
    public void playsStreamWithHeadersAndNoDrm() {
        // agent, coo, ref and org become the User-Agent, Cookie, Referer and Origin headers.
        PlayerActivity activity = start(intent(streams.url("a.wav")).putExtra("agent", "UA/1")
                .putExtra("coo", "c=1").putExtra("ref", "http://r/").putExtra("org", "http://o"));
        Player player = activity.helper.getPlayerView().getPlayer();
        // Waiting for a ready player ensures at least one request has reached the server.
        Streams.waitFor(() -> player.getPlaybackState() >= Player.STATE_READY);
        assertEquals("UA/1", streams.requests.get(0).getFirst("User-Agent"));
        assertEquals("c=1", streams.requests.get(0).getFirst("Cookie"));
        assertEquals("http://r/", streams.requests.get(0).getFirst("Referer"));
        assertEquals("http://o", streams.requests.get(0).getFirst("Origin"));
        // With no drm extra the item carries no DRM configuration.
        assertNull(playing(activity).drmConfiguration);
    }

    @Test
    public void playsClearKeyFromKidAndKey() {
        PlayerActivity activity = start(intent(streams.url("a.wav")).putExtra("drm", "00112233445566778899aabbccddeeff:ffeeddccbbaa99887766554433221100"));
        MediaItem.DrmConfiguration drm = playing(activity).drmConfiguration;
        assertEquals(C.CLEARKEY_UUID, drm.scheme);
        // Strips the data URI prefix and decodes the base64 license JSON.
        String license = new String(Base64.decode(drm.licenseUri.toString().substring("data:application/json;base64,".length()), Base64.DEFAULT));
        // Each 32-hex-digit value is 16 bytes and must appear as 22 unpadded base64url characters.
        assertTrue(license, license.contains("\"kid\":\"ABEiM0RVZneImaq7zN3u_w\""));
        assertTrue(license, license.contains("\"k\":\"_-7dzLuqmYh3ZlVEMyIRAA\""));
    }

    @Test
    public void playsWidevineWithLicenseServer() {
        PlayerActivity activity = start(intent(streams.url("a.wav")).putExtra("drm", "https://license.test/wv"));
        MediaItem.DrmConfiguration drm = playing(activity).drmConfiguration;
        // A drm extra that is a URL selects Widevine, with that URL as license server.
        assertEquals(C.WIDEVINE_UUID, drm.scheme);
        assertEquals(Uri.parse("https://license.test/wv"), drm.licenseUri);
    }

    @Test
    public void playsSideLoadedSubtitle() {
        PlayerActivity activity = start(intent(streams.url("a.wav")).putExtra("subtitle", "http://subs.test/x.srt"));
        MediaItem.SubtitleConfiguration subtitle = playing(activity).subtitleConfigurations.get(0);
        assertEquals(Uri.parse("http://subs.test/x.srt"), subtitle.uri);
        // The .srt extension selects the SubRip MIME type.
        assertEquals(MimeTypes.APPLICATION_SUBRIP, subtitle.mimeType);
    }
}
