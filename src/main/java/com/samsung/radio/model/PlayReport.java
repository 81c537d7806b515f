/*
 * Report of one track play at a station, built with create for sending or rebuilt from JSON by
 * parse, and written out through the JsonWritable contract. write emits reportType, playLength and
 * dateStamp, then the station's summary under stationInfo and the track under trackInfo. parse
 * reads the same keys back in any order, skipping JSON null values and unknown keys.
 */
package com.samsung.radio.model;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.IOException;

/**
 * Model object for report POST object.
 */
public class PlayReport implements JsonWritable {
    /**
     * Default report type; create keeps it, and only parse can replace it with the value read from
     * JSON.
     */
    private String reportType = "01";
    private int playLength;
    private String dateStamp;
    private Track track;
    private Station station;
    private String stationId;

    public static PlayReport create(int playLength, String dateStamp, Track track, Station station) {
        PlayReport obj = new PlayReport();
        obj.playLength = playLength;
        obj.dateStamp = dateStamp;
        obj.track = track;
        obj.station = station;
        // stationId is cached from the station at creation and stays null for a null station;
        // parse does not set it.
        if (obj.station != null) {
        	obj.stationId = obj.station.getStationId();
        }
        return obj;
    }

    public int getPlayLength() {
        return playLength;
    }
    
    public String getStationId() {
        return stationId;
    }

    public String getDateStamp() {
        return dateStamp;
    }

    public Track getTrack() {
        return track;
    }

    public Station getStation() {
        return station;
    }

    @Override
    public void write(JsonWriter dest) {
        try {
            dest.beginObject();

            // Keys are written in this fixed order. An IOException stops writing partway and is
            // only printed, so dest may be left holding an unfinished object.
            dest.name("reportType").value(reportType);
            dest.name("playLength").value(playLength);
            dest.name("dateStamp").value(dateStamp);

            /* Station */
            dest.name("stationInfo");
            station.writeSummaryJson(dest);

            /* Track */
            dest.name("trackInfo");
            track.writeJson(dest);

            dest.endObject();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse the object from the given stream
     * 
     * @param src the JsonReader to read from
     * @return the parsed PlayReport
     */
    public static PlayReport parse(JsonReader src) {
        PlayReport report = new PlayReport();

        String key;

        try {
            src.beginObject();

            while (src.hasNext()) {
                key = src.nextName();

                if (src.peek().equals(JsonToken.NULL)) {
                    src.skipValue();

                } else if (key.equals("reportType")) {
                    report.reportType = src.nextString();

                } else if (key.equals("playLength")) {
                    report.playLength = src.nextInt();

                } else if (key.equals("dateStamp")) {
                    report.dateStamp = src.nextString();

                } else if (key.equals("stationInfo")) {
                    report.station = Station.fromJsonSummary(src);
                    
                } else if (key.equals("trackInfo")) {
                    // Parsing the track needs the station id, so trackInfo becomes a Track only
                    // when stationInfo came earlier in the same object; otherwise track is null.
                    if (report.station != null) {
                        report.track = Track.parseTrack(src, report.station.getStationId());
                    } else {
                        report.track = null;
                    }

                } else {
                    // unknown key
                    src.skipValue();
                }

            }

            src.endObject();

        } catch (IOException e) {
            // Any read failure discards the partly filled report, so callers get null rather than
            // a half-built object.
            report = null;
            e.printStackTrace();
        }

        return report;
    }

}
