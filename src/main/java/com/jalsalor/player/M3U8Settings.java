/*
 * Holds the cookie, referer, origin and user agent header values for a playlist entry, which Gson
 * maps under the shown keys.
 */
package com.jalsalor.player;

import com.google.gson.annotations.SerializedName;

public class M3U8Settings {
    @SerializedName("cookie")
    public String cookie;
    @SerializedName("referer")
    public String referer;
    @SerializedName("origin")
    public String origin;
    @SerializedName("userAgent")
    public String userAgent;

    /**
     * The no-argument constructor leaves all four fields null.
     */
    public M3U8Settings() {
    }

    public M3U8Settings(String cookie, String referer, String origin, String userAgent) {
        this.cookie = cookie;
        this.referer = referer;
        this.origin = origin;
        this.userAgent = userAgent;
    }

    /**
     * The getters turn a null field into an empty string. The public fields themselves, whether
     * read directly or filled by Gson, can still be null.
     */
    public String getCookie() {
        return cookie != null ? cookie : "";
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getReferer() {
        return referer != null ? referer : "";
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getOrigin() {
        return origin != null ? origin : "";
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getUserAgent() {
        return userAgent != null ? userAgent : "";
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset value appears as null, unlike what the getters
        // return.
        return "M3U8Settings{" +
                "cookie='" + cookie + '\'' +
                ", referer='" + referer + '\'' +
                ", origin='" + origin + '\'' +
                ", userAgent='" + userAgent + '\'' +
                '}';
    }
}
