package com.samsung.radio.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.FavoritesLimitReachedDialog;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;

/**
 * LikeUnlikeSong
 */
public class LikeUnlikeSong {

	public LikeUnlikeSong() {
	}

	/**
	 * get favorite playlist ID
	 *
	 * @param context
	 * @return favorite playlist ID
	 */
	private static String getFavoritePlaylistId(Context context) {
		String playlistId = null;

		// Only the first row whose playlist_type is '102' is read; returns null when the provider
		// yields no cursor or no matching playlist.
		Uri uri = RadioContract.Playlists.getUri();
		String whereClause = "playlist_type = '102'";
		Cursor Playlistcursor = context.getContentResolver().query(uri, null, whereClause, null, null);
		if (Playlistcursor != null) {
			// moveToFirst is skipped on an empty cursor so getString is never called without a
			// current row.
			if (Playlistcursor.getCount() != 0){
				Playlistcursor.moveToFirst();
				playlistId = Playlistcursor.getString(Playlistcursor.getColumnIndex("playlist_id"));
			}
			Playlistcursor.close();
		}
		return playlistId;
	}

	/**
	 * like song request, send request to server according to the sync playlist feature
	 *
	 * @param mActivity
	 * @param track
	 * @param appId
	 */
	public static void likeSong(final Activity mActivity, final Track track, final int appId) {

		// All three values are read up front because the dialog listener below uses them later,
		// after the user clicks; a change made meanwhile is not seen.
		final boolean isExceedFavoriteLimit = FavoriteSongsDataCache.getInstance().isExceedFavoriteLimit();
		final boolean isPremium = MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.syncPlayList);
		final String playlistId = getFavoritePlaylistId(mActivity);

		// Below the limit the request is sent at once; above it nothing is sent until the user
		// confirms the dialog.
		if (isExceedFavoriteLimit == false) {
			// normal premium user, get playlist id and send request to server
			if (isPremium) {
				// With the sync feature on and no favorite playlist row, the like is only logged
				// and dropped.
				if (playlistId != null) {
					MusicRadioRemoteClient.getInstance(mActivity).addPlaylistSongs(appId, playlistId, new Track[] {track});
				} else {
					Logger.error("LikeUnlike", "likeSong", "favoritesong playlistId is null");
				}
			} else {
				// free user, send request to server
				MusicRadioRemoteClient.getInstance(mActivity).addFavoriteTracks(appId, track.getTrackId(), track.getStationId(), false);
			}
		} else {
			// limit exceeded, display exceeded limit dialog
			FavoritesLimitReachedDialog favoritesLimitReachedDialog = new FavoritesLimitReachedDialog();
			favoritesLimitReachedDialog.setFavoritesLimitReachedDialogListener(new FavoritesLimitReachedDialog.FavoritesLimitReachedDialogListener() {

				@Override
				public void onDialogPositiveClick(FavoritesLimitReachedDialog dialog) {
					if (isPremium) {
						// As in the direct path, no request is sent without a playlist id, even
						// after the user confirmed.
						if (playlistId != null) {
							// premium exceeded user, send request to server and refresh the playlist
							MusicRadioRemoteClient.getInstance(mActivity).addPlaylistSongs(appId, playlistId, new Track[] {track});
							// The playlist is refreshed only on this path; the direct premium path
							// above does not refresh.
							MusicRadioRemoteClient.getInstance(mActivity).syncPlaylists();
						}
					} else {
						// free exceeded user, send request to server
						MusicRadioRemoteClient.getInstance(mActivity).addFavoriteTracks(appId, track.getTrackId(), track.getStationId(), true);
					}
				}
			});
			// A null tag is passed, so the dialog cannot be looked up later by tag.
			favoritesLimitReachedDialog.show(mActivity.getFragmentManager(), null);
		}
	}

	/**
	 * unlike song request, send request to server according to the sync playlist feature
	 *
	 * @param mActivity
	 * @param trackId
	 * @param stationId
	 * @param appId
	 */
	public static void unlikeSong(Activity mActivity, String trackId, String stationId, int appId) {

		// The track's row is found through the local playlist-track table restricted to the
		// playlist_type '102' playlist.
		if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.syncPlayList)) {
			// premium, send request to server
			String songseqId = null;
			String playlistId = null;
			Uri uri = RadioContract.PlaylistTracks.getUri();
			String whereClause = "playlisttrack_track_id = ? and playlist_type = '102'";

			Cursor Playlistcursor = mActivity.getContentResolver().query(uri, null, whereClause,
					new String[] {String.valueOf(trackId)}, null);
			if (Playlistcursor != null){

				int playlist_index = 0;
				// Only the first matching row is used if the track appears more than once.
				if (Playlistcursor.getCount() != 0){
					Playlistcursor.moveToFirst();
					playlist_index = Playlistcursor.getColumnIndex("playlisttrack_song_seq_id");
					songseqId = Playlistcursor.getString(playlist_index);
					playlist_index = Playlistcursor.getColumnIndex("playlisttrack_playlist_id");
					playlistId = Playlistcursor.getString(playlist_index);
				}
				Playlistcursor.close();
			}
			// Reached even when no row matched, in which case both playlistId and songseqId are
			// still null.
			MusicRadioRemoteClient.getInstance(mActivity).removePlaylistSongs(appId, playlistId, new String[] {songseqId});
		} else {
			// free, send request to server
			MusicRadioRemoteClient.getInstance(mActivity).deleteFavoriteTracks(appId, trackId, stationId);
		}
	}
}
