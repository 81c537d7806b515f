/*
 * Stores the tracks of each playlist in an SQLite table, one row per playlist, track and sequence
 * id, and exposes them through a view that joins in track and playlist columns. One eagerly
 * created shared instance builds the table and view, steps the schema through upgrades, and turns
 * PlaylistTrack models into rows. Playback navigation starts from a located current row and walks
 * the ordinal column to find neighbouring playable tracks that pass the explicit-content setting,
 * wrapping to the other end when asked. Other methods delete, renumber and bulk-update rows,
 * several inside a single transaction, and also write some fields to the track table through
 * TrackDao. Every value placed into SQL text goes through quote.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.Track;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Collection;

public class PlaylistTrackTable extends BaseTable
{

	private static final String tag = PlaylistTrackTable.class.getSimpleName();

	/**
	 * Created when the class loads, so every getInstance caller shares this object and its
	 * constructor runs once.
	 */
	private static PlaylistTrackTable instance = new PlaylistTrackTable();

	public static PlaylistTrackTable getInstance()
	{
		return instance;
	}

	/**
	 * Returned unchanged by getNotifyUris; it holds only the playlist-tracks content URI.
	 */
	private static final Uri[] uris = new Uri[]
	{
		RadioContract.PlaylistTracks.getUri()
	};

	private PlaylistTrackTable()
	{
		notifyChangeFor("com.samsung.radio.provider", RadioContract.PlaylistTracks.getPath());
	}

	@Override
	public void createTable(SQLiteDatabase db, boolean ifNotExists)
	{
		// A row is identified by playlist id, track id and song seq id, so one track can appear
		// several times in a playlist under different seq ids. With ON CONFLICT IGNORE, inserting
		// a duplicate of all three is skipped without an error. Deleting a playlist or track row
		// cascades to its rows here.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "playlist_track ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "playlisttrack_playlist_id TEXT, " + "playlisttrack_track_id TEXT, "
				+ "playlisttrack_ordinal INTEGER, " + "playlisttrack_bitrate INTEGER, " + "playlisttrack_codec TEXT, "
				+ "playlisttrack_is_skippable TEXT, " + "playlisttrack_length INTEGER, " + "playlisttrack_url TEXT, "
				+ "playlisttrack_expired_time TEXT, " + "playlisttrack_song_seq_id TEXT, " + "playlisttrack_is_purchasable TEXT, "
				+ "playlisttrack_settle_ext TEXT, " + "playlisttrack_lyrics_url TEXT, " + "playlisttrack_cpevent_id TEXT, "
				+ "playlisttrack_regist_date TEXT, " + "playlisttrack_is_playable INTEGER DEFAULT 1, " + "UNIQUE ( "
				+ "playlisttrack_playlist_id, " + "playlisttrack_track_id, " + "playlisttrack_song_seq_id" + ") "
				+ "ON CONFLICT IGNORE, " + "FOREIGN KEY(playlisttrack_playlist_id) "
				+ "REFERENCES playlist(playlist_id) ON DELETE CASCADE, " + "FOREIGN KEY(playlisttrack_track_id) "
				+ "REFERENCES track(track_id) ON DELETE CASCADE " + ")");

	}

	@Override
	public void onPreUpgrade(SQLiteDatabase db)
	{

	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// LEFT JOIN keeps every playlist_track row even when no matching track or playlist row
		// exists; in that case the T and PP columns come back NULL.
		db.execSQL("CREATE VIEW playlist_track_view AS " + "SELECT "

				+ "P._id, " + "P.playlisttrack_playlist_id, " + "P.playlisttrack_track_id, " + "P.playlisttrack_ordinal, "
				+ "P.playlisttrack_bitrate, " + "P.playlisttrack_codec, " + "P.playlisttrack_is_skippable, "
				+ "P.playlisttrack_length, " + "P.playlisttrack_url, " + "P.playlisttrack_expired_time, "
				+ "P.playlisttrack_song_seq_id, " + "P.playlisttrack_is_purchasable, " + "P.playlisttrack_settle_ext, "
				+ "P.playlisttrack_lyrics_url, " + "P.playlisttrack_cpevent_id, " + "P.playlisttrack_regist_date, "
				+ "P.playlisttrack_is_playable, " + "T.track_seed_usable, " + "T.track_type, "
				+ "T.track_provider_type, " + "T.track_track_title, " + "T.track_album_title, "
				+ "T.track_artist_name, " + "T.track_artists, " + "T.track_coverart_url, "
				+ "T.track_album_id, " + "T.track_is_explicit, " + "T.track_artist_id, "
				+ "T.track_preminum_only_yn, " + "PP.playlist_type " + "FROM "

				+ " playlist_track AS P LEFT JOIN track AS T ON P.playlisttrack_track_id = T.track_id "
				+ "LEFT JOIN playlist AS PP ON P.playlisttrack_playlist_id = PP.playlist_id");

	}

	@Override
	public void onPostCreate(SQLiteDatabase db)
	{
		// Paired with onCreate: dropping first lets the view be recreated when its column list
		// changes.
		db.execSQL("DROP VIEW  IF EXISTS playlist_track_view");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Applies each version step between the two versions in order, so one upgrade can run
		// several cases. From 26 to 40 it runs case 27 (create if missing), then case 39 (drop and
		// recreate, losing existing rows). Versions with no case change nothing.
		for( int version = oldVersion + 1 ; version <= newVersion ; ++version ) {
			switch (version) {
				case 27:
					createTable(db, true);
					Logger.info(tag, "updateTable", "updating version(" + version + ") is applied. ");
					break;
				case 39:
					dropTable(db, true);
					createTable(db, true);
					Logger.info(tag, "updateTable", "updating version(" + version + ") is applied. ");
					break;
				case 68:
					// Drops the view and then recreates it, so the view picks up the current
					// column list.
					onPostCreate(db);
					onCreate(db);
					break;
			}
		}
	}

	/**
	 * Ordinal and playable are written from the model as it is; insertModel sets both just before
	 * the superclass insert. The boolean is stored as 1 or 0 to match the '1' comparisons in the
	 * playable queries.
	 */
	protected ContentValues toContentValues(PlaylistTrack model)
	{
		ContentValues values = new ContentValues();
		values.put("playlisttrack_playlist_id", model.getPlaylistId());
		values.put("playlisttrack_track_id", model.getTrackId());
		values.put("playlisttrack_ordinal", model.getOrdinal());
		values.put("playlisttrack_bitrate", model.getBitrate());

		values.put("playlisttrack_codec", model.getCodec());
		values.put("playlisttrack_is_skippable", model.getSkippable());
		values.put("playlisttrack_length", model.getLength());
		values.put("playlisttrack_url", model.getAudioUrl());

		values.put("playlisttrack_expired_time", model.getAudioExpiredTime());
		values.put("playlisttrack_song_seq_id", model.getSongSeqId());
		values.put("playlisttrack_is_purchasable", model.getPurchasable());
		values.put("playlisttrack_settle_ext", model.getSettlementExt());

		values.put("playlisttrack_lyrics_url", model.getLyricsUrl());
		values.put("playlisttrack_cpevent_id", model.getCpEventId());
		values.put("playlisttrack_regist_date", model.getRegistDate());
		values.put("playlisttrack_is_playable", model.isPlayable() ?1:0);
		return values;
	}

	@Override
	protected ContentValues toContentValues(Object model)
	{
		// Bridges the untyped base-class hook to the typed overload; a non-PlaylistTrack argument
		// throws ClassCastException.
		return toContentValues((PlaylistTrack) model);
	}

	@Override
	protected int getParamCount()
	{
		return 2;
	}

	protected PlaylistTrack fromCursor(Cursor cursor)
	{
		return PlaylistTrack.fromCursor(cursor);
	}

	protected Object createModel(Cursor cursor)
	{
		return fromCursor(cursor);
	}

	@Override
	public String getTableName()
	{
		return "playlist_track";
	}

	@Override
	public String getViewName()
	{
		return "playlist_track_view";
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}

	@Override
	public Uri[] getNotifyUris()
	{
		return uris;
	}

	@Override
	public void onPostUpgrade(SQLiteDatabase db)
	{

	}

	/**
	 * Returns null for a null model instead of a clause.
	 */
	public String getWhereClause(PlaylistTrack model)
	{
		if( model == null ) {
			Logger.error(tag, "getWhereClauseFromModel", "model is null!!");
			return null;
		}

		String playlistId = model.getPlaylistId();
		String trackId = model.getTrackId();

		// The song_seq_id column is matched against getSongSeqId(), the same value
		// toContentValues writes to it. When trackId is null the track condition is left out, so
		// every track of the playlist with that seq id matches.
		return "playlisttrack_playlist_id" + "=" + quote(playlistId) + " AND playlisttrack_song_seq_id=" + quote(model.getSongSeqId()) + (trackId == null ? "" : " AND playlisttrack_track_id" + "=" + quote(trackId));
	}

	@Override
	public String getWhereClause(Object model)
	{
		return getWhereClause(((PlaylistTrack) model));
	}

	@Override
	public long insertModel(Object model, boolean forUpdate)
	{
		return insertModel((PlaylistTrack) model, forUpdate);
	}

	public Cursor queryView(String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return DatabaseManager.getInstance().getDatabase().query("playlist_track_view", projection, selection, selectionArgs, null, null, sortOrder);
	}


	/**
	 * delete by playlist
	 */
	public void deleteByPlaylistIds(ArrayList<String> deleteIdList)
	{
		// Each id is deleted by its own call to deleteByPlaylist, with no shared transaction
		// around the loop.
		for( String playlistId : deleteIdList ) {
			deleteByPlaylist(playlistId);
		}
	}

	public void deleteTracks(ArrayList<PlaylistTrack> deleteList)
	{
		// All deletes share one transaction. setTransactionSuccessful is reached only if every
		// delete ran without throwing, and endTransaction runs in finally either way. Exceptions
		// are printed and not rethrown.
		try {
			DatabaseManager.getInstance().beginTransaction();

			for( PlaylistTrack track : deleteList ) {
				// Matches on playlist and seq id only, so every row of that playlist with that seq
				// id is deleted, whatever its track id.
				String selection = "playlisttrack_playlist_id" + " = " + quote(track.getPlaylistId()) + " and " + "playlisttrack_song_seq_id" + " = " + quote(track.getSongSeqId());
				deleteWhere(selection);
			}

			DatabaseManager.getInstance().setTransactionSuccessful();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			DatabaseManager.getInstance().endTransaction();
		}

	}

	public void deleteByPlaylist(String playlistId)
	{
		String selection = "playlisttrack_playlist_id" + " = " + quote(playlistId);

		deleteWhere(selection);
	}

	public void updateOrdinals(ArrayList<PlaylistTrack> list)
	{
		// Only the ordinal column changes. Rows are found by playlist and seq id, and the whole
		// loop runs in one transaction, like deleteTracks.
		try {
			DatabaseManager.getInstance().beginTransaction();

			for( PlaylistTrack track : list ) {
				ContentValues cv = new ContentValues();
				cv.put("playlisttrack_ordinal", track.getOrdinal());

				String whereClause = "playlisttrack_playlist_id" + " = " + quote(track.getPlaylistId())
						+ " and " + "playlisttrack_song_seq_id" + " = " + quote(track.getSongSeqId());

				updateRows(cv, whereClause);
			}

			DatabaseManager.getInstance().setTransactionSuccessful();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			DatabaseManager.getInstance().endTransaction();
		}
	}

	public ArrayList<Track> getTracks(String currentPlaylistId, String trackId, String songSeqId)
	{
		ArrayList<Track> tracks = new ArrayList<Track>();

		// First tries an exact match on playlist, track and seq id. If that fails and the playlist
		// exists, it retries with the value from getCoverArtUrl() as the track id and no seq
		// filter, and finally falls back to the lowest-ordinal playable row.
		PlaylistTrack currentTrack = findTrack(currentPlaylistId, trackId, songSeqId);

		if( currentTrack == null ) {
			Logger.info(tag, "getTracks", "current track is null. trackId - " + trackId);

			Playlist playlist = PlaylistTable.getInstance().getPlaylist(currentPlaylistId);
			if( playlist != null ) {
				currentTrack = PlaylistTrackTable.getInstance().findTrack(currentPlaylistId, playlist.getCoverArtUrl(), null);

				if( currentTrack == null ) {
					currentTrack = getFirstPlayableTrack(currentPlaylistId);
				}
			}
		}

		PlaylistTrack prevTrack = getPrevTrack(currentTrack, true);
		PlaylistTrack nextTrack = getNextTrack(currentTrack, true);
		// Both lookups wrap around, so with only one other playable row they return that same row.
		// Example: playable ordinals 1 and 2, current 1; prev finds none below 1 and wraps to 2,
		// and next also finds 2. The ordinals are equal, so prev is left out and the result is
		// [current, next].
		boolean isCrossing = (prevTrack != null && nextTrack != null) ? (prevTrack.getOrdinal() == nextTrack.getOrdinal()) : false;

		if( prevTrack != null ) {

			Logger.debug(tag, "getTracks", "previous ordinal - " + prevTrack.getOrdinal() +
					", shortage - " + isCrossing);

			if( !isCrossing ) {
				tracks.add(prevTrack);
			}
		}

		// A null current track is logged, and only the neighbours found are returned. When current
		// is null both neighbours are null too, so the list is empty.
		if( currentTrack != null ) {
			Logger.info(tag, "getTracks", "current ordinal - " + currentTrack.getOrdinal());
			tracks.add(currentTrack);
		}
		else {
			Logger.error(tag, "getTracks", "current track is null!!");
		}

		if( nextTrack != null ) {
			Logger.debug(tag, "getTracks", "next ordinal - " + nextTrack.getOrdinal());
			tracks.add(nextTrack);
		}

		return tracks;
	}

	public boolean updateTrackInfo(String playlistId, Track track)
	{
		ContentValues value = new ContentValues();
		value.put("playlisttrack_url", track.getAudioUrl());
		value.put("playlisttrack_expired_time", track.getAudioExpiredTime());
		value.put("playlisttrack_bitrate", track.getBitrate());
		value.put("playlisttrack_codec", track.getCodec());
		value.put("playlisttrack_is_purchasable", track.getPurchasable());
		value.put("playlisttrack_is_skippable", track.getSkippable());
		value.put("playlisttrack_settle_ext", track.getSettlementExt());
		value.put("playlisttrack_lyrics_url", track.getLyricsUrl());
		value.put("playlisttrack_length", track.getLength());

		// Limited to one playlist, but every seq-id copy of that track in it gets the new stream
		// fields. Returns true when at least one row changed.
		String selection = "playlisttrack_playlist_id" + "=" + quote(playlistId) + " AND " + "playlisttrack_track_id" + "=" + quote(track.getTrackId());
		int cnt = updateRows(value, selection, null, false);
		return (cnt >= 1);
	}

	public boolean updatePurchasable(Track track)
	{
		ContentValues cv = new ContentValues();
		cv.put("playlisttrack_is_purchasable", track.getPurchasable());

		// No playlist condition, so the flag changes on this track's rows in every playlist.
		String selection = "playlisttrack_track_id" + "=" + quote(track.getTrackId());
		int cnt = updateRows(cv, selection, null, true);
		return (cnt >= 1);
	}

	/**
	 * Writes to the track table through TrackDao, not to playlist_track; the value reaches this
	 * class only through the view's track_seed_usable column.
	 */
	private boolean updateSeedUsable(Track track)
	{
		ContentValues cv = new ContentValues();
		cv.put("track_seed_usable", track.getSeedUsable());

		String selection = "track_id" + "=" + quote(track.getTrackId());
		int cnt = TrackDao.getInstance().updateRows(cv, selection, null, true);
		return (cnt >= 1);
	}

	public void insertTrack(String stationId, Track track)
	{
		PlaylistTrack pt = PlaylistTrack.fromTrack(track, stationId);
		// The Track becomes a row of the playlist named by stationId; ordinal and playable are set
		// by insertModel.
		insertModel(pt);
	}
	/**
	 * The track row is written first, so the foreign key to track has a target. The new row then
	 * gets the next ordinal after the playlist's current maximum: with ordinals 1 to 5 present, it
	 * gets 6. It is always marked playable.
	 */
	public long insertModel(PlaylistTrack model, boolean forUpdate)
	{
		// Required Track table
		TrackDao.getInstance().insertModel(model, forUpdate);


		int maxOrdinal = maxWhere("playlisttrack_ordinal", "playlisttrack_playlist_id" + "=" + quote(model.getPlaylistId()));
		model.setOrdinal(maxOrdinal + 1);
		model.setPlayable(true);
		return super.insertModel(model, forUpdate);
	}

	/**
	 * Renumbers the ordinals of the playlist from 1 in their current order.
	 */
	public void renumberOrdinals(String playlistId)
	{
		String selection = "playlisttrack_playlist_id" + " = " + quote(playlistId);
		// Rows are read before the transaction starts, sorted by their current ordinal. Example:
		// ordinals 3, 7, 9 become 1, 2, 3, keeping their order.
		ArrayList<PlaylistTrack> stations = fillList(selection, new ArrayList<PlaylistTrack>(), "playlisttrack_ordinal" + " ASC");

		try {
			DatabaseManager.getInstance().beginTransaction();

			int ordinal = 1;
			for( PlaylistTrack track : stations ) {
				ContentValues cv = new ContentValues();
				cv.put("playlisttrack_ordinal", ordinal);

				// Rows sharing a playlist and seq id all receive the same new ordinal.
				String whereClause = "playlisttrack_playlist_id" + " = " + quote(track.getPlaylistId())
						+ " and " + "playlisttrack_song_seq_id" + " = " + quote(track.getSongSeqId());

				updateRows(cv, whereClause);
				++ordinal;
			}

			DatabaseManager.getInstance().setTransactionSuccessful();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			DatabaseManager.getInstance().endTransaction();
		}
	}

	public PlaylistTrack getFirstPlayableTrack(String playlistId)
	{
		// Lowest ordinal among rows flagged playable; the explicit-content setting is not checked
		// here.
		String selection = "playlisttrack_playlist_id" + " = " + quote(playlistId) + " AND " + "playlisttrack_is_playable" + " = '" + 1 + "'";

		return (PlaylistTrack) findOne(selection, "playlisttrack_ordinal" + " ASC");
	}

	/**
	 * A null songSeqId drops that condition, and the lowest-ordinal match is returned. A null
	 * trackId is not dropped: quote turns it into the text 'null'.
	 */
	public PlaylistTrack findTrack(String playlistId, String trackId, String songSeqId)
	{
		String selection = "playlisttrack_playlist_id" + " = " + quote(playlistId) + " AND "
				+ "playlisttrack_track_id" + " = " + quote(trackId);
		if (songSeqId != null) {
			selection += " AND " + "playlisttrack_song_seq_id" + "=" + quote(songSeqId);
		}

		return (PlaylistTrack) findOne(selection, "playlisttrack_ordinal" + " ASC");
	}

	/**
	 * The track's station id stands for the playlist id. Returns true if a matching row exists.
	 */
	public boolean containsTrack(Track track)
	{
		if( track == null ) {
			return false;
		}

		boolean ret = false;
		String selection = "playlisttrack_playlist_id" + " = " + quote(track.getStationId()) + " AND "
				+ "playlisttrack_track_id" + " = " + quote(track.getTrackId());

		if (track.getSongSeqId() != null) {
			selection += " AND " + "playlisttrack_song_seq_id" + "=" + quote(track.getSongSeqId());
		}

		ret = countWhere(selection) > 0;
		return ret;
	}

	/** Returns previous track.
	 **/
	public PlaylistTrack getPrevTrack(PlaylistTrack currentTrack, boolean previousPlaylist)
	{
		if( currentTrack == null ) {
			Logger.error(tag, "getPrevTrack", "track is null");
			return null;
		}

		Logger.info(tag, "getPrevTrack", "current ordinal is " + currentTrack.getOrdinal());

		// track_is_explicit comes from the view's track columns. Rows whose value exceeds the
		// stored explicit-content setting (default 0) are skipped, and a NULL value never
		// satisfies the comparison.
		String selection = "playlisttrack_playlist_id" + "=" + quote(currentTrack.getPlaylistId())
				+ " AND " + "playlisttrack_is_playable" + " = '" + 1 + "'"
				+ " AND " + "playlisttrack_ordinal" + "<'" + currentTrack.getOrdinal() + "'"
				+ " AND " + "track_is_explicit" + "<=" + PreferencesHelper.getInt("com.samsung.radio.settings.explicitcontent", 0);

		// Nearest playable row below the current ordinal, found by sorting descending.
		PlaylistTrack track = (PlaylistTrack) findOne(selection, "playlisttrack_ordinal" + " DESC");

		// Wrapping around picks the highest playable ordinal above the current one, that is, the
		// playlist's last eligible row. If nothing is above either, the result is null.
		if (track == null && previousPlaylist) {
			// wrap around to the last playable track
			selection = "playlisttrack_playlist_id" + "=" + quote(currentTrack.getPlaylistId())
					+ " AND " + "playlisttrack_is_playable" + " = '" + 1 + "'"
					+ " AND " + "playlisttrack_ordinal" + ">'" + currentTrack.getOrdinal() + "'"
					+ " AND " + "track_is_explicit" + "<=" + PreferencesHelper.getInt("com.samsung.radio.settings.explicitcontent", 0);

			track = (PlaylistTrack) findOne(selection, "playlisttrack_ordinal" + " DESC");
		}

		return track == null ? null : track;
	}

	public PlaylistTrack getPrevTrack(String playlistId, String trackId, String songSeqId, boolean previousPlaylist)
	{
		// A null result from findTrack makes getPrevTrack log and return null.
		PlaylistTrack currentTrack = findTrack(playlistId, trackId, songSeqId);
		return getPrevTrack(currentTrack, previousPlaylist);
	}

	/**
	 *  Returns next track. 
	 */
	public PlaylistTrack getNextTrack(PlaylistTrack currentTrack, boolean previousPlaylist)
	{
		if( currentTrack == null ) {
			Logger.error(tag, "getNextTrack", "track is null");
			return null;
		}

		Logger.info(tag, "getNextTrack", "current ordinal is " + currentTrack.getOrdinal());

		String selection = "playlisttrack_playlist_id" + "=" + quote(currentTrack.getPlaylistId())
				+ " AND " + "playlisttrack_is_playable" + " = '" + 1 + "'"
				+ " AND " + "playlisttrack_ordinal" + ">'" + currentTrack.getOrdinal() + "'"
				+ " AND " + "track_is_explicit" + "<=" + PreferencesHelper.getInt("com.samsung.radio.settings.explicitcontent", 0);

		// Nearest playable row above the current ordinal, found by sorting ascending.
		PlaylistTrack playingTrack = (PlaylistTrack) findOne(selection, "playlisttrack_ordinal" + " ASC");

		// Wrapping around picks the lowest playable ordinal below the current one, that is, the
		// first eligible row. The current row itself is never returned.
		if( playingTrack == null && previousPlaylist ) {
			// wrap around to the first playable track
			selection = "playlisttrack_playlist_id" + "=" + quote(currentTrack.getPlaylistId())
					+ " AND " + "playlisttrack_is_playable" + " = '" + 1 + "'"
					+ " AND " + "playlisttrack_ordinal" + "<'" + currentTrack.getOrdinal() + "'"
					+ " AND " + "track_is_explicit" + "<=" + PreferencesHelper.getInt("com.samsung.radio.settings.explicitcontent", 0);

			playingTrack = (PlaylistTrack) findOne(selection, "playlisttrack_ordinal" + " ASC");
		}

		return (playingTrack == null ? null : playingTrack);
	}

	public PlaylistTrack getNextTrack(String playlistId, String trackId, String songSeqId, boolean previousPlaylist)
	{
		PlaylistTrack currentTrack = findTrack(playlistId, trackId, songSeqId);
		return getNextTrack(currentTrack, previousPlaylist);
	}

	public ArrayList<Track> getTracksByPlaylist(String playlistId)
	{
		// No sort order is given, so the list follows whatever order fillList returns.
		ArrayList<Track> tracks = new ArrayList();
		String selection = "playlisttrack_playlist_id" + " = " + quote(playlistId);

		ArrayList<PlaylistTrack> playlistTracks = fillList(selection, new ArrayList<PlaylistTrack>());
		for( PlaylistTrack ptrack : playlistTracks ) {
			Track track = mapToTrack(ptrack, new Track());
			tracks.add(track);
		}

		return tracks;
	}

	/**
	 * Copies only id, title and artists; every other Track field keeps its default.
	 */
	private Track mapToTrack(PlaylistTrack playlistTrack, Track track)
	{
		track.setTrackId(playlistTrack.getTrackId());
		track.setTrackTitle(playlistTrack.getTrackTitle());
		track.setArtists(playlistTrack.getArtists());

		return track;
	}

	public void refresh()
	{
		clearAll();
	}
	
	/**
	 * For each track, updates its purchasable and playable flags on every playlist row, and its
	 * seed-usable and premium-only values in the track table. cnt is never incremented.
	 */
	public int saveTracks(Collection<Track> tracks)
	{
		int cnt = 0;

		for( Track track : tracks ) {
			updatePurchasable(track);
			updateSeedUsable(track);
			updatePlayable(track, track.isPlayable());
			updatePreminumOnly(track);
		}

		return cnt;
	}

	/**
	 * Writes track_preminum_only_yn in the track table, matched by track id.
	 */
	private boolean updatePreminumOnly(Track track)
	{
		ContentValues cv = new ContentValues();
		cv.put("track_preminum_only_yn", track.getPremiumOnlyYn());

		String selection = "track_id" + "=" + quote(track.getTrackId());
		int cnt = TrackDao.getInstance().updateRows(cv, selection, null, true);
		return (cnt >= 1);

	}

	public String getFirstSongSeqId(String playlistId)
	{
		// abs() makes the text seq ids sort as numbers, so "9" comes before "10", which plain text
		// order would reverse. Returns null when the playlist has no rows.
		String query = "select * from playlist_track where playlisttrack_playlist_id = " + quote(playlistId) + " order by abs(playlisttrack_song_seq_id) asc limit 1";

		StringBuilder sb = new StringBuilder(query);

		Cursor c = rawQuery(sb.toString());
		String resultValue = null;

		if( c != null ) {
			if( c.getCount() != 0 ) {
				c.moveToFirst();

				// getString is read by column name from the full row selected with *.
				resultValue = c.getString(c.getColumnIndex("playlisttrack_song_seq_id"));
			}
			c.close();
		}

		return resultValue;
	}

	public ArrayList<PlaylistTrack> getTracksByPlaylistAndTrack(String playlistId,
			String trackId)
	{
		// Returns every seq-id copy of the track within the playlist.
		String selection = "playlisttrack_playlist_id" + " = " + quote(playlistId)
				+ " AND " + "playlisttrack_track_id" + " = " + quote(trackId);
		ArrayList<PlaylistTrack> playlistTracks = fillList(selection, new ArrayList<PlaylistTrack>());
		
		return playlistTracks;
	}

	public void updateTrackRecord(PlaylistTrack playlistTrack)
	{
		ContentValues value = new ContentValues();
		value.put("playlisttrack_regist_date", playlistTrack.getRegistDate());
		value.put("playlisttrack_ordinal", playlistTrack.getOrdinal());
		
		// Only registration date and ordinal change here, matched by playlist and seq id.
		String selection = "playlisttrack_playlist_id" + " = " + quote(playlistTrack.getPlaylistId())
				+ " and " + "playlisttrack_song_seq_id" + " = " + quote(playlistTrack.getSongSeqId());

		updateRows(value, selection);

		// Title, explicit flag and artists are pushed onto the stored Track, and only if that
		// track row already exists.
		Track trackValue = TrackDao.getInstance().getTrackByTrackId(playlistTrack.getTrackId());

		if( trackValue != null ) {
			trackValue.setTrackTitle(playlistTrack.getTrackTitle());
			trackValue.setExplicit(playlistTrack.getExplicit());
			trackValue.setArtists(playlistTrack.getArtists());
			TrackDao.getInstance().updateModel(trackValue);
		}
	}

	/**
	 * Update is_playable by track_id 
	 */
	public void updatePlayable(Track track, boolean playable)
	{
		ContentValues value = new ContentValues();
		value.put("playlisttrack_is_playable", playable);

		// Matched by track id alone, so the flag changes for that track in every playlist.
		String selection = "playlisttrack_track_id" + " = " + quote(track.getTrackId());

		updateRows(value, selection);
	}

	public void updatePlayableByTrackId(String trackId, boolean playable)
	{
		ContentValues value = new ContentValues();
		value.put("playlisttrack_is_playable", playable);

		String selection = "playlisttrack_track_id" + " = " + quote(trackId);
		updateRows(value, selection);
	}

	/**
	 * Returns playable track count in the playlist. 
	 */
	public int getPlayableCount(String playlistId) {
		int cnt = 0;

		Cursor cursor = null;
		try {
			// Counts rows by loading them and reading getCount. The cursor is closed in finally
			// even if getCount throws.
			cursor = rawQuery("SELECT playlisttrack_song_seq_id FROM playlist_track WHERE playlisttrack_is_playable = '1' AND playlisttrack_playlist_id = "+quote(playlistId));
			if (cursor != null) {
				cnt = cursor.getCount();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		Logger.debug(tag, "getPlayableCount", "playable count : " + cnt);
		return cnt;
	}

	/**
	 * Returns total track count in the playlist. 
	 */
	public int getTotalSongCount(String playlistId)
	{
		int cnt = 0;

		Cursor cursor = null;
		try {
			// Same counting as getPlayableCount, but for all rows of the playlist, playable or
			// not.
			cursor = rawQuery("SELECT playlisttrack_song_seq_id FROM playlist_track WHERE playlisttrack_playlist_id = "+quote(playlistId));
			if (cursor != null) {
				cnt = cursor.getCount();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		Logger.debug(tag, "getTotalSongCount", "total song count : " + cnt);
		return cnt;
	}

	public ArrayList<PlaylistTrack> getPlaylistTracks(String playlistId)
	{
		String selection = "playlisttrack_playlist_id" + " = " + quote(playlistId);
		ArrayList<PlaylistTrack> playlistTracks = fillList(selection, new ArrayList<PlaylistTrack>());

		return playlistTracks;
	}

	public PlaylistTrack getLastPlayableTrack(String playlistId)
	{
		String selection = "playlisttrack_playlist_id" + " = " + quote(playlistId) + " AND " + "playlisttrack_is_playable" + " = '" + 1 + "'order by (playlisttrack_ordinal) asc";

		// Loads every playable row of the playlist and takes the last one. Returns null when none
		// is playable.
		ArrayList<PlaylistTrack> list = fillList(selection, new ArrayList<PlaylistTrack>());
		if( list.size() == 0 ) {
			return null;
		}

		return list.get(list.size() - 1);
	}

	private static String quote(Object value)
	{
		// String.valueOf turns null into the text "null" before escaping. sqlEscapeString wraps
		// the value in single quotes and doubles any quote inside it, so O'Neil becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
