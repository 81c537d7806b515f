/*
 * Represents one track-play record for a station. It is filled field by field through setters and
 * serialized with writeJson, whose output also backs toString. fromJson reads the same keys back,
 * so the two round-trip, except that orderId is written from the logged-in user's nickname and
 * ignored on read. Each adjustment event in the events list writes itself.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.samsung.radio.account.SamsungLogin;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

public class TrackPlay implements Parcelable
{
    private String trackId;

    private String stationId;

    private String settlementExt;
    
    private String country;
    
    private String startDate;
    private String endDate;
    
    private String userTier;
    private String playType;

    /**
     * Stays null until setEvents or a parsed events key supplies a list; writeJson iterates it
     * without a null check, so it must be set before writing.
     */
    private ArrayList<AdjustmentEvent> events;

    public void setTrackId(String trackId)
    {
        this.trackId = trackId;
    }

    public void setStationId(String stationId)
    {
        this.stationId = stationId;
    }

    public void setSettlementExt(String settlementExt)
    {
        this.settlementExt = settlementExt;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }
    
    public void setStartDate(String startDate)
    {
        this.startDate= startDate;
    }
    public void setEndDate(String endDate)
    {
        this.endDate= endDate;
    }

    public void setEvents(ArrayList<AdjustmentEvent> events)
    {
        this.events = events;
    }
    

    public void setUserTier(String userTier)
    {
        this.userTier= userTier;
    }
    
    public void setPlayType(String playType)
    {
        this.playType = playType;
    }
    
    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        {
            writer.name("trackId").value(this.trackId);
            writer.name("stationId").value(this.stationId);
            writer.name("settlementExt").value(this.settlementExt);
            writer.name("country").value(this.country);
            writer.name("startDate").value(this.startDate);
            writer.name("endDate").value(this.endDate);
            writer.name("userTier").value(this.userTier);
            writer.name("playType").value(this.playType);
            // orderId is present only while a user is logged in, and it is filled from the login
            // singleton's nickname at write time, not from a field.
            if (SamsungLogin.getInstance().getUserInfo() != null){
                writer.name("orderId").value(SamsungLogin.getInstance().getUserInfo().getNickname());
            }
            
            
            // Events keep their list order; an empty list writes an empty array.
            writer.name("events");
            writer.beginArray();
            {
                for (AdjustmentEvent event : events)
                {
                    event.writeJson(writer);
                }
            }
            writer.endArray();
        }
        writer.endObject();
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

    }


    @Override
    public String toString()
    {
        // Renders the same JSON as writeJson into memory; if writeJson throws IOException, the
        // default Object.toString is returned instead.
        StringWriter str = new StringWriter();
        JsonWriter writer = new JsonWriter(str);
        try
        {
            writeJson(writer);
            return str.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        
        return super.toString();
    }
    
    /**
     * Parses a JSON object string into a new TrackPlay. JSON nulls and unknown keys are skipped.
     * Any IOException or RuntimeException during parsing is printed, and the object is returned
     * with whatever fields were read before the failure, so the result is never null.
     */
    public static TrackPlay fromJson(String source)
    {

        TrackPlay trackPlay = new TrackPlay();
        JsonReader reader = new JsonReader(new StringReader(source));
        try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                if (reader.peek().equals(JsonToken.NULL))
                {
                    reader.skipValue();
                }
                else if (name.equals("trackId"))
                {
                    trackPlay.trackId = reader.nextString();
                }
                else if (name.equals("stationId"))
                {
                    trackPlay.stationId = reader.nextString();
                }
                else if (name.equals("settlementExt"))
                {
                    trackPlay.settlementExt = reader.nextString();
                }
                else if (name.equals("country"))
                {
                    trackPlay.country = reader.nextString();
                }
                else if (name.equals("startDate"))
                {
                    trackPlay.startDate = reader.nextString();
                }
                else if (name.equals("endDate"))
                {
                    trackPlay.endDate = reader.nextString();
                }
                else if (name.equals("userTier"))
                {
                    trackPlay.userTier = reader.nextString();
                }
                else if (name.equals("playType"))
                {
                    trackPlay.playType = reader.nextString();
                }
                else if (name.equals("orderId"))
                {
                    // orderId is consumed to keep the reader in step but is not stored; writeJson
                    // rebuilds it from the login state.
                    reader.nextString();
                }
                else if (name.equals("events"))
                {
                    reader.beginArray();
                    ArrayList<AdjustmentEvent> events = new ArrayList<AdjustmentEvent>();
                    while (reader.hasNext())
                    {
                        events.add(AdjustmentEvent.parse(reader));
                    }
                    reader.endArray();
                    // Events are replaced only when the key is present; without it, events stays
                    // null.
                    trackPlay.setEvents(events);
                }
                else
                {
                    reader.skipValue();
                }

            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                // Closing in finally releases the reader on both the success and failure paths.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return trackPlay;
    }
}
