/*
 * Holds one music track's metadata, stream URL and playback flags, and converts it to and from
 * Parcels, server JSON streams, database cursors and ContentValues. Each input path fills a fresh
 * Track, either by writing fields directly or through setters that refuse blank input, so defaults
 * such as codec "default", premiumOnlyYn "0" and expiryTimestamp -1 can survive parsing. Some
 * getters resolve defaults on read and store them back, so getBitrate and getCodec change state
 * the first time they are called. Equality and hashing depend only on trackId and stationId, and
 * the other fields are ignored.
 */
package com.samsung.radio.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.service.util.DateUtils;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Parcelable through writeToParcel, the Parcel constructor and CREATOR, which must agree on field
 * order.
 */
public class Track implements Parcelable {

	protected static final String TAG = Track.class.getSimpleName();

	protected String trackId;
	protected String trackTitle;
	protected String albumArtUrl;
	protected String stationId = null;
	protected String audioUrl;
	/**
	 * Expiry of audioUrl as a date string, parsed by isUrlExpired with DateUtils; a null value
	 * counts as not expired.
	 */
	protected String audioExpiredTime;
	/**
	 * Stays -1 until set; only the Parcel constructor and the full-field constructor assign it.
	 */
	protected long expiryTimestamp = -1;
	protected long length;
	protected long bitrate;
	/**
	 * The sentinel "default" makes getCodec substitute the audio quality label on first read.
	 */
	protected String codec = "default";
	/**
	 * Carried over by copyPlaybackState together with offset and adjustment.
	 */
	protected long urlExpiry;

	protected String albumId;
	protected String albumTitle;
	protected String artistName;
	protected ArrayList<Artist> artists = new ArrayList<Artist>();
	// JSON text of the artist list
	private String artistsText = null;
	protected String skippable;
	protected String playlistSkippable;
	protected String sequence;
	protected String trackType;
	protected int explicit;

	/**
	 * Playback bookmark; it is not parcelled or read from any cursor here, and copyPlaybackState
	 * is the only way it moves between tracks.
	 */
	protected long offset;
	private int adjustment;

	private String seedUsable;
	/**
	 * Indicates whether the track is cached
	 */
	protected boolean cached = false;
	protected String purchasable;

	protected String songSeqId;

	protected String providerType;

	private String timestamp;

	// For settlement.
	private int settlementThreshold;
	/**
	 * Raw settlement string; setSettlementExt also derives settlementThreshold from it.
	 */
	private String settlementExt;

	private String lyricsUrl;

	private String cpEventId;

	// for Premium
	protected String premiumOnlyYn = "0";

	public Track() {
		super();
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field on
	 * one side without the other shifts every later read. The fourth string is what
	 * getReadableArtists produced, so artistName receives the joined names, for example "A, B".
	 * Fields such as providerType, timestamp, purchasable, cpEventId, offset and dbId are not
	 * carried and come back at their defaults.
	 */
	protected Track(Parcel in) {
		trackId = in.readString();
		trackTitle = in.readString();
		albumArtUrl = in.readString();
		artistName = in.readString();
		stationId = in.readString();
		skippable = in.readString();
		playlistSkippable = in.readString();
		length = in.readLong();
		urlExpiry = in.readLong();
		audioUrl = in.readString();
		bitrate = in.readLong();
		codec = in.readString();
		albumId = in.readString();
		albumTitle = in.readString();
		sequence = in.readString();
		trackType = in.readString();
		audioExpiredTime = in.readString();
		expiryTimestamp = in.readLong();
		explicit = in.readInt();
		cached = in.readByte() == 1;
		seedUsable = in.readString();

		// The null and length checks leave the list from the field initializer empty when no
		// artists were written.
		Artist[] tmpAra = in.createTypedArray(Artist.CREATOR);
		if (tmpAra != null) {
			if (tmpAra.length > 0) {
				for (Artist artist : tmpAra) {
					artists.add(artist);
				}
			}
		}

		settlementExt = in.readString();
		lyricsUrl = in.readString();
		songSeqId = in.readString();
		premiumOnlyYn = in.readString();
	}	

	/**
	 * @param track
	 *            if set, its fields are copied to this instance
	 */
	public Track(Track track) {
		// Copies through getters and setters, so their rules apply. getSkippable,
		// getPlaylistSkippable and getTrackType turn null into "1", "0" and "0". getBitrate and
		// getCodec resolve and cache defaults on the source and hand over kbps and lower-case
		// values, so a source bitrate of 320000 becomes 320 here. Setters that refuse blank input
		// leave this track's defaults. Offset, adjustment, dbId, position, playable and
		// expiryTimestamp are not copied.
		if (track != null) {
			setTrackId(track.getTrackId());
			setTrackTitle(track.getTrackTitle());
			setAlbumArtUrl(track.getAlbumArtUrl());
			// Same ArrayList instance as the source, so changes made through either track show in
			// both.
			setArtists(track.getArtists());
			setArtistsText(track.getArtistsText());
			setStationId(track.getStationId());
			setSkippable(track.getSkippable());
			setPlaylistSkippable(track.getPlaylistSkippable());
			setLength(track.getLength());
			setUrlExpiry(track.getUrlExpiry());
			setAudioUrl(track.getAudioUrl());
			setAudioExpiredTime(track.getAudioExpiredTime());
			setBitrate(track.getBitrate());
			setCodec(track.getCodec());
			setAlbumId(track.getAlbumId());
			setAlbumTitle(track.getAlbumTitle());
			setProviderType(track.getProviderType());
			setTimestamp(track.getTimestamp());
			setSequence(track.getSequence());
			setTrackType(track.getTrackType());
			setExplicit(track.getExplicit());
			setCached(track.isCached());

			setPurchasable(track.getPurchasable());
			setSeedUsable(track.getSeedUsable());

			// Parses the sTime token again, so settlementThreshold is rebuilt from the text rather
			// than copied.
			setSettlementExt(track.getSettlementExt());
			setLyricsUrl(track.getLyricsUrl());
			setCpEventId(track.getCpEventId());
			setSongSeqId(track.getSongSeqId());
			setSkippable(track.getSkippable());

			setPremiumOnlyYn(track.getPremiumOnlyYn());
		}
	}

	/**
	 * Assigns fields directly and skips the setter checks. The artist list comes from artistIds
	 * and artistName through Artist.zipArtists, and the artistName field itself stays null.
	 * createFull reaches this constructor, and fromStationCursor calls createFull.
	 */
	protected Track(String trackId, String stationId, String trackType, long urlExpiry, String audioUrl,
			String audioExpiredTime, long expiryTimestamp, long length, long bitrate, String codec,
			String trackTitle, String artistName, String albumTitle, String albumArtUrl, String skippable,
			String albumId, int explicit, String sequence, String artistIds, boolean cached, String seedUsable,
			String lyricsUrl) {
		this.trackId = trackId;
		this.stationId = stationId;
		this.trackType = trackType;
		this.urlExpiry = urlExpiry;
		this.audioUrl = audioUrl;
		this.audioExpiredTime = audioExpiredTime;
		this.expiryTimestamp = expiryTimestamp;
		this.length = length;
		this.bitrate = bitrate;
		this.codec = codec;
		this.trackTitle = trackTitle;
		this.albumTitle = albumTitle;
		this.albumArtUrl = albumArtUrl;
		this.cached = cached;
		this.setArtists(Artist.zipArtists(artistIds, artistName));
		this.skippable = skippable;
		this.albumId = albumId;
		this.explicit = explicit;
		this.sequence = sequence;
		this.seedUsable = seedUsable;
		this.lyricsUrl = lyricsUrl;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	/**
	 * setter for trackTitle
	 * 
	 * @param trackTitle
	 */
	public boolean setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
		return false;
	}

	public void addArtist(Artist artist) {
		this.artists.add(artist);
	}

	protected String description;

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setProviderType(String providerType) {
		this.providerType = providerType;
	}

	public void setSeedUsable(String seedUsable) {
		this.seedUsable = seedUsable;
	}

	public String getProviderType() {
		return this.providerType;
	}

	/**
	 * Stores the string, then takes the remainder of any token containing "sTime:" as seconds. A
	 * number that fails to parse is printed and ignored. When no such token exists, the previous
	 * threshold stays.
	 */
	public void setSettlementExt(String settlementExt) {
		this.settlementExt = settlementExt;
		// tokens are separated by "|"; the threshold token is "sTime:<seconds>"
		if (this.settlementExt != null) {
			StringTokenizer ex = new StringTokenizer(this.settlementExt, "|");
			while (ex.hasMoreTokens()) {
				String token = ex.nextToken();
				if (token.contains("sTime:")) {
					String timeIn = token.replace("sTime:", "");
					try {
						if (timeIn != null && !TextUtils.isEmpty(timeIn)) {
							// Seconds to milliseconds: "a|sTime:30|b" gives 30000.
							settlementThreshold = Integer.parseInt(timeIn) * 1000;
							Logger.info(TAG, "setSettlementExt", "threshold - " + settlementThreshold);
						} else {
							Logger.debug(TAG, "setSettlementExt", "threshold - " + timeIn);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public String getSettlementExt() {
		return this.settlementExt;
	}

	public void setLyricsUrl(String lyricsUrl) {
		// The literal text "null" is ignored and the current URL is kept; a real null is stored.
		if (!"null".equals(lyricsUrl)) {
			this.lyricsUrl = lyricsUrl;
		}
	}

	public String getLyricsUrl() {
		return this.lyricsUrl;
	}

	public void setCpEventId(String cpEvent) {
		this.cpEventId = cpEvent;
	}

	public String getCpEventId() {
		return this.cpEventId;
	}

	/**
	 * In milliseconds; stays 0 until a settlementExt with a valid sTime token is set.
	 */
	public int getSettlementThreshold() {
		return this.settlementThreshold;
	}

	public void setAdjustment(int adjustment) {
		this.adjustment = adjustment;
	}

	public int getAdjustment() {
		return this.adjustment;
	}

	/**
	 * Row _id taken from station or track cursors; 0 for tracks built any other way.
	 */
	protected int dbId;

	public int getDbId() {
		return this.dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	/*********************** parcelable ************************************/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the wire format that the Parcel constructor reads back, so both
		// sides must change together.
		dest.writeString(trackId);
		dest.writeString(trackTitle);
		dest.writeString(albumArtUrl);
		// The artists are flattened to their joined names in the artistName slot, and the list
		// itself follows later as a typed array.
		dest.writeString(getReadableArtists());
		dest.writeString(stationId);
		dest.writeString(skippable);
		dest.writeString(playlistSkippable);
		dest.writeLong(length);
		dest.writeLong(urlExpiry);
		dest.writeString(audioUrl);
		// Writes the raw field, not getBitrate, so a 0 or a bps value travels unchanged.
		dest.writeLong(bitrate);
		// Raw field, so the "default" sentinel survives parcelling.
		dest.writeString(codec);
		dest.writeString(albumId);
		dest.writeString(albumTitle);
		dest.writeString(sequence);
		// Writes the resolved type, so a null or empty type is parcelled as "0".
		dest.writeString(getTrackType());
		dest.writeString(audioExpiredTime);
		dest.writeLong(expiryTimestamp);
		dest.writeInt(explicit);
		dest.writeByte((byte) (cached ? 1 : 0));
		dest.writeString(seedUsable);

		Artist[] artistsAra = artists.toArray(new Artist[artists.size()]);
		dest.writeTypedArray(artistsAra, flags);
		dest.writeString(settlementExt);
		dest.writeString(lyricsUrl);
		dest.writeString(songSeqId);

		dest.writeString(premiumOnlyYn);
	}

	/**
	 * createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			return fromParcel(in);
		}

		@Override
		public Track[] newArray(int size) {
			return newTrackArray(size);
		}

		public Track fromParcel(Parcel in) {
			return new Track(in);
		}

		public Track[] newTrackArray(int size) {
			return new Track[size];
		}
	};

	/******************* getters / setters *****************************************************/
	public String getTrackId() {
		return trackId;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public String getStationId() {
		return stationId;
	}

	/**
	 * set station id
	 * 
	 * @param newId
	 *            the new station id to set
	 * @return true if successfully set
	 */
	public boolean setStationId(String newId) {
		boolean result = false;
		// Null or blank IDs are rejected and the current station ID is kept; equals treats a null
		// station ID as matching only another null station ID.
		if (newId != null && !newId.trim().equals("")) {
			stationId = newId;
			result = true;
		}
		return result;
	}

	/**
	 * Stores the resolved value back into the field, so later calls and writeToParcel see it. For
	 * example, a server value of 320000 is returned as 320, and a stored 0 is replaced by the
	 * quality setting's kbps.
	 */
	public long getBitrate() {
		// fall back to the audio quality setting when no bitrate is set
		if (bitrate == 0) {
			bitrate = SettingsFragment.getAudioQuality().getBitrateKbps();
			Logger.debug(TAG, "getBitrate", "bitrate is 0. so add default bitrate. bitrate - " + bitrate);
		}

		// Reached only when the quality setting also reported 0.
		if ("MP3".equalsIgnoreCase(codec) && bitrate == 0) {
			bitrate = 192;
		}

		// values above 1000 are treated as bps and returned as kbps
		if (bitrate > 1000) {
			return (bitrate / 1000);
		} else {
			return bitrate;
		}
	}

	/**
	 * A negative value is refused with false and the current bitrate is kept; zero is accepted and
	 * getBitrate replaces it later.
	 */
	public boolean setBitrate(long newBitrate) {
		boolean result = true;
		if (newBitrate < 0)
			result = false;
		else
			this.bitrate = newBitrate;
		return result;
	}

	/**
	 * Returns the track length in milliseconds.
	 * 
	 * @return value: track length (milliseconds)
	 */
	public long getLength() {
		return length;
	}

	/**
	 * Sets the track length in milliseconds.
	 * 
	 * @param newLength
	 *            : track length (ms)
	 * @return false if the length is negative
	 */
	public boolean setLength(long newLength) {
		boolean result = true;
		if (newLength < 0)
			result = false;
		else
			this.length = newLength;
		return result;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	/**
	 * Null or blank input is refused and the previous URL is kept.
	 */
	public boolean setAudioUrl(String newUrl) {
		boolean result = false;
		if (newUrl != null && !newUrl.trim().equals("")) {
			audioUrl = newUrl;
			result = true;
		}
		return result;
	}

	public String getAudioExpiredTime() {
		return audioExpiredTime;
	}

	/**
	 * Sets the audio url expiration time
	 * 
	 * @param newExpired
	 *            the expiration time
	 * @return true if set
	 */
	public boolean setAudioExpiredTime(String newExpired) {
		boolean result = false;
		if (newExpired != null && !newExpired.trim().equals("")) {
			audioExpiredTime = newExpired;

			result = true;
		}
		return result;
	}

	/**
	 * Returns the track expiration time
	 * 
	 * @return the value, or -1 if the value has not been set yet.
	 */
	public long getExpiryTimestamp() {
		return expiryTimestamp;
	}

	/**
	 * Returns true if the track's URL has expired
	 */
	public boolean isUrlExpired() {
		// Checks the parsed expiry against two clocks: the device time shifted by the default
		// zone's raw offset and DST savings, and the time from ServerTime. It returns true only
		// when the expiry lies before both, so a device clock that runs ahead cannot expire the
		// URL by itself. A null expiry string returns false.
		boolean isExpired = true;
		if (audioExpiredTime != null) {
			long expiredTime = DateUtils.parseDateToMillis(audioExpiredTime);

			long deviceTime = System.currentTimeMillis() - TimeZone.getDefault().getRawOffset()
					- TimeZone.getDefault().getDSTSavings();
			long serverTime = DateUtils.parseDateToMillis(ServerTime.getAdjustedTimeString());

			boolean isExpiredOnDevice = false;
			boolean isExpiredOnServer = false;

			if (expiredTime < deviceTime) {
				isExpiredOnDevice = true;
			}

			if (expiredTime < serverTime) {
				isExpiredOnServer = true;
			}

			if (isExpiredOnDevice || isExpiredOnServer) {
				Logger.info(TAG, "isUrlExpired", "device - " + deviceTime + ", server - " + serverTime + ", exp - "
						+ expiredTime);
				Logger.debug(TAG, "isUrlExpired", "device - " + DateUtils.formatDateTime(deviceTime) + ", server - "
						+ DateUtils.formatDateTime(serverTime) + ", exp - " + DateUtils.formatDateTime(expiredTime));
			}
			// Both clocks must agree; the logging above fires when only one of them does.
			isExpired = (isExpiredOnDevice && isExpiredOnServer);

		} else {
			Logger.error(TAG, "isUrlExpired", "url expired is null");
			isExpired = false;
		}
		return isExpired;
	}

	/**
	 * Indicates if this track is marked as cached
	 */
	/**
	 * The station track columns of the flags: skippable, cached (stored as is_expired) and
	 * purchasable.
	 */
	public ContentValues getFlagValues() {
		ContentValues values = new ContentValues();
		values.put("stationtrack_is_skippable", skippable);
		// Stored as the text "true" or "false", which fromStationCursor reads back with
		// Boolean.valueOf.
		values.put("stationtrack_is_expired", String.valueOf(cached));
		values.put("stationtrack_is_purchasable", purchasable);
		return values;
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	/**
	 * A missing flag reads as "1", and the copy constructor stores that "1" in the copy.
	 */
	public String getSkippable() {
		if (skippable == null) {
			return "1";
		} else {
			return skippable;
		}
	}

	public String getPurchasable() {
		return purchasable;
	}

	public void setPurchasable(String purchasable) {
		this.purchasable = purchasable;
	}

	public void setSkippable(String skippable) {
		this.skippable = skippable;
	}

	/**
	 * The playlist's own skip flag ("1" or "2": its songs can't be skipped). A missing value is
	 * reported as "0".
	 */
	public String getPlaylistSkippable() {
		if (playlistSkippable == null) {
			return "0";
		} else {
			return playlistSkippable;
		}
	}

	public void setPlaylistSkippable(String playlistSkippable) {
		this.playlistSkippable = playlistSkippable;
	}

	/**
	 * gets the encoding of this track
	 * 
	 * @return the audio encoding, or the default quality "codec" if it does not
	 *         exist.
	 */
	public String getCodec() {
		// The resolved label is written back, so the setting is consulted only on the first call.
		// The return value is lower case while the field keeps its case, so a stored "MP3" returns
		// "mp3".
		if ("default".equals(codec)) {
			codec = SettingsFragment.getAudioQuality().getLabel();
			Logger.debug(TAG, "getEncoding", "codec does not set. so return default codec. codec - " + codec);
		}
		return codec.toLowerCase();
	}

	public int getExplicit() {
		return explicit;
	}

	/**
	 * sets the explicit flag
	 * 
	 * @param explicit
	 */
	public void setExplicit(int explicit) {
		this.explicit = explicit;
	}

	/**
	 * sets the encoding type
	 * 
	 * @param codec
	 *            the encoding type to set
	 * @return true if is success set
	 */
	public boolean setCodec(String codec) {
		// Null or blank input is refused, which leaves the previous codec, possibly the "default"
		// sentinel.
		boolean result = false;
		if (codec != null && !codec.trim().equals("")) {
			this.codec = codec;
			result = true;
		}
		return result;
	}

	public String getAlbumArtUrl() {
		return albumArtUrl;
	}

	public boolean setAlbumArtUrl(String newUrl) {
		boolean result = false;
		if (newUrl != null && !newUrl.trim().equals("")) {
			albumArtUrl = newUrl;
			result = true;
		}
		return result;
	}

	/** returns the list of artists */
	public ArrayList<Artist> getArtists() {
		// Returns the list itself, not a copy, so callers that modify it change this track.
		return artists;
	}

	/**
	 * sets the list of artists
	 * 
	 * @param list
	 *            the list of artists to set
	 */
	public void setArtists(ArrayList<Artist> list) {
		this.artists = list;
	}

	/**
	 * returns the first Artist ID
	 * 
	 * @return the first artist id, or null if there are not at least one artist
	 */
	public String getFirstArtistId() {
		// Null when the list is empty.
		String result = null;
		if (artists.size() > 0) {
			result = artists.get(0).artistId;
		}
		return result;
	}

	/**
	 * @deprecated use getArtists() instead
	 * @return the first Artist name
	 */
	@Deprecated
	public String getFirstArtistName() {
		String result = null;
		if (artists != null && artists.size() > 0) {
			result = artists.get(0).artistName;
		}
		return result;
	}

	protected String artistNameRaw;

	public void setArtistNameRaw(String artistHasOE) {
		this.artistNameRaw = artistHasOE;
	}

	/**
	 * This returns artist names only (comma delimited, no spaces)
	 * 
	 * @return a string format of artist NAME ONLY.
	 */
	public String getArtistNames() {
		// Artists A and B give "A,B". An empty list gives "" and a null list gives null.
		String s = null;
		if (artists != null) {
			s = "";
			Iterator<Artist> iter = artists.iterator();
			while (iter.hasNext()) {
				Artist artist = iter.next();
				s += artist.getArtistName();
				if (iter.hasNext()) {
					s += ",";
				}
			}
		}
		return s;
	}

	/**
	 * returns the artists joined by ", ", or the artist name if there is no
	 * artist list
	 */
	public String getReadableArtists() {
		// Artists A and B give "A, B". An empty list gives "", because the artistName fallback
		// applies only when the list is null.
		String result = null;
		if (artists != null) {
			Iterator<Artist> iterator = artists.iterator();
			result = "";
			while (iterator.hasNext()) {
				result = result + iterator.next().getArtistName();
				if (iterator.hasNext()) {
					result = result + ", ";
				}
			}
		}
		if (result == null) {
			result = artistName;
		}
		return result;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getOffset() {
		return offset;
	}

	public void setUrlExpiry(long expiredTime) {
		this.urlExpiry = expiredTime;
	}

	public long getUrlExpiry() {
		return urlExpiry;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	/**
	 * @return the track type, or "0" if it is not set
	 */
	public String getTrackType() {
		if (trackType == null || TextUtils.isEmpty(trackType)) {
			return "0";
		} else {
			return trackType;
		}
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getSequence() {
		return sequence;
	}

	// Playlist song sequence id.
	public final void setSongSeqId(String songSeqId) {
		this.songSeqId = songSeqId;
	}

	public String getSongSeqId() {
		return this.songSeqId;
	}

	public boolean isSeedUsable() {
		boolean result = false;
		// Only "1" and "01" count as usable; any other value, including null, reads as false.
		if (seedUsable != null && (seedUsable.equals("1") || seedUsable.equals("01"))) {
			result = true;
		}
		return result;
	}

	public String getSeedUsable() {
		return this.seedUsable;
	}

	/**
	 * sets the track type
	 * 
	 * @param trackType
	 *            the track type to set
	 * @return true if set success
	 */
	public boolean setTrackType(String trackType) {
		boolean result = false;
		// Blank input is refused, so getTrackType keeps reporting "0" for an unset type.
		if (trackType != null && !trackType.trim().equals("")) {
			this.trackType = trackType;
			result = true;
		}
		return result;
	}

	public String getArtistsText() {
		// Built lazily from the list and then cached. It is not rebuilt when the list changes
		// later, and setArtistsText replaces it. Returns null when no text is stored and the list
		// is null or empty.
		if ((artistsText == null) && (artists != null) && (artists.size() > 0)) {
			artistsText = Artist.toJson(artists);
		}
		return artistsText;
	}

	public void setArtistsText(String newText) {
		artistsText = newText;
	}

	/**
	 * is track playable?
	 */
	private boolean playable = true;

	public void setPlayable(boolean isTrackPlayable) {
		playable = isTrackPlayable;
	}

	public boolean isPlayable() {
		return playable;
	}

	/**
	 * position of the track in a list
	 */
	protected int position = 0;

	public void setPosition(int newPos) {
		position = newPos;
	}

	public int getPosition() {
		return position;
	}

	/***************************** JSON Stuff **********************************/

	public static ArrayList<Track> parseTrackList(JsonReader reader) {
		// Expects an array of objects that carry stationId, timestamp and a trackInfo object. Keys
		// are consumed in order, so stationId and timestamp reach the track only when they come
		// before trackInfo in the same object. Unknown keys are skipped. An IOException anywhere
		// discards the whole list and returns null.
		ArrayList<Track> result = new ArrayList<Track>();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject();
				String stationId = null;
				String timestamp = null;
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals("stationId")) {
						stationId = reader.nextString();
					} else if (name.equalsIgnoreCase("timestamp")) {
						timestamp = reader.nextString();
					} else if (name.equals("trackInfo")) {
						// parseTrackFull handles its own IOException and returns null, which is
						// added to the list as is.
						Track track = Track.parseTrackFull(reader, stationId, timestamp);
						result.add(track);
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static Track parseTrack(JsonReader reader, String stationId) {
		return parseTrackFull(reader, stationId, null);
	}

	public static Track parseTrackFull(JsonReader reader, String stationId, String timestamp) {
		// A stationId inside the object replaces the one passed in. Both lyricsUrl and
		// synclyricsUrl write lyricsUrl, so whichever appears later wins. audioType sets
		// trackType. Returns null on IOException.
		Track result = new Track();
		try {
			reader.beginObject();
			result.stationId = stationId;
			result.timestamp = timestamp;
			while (reader.hasNext()) {
				String name = reader.nextName();
				// This check must come before the nextString and nextInt calls, because JsonReader
				// throws when asked for a string or number at a null token. Skipping nulls also
				// keeps defaults such as codec "default" in place.
				if (reader.peek().equals(JsonToken.NULL)) {
					reader.skipValue();
				} else if (name.equals("stationId")) {
					result.stationId = reader.nextString();
					Logger.info(TAG, "parseTrackJson", "stationId : " + result.stationId);
				} else if (name.equals("trackId")) {
					result.setTrackId(reader.nextString());
				} else if (name.equals("trackTitle")) {
					result.setTrackTitle(reader.nextString());
				} else if (name.equals("skippable")) {
					result.setSkippable(reader.nextString());
				} else if (name.equals("playlistSkippable")) {
					result.setPlaylistSkippable(reader.nextString());
				} else if (name.equals("length")) {
					// The value may be "m:ss", seconds or milliseconds; parseLength converts all
					// three to milliseconds.
					String len = reader.nextString();
					if (!TextUtils.isEmpty(len) && !len.equals("null")) {
						result.length = Track.parseLength(len);
					}
				} else if (name.equals("albumArtUrl")) {
					result.albumArtUrl = reader.nextString();
				} else if (name.equals("audioUrl")) {
					result.audioUrl = reader.nextString();
					// check for song download!!

					MusicRadioProperties mPrefs = MusicRadioProperties.getInstance(MusicRadioApp.getAppContext()
							.getApplicationContext().getResources());
					String downloadurl = null;
					// For the CN country code, a non-empty songDownloadUrl preference replaces a
					// fixed host name inside the audio URL; an empty preference leaves the URL
					// unchanged.
					if (mPrefs != null
							&& MusicRadioFeature.getInstance().getCountryCode().equals("CN")) {
						downloadurl = mPrefs.getString("songDownloadUrl", "");
						if (!downloadurl.isEmpty())
							result.audioUrl = result.audioUrl.replace("xz.97ting.com", downloadurl);
					}

				} else if (name.equals("audioExpiredTime")) {
					result.audioExpiredTime = reader.nextString();
				} else if (name.equals("bitrate")) {
					String bit = reader.nextString();
					// Empty or "null" text leaves bitrate at 0, so getBitrate falls back to the
					// quality setting.
					if (bit != null && !bit.isEmpty() && !bit.equals("null")) {
						result.bitrate = Long.parseLong(bit);
					}
				} else if (name.equals("codec")) {
					result.codec = reader.nextString();
				} else if (name.equals("sequence")) {
					result.setSequence(reader.nextString());
				} else if (name.equals("providerType")) {
					result.setProviderType(reader.nextString());
				} else if (name.equals("explicit")) {
					result.explicit = reader.nextInt();
				} else if (name.equals("albumId")) {
					result.setAlbumId(reader.nextString());
				} else if (name.equals("albumTitle")) {
					result.setAlbumTitle(reader.nextString());
				} else if (name.equals("songPurchasable")) {
					result.setPurchasable(reader.nextString());
				} else if (name.equals("artistList")) {
					// The list and its JSON text are set together, so getArtistsText matches the
					// parsed artists.
					result.artists = Artist.readList(result.artists, reader);
					result.setArtistsText(Artist.toJson(result.artists));
				} else if (name.equals("seedUsable")) {
					result.setSeedUsable(reader.nextString());
				} else if (name.equals("settlementExt")) {
					result.setSettlementExt(reader.nextString());
				} else if (name.equals("lyricsUrl")) {
					result.setLyricsUrl(reader.nextString());
				} else if (name.equals("synclyricsUrl")) {
					result.setLyricsUrl(reader.nextString());
				} else if (name.equals("cpEventId")) {
					result.setCpEventId(reader.nextString());
				} else if (name.equals("audioType")) {
					result.setTrackType(reader.nextString());
				} else if (name.equals("premiumOnlyYn")) {
					result.setPremiumOnlyYn(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * Returns milliseconds. "m:ss" is first turned into seconds, then any value below 1000 is
	 * taken as seconds and multiplied. For example, "3:25" gives 205 and then 205000, "240" gives
	 * 240000, and "240000" stays as it is. Empty or "null" text, or any parse error, returns 0.
	 */
	private static long parseLength(String trackLength) {
		long result = 0;

		if (!TextUtils.isEmpty(trackLength)) {
			if (!trackLength.equals("null")) {
				try {
					if (trackLength.contains(":")) {
						String timeArray[] = trackLength.split(":");
						long min = Long.parseLong(timeArray[0]);
						long sec = Long.parseLong(timeArray[1]);
						result = min * 60 + sec;

					} else {
						result = Long.parseLong(trackLength);

					}

					// Integer division: every value from 0 to 999 passes this test, and 0 stays 0.
					if (result / 1000 <= 0) {
						// millis 단위가 아닌 초 단위로 올 때 millis로 바꿔 줌.
						Logger.info(TAG, "parseTrackJson", "length is under 1000");
						result = result * 1000;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Handles keys the same way as parseTrackFull, but has no stationId or timestamp and skips
	 * sequence, audioType and synclyricsUrl. It also does not apply the download host rewrite to
	 * audioUrl. Returns null on IOException.
	 */
	public static Track parseTrackInfo(JsonReader reader) {
		Track result = new Track();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (reader.peek().equals(JsonToken.NULL)) {
					reader.skipValue();
				} else if (name.equals("trackId")) {
					result.setTrackId(reader.nextString());
				} else if (name.equals("trackTitle")) {
					result.setTrackTitle(reader.nextString());
				} else if (name.equals("skippable")) {
					result.setSkippable(reader.nextString());
				} else if (name.equals("playlistSkippable")) {
					result.setPlaylistSkippable(reader.nextString());
				} else if (name.equals("length")) {
					String len = reader.nextString();
					if (!TextUtils.isEmpty(len) && !len.equals("null")) {
						result.length = Track.parseLength(len);
					}
				} else if (name.equals("albumArtUrl")) {
					result.albumArtUrl = reader.nextString();
				} else if (name.equals("audioUrl")) {
					result.audioUrl = reader.nextString();
				} else if (name.equals("audioExpiredTime")) {
					result.audioExpiredTime = reader.nextString();
				} else if (name.equals("bitrate")) {
					String bit = reader.nextString();
					if (bit != null && !bit.isEmpty() && !bit.equals("null")) {
						result.bitrate = Long.parseLong(bit);
					}
				} else if (name.equals("codec")) {
					result.codec = reader.nextString();
				} else if (name.equals("providerType")) {
					result.setProviderType(reader.nextString());
				} else if (name.equals("explicit")) {
					result.explicit = reader.nextInt();
				} else if (name.equals("albumId")) {
					result.setAlbumId(reader.nextString());
				} else if (name.equals("albumTitle")) {
					result.setAlbumTitle(reader.nextString());
				} else if (name.equals("songPurchasable")) {
					result.setPurchasable(reader.nextString());
				} else if (name.equals("artistList")) {
					result.artists = Artist.readList(result.artists, reader);
					result.setArtistsText(Artist.toJson(result.artists));
				} else if (name.equals("seedUsable")) {
					result.setSeedUsable(reader.nextString());
				} else if (name.equals("settlementExt")) {
					result.setSettlementExt(reader.nextString());
				} else if (name.equals("lyricsUrl")) {
					result.setLyricsUrl(reader.nextString());
				} else if (name.equals("cpEventId")) {
					result.setCpEventId(reader.nextString());
				} else if (name.equals("premiumOnlyYn")) {
					result.setPremiumOnlyYn(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();

		} catch (IOException e) {
			e.printStackTrace();
			result = null;

		}
		return result;
	}

	/**
	 * write this Track as a JSON object
	 * 
	 * @param writer
	 *            : input as JSONWriter instance
	 * @throws IOException if internal state of the writer is invalid
	 */
	public void writeJson(JsonWriter writer) throws IOException {
		// Emits only trackId, trackTitle, explicit, providerType and the artist list; JsonWriter
		// writes null strings as JSON null.
		writer.beginObject();
		writer.name("trackId").value(trackId);
		writer.name("trackTitle").value(trackTitle);
		writer.name("explicit").value(explicit);
		writer.name("providerType").value(providerType);
		writer.name("artistList");
		Artist.writeList(writer, artists);
		writer.endObject();
	}

	public void writeJsonWithoutProvider(JsonWriter writer) throws IOException {
		// Same shape as writeJson without the providerType key.
		writer.beginObject();
		writer.name("trackId").value(trackId);
		writer.name("trackTitle").value(trackTitle);
		writer.name("explicit").value(explicit);
		writer.name("artistList");
		Artist.writeList(writer, artists);
		writer.endObject();
	}

	public void writeJsonWithAlbum(JsonWriter writer) throws IOException {
		writer.beginObject();
		writer.name("trackId").value(trackId);
		writer.name("trackTitle").value(trackTitle);
		writer.name("explicit").value(explicit);
		// The albumTitle key is left out entirely when the title is null or empty, instead of
		// being written as null.
		if (albumTitle != null && !albumTitle.isEmpty()) {
			writer.name("albumTitle").value(albumTitle);
		}
		writer.name("artistList");
		Artist.writeList(writer, artists);
		writer.endObject();
	}

	/*********************** Instantiators ********************************************************/

	public static Track create(String trackId, String stationId) {
		Track track = new Track();
		track.setTrackId(trackId);
		// setStationId ignores a blank id, leaving stationId null.
		track.setStationId(stationId);
		return track;
	}

	public static Track createFromFields(String trackId, String stationId, String trackTitle, String artistId,
			String artistName, String artists, String timestamp, String purchasable, String seedUsable) {
		Track track = new Track();
		track.setTrackId(trackId);
		track.setStationId(stationId);
		track.setTrackTitle(trackTitle);
		// Stored artist JSON text takes precedence over the single id and name pair. artistsText
		// itself is not set here, so getArtistsText rebuilds it from the list.
		if (artists != null) {
			track.setArtists(Artist.fromJson(artists));
		} else {
			track.setArtists(Artist.zipArtists(artistId, artistName));
		}
		track.setTimestamp(timestamp);
		track.setPurchasable(purchasable);
		track.setSeedUsable(seedUsable);

		return track;
	}

	/**
	 * Creates a track from all of its stored fields.
	 */
	public static Track createFull(String trackId, String stationId, String trackType, long urlExpiry, String audioUrl,
			String audioExpiredTime, long expiryTimestamp, long length, long bitrate, String codec,
			String trackTitle, String artistName, String albumTitle, String albumArtUrl, String skippable,
			String albumId, int explicit, String sequence, String artistIds, boolean cached, String seedUsable,
			String lyricsUrl) {
		return new Track(trackId, stationId, trackType, urlExpiry, audioUrl, audioExpiredTime, expiryTimestamp,
				length, bitrate, codec, trackTitle, artistName, albumTitle, albumArtUrl, skippable, albumId, explicit,
				sequence, artistIds, cached, seedUsable, lyricsUrl);
	}

	public static Track fromFavoriteCursor(Cursor cursor) {
		// Reads favourite columns straight into fields without the setter checks. When the artist
		// JSON is null, the list stays empty, so getReadableArtists gives "" rather than the
		// artistName column.
		Track result = new Track();

		result.trackId = cursor.getString(cursor.getColumnIndex("favoritetrack_track_id"));
		result.trackTitle = cursor.getString(cursor.getColumnIndex("favoritetrack_title"));
		result.stationId = cursor.getString(cursor.getColumnIndex("favoritetrack_station_id"));
		result.artistName = cursor.getString(cursor.getColumnIndex("favoritetrack_artist_name"));

		String artist = cursor.getString(cursor.getColumnIndex("favoritetrack_artists"));
		result.setArtistsText(artist);

		if (artist != null) {
			result.setArtists(Artist.fromJson(artist));
		}

		result.seedUsable = cursor.getString(cursor.getColumnIndex("favoritetrack_seedusable"));

		return result;
	}

	public static Track fromPlaylistCursor(Cursor cursor) {
		Track result = new Track();
		result.trackId = cursor.getString(cursor.getColumnIndex("playlisttrack_track_id"));
		result.trackTitle = cursor.getString(cursor.getColumnIndex("track_track_title"));
		// The playlist id goes into stationId, so equals and hashCode treat the playlist id as the
		// station.
		result.stationId = cursor.getString(cursor.getColumnIndex("playlisttrack_playlist_id"));
		result.artistName = cursor.getString(cursor.getColumnIndex("track_artist_name"));

		String artist = cursor.getString(cursor.getColumnIndex("track_artists"));
		result.setArtistsText(artist);
		if (artist != null) {
			result.setArtists(Artist.fromJson(artist));
		}

		result.seedUsable = cursor.getString(cursor.getColumnIndex("track_seed_usable"));

		return result;
	}

	public static Track fromStationCursor(Cursor cursor) {
		// Builds the track through createFull, then replaces the zipped artist list with the JSON
		// list when track_artists holds text. An IllegalArgumentException while reading columns
		// yields null, which callers must check for.
		Track result = null;
		try {
			result = createFull(cursor.getString(cursor.getColumnIndex("track_id")),
					cursor.getString(cursor.getColumnIndex("stationtrack_station_id")),
					cursor.getString(cursor.getColumnIndex("track_type")),
					cursor.getLong(cursor.getColumnIndex("stationtrack_offset")),
					cursor.getString(cursor.getColumnIndex("stationtrack_url")),
					cursor.getString(cursor.getColumnIndex("stationtrack_url_exp")),
					cursor.getLong(cursor.getColumnIndex("stationtrack_track_exp")),
					cursor.getLong(cursor.getColumnIndex("stationtrack_duration")),
					cursor.getLong(cursor.getColumnIndex("stationtrack_bitrate")),
					cursor.getString(cursor.getColumnIndex("stationtrack_encoding")),
					cursor.getString(cursor.getColumnIndex("track_track_title")),
					cursor.getString(cursor.getColumnIndex("track_artist_name")),
					cursor.getString(cursor.getColumnIndex("track_album_title")),
					cursor.getString(cursor.getColumnIndex("track_coverart_url")),
					cursor.getString(cursor.getColumnIndex("stationtrack_is_skippable")),
					cursor.getString(cursor.getColumnIndex("track_album_id")),
					cursor.getInt(cursor.getColumnIndex("track_is_explicit")),
					cursor.getString(cursor.getColumnIndex("stationtrack_sequencenumber")),
					cursor.getString(cursor.getColumnIndex("track_artist_id")),
					Boolean.valueOf(cursor.getString(cursor.getColumnIndex("stationtrack_is_expired"))),
					cursor.getString(cursor.getColumnIndex("track_seed_usable")),
					cursor.getString(cursor.getColumnIndex("stationtrack_lyrics_url")));

			String artist = cursor.getString(cursor.getColumnIndex("track_artists"));
			// Set even when null, which clears any text built earlier.
			result.setArtistsText(artist);
			if (artist != null) {
				result.setArtists(Artist.fromJson(artist));
			}
			result.setPurchasable(cursor.getString(cursor.getColumnIndex("stationtrack_is_purchasable")));
			result.setSettlementExt(cursor.getString(cursor.getColumnIndex("stationtrack_settle_ext")));
			result.setAdjustment(cursor.getInt(cursor.getColumnIndex("stationtrack_adjustmented")));
			result.setDbId(cursor.getInt(cursor.getColumnIndex("_id")));

		} catch (IllegalArgumentException iae) {
			Logger.error(TAG, "getTrackObjFromCursor", "Error creating track Object");
			result = null;
		}
		return result;
	}

	public static Track fromTrackCursor(Cursor cursor) {
		// Goes through the setters, so a blank type or album art URL keeps its default.
		// purchasable is cleared explicitly, and the JSON artist column wins over the id and name
		// pair.
		Track result = new Track();
		String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
		String trackType = cursor.getString(cursor.getColumnIndex("track_type"));
		String trackTitle = cursor.getString(cursor.getColumnIndex("track_track_title"));
		String albumId = cursor.getString(cursor.getColumnIndex("track_album_id"));
		String albumTitle = cursor.getString(cursor.getColumnIndex("track_album_title"));
		String albumArtUrl = cursor.getString(cursor.getColumnIndex("track_coverart_url"));
		String artistName = cursor.getString(cursor.getColumnIndex("track_artist_name"));
		String artistId = cursor.getString(cursor.getColumnIndex("track_artist_id"));
		String artistList = cursor.getString(cursor.getColumnIndex("track_artists"));
		int isExplicit = cursor.getInt(cursor.getColumnIndex("track_is_explicit"));
		String providerType = cursor.getString(cursor.getColumnIndex("track_provider_type"));
		String seedUsable = cursor.getString(cursor.getColumnIndex("track_seed_usable"));

		result.setTrackId(trackId);
		result.setTrackType(trackType);
		result.setTrackTitle(trackTitle);
		result.setAlbumId(albumId);
		result.setAlbumTitle(albumTitle);
		result.setAlbumArtUrl(albumArtUrl);
		result.setArtistsText(artistList);
		if (artistList != null) {
			result.setArtists(Artist.fromJson(artistList));
		} else {
			result.setArtists(Artist.zipArtists(artistId, artistName));
		}
		result.setExplicit(isExplicit);
		result.setProviderType(providerType);
		result.setPurchasable((String) null);
		result.setSeedUsable(seedUsable);
		result.setDbId(cursor.getInt(cursor.getColumnIndex("_id")));
		result.setPremiumOnlyYn(cursor.getString(cursor.getColumnIndex("track_preminum_only_yn")));
		return result;
	}

	public static Track fromPlayHistoryCursor(Cursor cursor) {
		Track track = new Track();
		track.setTrackId(cursor.getString(cursor.getColumnIndex("playhistory_track_id")));
		// A blank station id passes through setStationId and leaves stationId null.
		track.setStationId(cursor.getString(cursor.getColumnIndex("playhistory_station_id")));

		track.setTrackTitle(cursor.getString(cursor.getColumnIndex("playhistory_track_title")));
		String artistStr = cursor.getString(cursor.getColumnIndex("playhistory_artists"));
		if (artistStr != null)
		{
			track.setArtists(Artist.fromJson(artistStr));
		} else
		{
			track.setArtists(Artist.zipArtists(cursor.getString(cursor.getColumnIndex("playhistory_artist_id")),
					cursor.getString(cursor.getColumnIndex("playhistory_artist_name"))));
		}
		track.setPurchasable(cursor.getString(cursor.getColumnIndex("playhistory_purchasable")));
		track.setSeedUsable(cursor.getString(cursor.getColumnIndex("playhistory_seed_usable")));

		return track;
	}

	@Override
	public String toString() {
		// Calls getBitrate and getCodec, so merely logging a track can store resolved defaults
		// into it.
		return "Track [" + hashCode() + "] " + getStationId() + ", " + getTrackTitle() + ", " + getTrackId()
				+ ", bitrate - " + getBitrate() + ", codec - " + getCodec() + ", sequence - " + getSongSeqId()
				+ ", type - " + getTrackType();
	}

	/**
	 * 
	 * @param track
	 *            track to copy playtime and bookmark data from
	 * @return this track with data copied from input track
	 */
	public Track copyPlaybackState(Track track) {
		// The source must not be null. Only these three playback fields change; the identity and
		// metadata of this track stay as they are.
		setAdjustment(track.getAdjustment()); // save adjustment info
		setUrlExpiry(track.getUrlExpiry()); // save audio URL expiration
		setOffset(track.getOffset()); // save bookmark
		return this;
	}

	/**
	 * Tracks match when trackId and stationId are equal. A null trackId or stationId matches only
	 * a null value in the same field of the other track.
	 */
	@Override
	public boolean equals(Object o) {
		// Non-Track objects go to Object.equals, which can only be false here because the
		// same-object case is handled above.
		boolean result = true;
		if (o == this) {
			result = true;
		} else if (o instanceof Track) {
			Track t = (Track) o;
			if (!TextUtils.equals(t.getTrackId(), this.getTrackId())
					|| !TextUtils.equals(t.getStationId(), this.getStationId())) {
				result = false;
			}
		} else {
			result = super.equals(o);
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Computes (17 + hash(trackId)) * 31 + hash(stationId), with null adding 0, over the same
		// two fields equals compares. Both null gives 17 * 31 = 527.
		int retval = 0;
		int prime1 = 17;
		int prime2 = 31;

		retval += prime1;
		if (getTrackId() == null) {
			retval += 0;
		} else {
			retval += getTrackId().hashCode();
		}

		retval *= prime2;
		if (getStationId() == null) {
			retval += 0;
		} else {
			retval += getStationId().hashCode();
		}

		return retval;
	}

	public String getPremiumOnlyYn() {
		return premiumOnlyYn;
	}

	public void setPremiumOnlyYn(String premiumOnlyYn) {
		// Accepts null, which replaces the "0" default; fromTrackCursor passes the column value
		// unchecked.
		this.premiumOnlyYn = premiumOnlyYn;
	}

}
