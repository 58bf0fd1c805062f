/*
 * Data holder for one playlist channel, filled by the M3U8 parser and written to and read from
 * JSON by Gson under SerializedName keys that match the field names. Any part missing from the
 * playlist stays null, and duration stays 0.
 */
package com.jalsalor.player;

import com.google.gson.annotations.SerializedName;

public class M3U8Entry {
    @SerializedName("event")
    public String event;
    @SerializedName("EXTINF")
    public ExtInf EXTINF;
    @SerializedName("KODIPROP")
    public KodiProp KODIPROP;
    @SerializedName("EXTVLCOPT")
    public ExtVlcOpt EXTVLCOPT;
    @SerializedName("SETTINGS")
    public M3U8Settings SETTINGS;
    @SerializedName("url")
    public String url;

    /**
     * Holds the inputstream.adaptive license_type, license_key, inputstreamaddon and manifestType
     * properties; any of them may be null.
     */
    public static class KodiProp {

        @SerializedName("licenseType")
        public String licenseType;
        @SerializedName("licenseKey")
        public String licenseKey;

        @SerializedName("inputstreamaddon")
        public String inputstreamaddon;
        @SerializedName("manifestType")
        public String manifestType;

    }

    /**
     * Each parsed #EXTVLCOPT line sets one of the two fields; an entry gets its lines merged.
     */
    public static class ExtVlcOpt {
        @SerializedName("httpReferrer")
        public String httpReferrer;
        @SerializedName("httpUserAgent")
        public String httpUserAgent;
    }

    /**
     * Holds one parsed #EXTINF line; the parser sets duration, title, tvgLogo and groupTitle but
     * never tvgId.
     */
    public static class ExtInf {
        @SerializedName("duration")
        public float duration;
        @SerializedName("tvgId")
        public String tvgId;
        @SerializedName("tvgLogo")
        public String tvgLogo;
        @SerializedName("groupTitle")
        public String groupTitle;
        @SerializedName("title")
        public String title;
    }
}
