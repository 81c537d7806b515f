/*
 * A history list row for one played track: it builds the row view, binds the track's title and
 * artists, and offers a song popup menu. makeView inflates the layout, builds the holder and tags
 * the view with this row; initView binds text and dims the row for premium-only tracks when the
 * user has no subscription. setPlayHistoryTrack and setServiceAppID must run before initView or
 * any click, because both read mPlayHistoryTrack and mMusicServiceAppId. onClick builds the menu
 * labels from feature flags and track fields, and onItemClick dispatches a choice by comparing its
 * text with the same resource strings. Subclasses change the layout and holder through
 * getLayoutResource and createViewHolder.
 */
package com.samsung.radio.fragment.history;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.FavoriteSongsDataCache;
import com.samsung.radio.fragment.LikeUnlikeSong;
import com.samsung.radio.fragment.OnMyStationsModifiedListener;
import com.samsung.radio.fragment.PartnerApplication;
import com.samsung.radio.fragment.dialog.playlist.PlaylistAddDialog;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.PlayHistoryTrack;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.database.TrackDao;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.widget.StringPopupMenu;

import java.util.ArrayList;

/**
 * Connect View and Model<br>
 * context popup logic
 *
 */
public class TrackRow implements View.OnClickListener, AdapterView.OnItemClickListener, HistoryRow {

    /**
     * Views looked up once in makeView and reused in each initView call.
     */
    protected static class PlayHistorySongRowViewHolder {
        LinearLayout titleLayout;
        TextView title;
        TextView subTitle;
        ImageView actionButton;
    }

    public final static String LOG_TAG = "TrackRow";

    protected Activity mActivity;

    /**
     * The track this row shows; read by binding and by every menu action.
     */
    public PlayHistoryTrack mPlayHistoryTrack;

    /**
     * Service app id passed to like and unlike calls and, in subclasses, to my-station calls.
     */
    public int mMusicServiceAppId;

    public MusicRadioRemoteClient mMusicRadioServiceHelper;

    // current pop-up
    protected StringPopupMenu mPop;

    // Argument Activity to pass onClick events back to
    TrackRow(Activity activity) {

        mActivity = activity;
        // No popup exists until the action button is first clicked.
        mPop = null;
    }

    /**
     * Null until makeView runs; initView dereferences it.
     */
    protected PlayHistorySongRowViewHolder holder;

    @Override
    public void setPlayHistoryTrack(PlayHistoryTrack historyTrack) {

        mPlayHistoryTrack = historyTrack;

    }

    @Override
    public void setServiceAppID(int serviceAppID) {

        mMusicServiceAppId = serviceAppID;

    }

    @Override
    public int getType() {
        return TYPE_TRACK;
    }

    @Override
    public void initView(View convertView, int position) {

        holder.title.setText(mPlayHistoryTrack.getTrackTitle());
        holder.subTitle.setText(mPlayHistoryTrack.getReadableArtists());

        // A premium-only flag of "1" without a subscription dims title, subtitle and button to
        // 0.35. The listener set in makeView stays, so the click still reaches onClick, which
        // builds no menu in that case.
        if (TrackDao.getInstance().getPremiumOnlyYn(mPlayHistoryTrack.getTrackId()).equals("1")) {
            if (!MusicRadioFeature.getInstance()
                    .isFeatureSupported(RadioFeature.SubscriptionUser)) {
                // Disabled menu

                holder.title.setAlpha(0.35f);
                holder.subTitle.setAlpha(0.35f);
                holder.actionButton.setAlpha(0.35f);
            } else {
                holder.actionButton.setOnClickListener(this);
            }
        } else {
            holder.actionButton.setOnClickListener(this);
        }

    }

    @Override
    public View makeView(LayoutInflater inflater) {

        // Inflated without a parent; the layout comes from the overridable hook.
        View convertView = inflater.inflate(getLayoutResource(), null);
        holder = createViewHolder();
        holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.mr_history_song_title_layout);
        holder.title = (TextView) convertView.findViewById(R.id.mr_history_song_title);
        holder.subTitle = (TextView) convertView.findViewById(R.id.mr_history_song_sub_title);
        holder.actionButton = (ImageView) convertView.findViewById(R.id.mr_song_list_item_action_button);
        holder.actionButton.setOnClickListener(this);

        // Stores this row on the view under mr_tag_view_holder, so the row can be found from its
        // view.
        convertView.setTag(R.id.mr_tag_view_holder, this);

        return convertView;
    }

    /**
     * Hook overridden by subclasses that need a different layout with the same song view ids.
     */
    protected int getLayoutResource() {

        return R.layout.mr_drawer_history_song_list_item;
    }

    /**
     * Hook overridden by subclasses that need a holder with extra views.
     */
    protected PlayHistorySongRowViewHolder createViewHolder() {

        return new PlayHistorySongRowViewHolder();
    }

    @Override
    public void onClick(View v) {

        // Only the song action button is handled; clicks on other views do nothing here.
        if (v.getId() == R.id.mr_song_list_item_action_button) {

            // PartnerApplication is initialised with the activity before the menu is built.
            PartnerApplication.getInstance().init(mActivity);

            ArrayList<String> items = new ArrayList<String>();
            final String cType = mPlayHistoryTrack.getPurchasable();
            final String isSeedsong = mPlayHistoryTrack.getSeedUsable();

            ArrayList<Artist> artistList = mPlayHistoryTrack.getArtists();

            // Disabled menu
            if (TrackDao.getInstance().getPremiumOnlyYn(mPlayHistoryTrack.getTrackId()).equals("1")
                    && !MusicRadioFeature.getInstance().isFeatureSupported(
                            RadioFeature.SubscriptionUser)) {

            } else {
                // play menu
                // no play action

                // Add to Playlist menu
                if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.DisplayPlaylist)) {
                    items.add(mActivity.getString(R.string.mr_add_to_playlist));
                }

                // Favourite Song menu
                if (FavoriteSongsDataCache.getInstance().isFavoriteTrack(mPlayHistoryTrack.getTrackId())) {
                    // The label depends on the favorites cache, and onItemClick maps each label to
                    // like or unlike.
                    items.add(mActivity.getString(R.string.mr_unfavorite_song_menu_item));
                } else {
                    items.add(mActivity.getString(R.string.mr_favorite_song_menu_item));
                }

                // create station song
                if ("1".equals(isSeedsong)
                        && !OfflineManager.getInstance().isOfflineMode()
                        && MusicRadioFeature.getInstance().isFeatureSupported(
                                RadioFeature.CreateStation)) {
                    // Needs a seed-usable value of "1", online mode and the CreateStation feature.
                    items.add(mActivity.getString(R.string.mr_create_song_station_menu_item));
                }

                // create station artist
                if (MusicRadioFeature.getInstance().isFeatureSupported(
                        RadioFeature.CreateStationOnlyArtist)) {
                    if (artistList != null && artistList.size() == 1) {
                    }
                }

                // Buy Song menu
                if (cType != null && !"0".equals(cType)
                        && MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.PartnerApp)) {
                    // A purchasable value of "2" gets the free-buy label, which leads to
                    // downLoadSong; any other value that is neither null nor "0" gets the buy
                    // label, which leads to buySong.
                    if ("2".equals(cType)) {
                        items.add(mActivity.getString(R.string.mr_free_buy_song_menu_item));
                    } else {
                        items.add(mActivity.getString(R.string.mr_buy_song_menu_item));
                    }
                }

                // Held in mPop so dismissContextPopup can close it later.
                mPop = new StringPopupMenu(mActivity, items.toArray(new String[items.size()]));
                mPop.setAnchorView(v);
                mPop.setItemClickListener(this);
                mPop.show();
            }
        }
    }

    @Override
    public void dismissContextPopup() {

        // Does nothing when no popup was opened or it is already closed.
        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        // Labels are compared with resource strings, so they must equal the ones added in onClick.
        String menuItem = (String) l.getItemAtPosition(position);
        if (menuItem != null) {
            if (menuItem.equals(mActivity.getString(R.string.mr_add_to_playlist))) {
                PlaylistAddDialog.newInstance(mPlayHistoryTrack).show(mActivity.getFragmentManager(), "");
            } else if (menuItem.equals(mActivity.getString(R.string.mr_favorite_song_menu_item))) {
                LikeUnlikeSong.likeSong(mActivity, mPlayHistoryTrack, mMusicServiceAppId);
            } else if (menuItem.equals(mActivity
                    .getString(R.string.mr_unfavorite_song_menu_item))) {
                // Unliking passes the track id and the id of the station the track was played on.
                LikeUnlikeSong.unlikeSong(mActivity, mPlayHistoryTrack.getTrackId(),
                        mPlayHistoryTrack.getStation().getStationId(),
                        mMusicServiceAppId);
            } else if (menuItem.equals(mActivity
                    .getString(R.string.mr_create_song_station_menu_item))) {
                createStation();
            } else if (menuItem.equals(mActivity
                    .getString(R.string.mr_create_artist_station_menu_item))) {
                createStationArtist();
            } else if (menuItem.equals(mActivity.getString(R.string.mr_buy_song_menu_item))) {
                buySong();
            } else if (menuItem.equals(mActivity.getString(R.string.mr_free_buy_song_menu_item))) {
                downLoadSong();
            }
        }
    }

    /**
     * Throws ClassCastException unless the activity implements OnMyStationsModifiedListener; the
     * station is requested only for a track with exactly one artist, and otherwise a toast is
     * shown.
     */
    private void createStationArtist() {
        if (!(mActivity instanceof OnMyStationsModifiedListener)) {
            throw new ClassCastException(mActivity.getClass().toString() + " must implement "
                    + OnMyStationsModifiedListener.class.getSimpleName());
        }
        ArrayList<Artist> artistList = mPlayHistoryTrack.getArtists();
        if (artistList != null && artistList.size() == 1) {
            ((OnMyStationsModifiedListener) mActivity)
                    .onCreateNewMyStationRequestedByArtist(artistList.get(0));
        } else {
            ToastHelper.showToast(mActivity.getApplicationContext(),
                    "This is not permitted to create station", Toast.LENGTH_LONG);
        }
    }

    /**
     * Same listener precondition as createStationArtist; the whole track is passed to the request.
     */
    private void createStation() {
        if (!(mActivity instanceof OnMyStationsModifiedListener)) {
            throw new ClassCastException(mActivity.getClass().toString() + " must implement "
                    + OnMyStationsModifiedListener.class.getSimpleName());
        }
        ((OnMyStationsModifiedListener) mActivity)
                .onCreateNewMyStationRequested(mPlayHistoryTrack);
    }

    private void buySong() {
        PartnerApplication.getInstance().init(mActivity);

        // Builds the partner path "buysong/" plus the track id, e.g. track id 12345 gives
        // "buysong/12345".
        PartnerApplication.getInstance().startPartnerApplication(
                "buysong/" + mPlayHistoryTrack.getTrackId());
    }

    private void downLoadSong() {
        PartnerApplication.getInstance().init(mActivity);

        // Adds the segment "20" before the id, e.g. track id 12345 gives "buysong/20/12345".
        PartnerApplication.getInstance().startPartnerApplication(
                "buysong/20" + "/" + mPlayHistoryTrack.getTrackId());
    }

}
