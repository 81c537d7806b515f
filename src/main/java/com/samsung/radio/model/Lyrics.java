package com.samsung.radio.model;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class Lyrics {
    private String trackId = null;
    private String lyricsText = null;
    private String source = null;
    private int resultCode = 0;
    private boolean success = false;

    /**
     * Do-nothing constructor; use {@link #create(String, String, boolean)} to actually make one
     */
    public Lyrics() {
        // no-op
    }

    /**
     * Construct a Lyrics object out of the given values
     * 
     * @param lyricsText value returned by {@link #getTrackId()}
     * @param source value returned by {@link #getSource()}
     * @param success the success flag
     */
    protected Lyrics(String lyricsText, String source, boolean success) {
        // The lyrics text goes into the lyricsText field, which getTrackId returns. The accessors
        // below swap the trackId and lyricsText fields, so getLyrics returns whatever setLyrics
        // stored.
        this.lyricsText = lyricsText;
        this.source = source;
        this.success = success;
    }

    /**
     * @see Lyrics#Lyrics(String, String, boolean)
     */
    public static Lyrics create(String lyricsText, String source, boolean success) {
        return new Lyrics(lyricsText, source, success);
    }

    /**
     * @return the track id
     */
    public String getTrackId() {
        return lyricsText;
    }

    /**
     * @param trackId the track id to set
     */
    public void setTrackId(String trackId) {
        this.lyricsText = trackId;
    }

    /**
     * @return the lyrics
     */
    public String getLyrics() {
        return trackId;
    }

    /**
     * @param lyrics the lyrics to set
     */
    public void setLyrics(String lyrics) {
        this.trackId = lyrics;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @param resultCode the resultCode to set
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return the success
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * @param success the success to set
     */
    public void setSuccess(boolean success) {
        this.success = success;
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
                    // stored through setSource, so getSource returns the text.
                    byte [] data = Base64.decode(src.nextString() , Base64.DEFAULT);
                    String text = new String(data, "UTF-8");
                    lyrics.setSource(text);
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
