package com.samsung.radio.fragment.playlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.samsung.radio.draglist.RowDragStarter;
import com.samsung.radio.draglist.DragAndDropListener;
import com.samsung.radio.draglist.DragEventListener;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.FavoriteSongsDataCache;
import com.samsung.radio.fragment.LikeUnlikeSong;
import com.samsung.radio.fragment.OnMyStationsModifiedListener;
import com.samsung.radio.fragment.PartnerApplication;
import com.samsung.radio.fragment.dialog.playlist.PlaylistAddDialog;
import com.samsung.radio.util.Logger;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.view.DragScrollListener;
import com.samsung.radio.view.widget.StringPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Row holder for one playlist track: builds and binds the row view, opens the context menu from
 * the menu icon and handles the chosen menu entry.
 */
public class SongsRow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "SongsRow";

    private IPlaylistDetail mPlaylistDetail;
    private DragAndDropListener mDndListener;
    private DragScrollListener mDropTarget;
    private int mPosition; // Item position in the list
    protected Context mActivity;
    protected StringPopupMenu mPop = null;

    public PlaylistTrack mPlaylistTrack;

    public int mMusicServiceAppId;


    /**
     * Constructor
     * @param activity To inflate and get context
     * @param playlistDetIntf For on playlist menu item icon click and setting DnD Listener
     * @param dndListener To set views Drag and Drop Listener for listener callbacks.
     * @param dndDropTarget Drop target used during Drag and Drop
     * @param position Item position in the list
     */
    SongsRow(Context activity, IPlaylistDetail playlistDetIntf, DragAndDropListener dndListener,
            DragScrollListener dndDropTarget, int position) {

        mActivity = activity;
        mPlaylistDetail = playlistDetIntf;
        mDndListener = dndListener;
        mDropTarget = dndDropTarget;
        mPosition = position;
        mPop = null;
    }


    /*
     * Inflates the row layout and stores its child views as tags for later lookup
     */
    public View makeView(LayoutInflater inflater) {

        View row;

        // Inflated with no parent, so the layout's root layout params are not applied from a
        // parent here.
        row = inflater.inflate(getLayoutResource(), null);

        // Store the objects in memory
        row.setTag(R.id.mr_playlist_song_title,
                row.findViewById(R.id.mr_playlist_song_title));
        row.setTag(R.id.mr_playlist_song_sub_title,
                row.findViewById(R.id.mr_playlist_song_sub_title));

        row.setTag(R.id.mr_dnd_drop_location_top,
                row.findViewById(R.id.mr_dnd_drop_location_top));
        row.setTag(R.id.mr_dnd_drop_location_bottom,
                row.findViewById(R.id.mr_dnd_drop_location_bottom));

        row.setTag(R.id.mr_playlist_detail_row,
                row.findViewById(R.id.mr_playlist_detail_row));
        row.setTag(R.id.mr_context_menu_icon,
                row.findViewById(R.id.mr_context_menu_icon));
        row.setTag(R.id.mr_drag_handle, row.findViewById(R.id.mr_drag_handle));
        // The holder itself is stored on the row, so a recycled row view leads back to this object
        // and its listeners.
        row.setTag(R.id.mr_tag_view_holder, this);

        return row;
    }


    /*
     * Binds the track data to the row view
     */
    public void initView(View row) {

        TextView titleText = null;
        TextView subTitleText = null;

        // Must be called after setPlaylistTrack; a null track throws here. The purchasable value
        // stays null until the playlist's songs are verified.
        String purchasable = mPlaylistTrack.getPurchasable();

        // The row position is rewritten on every bind because a recycled row may have shown
        // another position before.
        row.setTag(R.id.mr_list_row_position, mPosition);

        View menuIcon = (View) row.getTag(R.id.mr_context_menu_icon);
        // A purchasable track only gets a working menu icon for subscription users; otherwise no
        // listener is set here, so a recycled row can keep an older listener.
        if ("1".equals(purchasable)) {

            if(MusicRadioFeature.getInstance()
                     .isFeatureSupported(RadioFeature.SubscriptionUser)) {
                menuIcon.setOnClickListener(this);     
            }
        } else {
            menuIcon.setOnClickListener(this);
        }

        // Setup drag & drop handler
        View dragHandle = (View) row.getTag(R.id.mr_drag_handle);
        if (mPlaylistDetail.isListRowDragAndDropEnabled()) {
            // The handle replaces the menu icon only when reordering is not auto-committed; with
            // auto-commit both keep their current visibility.
            if (!mPlaylistDetail.getReorderAutoCommit()) {
                dragHandle.setVisibility(View.VISIBLE);
                menuIcon.setVisibility(View.GONE);
            }

            // The touch listener drags the inner detail row, not the whole row, and carries the
            // position used for the reorder.
            dragHandle
                    .setOnTouchListener(new RowDragStarter((View) row
                            .getTag(R.id.mr_playlist_detail_row), mPosition));

            // Drag & Drop has been enabled, set listener
            row.setOnDragListener(new DragEventListener(mActivity, mDndListener, mDropTarget,
                    (int) mActivity
                            .getApplicationContext()
                            .getResources()
                            .getDimension(
                                    R.dimen.mr_playlist_detail_menu_list_item_height)));

            // If we are scrolling during a drag, then we'll want to update the scroll bounds.
            if (mDropTarget.isScrollingDuringDnD()) {
                // Update the scroll bounds when new list items are visible
                mDropTarget.onDnDScrollChildVisibilityChanged(row,
                        View.VISIBLE);
            }
        } else {
            // No Drag & Drop - remove drag handle & listener (clear listener)
            dragHandle.setVisibility(View.GONE);
            // Both visibilities are reset because a recycled row may still show the drag handle
            // from a drag-enabled bind.
            menuIcon.setVisibility(View.VISIBLE);
            dragHandle.setOnTouchListener(null);
        }
        // Get object title view & set text i.e Song name
        titleText = (TextView) row.getTag(R.id.mr_playlist_song_title);
        subTitleText = (TextView) row
                .getTag(R.id.mr_playlist_song_sub_title);

        Logger.debug(
                LOG_TAG,
                "initView",
                "Song name : " + mPlaylistTrack.getTrackTitle()
                        + ", Artist name : " + mPlaylistTrack.getFirstArtistName());

        titleText.setText(mPlaylistTrack.getTrackTitle());
        subTitleText.setText(mPlaylistTrack.getFirstArtistName());

        // Unplayable tracks are shown dimmed: the 0x59 alpha is about 35% opacity, the icon alpha
        // 0.4.
        if (!mPlaylistTrack.isPlayable()) { // Disabled song
            Logger.debug(LOG_TAG, "initView", "Disabled song");
            titleText.setTextColor(Color.parseColor("#59ffffff"));
            subTitleText.setTextColor(Color.parseColor("#59b6b6b6"));
            menuIcon.setAlpha(0.4f); // set disable icon
        } else {
            // Enabled song
            Logger.debug(LOG_TAG, "initView", "Playable song");
            titleText.setTextColor(Color.parseColor("#ffffffff"));
            subTitleText.setTextColor(Color.parseColor("#ffb6b6b6"));
            menuIcon.setAlpha(1.0f); // set enabled icon
        }
        // Applied after the playable branch so it overrides those icon alpha values; a view alpha
        // of 0.35 also stacks with the text colour alpha.
        if("1".equals(purchasable) && !MusicRadioFeature.getInstance().
                      isFeatureSupported(RadioFeature.SubscriptionUser)) {
            titleText.setAlpha(0.35f);
            subTitleText.setAlpha(0.35f);
            menuIcon.setAlpha(0.35f);
        } else {
            titleText.setAlpha(1.0f);
            subTitleText.setAlpha(1.0f);
        }

    }



    protected int getLayoutResource() {
        return R.layout.mr_drawer_playlist_detail_menu_list_item_dnd;
    }

    /**
     * Set used PlaylistTrack object
     * @param playlistTrack
     */
    public void setPlaylistTrack(PlaylistTrack playlistTrack) {
        this.mPlaylistTrack = playlistTrack;
    }

    public void setServiceAppID(int serviceAppID) {
        this.mMusicServiceAppId = serviceAppID;
    }

    /**
     * To dismiss var mPop it if is showing
     */
    public void dismissContextPopup() {
        if (mPop != null) {
            if (mPop.isShowing()) {
                mPop.dismiss();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String selectedItem;

        // Get array item string position
        selectedItem = (String) adapterView.getItemAtPosition(position);

        if (selectedItem != null) {
            if (selectedItem.equals(mActivity.getString(R.string.mr_add_to_playlist))) {
                if (mPlaylistTrack != null) {
                    PlaylistAddDialog.newInstance(mPlaylistTrack).show(
                            mPlaylistDetail.getPlaylistDetailFragmentManager(),
                            "");
                }
            } else if (selectedItem
                    .equals(mActivity
                            .getString(R.string.mr_remove_from_playlist))) {
                // Unlike the add branch, this one does not check mPlaylistTrack for null.
                String playlistId = mPlaylistTrack.getPlaylistId();
                String entityId = mPlaylistTrack.getSongSeqId();
                mPlaylistDetail.onRemoveSongFromPlaylistRequested(playlistId,
                        new String[] { entityId });

            } else if (selectedItem.equals(mActivity
                    .getString(R.string.mr_favorite_song_menu_item))) {
                // do favorite track
                LikeUnlikeSong.likeSong(mPlaylistDetail.getActivityFromFragment(),
                       mPlaylistTrack, mPlaylistDetail.getMusicServiceAppID());
            } else if (selectedItem.equals(mActivity
                    .getString(R.string.mr_unfavorite_song_menu_item))) {
                // undo favorite
                LikeUnlikeSong.unlikeSong(
                                mPlaylistDetail.getActivityFromFragment(),
                                mPlaylistTrack.getTrackId(),
                                mPlaylistTrack.getPlaylistId(),
                                mPlaylistDetail.getMusicServiceAppID());
            } else if (selectedItem.equals(mActivity
                    .getString(R.string.mr_buy_song_menu_item))) {
                // launch partner application to buy the song

                PartnerApplication.getInstance().init(
                        mPlaylistDetail.getActivityFromFragment());
                // The partner app is initialised with the current activity before each launch; the
                // path is "buysong/" plus the track id.
                PartnerApplication.getInstance().startPartnerApplication(
                        "buysong/" + mPlaylistTrack.getTrackId());

            } else if (selectedItem.equals(mActivity
                    .getString(R.string.mr_create_song_station_menu_item))) {
                ((OnMyStationsModifiedListener) mActivity).onCreateNewMyStationRequested(mPlaylistTrack);
            }
        }
    }


    @Override
    public void onClick(View button) {
        if (button.getId() == R.id.mr_context_menu_icon) {

            // A copy in a fresh ArrayList is needed because the list returned by Arrays.asList
            // cannot grow or shrink.
            ArrayList<String> menuList = new ArrayList<String>(
                    Arrays.asList(mActivity.getResources().getStringArray(
                            R.array.mr_playlist_detail_menu_item_array)));

            String purchasable = mPlaylistTrack.getPurchasable();
            // Same gate as in initView: purchasable tracks open no menu for users without a
            // subscription.
            if(!"1".equals(purchasable) || MusicRadioFeature.getInstance().
                                 isFeatureSupported(RadioFeature.SubscriptionUser)) {

                // Get selected item track & check if it's included in Favorite playlist
                if (mPlaylistTrack != null && mPlaylistTrack.isPlayable()) {

                    boolean isFavoriteTrack = false;

                    // check the favorite songs cache
                    // use this only if we have an Id
                    if (mPlaylistTrack.getTrackId() != null
                            && mPlaylistTrack.getPlaylistId() != null) {
                        isFavoriteTrack = FavoriteSongsDataCache.getInstance().isFavoriteTrack(mPlaylistTrack.getTrackId());
                    }
                    if (isFavoriteTrack) {
                        // add "Remove favorite" menu item
                        menuList.add(mActivity.getResources().getString(R.string.mr_unfavorite_song_menu_item));

                        // Compared as text, so this matches when the playlist type value prints as
                        // "102".
                        if (String.valueOf(mPlaylistDetail.getPlaylistType()).equals("102")) {
                            // remove menu item "Remove from playlist" from favorite list
                            menuList.remove(mActivity.getResources().getString(R.string.mr_remove_from_playlist));

                            if ("1".equals(mPlaylistTrack.getSeedUsable()) && MusicRadioFeature
                                    .getInstance().isFeatureSupported(RadioFeature.CreateStation)) {
                                    // Only for Favorite Playlist
                                    menuList.add(mActivity.getString(R.string.mr_create_song_station_menu_item));
                            }
                        }

                    } else {
                        // just add normal "Make favorite" menu item
                        menuList.add(mActivity.getResources().getString(
                                R.string.mr_favorite_song_menu_item));
                    }
                    // if display buy menu
                    String pur = mPlaylistTrack.getPurchasable2();

                    // A null or "0" purchasable2 value shows no buy entry; price type "2" picks
                    // the free-buy label instead of the paid one.
                    if (pur != null && !"0".equals(pur) && MusicRadioFeature
                            .getInstance().isFeatureSupported(RadioFeature.PartnerApp)) {
                        if ("2".equals(mPlaylistTrack.getPurchasable2())) {
                            menuList.add(mActivity.getString(R.string.mr_free_buy_song_menu_item));
                        } else {
                            menuList.add(mActivity.getString(R.string.mr_buy_song_menu_item));
                        }
                    }
                } else {
                    // No tracks or not playable (not available)
                    menuList.remove(mActivity.getResources().getString(
                            R.string.mr_add_to_playlist));
                }

                // Each click builds a new popup; only the latest one stays reachable for
                // dismissContextPopup.
                mPop = new StringPopupMenu(mActivity, menuList
                        .toArray(new String[menuList.size()]));

                mPop.setAnchorView(button);
                mPop.setItemClickListener(this);
                mPop.show();
            }
        }
    }


}
