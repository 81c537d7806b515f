/*
 * Lets the user choose a playlist to add one track to, or create a new playlist from the header. A
 * loader queries the playlists into a CursorAdapter; each row tags itself with a PlaylistWrapper
 * snapshot. After each load, a grouped query on playlist tracks fills a map of song counts per
 * playlist. A row click compares that count with the limit and either sends addPlaylistSongs
 * through the service helper or shows the limit dialog. The service callback registered by
 * NetworkOKDialog shows a success toast with the chosen playlist's title and closes the dialog.
 */
package com.samsung.radio.fragment.dialog.playlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;

import java.util.HashMap;

public class PlaylistAddDialog extends NetworkOKDialog implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Argument key under which newInstance stores the track.
     */
    private final static String TRACK = "TRACK";

    private LoaderManager mLoaderManager;

    private boolean mIsPremium;
    private ListView mPlaylist;

    private View mHeaderView;
    private PlaylistAdapter mAdapter;
    
    private Track mTrack;

    /**
     * Playlist ID to song count, filled by updatePlaylistSongCount. An ID missing from the map is
     * treated as 0 songs.
     */
    private HashMap<String, Integer> mPlaylistSongCount = new HashMap<String, Integer>();

    // used to get playlist title
    private PlaylistWrapper mSelectedPlaylist;

    /**
     * Snapshot of one playlist row, kept as the row view's tag so that a click does not depend on
     * the cursor position. Type "103" and type "102" get localized display titles; every other
     * type shows its stored title.
     */
    private static class PlaylistWrapper {
        private String mId;
        private String mTitle;
        private String mDisplayTitle;
        private String mSubType;

        /**
         * Reads the current cursor row by column name, so the cursor must already be positioned on
         * a row.
         */
        public PlaylistWrapper(Cursor c) {
            mId = c.getString(c.getColumnIndex("playlist_id"));
            mTitle = c.getString(c.getColumnIndex("playlist_title"));
            mSubType = c.getString(c.getColumnIndex("playlist_type"));
            if ("103".equals(mSubType)) {
                mDisplayTitle = MusicRadioApp.getAppContext().getString(R.string.mr_playlist_free_playlist);
            } else if ("102".equals(mSubType)) {
                mDisplayTitle = MusicRadioApp.getAppContext().getString(R.string.mr_playlist_favourite_songs);
            } else {
                mDisplayTitle = mTitle;
            }
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        /**
         * Display title, which differs from the stored title for types 103 and 102. The success
         * toast uses it.
         */
        public String getDiaplayTitle() {
            return mDisplayTitle;
        }

        public String getSubType() {
            return mSubType;
        }

        private void setSubType(String subType) {
            mSubType = subType;
        }

    }

    /**
     * Binds playlist rows. Each row shows the same display title that PlaylistWrapper derives.
     */
    private static class PlaylistAdapter extends CursorAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public PlaylistAdapter(Context cnxt, Cursor c) {
            super(cnxt, c);
            mContext = cnxt;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context cnxt, Cursor cursor) {
            TextView title = (TextView) view.findViewById(R.id.playlist_text_1);
            String type = cursor.getString(cursor.getColumnIndex("playlist_type"));
            if ("103".equals(type)) {
                title.setText(cnxt.getString(R.string.mr_playlist_free_playlist));
            } else if ("102".equals(type)) {
                title.setText(cnxt.getString(R.string.mr_playlist_favourite_songs));
            } else {
                title.setText(cursor.getString(cursor.getColumnIndex("playlist_title")));
            }
            // The tag is rebuilt on every bind, so a recycled row always carries the wrapper for
            // the row it now shows.
            view.setTag(new PlaylistWrapper(cursor));
        }

        @SuppressLint("InflateParams")
        @Override
        public View newView(Context cnxt, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent, which is why the lint warning is suppressed. Fixed-height
            // list layout params are then set by hand.
            View list_item = mInflater.inflate(R.layout.mr_dialog_playlist_add_row, null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) cnxt.getResources().getDimension(R.dimen.mr_playlist_dialog_list_item_height));
            list_item.setLayoutParams(param);
            return list_item;
        }

    }

    /**
     * Stores the track in the arguments so it survives re-creation. Creating the dialog any other
     * way leaves getArguments() null, and onCreateDialog then fails.
     */
    public static PlaylistAddDialog newInstance(Track track) {
        PlaylistAddDialog ret = new PlaylistAddDialog();
        Bundle args = new Bundle();
        args.putParcelable(PlaylistAddDialog.TRACK, track);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog ret = super.onCreateDialog(savedInstanceState);

        // Closes this dialog automatically if the user signs out while it is showing.
        setDismissAfterSignOut(true);
        
        // Read on every dialog creation, so mTrack is set again after re-creation.
        mTrack = getArguments().getParcelable(PlaylistAddDialog.TRACK);

        // The custom list layout replaces the message area, so the message and its divider are
        // hidden.
        getMessage().setVisibility(View.GONE);
        getMessageDivider().setVisibility(View.GONE);

        getTitle().setText(R.string.mr_add_to_playlist);
        // Prevents an outside tap from dismissing the dialog while a playlist add may be pending.
        ret.setCanceledOnTouchOutside(false);

        initLayout();

        // the positive slot acts as the "no" button
        Button noBtn = getPositiveButton();
        // Labelled with the negative text; a click here only closes the dialog.
        noBtn.setText(R.string.mr_negative_button);
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ret.dismiss();
            }
        });

        return ret;
    }

    private void initLayout() {
        mLoaderManager = getLoaderManager();

        // Read once here; onCreateLoader uses it to choose which playlists to query.
        mIsPremium = MusicRadioFeature.getInstance().isFeatureSupported(
            MusicRadioFeature.RadioFeature.SubscriptionUser);
        ViewGroup inflated = getCustomizedView(R.layout.mr_dialog_playlist_add);

        // initial playlist
        mPlaylist = (ListView) inflated.findViewById(R.id.playlist_listview);
        // Starts with no cursor; onLoadFinished supplies one.
        mAdapter = new PlaylistAdapter(getActivity(), null);
        mPlaylist.setOnItemClickListener(this);
        mPlaylist.setAdapter(mAdapter);

        // header
        mHeaderView = inflated.findViewById(R.id.playlist_header);
        View playlistIcon = mHeaderView.findViewById(R.id.playlist_add_icon);
        playlistIcon.setVisibility(View.VISIBLE);
        // The header row opens playlist creation through onClick.
        mHeaderView.setOnClickListener(this);

        // Loader ID 0 leads to onCreateLoader now and to onLoadFinished when the query returns.
        mLoaderManager.initLoader(0, null, this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Set in bindView, so it matches the row that was clicked.
        PlaylistWrapper wrapper = (PlaylistWrapper) view.getTag();

        int count = 0;
        // Default limit of 500; type "103" playlists allow 30. Example: a type 103 playlist with
        // 30 songs gives 30 < 30 false, so the limit dialog is shown instead.
        int limit = 500;
        // A playlist with no tracks has no row in the grouped count query, so its count stays 0.
        if (mPlaylistSongCount.containsKey(wrapper.getId())) {
            count = mPlaylistSongCount.get(wrapper.getId());
        }

        if (wrapper.getSubType().equals("103")) {
            limit = 30;
        }

        if (count < limit) {
            // Remembered so the service callback can name this playlist in the success toast.
            mSelectedPlaylist = wrapper;
            // The result arrives asynchronously through the callback from getServiceResult,
            // matched by the registered app ID.
            mMusicRadioServiceHelper.addPlaylistSongs(mMusicServiceAppID, wrapper.getId(), new Track[]{mTrack});
        } else {
            // Shows the limit dialog and closes this one, so the two do not stack.
            new MaximunPlaylistSongsReachedDialog(limit).show(getFragmentManager(), "");
            dismiss();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Subscribers see every playlist except type 102. Others see only type 103. Both lists are
        // sorted by playlist_ordinal.
        if (mIsPremium) {
            return new CursorLoader(getActivity(), // context
                RadioContract.Playlists.getUri(), // URI to query
                null, // projections
                "playlist_type != '102'", // selection statement
                null, // Argument
                "playlist_ordinal ASC ");
        } else {
            return new CursorLoader(getActivity(), // context
                RadioContract.Playlists.getUri(), // URI to query
                null, // projections
                "playlist_type = '103'", // selection statement
                null, // Argument
                "playlist_ordinal ASC ");
        }
    }

    @SuppressWarnings("deprecation")
    private void updatePlaylistSongCount() {

        ContentResolver cnxtResolver = mCtx.getContentResolver();

        Uri countUri = RadioContract.PlaylistTracks.getUri();

        // The aggregate column and the GROUP BY added to the selection yield one row per playlist.
        // Example: a playlist "p1" with 3 tracks gives the row (3, "p1").
        String[] projection = {
                "count(*) as count",
                "playlisttrack_playlist_id"
        };
        // GROUP BY is appended to the selection string because query() has no separate grouping
        // parameter; the provider is assumed to place the selection in the WHERE clause.
        String selection = "playlisttrack_playlist_id not null"
                + " GROUP BY playlisttrack_playlist_id";

        Cursor cursor = cnxtResolver.query(countUri, projection, selection, null, null);
        if (cursor != null) {

            // The count is checked first so that the do-while loop never reads from an empty
            // cursor.
            if (cursor.getCount() != 0) {
                // one row per playlist
                cursor.moveToFirst();
                do {
                    int count = cursor.getInt(cursor.getColumnIndex("count"));
                    String playlistId = cursor.getString(cursor.getColumnIndex("playlisttrack_playlist_id"));
                    // Entries are put or overwritten on each refresh; the map is never cleared.
                    mPlaylistSongCount.put(playlistId, count);
                } while (cursor.moveToNext());
            }
            // The cursor is closed here because this query is not owned by a loader.
            cursor.close();
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // An empty result keeps the current cursor. changeCursor closes the cursor it
            // replaces.
            if (data.getCount() > 0) {
                mAdapter.changeCursor(data);
            }

            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Caps the visible list at 7 rows. Example: 10 playlists give a height of 7 × the item
            // height and the list scrolls. Seven or fewer use WRAP_CONTENT.
            if (data.getCount() > 7) {
                height = (int) getActivity().getResources().getDimension(R.dimen.mr_playlist_dialog_list_item_height)
                    * 7;
            }

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);

            mPlaylist.setLayoutParams(param);

            // Counts are refreshed after every load, so clicks use current numbers. The query runs
            // synchronously in this callback.
            updatePlaylistSongCount();

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        // Only the header is registered with this listener; row clicks go to onItemClick.
        if (v.equals(mHeaderView)) {
            // The track is passed on so that the new playlist can receive it, and this dialog
            // closes.
            new PlaylistCreateDialog(mTrack).show(getFragmentManager(), "");
            dismiss();
        }
    }

   
    @Override
    public IMusicRadioRemoteServiceCallback getServiceResult() {
        // A new binder callback is created per call. NetworkOKDialog registers it once the service
        // connects.
        return new IMusicRadioRemoteServiceCallback.Stub() {

            @Override
            public void onMusicServiceResult(int svcAppId, int message, Intent result) {

                // A missing extra defaults to 1, so only an explicit 0 counts as success.
                int responseType = result.getIntExtra("responseType", 1);

                switch (message) {
                    // Messages 103 and 807 are both treated as add-song results.
                    case 103:
                    case 807:
                        switch (responseType) {
                            case 0:
                                // Fallback title, used if no playlist was selected in this dialog
                                // instance.
                                String title = "playlist";
                                if (mSelectedPlaylist != null) {
                                    // get the update playlist title
                                    title = mSelectedPlaylist.getDiaplayTitle();
                                }

                                ToastHelper.showToast(
                                    MusicRadioApp.getAppContext(),
                                    String.format(
                                        MusicRadioApp.getAppContext().getString(R.string.mr_playlist_added_success),
                                        title),
                                    Toast.LENGTH_LONG);
                                // Closes the picker only after the service reports success; errors
                                // leave it open.
                                dismiss();
                                break;
                            default:
                                // do nothing for error
                                break;
                        }
                        break;
                    default:
                        // do nothing
                        break;
                }
            }
        };
    }
}
