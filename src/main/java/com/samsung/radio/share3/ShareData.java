package com.samsung.radio.share3;

import android.net.Uri;

import com.samsung.radio.model.Seed;

import java.util.ArrayList;

/**
 * What is shared: the station and track being played, the texts built for the chosen target and
 * the deep link (radio://main) that opens the same station in the app.
 */
public class ShareData {

    private String mImageUrl;
    private String mStationName;
    private String mStationId;
    private String mStationType;
    private String mGenreId;
    private String mGenreName;
    private String mTrackTitle;
    private String mTrackId;
    private String mArtistName;
    private String mArtistId;
    /**
     * Stored by reference from setSeeds, so later changes to the caller's list show up in the next
     * buildShareUrl.
     */
    private ArrayList<Seed> mSeeds;
    /**
     * 1 selects the seed link in buildShareUrl; every other value, including the default 0, gives
     * the play link.
     */
    private int mShareType;
    private String mDialogText;
    private String mMessage;
    private String mExtraText;
    /**
     * Null until buildShareUrl runs. It reflects the fields as they were at that call, not later
     * setter calls.
     */
    private String mDeeplink;

    /**
     * 0: a type 02 station, shared by its id; 1: any other station, shared by its seeds.
     */
    public int resolveSeedMode(boolean isType02) {
        // Returns 1, the value buildShareUrl treats as a seed station, or 0, the station-id case.
        return isType02 ? 0 : 1;
    }

    /**
     * Builds the deep link for the share target code (kt, tw, fb...), kept in getDeeplink.
     */
    public void buildShareUrl(String origin) {
        Uri.Builder builder = new Uri.Builder().scheme("radio").authority("main");
        // Type 1 with a null or empty seed list falls back to the play link by station id.
        if (mShareType == 1 && mSeeds != null && !mSeeds.isEmpty()) {
            StringBuilder seedList = new StringBuilder();
            for (Seed seed : mSeeds) {
                if (seedList.length() > 0) {
                    seedList.append('@');
                }
                // Seeds are joined as id,type,name with @ between them. The name is encoded here
                // and again by appendQueryParameter, so a space becomes %20 and then %2520.
                seedList.append(seed.getSeedId()).append(',').append(seed.getSeedType()).append(',')
                        .append(Uri.encode(seed.getSeedName()));
            }
            appendParam(builder, "action", "create");
            appendParam(builder, "station", mStationName);
            appendParam(builder, "artistid", mArtistId);
            appendParam(builder, "artist", mArtistName);
            appendParam(builder, "trackid", mTrackId);
            appendParam(builder, "track", mTrackTitle);
            appendParam(builder, "seedlist", seedList.toString());
        } else {
            appendParam(builder, "action", "play");
            appendParam(builder, "stationid", mStationId);
        }
        // Added last in both cases, and left out when origin is null.
        appendParam(builder, "origin", origin);
        mDeeplink = builder.build().toString();
    }

    /** Values that are not known (null) are left out of the link. */
    private static void appendParam(Uri.Builder builder, String key, String value) {
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }

    public String getDeeplink() {
        return mDeeplink;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getStationName() {
        return mStationName;
    }

    public void setStationName(String stationName) {
        mStationName = stationName;
    }

    public String getStationId() {
        return mStationId;
    }

    public void setStationId(String stationId) {
        mStationId = stationId;
    }

    public void setStationType(String stationType) {
        mStationType = stationType;
    }

    public void setGenreId(String genreId) {
        mGenreId = genreId;
    }

    public void setGenreName(String genreName) {
        mGenreName = genreName;
    }

    public String getTrackTitle() {
        return mTrackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        mTrackTitle = trackTitle;
    }

    public void setTrackId(String trackId) {
        mTrackId = trackId;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    public void setArtistId(String artistId) {
        mArtistId = artistId;
    }

    public void setSeeds(ArrayList<Seed> seeds) {
        mSeeds = seeds;
    }

    public int getShareType() {
        return mShareType;
    }

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public String getDialogText() {
        return mDialogText;
    }

    public void setDialogText(String dialogText) {
        mDialogText = dialogText;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getExtraText() {
        return mExtraText;
    }

    public void setExtraText(String extraText) {
        mExtraText = extraText;
    }
}
