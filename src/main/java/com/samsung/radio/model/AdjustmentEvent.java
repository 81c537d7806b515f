/*
 * Records one event with its type, date string and elapsed milliseconds, filled by setters or by
 * parse and written out as JSON by writeJson. writeJson and parse share the keys eventType,
 * eventDate and millisElapsed, so the output of one can be read back by the other.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

public class AdjustmentEvent implements Parcelable {

    private String eventType;
    private String eventDate;
    private long millisElapsed;

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setMillisElapsed(long millisElapsed) {
        this.millisElapsed = millisElapsed;
    }

    /**
     * Writes a single JSON object; JsonWriter encodes a null eventType or eventDate as a JSON null
     * literal.
     */
    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();

        writer.name("eventType").value(eventType);
        writer.name("eventDate").value(eventDate);
        writer.name("millisElapsed").value(millisElapsed);

        writer.endObject();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Unlike the other parsers in this package, IOException propagates to the caller here. Unknown
     * keys are skipped, and a missing millisElapsed stays 0.
     */
    public static AdjustmentEvent parse(JsonReader jsonReader) throws IOException {
        AdjustmentEvent adjustmentEvent = new AdjustmentEvent();

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if(name.equals("eventType")) {
                adjustmentEvent.eventType = jsonReader.nextString();
            } else if(name.equals("eventDate")) {
                adjustmentEvent.eventDate = jsonReader.nextString();
            } else if(name.equals("millisElapsed")) {
                adjustmentEvent.millisElapsed = jsonReader.nextLong();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();

        return adjustmentEvent;
    }
}
