/*
 * Asks the server to check a list of track IDs and returns what it reports about each.
 * appendParams sends the user, target and device identifiers, plus the IDs joined into one
 * trackIdList value. parseResponse reads the reply and builds a Track for each list entry, holding
 * only the track ID and its purchasable, seed-usable and premium-only values.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Track;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Delegate to Verify Song 
 */
public class VerifySongsRequest extends QueryRequest<ArrayList<String>>
{
    private static final String logTag = VerifySongsRequest.class.getSimpleName();
    private int requestCode = 107;

    /**
     * Must not be null, because buildUrl iterates it directly; an empty list sends an empty
     * trackIdList.
     */
    private List<String> trackIds;

    public VerifySongsRequest(int apiType, int targetId, ApiListener listener, List<String> trackIds)
    {
        super(apiType, targetId, listener);
        this.trackIds = trackIds;
    }

    @Override
    public int getRequestCode()
    {
        return requestCode;
    }

    @Override
    protected String getApiName()
    {
        return "songVerify";
    }

    @Override
    protected String getLogTag()
    {
        return logTag;
    }

    /**
     * Joins the IDs with @ and no encoding, so ["a", "b", "c"] becomes a@b@c. A single ID is sent
     * alone, and an empty list gives an empty string.
     */
    private String buildUrl()
    {
        StringBuffer url = new StringBuffer();
        int i = 0;
        for (String trackId : trackIds)
        {
            if (0 != i++)
            {
                url.append("@");
            }
            url.append(trackId);
        }
        return url.toString();
    }

    @Override
    protected String getPathPrefix()
    {
        return "radio";
    }

    @Override
    protected void appendParams(StringBuffer url)
    {
        url.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        url.append("&").append("id").append("=").append(targetId);
        url.append("&").append("shopId").append("=").append(MusicRadioFeature.getInstance().getLanguageCode());
        url.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());
        url.append("&").append("trackIdList").append("=").append(buildUrl());
    }

    /**
     * Expects the reader to be inside the reply object; unknown top-level fields are skipped. The
     * list of parsed Track objects becomes the result whatever the result code, and it stays empty
     * if the reply has no list field.
     */
    @Override
    protected void parseResponse(JsonReader reader) throws IOException
    {
        ArrayList tracks = new ArrayList();
        while (reader.hasNext())
        {
            String name = reader.nextName();
            if (name.equals("id"))
            {
                // skip id value
                reader.skipValue();
            }
            else if (name.equals("resultCode"))
            {
                this.resultCode = reader.nextInt();
            }
            else if (name.equals("resultMsg"))
            {
                resultMessage = reader.nextString();
            }
            else if (name.equals("list"))
            {
                reader.beginArray();
                while (reader.hasNext())
                {
                    Track track = new Track();
                    // Each entry must be a JSON object; beginObject and endObject bracket its
                    // fields so the next entry starts cleanly.
                    reader.beginObject();
                    while (reader.hasNext())
                    {
                        String childName = reader.nextName();
                        if (childName.equals("trackId"))
                        {
                            track.setTrackId(reader.nextString());
                        }
                        else if (childName.equals("songPurchasable"))
                        {
                            track.setPurchasable(reader.nextString());
                        }
                        else if (childName.equals("seedUsable"))
                        {
                            track.setSeedUsable(reader.nextString());
                        }
                        else if (childName.equals("premiumOnlyYn"))
                        {
                            track.setPremiumOnlyYn(reader.nextString());
                        }
                        else
                        {
                            // Any other entry field is skipped, so the Track keeps only the four
                            // values read above.
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    tracks.add(track);
                }
                reader.endArray();
            }
            else
            {
                reader.skipValue();
            }
        }
        this.result = tracks;
    }
}
