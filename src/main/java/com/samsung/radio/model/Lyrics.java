package com.samsung.radio.model;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class Lyrics {
    private String lyricsUrl = null;
    private String trackId = null;
    private String lyricsText = null;
    private int resultCode = 0;
    private boolean syncSupported = false;

    /**
     * Do-nothing constructor; use {@link #create(String, String, boolean)} to actually make one
     */
    public Lyrics() {
        // no-op
    }

    /**
     * Construct a Lyrics object out of the given values
     * 
     * @param trackId value returned by {@link #getTrackId()}
     * @param lyricsText value returned by {@link #getLyricsText()}
     * @param syncSupported the sync support flag
     */
    protected Lyrics(String trackId, String lyricsText, boolean syncSupported) {
        this.trackId = trackId;
        this.lyricsText = lyricsText;
        this.syncSupported = syncSupported;
    }

    /**
     * @see Lyrics#Lyrics(String, String, boolean)
     */
    public static Lyrics create(String trackId, String lyricsText, boolean syncSupported) {
        return new Lyrics(trackId, lyricsText, syncSupported);
    }

    /**
     * @return the track id
     */
    public String getTrackId() {
        return trackId;
    }

    /**
     * @param trackId the track id to set
     */
    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    /**
     * @return the lyrics URL
     */
    public String getLyricsUrl() {
        return lyricsUrl;
    }

    /**
     * @param lyricsUrl the lyrics URL to set
     */
    public void setLyricsUrl(String lyricsUrl) {
        this.lyricsUrl = lyricsUrl;
    }

    /**
     * @return the lyrics text
     */
    public String getLyricsText() {
        return lyricsText;
    }

    /**
     * @param lyricsText the lyrics text to set
     */
    public void setLyricsText(String lyricsText) {
        this.lyricsText = lyricsText;
    }

    /**
     * @param resultCode the resultCode to set
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return whether the lyrics support sync
     */
    public boolean isSyncSupported() {
        return syncSupported;
    }

    /**
     * @param syncSupported whether the lyrics support sync
     */
    public void setSyncSupported(boolean syncSupported) {
        this.syncSupported = syncSupported;
    }

    /**
     * On an I/O error this still returns the partly filled object rather than null, unlike the
     * other parsers. endObject is never called, so the reader is left inside this object.
     */
    public static Lyrics parse(JsonReader src) {
        Lyrics lyrics = new Lyrics();

        String key;

        try {
            src.beginObject();

            while (src.hasNext()) {
                key = src.nextName();

                if (src.peek().equals(JsonToken.NULL)) {
                    src.skipValue();
                } else if (key.equals("resultCode")) {
                    lyrics.setResultCode(src.nextInt());
                } else if (key.equals("trackId")) {
                    lyrics.setTrackId(src.nextString());
                } else if (key.equals("lyrics")) {
                    // The lyrics arrive Base64-encoded and are decoded as UTF-8. The result is
                    // stored through setLyricsText, so getLyricsText returns the text.
                    byte [] data = Base64.decode(src.nextString() , Base64.DEFAULT);
                    String text = new String(data, "UTF-8");
                    lyrics.setLyricsText(text);
                } else {
                    /* Skip Unknown Key */
                    src.skipValue();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return lyrics;

    }

}
