/*
 * Checks that Lyrics.parse reads a JSON reply whose lyrics field holds Base64 of UTF-8 text,
 * giving back the track id and the decoded text with its line break intact.
 */
package com.samsung.radio.model;

import static org.junit.Assert.assertEquals;

import android.util.Base64;
import android.util.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    @Test
    public void parsesBase64LyricsOfTrack() throws Exception {
        String text = "Hello\nworld";
        // NO_WRAP keeps the encoded text on one line, so it sits inside the JSON string without
        // any newline.
        String body = "{\"resultCode\":0,\"trackId\":\"t1\",\"lyrics\":\""
                + Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP) + "\"}";
        Lyrics lyrics = Lyrics.parse(new JsonReader(new StringReader(body)));
        assertEquals("t1", lyrics.getTrackId());
        assertEquals(text, lyrics.getLyricsText());
    }
}
