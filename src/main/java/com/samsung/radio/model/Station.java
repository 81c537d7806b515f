/*
 * Models one radio station as a Parcelable value built from server JSON (fromJson,
 * fromJsonSummary), database cursors (fromCursor, fromPlayHistoryCursor) or the static factories,
 * and written back out as Parcel data or as summary, update and basic JSON bodies. The track, seed
 * and ban-song lists are mutable lists the object creates at construction and hands out directly
 * through its getters, so callers that change them change the station itself. Equality and hashing
 * rest on stationId alone. Some getters derive their answer instead of returning the field:
 * getPriority depends on status, and getOrdinal depends on the logged-in user's level.
 */
package com.samsung.radio.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.feature.MusicRadioFeature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Station implements Parcelable
{
    protected static final String logTag = Station.class.getSimpleName();
    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array whose
     * slots are null.
     */
    public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        public Station[] newArray(int size) {
            return new Station[size];
        }
    };
    protected String providerType;
    protected String stationId = null;
    protected String trackId;
    protected String nextTrackId;
    protected String prevTrackId;
    protected String stationTitle;
    protected String genreName;
    /**
     * Defaults to the decimal text of Integer.MAX_VALUE; it changes only through a JSON genreId,
     * the station_genre_id cursor column, setGenreId or the Parcel.
     */
    protected String genreId = String.valueOf(Integer.MAX_VALUE);
    protected String stationType;
    protected String genreType;
    /**
     * Read only through getPriority, which ignores it and reports 1 whenever status is 1.
     */
    protected int priority = 1;
    protected String description;
    protected int stationNumber;
    /**
     * Defaults to Integer.MAX_VALUE and survives parceling; only setLimit changes it otherwise.
     */
    protected int limit = Integer.MAX_VALUE;
    protected String subType;
    protected ArrayList<Track> tracks;
    protected ArrayList<String> banSongs;
    private ArrayList<Seed> seeds;
    private String extraTag;
    private String lastUpdated;
    /**
     * Filled from the is_mystation column in fromCursor; a value of 1 pins getPriority to 1.
     */
    private int status = 0;
    private long lastSyncTime;
    private int syncState;
    private String tag;
    private int stayingTime;
    protected boolean turned;
    private boolean hidden = false;
    /**
     * Stays -1 until setOrdinal runs; getOrdinal may report Integer.MIN_VALUE instead of this
     * value.
     */
    private int ordinal = -1;

    /**
     * Starts with three empty lists so the parsers and add methods can append without null checks;
     * scalar fields keep their declared defaults.
     */
    protected Station()
    {
        tracks = new ArrayList<Track>();
        banSongs = new ArrayList<String>();
        seeds = new ArrayList<Seed>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added on one side must
     * go in the same position on the other, or every later read shifts. providerType, priority,
     * banSongs, turned, extraTag and the sync and staying-time fields are not carried, so they
     * come back at their defaults.
     */
    protected Station(Parcel in) {
        tracks = new ArrayList<Track>();
        banSongs = new ArrayList<String>();
        seeds = new ArrayList<Seed>();
        
        stationId = in.readString();
        stationTitle = in.readString();
        stationType = in.readString();
        status = in.readInt();
        trackId = in.readString();
        genreId = in.readString();
        prevTrackId = in.readString();
        nextTrackId = in.readString();
        genreName =in.readString();
        stationNumber = in.readInt();
        genreType = in.readString();
        limit = in.readInt();
        description = in.readString();
        lastUpdated = in.readString();
        in.readTypedList(tracks, Track.CREATOR);
        in.readTypedList(seeds, Seed.CREATOR);
        ordinal = in.readInt();
        tag = in.readString();
        subType = in.readString();
        // Anything but "y", including null, reads back as not hidden.
        hidden = TextUtils.equals("y", in.readString());
    }

    /**
     * Reached only through create, which has already rejected a null stationId.
     */
    private Station(String stationId, String trackId, String nextTrackId, String stationTitle, String genreName,
            String description, String stationType, String lastUpdated, int stationNumber, int is_hidden)
    {
        this.tracks = new ArrayList<Track>();
        this.banSongs = new ArrayList<String>();
        this.seeds = new ArrayList<Seed>();

        this.stationId = stationId;
        this.trackId = trackId;
        this.nextTrackId = nextTrackId;
        this.stationTitle = stationTitle;
        this.genreName = genreName;
        this.stationType = stationType;
        this.stationNumber = stationNumber;
        this.description = description;
        this.lastUpdated = lastUpdated;
        // Only 1 marks the station hidden; 0 or any other number means visible.
        this.hidden = (is_hidden == 1);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(stationId);
        dest.writeString(stationTitle);
        dest.writeString(stationType);
        dest.writeInt(status);
        dest.writeString(trackId);
        dest.writeString(genreId);
        dest.writeString(prevTrackId);
        dest.writeString(nextTrackId);
        dest.writeString(genreName);
        dest.writeInt(stationNumber);
        dest.writeString(genreType);
        dest.writeInt(limit);
        dest.writeString(description);
        dest.writeString(lastUpdated);
        dest.writeTypedList(tracks);
        dest.writeTypedList(seeds);
        dest.writeInt(ordinal);
        dest.writeString(tag);
        dest.writeString(subType);
        // The boolean travels as the string "y" or "n" to match the read in the Parcel
        // constructor.
        dest.writeString(hidden ? "y" : "n");
    }

    /**
     * Parses one station object. Keys whose value is JSON null are skipped whatever their name,
     * and unknown keys are skipped. An IOException yields null instead of a partial station. Once
     * the object closes, stationType, trackId and the seed extras are derived from what was read.
     */
    public static Station fromJson(JsonReader reader)
    {
        Station station = new Station();

        try
        {

            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();

                // Null is checked before the key is matched, so a null stationId or genre leaves
                // that field at its default instead of failing in nextString.
                if (reader.peek().equals(JsonToken.NULL))
                {
                    reader.skipValue();
                }
                else if (name.equals("stationId"))
                    station.stationId = reader.nextString();
                else if (name.equals("stationTitle"))
                    station.stationTitle = reader.nextString();
                else if (name.equals("genre") || name.equals("genreName"))
                {
                    // Both "genre" and "genreName" fill genreName; when both appear, the later one
                    // wins.
                    station.genreName = reader.nextString();
                }
                else if (name.equals("genreId"))
                {
                	station.genreId = reader.nextString();
                }
                else if (name.equals("stationNumber"))
                    station.stationNumber = reader.nextInt();
                else if (name.equals("description"))
                    station.description = reader.nextString();
                else if (name.equals("providerType"))
                    station.providerType = reader.nextString();
                else if (name.equals("lastUpdated"))
                    station.lastUpdated = reader.nextString();
                else if (name.equals("trackInfo"))
                {
                    // trackInfo holds a single track that joins the same list as trackList
                    // entries. Tracks receive the stationId read so far, which is still null if
                    // the stationId key comes later in the object.
                    station.tracks.add(Track.parseTrack(reader, station.stationId));
                }
                else if (name.equals("trackList"))
                {
                    reader.beginArray();
                    while (reader.hasNext())
                    {
                        station.tracks.add(Track.parseTrack(reader, station.stationId));
                    }
                    reader.endArray();
                }
                else if (name.equals("seedList"))
                {
                    reader.beginArray();
                    while (reader.hasNext())
                    {
                        station.seeds.add(Seed.parse(reader));
                    }

                    reader.endArray();
                }
                else if (name.equals("tag"))
                {
                    station.tag = reader.nextString();
                }
                else if (name.equals("hiddenYn"))
                {
                    station.hidden = TextUtils.equals(reader.nextString(), "1");
                }
                else
                {
                    reader.skipValue();
                }
            }
            reader.endObject();

            // personal stations get type "02", all others "01"
            String stationType = "01";
            // Example: genreName "personal" or "my station" gives "02", while "Jazz" or a missing
            // genre gives "01".
            if (station.genreName != null
                    && (station.genreName.equals("PERSONAL") || station.genreName.equalsIgnoreCase("PERSONAL") || station.genreName
                            .equalsIgnoreCase("My Station")))
            {
                stationType = "02";
            }
            station.setStationType(stationType);

            // Each non-null track overwrites trackId, so the station ends on the last non-null
            // track in list order; with no tracks, trackId stays null.
            for (Track track : station.tracks)
            {
                if (track != null)
                {
                    station.setTrackId(track.getTrackId());
                }
            }

            // Cleared so that a freshly parsed station carries no next-track pointer.
            station.setNextTrackId(null);

            // Runs after the whole object is read, so every seed gets the final stationId
            // regardless of key order.
            for (Seed seed : station.seeds)
            {
                seed.setSeedExtra(station.getStationId());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Any read failure discards the partly filled station.
            station = null;
        }
        return station;
    }

    /**
     * Reads only the four keys that writeSummaryJson emits, so the two round-trip. Unlike
     * fromJson, an IOException is only printed, and the partly filled station is still returned,
     * never null.
     */
    public static Station fromJsonSummary(JsonReader reader)
    {
        Station station = new Station();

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
                else if (name.equals("stationId"))
                    station.stationId = reader.nextString();
                else if (name.equals("stationTitle"))
                    station.stationTitle = reader.nextString();
                else if (name.equals("stationType"))
                    station.stationType = reader.nextString();
                else if (name.equals("stationNumber"))
                    station.stationNumber = reader.nextInt();
                else
                {
                    reader.skipValue();
                }
            }
            reader.endObject();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return station;
    }

    /**
     * IOExceptions are caught and printed here, whereas writeUpdateJson and writeBasicJson pass
     * them on to the caller.
     */
    public void writeSummaryJson(JsonWriter writer)
    {
        try
        {

            writer.beginObject();
            {
                writer.name("stationId").value(this.stationId);
                writer.name("stationTitle").value(this.stationTitle);
                writer.name("stationType").value(this.stationType);
                writer.name("stationNumber").value(this.stationNumber);
            }
            writer.endObject();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the update request body from the station fields, the seed list written by each Seed,
     * and the ban-song list. Some names differ from the parsed ones: description goes out as
     * stationDesc and genreName as stationGenre.
     */
    public void writeUpdateJson(JsonWriter writer) throws IOException {
        String provider;
        // A null or empty providerType falls back to the provider name held by the feature
        // singleton.
        if (providerType != null && !providerType.isEmpty()){
            provider = providerType;
        } else {
            provider = MusicRadioFeature.getInstance().getProviderName();
        }
        
        writer.beginObject();
        writer.name("stationId").value(this.stationId);
        writer.name("providerType").value(provider);
        writer.name("type").value("update");
        writer.name("stationTitle").value(this.stationTitle);
        writer.name("stationDesc").value(this.description);
        writer.name("stationGenre").value(this.genreName);
        writer.name("seedList");
        writer.beginArray();
        {
            for (Seed seed : seeds)
            {
                seed.writeJson(writer);
            }
        }
        writer.endArray();
        writeBanSongs(writer);
        writer.endObject();
    }

    /**
     * Unlike writeUpdateJson, providerType is written as stored, with no fallback when it is null
     * or empty.
     */
    public void writeBasicJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("stationId").value(this.stationId);
        writer.name("providerType").value(this.providerType);
        writeBanSongs(writer);
        writer.endObject();
    }
    
    /**
     * Writes only the key and the array, so the caller must already have an object open. Example:
     * banSongs ["a", "b"] becomes "banSongList": [{"trackId":"a"},{"trackId":"b"}]; an empty list
     * gives an empty array.
     */
    private void writeBanSongs(JsonWriter writer) throws IOException {
        writer.name("banSongList");
        writer.beginArray();
        for (String trackId : banSongs){
            writer.beginObject();
            writer.name("trackId").value(trackId);
            writer.endObject();
        }
        writer.endArray();
    }

    public String getStationId()
    {
        return stationId;
    }

    public void setStationId(String stationId)
    {
        this.stationId = stationId;
    }

    public String getTrackId()
    {
        return trackId;
    }

    /**
     * Returns the live list that fromJson appends to and writeToParcel writes, so changes made by
     * callers carry into parceling.
     */
    public ArrayList<Track> getTracks()
    {
        return tracks;
    }

    public void setTracks(ArrayList<Track> tracks)
    {
        this.tracks = tracks;
    }

    public void setOrdinal(int ordinal){
        this.ordinal = ordinal;
    }
    
    public int getOrdinal(){
        // a negative user level hides the ordinal
        final UserInfo userInfo = SamsungLogin.getInstance().getUserInfo();
        if (userInfo != null && userInfo.getUserLevel() < 0) {
            // This sentinel also appears in toString, which goes through this getter; setOrdinal
            // and the Parcel use the raw field.
            return Integer.MIN_VALUE;
        }
        return ordinal;
    }

    public String getPrevTrackId()
    {
        return prevTrackId;
    }

    public String getNextTrackId()
    {
        return nextTrackId;
    }

    public String getStationTitle()
    {
        return stationTitle;
    }

    public String getGenreName()
    {
        return genreName;
    }
    
    
    public String getGenreId()
    {
        return genreId;
    }
    
    public void setGenreId(String id)
    {
        this.genreId = id;
    }
    public String getGenreType()
    {
        return genreType;
    }
    
    public void setGenreType(String type)
    {
        this.genreType = type;
    }

    public int getPriority()
    {
        // Status 1 pins the result to 1; otherwise the stored value is returned, which defaults to
        // 1 and comes from the genre_is_visible column in fromCursor.
        return getStatus() == 1 ? 1 : priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }


    public int getStationNumber()
    {
        return stationNumber;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public void setPrevTrackId(String prevTrackId)
    {
        this.prevTrackId = prevTrackId;
    }

    public void setTrackId(String trackId)
    {
        this.trackId = trackId;
    }

    public void setNextTrackId(String nextTrackId)
    {
        this.nextTrackId = nextTrackId;
    }

    public void setStationTitle(String stationTitle)
    {
        this.stationTitle = stationTitle;
    }

    public void setStationType(String stationType)
    {
        this.stationType = stationType;
    }

    public void setSubType(String subType)
    {
        this.subType = subType;
    }

    public String getSubType()
    {
        return subType;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isType01()
    {
        // The type checks compare exact strings, so "1" is not type 01, and a null stationType
        // matches none of the four.
        return "01".equals(stationType);
    }

    public boolean isType02()
    {
        return "02".equals(stationType);
    }

    public boolean isType03()
    {
        return "03".equals(stationType);
    }

    public boolean isType04()
    {
        return "04".equals(stationType);
    }

    public boolean isHidden()
    {
        return hidden;
    }
    
    public String getStationType()
    {
        return stationType;
    }
    
    public ArrayList<String> getBanSongs(){
        return banSongs;
    }
    
    /**
     * Creates the list lazily, ignores null ids and skips ids already present, so each id appears
     * at most once.
     */
    public void addBanTrack(String trackId){
        if (banSongs == null){
            banSongs = new ArrayList<String>();
        }
        
        if ((trackId != null) && !banSongs.contains(trackId)){
            banSongs.add(trackId);            
        }
    }

    public void removeBanTrack(String trackId){
        if ((banSongs != null) &&(trackId != null) && banSongs.contains(trackId)){
            // Removes only the first match, which covers every case as long as entries arrive only
            // through addBanTrack.
            banSongs.remove(trackId);            
        }
    }
    
    /**
     * Builds a bare station with only the identity fields set; the lists are empty and genreId,
     * priority and limit keep their defaults.
     */
    public static Station createStation(String stationId, String stationType, String stationTitle, int stationNumber)
    {
        Station station = new Station();
        station.stationId = stationId;
        station.stationType = stationType;
        station.stationTitle = stationTitle;
        station.stationNumber = stationNumber;
        return station;
    }

    public static Station create(String stationId, String trackId, String nextTrackId, String stationTitle, String genreName,
            String description, String stationType, String lastUpdated, int stationNumber, int is_hidden)
    {
        // A null stationId yields null, which fromCursor passes on to its caller.
        if (stationId == null)
        {
            return null;
        }

        return new Station(stationId, trackId, nextTrackId, stationTitle, genreName,
                description, stationType, lastUpdated, stationNumber, is_hidden);
    }

    public String getLastUpdated()
    {
        return lastUpdated;
    }

    public void setLastSyncTime(long lastSyncTime)
    {
        this.lastSyncTime = lastSyncTime;
    }

    public long getLastSyncTime()
    {
        return this.lastSyncTime;
    }

    public void setSyncState(int syncState)
    {
        this.syncState = syncState;
    }

    public int getSyncState()
    {
        return this.syncState;
    }

    public void setExtraTag(String extraTag)
    {
        this.extraTag = extraTag;
    }

    public String getExtraTag()
    {
        return this.extraTag;
    }

    
    public void setStatus(int newStatus)
    {
        this.status = newStatus;
    }
    
    public int getStatus()
    {
        return this.status;
    }

    public void setTurned(boolean turned)
    {
         this.turned =turned;
    }

    public boolean isTurned()
    {
        return turned;
    }
  
    /**
     * The cursor must be positioned on a row. The first ten columns feed create. The later columns
     * are optional and are read only when getColumnIndex finds them at index 0 or above. The
     * station_ordinal column fills stationNumber, not ordinal.
     */
    public static Station fromCursor(Cursor cursor)
    {
       
        try
        {
            
            Station station = Station.create(cursor.getString(cursor.getColumnIndex("station_id")),
                    cursor.getString(cursor.getColumnIndex("station_track_id")),
                    cursor.getString(cursor.getColumnIndex("station_nexttrack_id")),
                    cursor.getString(cursor.getColumnIndex("station_station_name")),
                    cursor.getString(cursor.getColumnIndex("genre_name")),
                    cursor.getString(cursor.getColumnIndex("station_description")),
                    cursor.getString(cursor.getColumnIndex("station_type")),
                    cursor.getString(cursor.getColumnIndex("station_update_date")),
                    cursor.getInt(cursor.getColumnIndex("station_ordinal")),
                    cursor.getInt(cursor.getColumnIndex("station_is_hidden")));

            if (station != null) {
                
                    int columnIndex = cursor.getColumnIndex("station_prevtrack_id");
                    if (columnIndex >= 0) station.setPrevTrackId(cursor.getString(columnIndex));

                    columnIndex = cursor.getColumnIndex("station_is_turned");
                    // Only 1 counts as turned.
                    if (columnIndex >= 0) station.setTurned(cursor.getInt(columnIndex) == 1);

                    columnIndex = cursor.getColumnIndex("genre_type");
                    if (columnIndex >= 0) station.setGenreType(cursor.getString(columnIndex));
                    
                    columnIndex = cursor.getColumnIndex("is_mystation");
                    // is_mystation feeds status, which getPriority then uses to override priority.
                    if (columnIndex >= 0) station.setStatus(cursor.getInt(columnIndex));
                    
                    columnIndex = cursor.getColumnIndex("station_tag");
                    if (columnIndex >= 0) station.setTag(cursor.getString(columnIndex));
                    
                    columnIndex = cursor.getColumnIndex("station_staying_time");
                    if (columnIndex >= 0) station.setStayingTime(cursor.getInt(columnIndex));
                    
                    columnIndex = cursor.getColumnIndex("genre_is_visible");
                    if (columnIndex >= 0) station.setPriority(cursor.getInt(columnIndex));

                    columnIndex = cursor.getColumnIndex("station_sub_type");
                    if (columnIndex >= 0) station.setSubType(cursor.getString(columnIndex));
                    
                    columnIndex = cursor.getColumnIndex("station_genre_id");
                    if (columnIndex >= 0) station.setGenreId(cursor.getString(columnIndex));

                    columnIndex = cursor.getColumnIndex("sync_state");
                    if (columnIndex >= 0) station.setSyncState(cursor.getInt(columnIndex));

                    columnIndex = cursor.getColumnIndex("last_sync_time");
                    if (columnIndex >= 0) station.setLastSyncTime(cursor.getLong(columnIndex));

                    return station;
                
            } else {
                return null;
            }
            
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from any cursor read becomes a null result instead of
            // propagating.
            return null;
        }
    }
    
    /**
     * Reads fixed play-history column names with no presence checks and never returns null.
     * playlist_type becomes subType and playhistory_station_ordinal becomes stationNumber; all
     * other fields keep their defaults.
     */
    public static Station fromPlayHistoryCursor(Cursor cursor){
        Station station = new Station();
        station.setStationId(cursor.getString(cursor.getColumnIndex("playhistory_station_id")));
        station.setStationTitle(cursor.getString(cursor.getColumnIndex("playhistory_station_name")));
        station.setStationType(cursor.getString(cursor.getColumnIndex("playhistory_station_type")));
        station.setSubType(cursor.getString(cursor.getColumnIndex("playlist_type")));
        station.stationNumber = cursor.getInt(cursor.getColumnIndex("playhistory_station_ordinal"));
        station.setGenreType(cursor.getString(cursor.getColumnIndex("genre_type")));
        
        return station;
    }
    
    public Station getStation(){
    	return this;
    }
    
    public List<Artist> getArtists(){
    	// Builds a new list on each call, with one Artist per seed in seed order, made from the
    	// seed's id and name.
    	List<Artist> artists = new ArrayList<Artist>();
    	for (Seed seed: seeds){
    		artists.add(new Artist(seed.getSeedId(), seed.getSeedName()));
    	}
    	return artists;
    }
    
    public ArrayList<Seed> getSeeds(){
    	return seeds;
    }
    
    public void setSeeds(ArrayList<Seed> newSeeds){
    	seeds = newSeeds;
    }
    
    public void setTag(String newTag){
    	tag = newTag;
    }
    
    public String getTag(){
    	return tag;
    }
    
    public void setStayingTime(int newStayingTime){
    	stayingTime = newStayingTime;
    }
    
	/**
	 * Casting to Seed means any other argument type throws ClassCastException. The type is
	 * normalized to a two-digit code: "1" or "001" becomes "01", "2" becomes "02", and any other
	 * number is left as is. A null type throws NullPointerException and a non-numeric one throws
	 * NumberFormatException, both before the seed is added. Unlike addSeed, no action is set.
	 */
	public void addSeedRaw(Object seedData) {
		Seed seed = (Seed)seedData;
		if (!seed.getSeedType().equals("01") && 
			(Integer.parseInt("01")== Integer.parseInt(seed.getSeedType()))){
			seed.setSeedType("01");
		}else
		if (!seed.getSeedType().equals("02") && 
			(Integer.parseInt("02")== Integer.parseInt(seed.getSeedType()))){
			seed.setSeedType("02");
		}

		seeds.add(seed);
	}
    
    public void clearSeeds(){
    	// A null list stays null here; addSeed and addUnselectedSeed create one when they need it.
    	if ((seeds != null) && (seeds.size()>0)){
    		seeds.clear();
    	}
    }
    
    public void addSeed(Seed seed){
    	if (seeds == null){
    		seeds = new ArrayList<Seed>();
    	}
		if (!seed.getSeedType().equals("01") && 
			(Integer.parseInt("01")== Integer.parseInt(seed.getSeedType()))){
			seed.setSeedType("01");
		}else
		if (!seed.getSeedType().equals("02") && 
			(Integer.parseInt("02")== Integer.parseInt(seed.getSeedType()))){
			seed.setSeedType("02");
		}
		// The type normalization is the same as in addSeedRaw, then the seed is marked with action
		// 1. Duplicate seed ids are not checked.
		seed.setAction(1);
    	seeds.add(seed);
    }

    public void addUnselectedSeed(Seed seed){
        if (seeds == null){
            seeds = new ArrayList<Seed>();
        }

        // If a seed with the same id already exists, the passed seed is not added; the existing
        // entry is switched to action 0 instead. The comparison calls equals on the existing
        // seed's id, so a null id there throws.
        for (Seed oldSeed: seeds) {
            if (oldSeed.getSeedId().equals(seed.getSeedId())) {
            	oldSeed.setAction(0);
                return;
            }
        }
        
        if (!seed.getSeedType().equals("01") && 
            (Integer.parseInt("01")== Integer.parseInt(seed.getSeedType()))){
            seed.setSeedType("01");
        }else
        if (!seed.getSeedType().equals("02") && 
            (Integer.parseInt("02")== Integer.parseInt(seed.getSeedType()))){
            seed.setSeedType("02");
        }
        // New seeds enter with action 0, the opposite of addSeed.
        seed.setAction(0);
        seeds.add(seed);
        
    }
    
    @Override
    public String toString()
    {
        // The printed hash comes from stationId only, so two stations with the same id show the
        // same number.
        return "Station ["+hashCode()+"] " + getStationTitle() + ", "+ getStationId() + ", " + getGenreId()
                + ", " + getStatus() + ", " + getOrdinal() + ", " + getStationType();
    }

    @Override
    public boolean equals(Object o){

        if (o == this) {
            return true;
        }
        
        if (o instanceof Station) {
            // Stations are equal only when stationId is non-null and matches; two stations with
            // null ids differ unless they are the same object.
            return ((stationId != null) && stationId.equals(((Station)o).getStationId()));
        }
        

        // Reached only for null or non-Station arguments; Object.equals compares identity, which
        // was already ruled out above, so this returns false.
        return super.equals(o);
    }

    
    @Override
    public int hashCode() {
        
        int code = 17;
        // Uses stationId alone, consistent with equals; a null id hashes to 17 * 31 = 527.
        code = code * 31 +  ((stationId == null) ? 0 : stationId.hashCode());

        return code;
    }
}
