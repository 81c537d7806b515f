/*
 * Hosts the radio's edge-panel UI, switching among a player view, a station-list view and a
 * default view shown while there are no stations, and answering their callbacks. Updates arrive as
 * Bundles in setData. A station-list change rebuilds mCockTailData from parallel arrays, station
 * and player changes move mPosition and update player controls, and a cleared database returns to
 * the default view. Play requests leave as service intents limited to the app's own package. On an
 * orientation change, init rebuilds the view tree and restores the cached data, position, player
 * flags and background index, while mCurrentMode decides which view gets fade-edge updates.
 */
package com.samsung.radio.view.cocktail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.samsung.android.cocktailbar.AbsCocktailLoadablePanel;
import com.samsung.radio.cn.R;
import com.samsung.radio.util.TopActivityChecker;

import java.util.ArrayList;
import java.util.Locale;

public class CockTailListPanel extends AbsCocktailLoadablePanel implements CockTailBgControl.OnBgControl,
		CockTailConstants, CockTailPlayerView.OnPlayerControl, CockTailStationView.OnStationControl {
	private Context mContext;
	private LayoutInflater mInflater;
	private View mRootView;
	private int mOrientation;
	private CockTailBgControl mBgControl;
	private CockTailPlayerView mPlayerView;
	private CockTailStationView mStationView;
	private int mCurrentMode;
	/**
	 * The index into mCockTailData of the selected station, shared by the player and station
	 * views.
	 */
	private int mPosition;
	private ArrayList<COCKTAIL_DATA> mCockTailData;
	/**
	 * The lock is static, so it is shared by all panel instances; it guards the rebuild in
	 * setCockTailInfo and the search in getPosition.
	 */
	private static final Object LOCK_DATA = new Object();
	private LinearLayout mDefaultView;
	/**
	 * These player flags are cached so init can reapply them to the fresh player view after a
	 * rebuild.
	 */
	private boolean mIsPlaying;
	private boolean mIsSupportPrevious;
	private boolean mIsSkipable;
	private boolean mIsBackSkipable;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On unlock, the receiver leaves station mode back to the player, or re-shows the
			// player controls when already in player mode.
			if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
				if (mCurrentMode == STATION_MODE) {
					onCloseStationMode();
				} else if (mCurrentMode == PLAYER_MODE) {
					mPlayerView.showVisibility();
				}
			}
		}
	};

	public CockTailListPanel(Context context) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOrientation = mContext.getResources().getConfiguration().orientation;
		mCurrentMode = PLAYER_MODE;
		mPosition = 0;
		mCockTailData = null;
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		// The receiver is registered here and unregistered in onClosePanel.
		mContext.registerReceiver(mReceiver, intentFilter);
		init(false, 0);
	}

	@SuppressLint("InflateParams")
	private void init(boolean isBGRestore, int defaultBgIndex) {
		mRootView = mInflater.inflate(R.layout.mr_cocktail_layout, null, false);
		mDefaultView = (LinearLayout) mInflater.inflate(R.layout.mr_cocktail_default, null, false);
		mDefaultView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!TopActivityChecker.isAppOnTop(mContext)) {
					Intent intent = new Intent();
					intent.setData(Uri.parse("radio://main?action=launch"));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
		ViewGroup bgView = (ViewGroup) mRootView.findViewById(R.id.mr_bg_image);
		mBgControl = new CockTailBgControl(mContext, mInflater, bgView, this, mOrientation, defaultBgIndex);
		mPlayerView = new CockTailPlayerView(mContext, mInflater, this, mOrientation);
		mStationView = new CockTailStationView(mContext, mInflater, this, mOrientation);
		// A rebuild always returns to player mode, whatever mode was showing before.
		if (isBGRestore) {
			mCurrentMode = PLAYER_MODE;
			mPlayerView.setData(mCockTailData);
			mStationView.setData(mCockTailData);
			mPlayerView.setPlayingState(mIsPlaying);
			mPlayerView.setBackBtnVisibility(mIsSupportPrevious);
			mPlayerView.setSkipState(mIsSkipable);
			mPlayerView.setBackSkipState(mIsBackSkipable);
			mBgControl.setBackBtnVisibility(mIsSupportPrevious);
		}
		((ViewGroup) mRootView).addView(mPlayerView);
		((ViewGroup) mRootView).addView(mStationView);
		((ViewGroup) mRootView).addView(mDefaultView);
		// Without stations, mode becomes DEFAULT_MODE and the default view covers the others,
		// overriding any restored mode.
		if (mCockTailData == null || mCockTailData.size() < 1) {
			mDefaultView.setVisibility(View.VISIBLE);
			mCurrentMode = DEFAULT_MODE;
		} else {
			mDefaultView.setVisibility(View.GONE);
			if (mCurrentMode == PLAYER_MODE) {
				mStationView.setVisibility(View.GONE);
				if (isBGRestore) {
					mPlayerView.setPosition(mPosition);
				}
			} else if (mCurrentMode == STATION_MODE) {
				mPlayerView.setVisibility(View.GONE);
				if (isBGRestore) {
					mStationView.setPosition(mPosition);
				}
			}
		}
		// The background is told the mode only after the checks above have settled it.
		mBgControl.setCurrentMode(mCurrentMode);
	}

	public void setCockTailInfo(String[] stationNames, String[] songArtistNames, String[] ids, boolean[] isMyStations,
			String[] stationTypes, int[] Ordinals) {
		// Nothing changes when stationNames is null, when any array is null, or when
		// songArtistNames, ids, isMyStations or Ordinals differ in length from stationNames.
		if (stationNames == null) {
			return;
		}
		final int Size = stationNames.length;
		if (songArtistNames == null || ids == null || isMyStations == null || stationTypes == null || Ordinals == null
				|| songArtistNames.length != Size || ids.length != Size || isMyStations.length != Size
				|| Ordinals.length != Size)
			return;
		// Filling under LOCK_DATA means getPosition never searches a half-built list.
		synchronized (LOCK_DATA) {
			if (mCockTailData == null) {
				mCockTailData = new ArrayList<COCKTAIL_DATA>();
			} else {
				mCockTailData.clear();
			}
			for (int i = 0; i < Size; i++) {
				COCKTAIL_DATA cocktailData = new COCKTAIL_DATA();
				cocktailData.ordinal = Ordinals[i];
				cocktailData.stationName = stationNames[i];
				cocktailData.songArtistName = songArtistNames[i];
				cocktailData.stationId = ids[i];
				cocktailData.isMyStation = isMyStations[i];
				cocktailData.stationType = stationTypes[i];
				mCockTailData.add(cocktailData);
			}
			mPlayerView.setData(mCockTailData);
			mStationView.setData(mCockTailData);
		}
	}

	public void setSongArtistName(int position, String trackTitle, String artistName) {
		if (mCockTailData == null || mCockTailData.size() <= position) {
			return;
		}
		// A null title clears the line; otherwise it becomes "title - artist", for example "Song -
		// Band".
		if (trackTitle == null) {
			mCockTailData.get(position).songArtistName = "";
		} else {
			String strSongAristName = String.format(Locale.US, "%s - %s", trackTitle, artistName);
			// The comparison ignores case, so a change only in letter case keeps the stored
			// string.
			if (!strSongAristName.equalsIgnoreCase(mCockTailData.get(position).songArtistName)) {
				mCockTailData.get(position).songArtistName = strSongAristName;
			}
		}
	}

	public View getView() {
		return mRootView;
	}

	public void onClosePanel() {
		// mReceiver is nulled after unregistering, so a second call skips unregistering the same
		// receiver again.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	public void onPanelVisibilityChanged(int visibility) {
		Log.d("onPanelVisibilityChanged", "visibility: " + visibility);
		// Only player mode reacts; station and default modes ignore visibility changes.
		if (mCurrentMode == PLAYER_MODE && mPlayerView != null) {
			if (visibility == View.VISIBLE) {
				Log.d("onPanelVisibilityChanged", "showVisibility");
				mPlayerView.showVisibility();
			} else {
				Log.d("onPanelVisibilityChanged", "hideVisibility");
				mPlayerView.hideVisibility();
			}
		}
	}

	public void setData(Bundle data) {
		if (data == null) {
			return;
		}
		// A Bundle without a type yields 0, which matches no branch, so it is ignored.
		final int type = data.getInt(BUNDLE_KEY_TYPE);
		if (type == STATION_LIST_CHANGED) {
			Log.d("setData", "STATION_LIST_CHANGED");
			String[] stationNames = data.getStringArray(BUNDLE_KEY_STATION_NAME_LIST);
			if (stationNames == null)
				return;
			String[] songArtistNames = data.getStringArray(BUNDLE_KEY_SONG_ARTIST_LIST);
			String[] ids = data.getStringArray(BUNDLE_KEY_STATION_ID_LIST);
			boolean[] isMyStations = data.getBooleanArray(BUNDLE_KEY_STATION_MYSTATION_LIST);
			String[] stationTypes = data.getStringArray(BUNDLE_KEY_STATION_TYPE_LIST);
			int[] Ordinals = data.getIntArray(BUNDLE_KEY_STATION_ORDINAL);
			setCockTailInfo(stationNames, songArtistNames, ids, isMyStations, stationTypes, Ordinals);
			// If the update left no stations, the current views are kept as they are.
			if (mCockTailData == null || mCockTailData.isEmpty())
				return;
			// Only when leaving the default view does the panel pick the visible view, with
			// DEFAULT_MODE turning into player mode.
			if (mDefaultView.getVisibility() == View.VISIBLE) {
				fadeOutDefaultImage();
				if (mCurrentMode == DEFAULT_MODE) {
					mCurrentMode = PLAYER_MODE;
				}
				if (mCurrentMode == PLAYER_MODE) {
					mPlayerView.setVisibility(View.VISIBLE);
					mStationView.setVisibility(View.GONE);
				} else {
					mPlayerView.setVisibility(View.GONE);
					mStationView.setVisibility(View.VISIBLE);
				}
			}
		} else if (mCurrentMode == PLAYER_MODE && type == STATION_CHANGED) {
			// Station changes are handled only in player mode; in other modes the type matches no
			// later branch and is dropped.
			Log.d("setData", "STATION_CHANGED");
			String stationId = data.getString(BUNDLE_KEY_CURRENT_STATION_ID);
			boolean isMyStation = data.getBoolean(BUNDLE_KEY_CURRENT_STATION_MYSTATION);
			if (stationId != null) {
				mPosition = getPosition(stationId, isMyStation);
				mPlayerView.setPosition(mPosition);
				// A station change also starts playback, with play type 0.
				onRequestPlay(mPosition, 0);
			}
		} else if (type == PLAYER_CHANGED) {
			// Player updates are ignored while no stations are shown.
			if (mCurrentMode == DEFAULT_MODE) {
				return;
			}
			Log.d("setData", "PLAYER_CHANGED");
			String stationId = data.getString(BUNDLE_KEY_CURRENT_STATION_ID);
			String trackTitle = data.getString(BUNDLE_KEY_CURRENT_TRACK_TITLE);
			String artistName = data.getString(BUNDLE_KEY_CURRENT_ARTIST_NAME);
			boolean isMyStation = data.getBoolean(BUNDLE_KEY_CURRENT_STATION_MYSTATION);
			mIsPlaying = data.getBoolean(BUNDLE_KEY_PLAYER_IS_PLAYING);

			mPlayerView.setPlayingState(mIsPlaying);
			mIsSupportPrevious = data.getBoolean(BUNDLE_KEY_PLAYER_IS_SUPPORT_PREVIOUS);
			mPlayerView.setBackBtnVisibility(mIsSupportPrevious);
			mBgControl.setBackBtnVisibility(mIsSupportPrevious);

			mIsSkipable = data.getBoolean(BUNDLE_KEY_PLAYER_IS_SKIPABLE);
			mPlayerView.setSkipState(mIsSkipable);

			mIsBackSkipable = data.getBoolean(BUNDLE_KEY_PLAYER_IS_BACK_SKIPABLE);
			mPlayerView.setBackSkipState(mIsBackSkipable);

			Log.d("setData", "PLAYER_CHANGED: stationId: " + stationId + ", isMyStation: " + isMyStation);
			// getPosition returns -1 without a list and keeps the current mPosition when no
			// station matches.
			mPosition = getPosition(stationId, isMyStation);
			Log.d("setData", "PLAYER_CHANGED: trackTitle: " + trackTitle + ", artistName: " + artistName);
			setSongArtistName(mPosition, trackTitle, artistName);
			mPlayerView.setPosition(mPosition);
		} else if (type == DB_CLEARED) {
			Log.d("setData", "DB_CLEARED");
			if (mCockTailData != null) {
				mCockTailData.clear();
			}

			// Both views lose their data and the default view takes over until a new station list
			// arrives.
			mCurrentMode = DEFAULT_MODE;
			mPlayerView.setData(null);
			mStationView.setData(null);
			mPlayerView.setVisibility(View.GONE);
			mStationView.setVisibility(View.GONE);
			mDefaultView.setVisibility(View.VISIBLE);
		}
	}

	private void fadeOutDefaultImage() {
		Animation fadeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.mr_fade_out_cocktail);
		// The fade starts after a 2000 ms offset, while the view is set to GONE at once.
		fadeOutAnim.setStartOffset(2000);
		mDefaultView.startAnimation(fadeOutAnim);
		mDefaultView.setVisibility(View.GONE);
	}

	@Override
	public void onOrientationChanged(int orientation) {
		super.onOrientationChanged(orientation);
		// Rebuilding happens only on a real change, and it passes the current background index so
		// the same background survives.
		if (mOrientation != orientation) {
			mOrientation = orientation;
			Log.d("onOrientationChanged", "mOrientation: " + mOrientation);
			((ViewGroup) mRootView).removeAllViews();
			if (mBgControl != null) {
				init(true, mBgControl.getCurrResourceIndex());
			} else {
				init(true, 0);
			}
		}
	}

	@Override
	public void onSelectStation(int position) {
		mPosition = position;
		mStationView.setVisibility(View.GONE);
		mPlayerView.setVisibility(View.VISIBLE);
		mCurrentMode = PLAYER_MODE;
		mPlayerView.setPosition(mPosition);
		mBgControl.resetBg(true, mCurrentMode);
		mBgControl.setFadeEdge(mCurrentMode);
		Intent intent = new Intent(
				"com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAYSTATION");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("param_station_id", getStationId(mPosition));
		intent.putExtra("param_play_type", 0);
		intent.putExtra("param_play_station_type", isMyStation(mPosition) ? 2 : 1);
		mContext.startService(intent);
	}

	@Override
	public void onTapStationOnPlayMode(int position) {
		mPosition = position;
		mPlayerView.setVisibility(View.GONE);
		mStationView.setVisibility(View.VISIBLE);
		mCurrentMode = STATION_MODE;
		mStationView.setPosition(mPosition);
		mBgControl.resetBg(false, mCurrentMode);
		mBgControl.setFadeEdge(mCurrentMode);
		mStationView.changePlayMode();
	}

	@Override
	public void onCloseStationMode() {
		mStationView.setVisibility(View.GONE);
		mPlayerView.setVisibility(View.VISIBLE);
		mCurrentMode = PLAYER_MODE;
		mPlayerView.setPosition(mPosition);
		mBgControl.resetBg(true, mCurrentMode);
		mBgControl.setFadeEdge(mCurrentMode);
	}

	@Override
	public void onRequestPlay(int position, int touchType) {
		mPosition = position;
		Intent intent = new Intent(
				"com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAYSTATION");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("param_station_id", getStationId(mPosition));
		intent.putExtra("param_play_type", touchType);
		intent.putExtra("param_play_station_type", isMyStation(mPosition) ? 2 : 1);
		mContext.startService(intent);
	}

	/**
	 * Returns null when there is no data or the position is past the last station.
	 */
	public String getStationId(int position) {
		return mCockTailData != null && mCockTailData.size() > position ? mCockTailData.get(position).stationId : null;
	}

	public boolean isMyStation(int position) {
		return mCockTailData != null && mCockTailData.size() > position ? mCockTailData.get(position).isMyStation
				: false;
	}

	/**
	 * A station matches only with the same my-station flag and an id equal ignoring case; for
	 * example, in [A(not mine), A(mine)], looking up "a" with true gives 1.
	 */
	public int getPosition(String stationId, boolean myStationType) {
		synchronized (LOCK_DATA) {
			if (mCockTailData == null) {
				return -1;
			}
			final int size = mCockTailData.size();
			COCKTAIL_DATA data;
			for (int i = 0; i < size; i++) {
				data = mCockTailData.get(i);
				if (data.isMyStation == myStationType && data.stationId.equalsIgnoreCase(stationId)) {
					return i;
				}
			}
		}
		return mPosition;
	}

	@Override
	public void onScrollPlayerMode(boolean isLeft) {
		mBgControl.scrollPlayerMode(isLeft);
	}

	@Override
	public void onMoveStationMode(int position, boolean centerScroll) {
		mBgControl.scrollStationMode(position, centerScroll);
	}

	@Override
	public void onSetFadeEdge(int mode, int red, int green, int blue) {
		if (mCurrentMode == STATION_MODE) {
			mStationView.drawFadeEdge(mode, red, green, blue);
		} else {
			mPlayerView.drawFadeEdge(mode, red, green, blue);
		}
	}

	@Override
	public int getCurrBgIndex() {
		return mBgControl.getCurrResourceIndex();
	}
}
