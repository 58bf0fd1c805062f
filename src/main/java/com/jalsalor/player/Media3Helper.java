/*
 * Builds and drives one ExoPlayer for a CustomPlayerView. The header setters fill a shared map.
 * Each initialize method builds a MediaItem (plain, with a side-loaded subtitle, or with ClearKey
 * or license-server DRM) and hands it to play. play creates a new player whose HTTP and DRM
 * requests all go through one data source factory carrying those headers. The lifecycle methods
 * pause, resume and release that player, and do nothing before the first initialize call.
 */
package com.jalsalor.player;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plays a stream with ExoPlayer in a CustomPlayerView. The headers set before an initialize method
 * go with every HTTP request: the stream, its playlists and segments, and license requests.
 */
public class Media3Helper {
    private final Activity activity;
    private final CustomPlayerView playerView;
    /**
     * One value per header name, so calling a setter again replaces the earlier value; the map is
     * read when play builds a player.
     */
    private final Map<String, String> headers = new HashMap<>();
    private ExoPlayer player;

    public Media3Helper(Activity activity, CustomPlayerView playerView) {
        this.activity = activity;
        this.playerView = playerView;
    }

    public CustomPlayerView getPlayerView() {
        return playerView;
    }

    public void setUserAgent(String userAgent) {
        headers.put("User-Agent", userAgent);
    }

    public void setCookie(String cookie) {
        headers.put("Cookie", cookie);
    }

    public void setReferer(String referer) {
        headers.put("Referer", referer);
    }

    public void setOrigin(String origin) {
        headers.put("Origin", origin);
    }

    public void initializePlayer(String uri) {
        play(new MediaItem.Builder().setUri(uri).build(), 0);
    }

    /**
     * startMs sets where playback begins; the default selection flag makes the subtitle track
     * chosen without the user picking it.
     */
    public void initializePlayerWithSubtitles(String uri, String subUrl, long startMs) {
        MediaItem.SubtitleConfiguration subtitle = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subUrl))
                .setMimeType(subtitleMimeType(subUrl))
                .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                .build();
        play(new MediaItem.Builder().setUri(uri).setSubtitleConfigurations(Collections.singletonList(subtitle)).build(), startMs);
    }

    /**
     * kidKey is "kid:key" in hex. The pair becomes a ClearKey license that a data: URI serves
     * locally, so no license server is asked.
     */
    public void initializePlayerWithClearKey(String url, String kidKey, String scheme) {
        // The limit of 2 keeps any further colons in the key part; a value with no colon leaves
        // pair one element long, so pair[1] throws ArrayIndexOutOfBoundsException.
        String[] pair = kidKey.split(":", 2);
        // Builds a ClearKey JSON Web Key set with one symmetric ("oct") key; a 32-hex-digit kid or
        // key is 16 bytes and becomes 22 base64url characters.
        String license = "{\"keys\":[{\"kty\":\"oct\",\"k\":\"" + base64Url(pair[1].trim())
                + "\",\"kid\":\"" + base64Url(pair[0].trim()) + "\"}],\"type\":\"temporary\"}";
        // NO_WRAP keeps line breaks out of the data URI.
        String licenseUri = "data:application/json;base64," + Base64.encodeToString(license.getBytes(), Base64.NO_WRAP);
        play(drmItem(url, C.CLEARKEY_UUID, licenseUri), 0);
    }

    /**
     * An empty licenseUrl plays without DRM.
     */
    public void initializePlayerWithLicense(String url, String licenseUrl, String scheme) {
        if (licenseUrl.isEmpty()) {
            initializePlayer(url);
        } else {
            // Util.getDrmUuid turns a scheme name such as "widevine", or a UUID string, into that
            // DRM system's UUID.
            play(drmItem(url, Util.getDrmUuid(scheme), licenseUrl), 0);
        }
    }

    public void seekBySeconds(int seconds) {
        // Negative seconds seek back and the result is clamped at 0, so at 5000 ms a seek by -10
        // lands at 0; the 1000L keeps the multiplication in long.
        player.seekTo(Math.max(0, player.getCurrentPosition() + seconds * 1000L));
    }

    /**
     * A released player still reports the position it stopped at.
     */
    public long currentTimeMs() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void setControllerVisibility(boolean visible) {
        playerView.setUseController(visible);
    }

    public void onStart() {
        if (player != null) {
            player.play();
        }
    }

    public void onResume() {
        onStart();
    }

    /**
     * Picture-in-picture pauses the activity while the video is still seen, so it goes on playing.
     */
    public void onPause() {
        if (player != null && !activity.isInPictureInPictureMode()) {
            player.pause();
        }
    }

    public void onStop() {
        if (player != null) {
            player.pause();
        }
    }

    public void onDestroy() {
        finish();
    }

    public void finish() {
        // The isReleased check lets finish and onDestroy both run without releasing twice.
        if (player != null && !player.isReleased()) {
            player.release();
        }
    }

    private void play(MediaItem item, long startMs) {
        // DefaultDataSource passes http and https to the wrapped HTTP factory and reads other
        // schemes itself, including the data: URI built for ClearKey; redirects between http and
        // https are followed.
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity,
                new DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers).setAllowCrossProtocolRedirects(true));
        DefaultDrmSessionManagerProvider drmProvider = new DefaultDrmSessionManagerProvider();
        // License requests use the same factory, so they carry the same headers and can read a
        // data: license URI.
        drmProvider.setDrmHttpDataSourceFactory(dataSourceFactory);
        player = new ExoPlayer.Builder(activity)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory).setDrmSessionManagerProvider(drmProvider))
                .build();
        playerView.setPlayer(player);
        player.setMediaItem(item, startMs);
        player.prepare();
        player.play();
    }

    private static MediaItem drmItem(String url, UUID scheme, String licenseUri) {
        return new MediaItem.Builder().setUri(url)
                .setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(scheme).setLicenseUri(licenseUri).build())
                .build();
    }

    /**
     * Hex text becomes raw bytes, then unpadded base64url on one line, the form JWK key fields
     * use.
     */
    private static String base64Url(String hex) {
        return Base64.encodeToString(Util.getBytesFromHexString(hex), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String subtitleMimeType(String subUrl) {
        // getPath leaves out the query, so x.srt?lang=en still matches; lower-casing makes .SRT
        // match too, and a null path becomes "null", which falls through to WebVTT.
        String path = String.valueOf(Uri.parse(subUrl).getPath()).toLowerCase();
        if (path.endsWith(".srt")) {
            return MimeTypes.APPLICATION_SUBRIP;
        } else if (path.endsWith(".ass") || path.endsWith(".ssa")) {
            return MimeTypes.TEXT_SSA;
        } else if (path.endsWith(".ttml") || path.endsWith(".dfxp") || path.endsWith(".xml")) {
            return MimeTypes.APPLICATION_TTML;
        }
        return MimeTypes.TEXT_VTT;
    }
}
