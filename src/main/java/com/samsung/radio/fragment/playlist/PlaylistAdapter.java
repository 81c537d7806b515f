/*
 * Builds the rows of a playlist list, showing each playlist's title and song count, a context menu
 * trimmed by playlist type and song count, and drag-and-drop hooks. getView reads the drag state
 * from the IPlaylist callback and goes through the same callback to open dialogs, start playback
 * or show a playlist's detail. notifyDataSetChanged can set a flag that never resets: once set,
 * every row is inflated fresh, and rows whose type is not 103 are dimmed, disabled and get no
 * listeners. The item list is held directly and can be replaced with setPlayListData.
 */
package com.samsung.radio.fragment.playlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.playlist.PlaylistRemoveDialog;
import com.samsung.radio.fragment.dialog.playlist.PlaylistRenameDialog;
import com.samsung.radio.fragment.mystation.ContextMenuIconClickListener;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.draglist.DragAndDropListener;
import com.samsung.radio.draglist.DragEventListener;
import com.samsung.radio.draglist.RowDragStarter;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.DragScrollListener;

import java.util.ArrayList;
import java.util.Arrays;

public class PlaylistAdapter extends ArrayAdapter<Playlist> {

    private final String LOG_TAG = "PlaylistAdapter";
    /**
     * Returned by getItemId for any position outside 0..getCount()-1.
     */
    final int INVALID_ID = -1;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mLayout;
    /**
     * getCount and getItem read this list. After setPlayListData it may no longer be the list
     * handed to the superclass, so ArrayAdapter's own add, remove or clear would not change what
     * is shown.
     */
    private ArrayList<Playlist> mItems;
    private DragAndDropListener mDndListener;
    private IPlaylist mPlaylist;
    private DragScrollListener mDropTarget;
    /**
     * Keyed by row position; each bind of a row with a non-empty menu replaces the entry for that
     * position with the newly built listener.
     */
    private final SparseArray<ContextMenuIconClickListener> mLinstenerMap;
    private boolean mIsSkipFavorite = false;
    /**
     * Set in notifyDataSetChanged and never cleared in this class. It forces fresh inflation in
     * getView, selects the dimmed branch, and makes isEnabled return false for rows whose type is
     * not 103.
     */
    private boolean mIsExpiredPremiumUser = false;


    public PlaylistAdapter(Context context, int resource,
                           ArrayList<Playlist> objects, IPlaylist callback,
                           DragAndDropListener dndCallback,
                           DragScrollListener scrollListener) {
        super(context, resource, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayout = resource;
        mItems = objects;
        this.mPlaylist = callback;
        mDropTarget = scrollListener;
        this.mDndListener = dndCallback;
        mLinstenerMap = new SparseArray<ContextMenuIconClickListener>();
        mLinstenerMap.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        // The superclass runs first so the list refreshes before the flag check. For example, with
        // 2 items and the subscription feature unsupported the flag becomes true; with 1 item it
        // stays as it was.
        super.notifyDataSetChanged();
        // only for subscription membership.
        if(getCount() > 1 && !MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.SubscriptionUser)) {
            Logger.debug(LOG_TAG, "notifyDataSetChanged", "Expired Premium User");
            mIsExpiredPremiumUser = true;
        }
    }

    public void setPlayListData (ArrayList<Playlist> mItems) {
        // Replaces the list without notifying; callers must call notifyDataSetChanged for the list
        // to redraw.
        this.mItems = mItems;
    }

    /**
     * Returns the number of items in the <code>ArrayAdapter</code>
     * @return item count
     */
    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Getter to retrieve item at given position
     * @param position The position of the item within the adapter's data set of the item whose view we want.
     * @return item for position
     */
    @Override
    public Playlist getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Returns the <code>ArrayAdapter</code> item id
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return position when the position is valid, else -1
     */
    @Override
    public long getItemId(int position) {
        // With 3 items, position 2 gives 2 and position 3 gives -1.
        return ((position >= 0) && (position < getCount())) ? position : INVALID_ID;
    }

    /**
     * Build the row view for a playlist
     *
     * @return the row view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Playlist item = getItem(position);

        Logger.debug(LOG_TAG, "getView", "Playlist Title : " + item.getPlaylistTitle());

        // While the flag is set, a recycled view is ignored and a new one is inflated, so a dimmed
        // row never keeps the listeners or visibility set when that view showed an enabled row.
        if (mIsExpiredPremiumUser || convertView == null) {
            convertView = mInflater.inflate(mLayout, null);
            holder = new ViewHolder();
            holder.pName = (TextView) convertView
                    .findViewById(R.id.mr_playlist_element_text);
            holder.pSongCount = (TextView) convertView.findViewById(R.id.mr_playlist_songs_count);
            holder.pCxtMenuIcon = convertView.findViewById(R.id.mr_context_menu_icon);
            holder.pDragHandle = convertView.findViewById(R.id.mr_drag_handle);
            // Keyed tags let later code fetch these children from the row view directly; the
            // mr_playlist_row tag is read when the drag starter is attached below.
            convertView.setTag(R.id.mr_dnd_drop_location_top, convertView.findViewById(R.id.mr_dnd_drop_location_top));
            convertView.setTag(R.id.mr_dnd_drop_location_bottom, convertView.findViewById(R.id.mr_dnd_drop_location_bottom));
            convertView.setTag(R.id.mr_context_menu_icon, convertView.findViewById(R.id.mr_context_menu_icon));
            convertView.setTag(R.id.mr_drag_handle, convertView.findViewById(R.id.mr_drag_handle));
            convertView.setTag(R.id.mr_playlist_row, convertView.findViewById(R.id.mr_playlist_row));
            // The untagged slot holds the holder, which is read back when a recycled view is
            // reused.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.pName.setText(item.getPlaylistTitle());
        int songCount = item.getTotalCount();
        // A negative total is shown as 0; for example -1 is formatted as a count of 0.
        if (songCount < 0) {
            songCount = 0;
        }
        holder.pSongCount.setText(String.format(mContext.getString(R.string.mr_playlist_song_count), songCount));
        // The type is compared as the string "103", which matches only when the int type is 103.
        // Dimmed rows get translucent text and a faded menu icon, and skip every binding in the
        // else branch.
        if(mIsExpiredPremiumUser && !(String.valueOf(mItems.get(position).getType()).equals("103"))) {
            holder.pName.setTextColor(Color.parseColor("#40ffffff"));
            holder.pSongCount.setTextColor(Color.parseColor("#40ffffff"));
            holder.pCxtMenuIcon.setAlpha((float) 0.4);
        } else {
            // The menu starts from the resource array and entries are pruned by label;
            // ArrayList.remove(Object) removes the first matching label and does nothing if the
            // label is absent.
            String [] definedList = mContext.getResources().getStringArray(R.array.mr_playlist_menu_item_array);
            ArrayList<String> modifiedList = new ArrayList<String>(Arrays.asList(definedList));

			/*exceptions*/
            if (!(String.valueOf(item.getType()).equals("101"))) {
                // Only playlists of type 101 keep the delete and rename entries.
                modifiedList.remove(mContext.getResources().getString(R.string.mr_delete_playlist_menu_item));
                modifiedList.remove(mContext.getResources().getString(R.string.mr_rename_playlist));
            }

            if (item.getTotalCount() <= 0) {
                // A playlist with no songs (count <= 0) loses the play and view-songs entries.
                modifiedList.remove(mContext.getResources().getString(R.string.mr_playsong_from_playlist));
                modifiedList.remove(mContext.getResources().getString(R.string.mr_view_songs_menu_item));
            }

            // When every entry has been pruned, tapping the icon shows a toast instead of a menu.
            if(modifiedList.size() != 0) {

                String[] finalList = modifiedList.toArray(new String[modifiedList.size()]);
                ContextMenuIconClickListener ctxMenuListener = new ContextMenuIconClickListener(mContext, finalList);
                // Picks the action by comparing the clicked label with the same string resources.
                // Its position parameter hides the row position, so item is the playlist captured
                // when this row was bound.
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        String value = (String) parent.getItemAtPosition(position);
                        if (value != null){
                            if (value.equals(mContext.getString(R.string.mr_delete_playlist_menu_item))) {
                                PlaylistRemoveDialog deletePlaylist = PlaylistRemoveDialog.newInstance(item.getPlaylistId());
                                deletePlaylist.show(mPlaylist.getPlaylistFragmentManager(), "");
                            } else if (value.equals(mContext.getString(R.string.mr_rename_playlist))) {
                                PlaylistRenameDialog renamePlaylist = PlaylistRenameDialog.newInstance(item);
                                renamePlaylist.show(mPlaylist.getPlaylistFragmentManager(), "");
                            } else if (value.equals(mContext.getString(R.string.mr_playsong_from_playlist))) {
                                PlaybackClient pclient = PlaybackClient.getInstance(getContext());
                                pclient.playStation(
                                        item.getPlaylistId(),
                                        item.getCoverArtUrl(),
                                        1,
                                        3,
                                        item.getImageUrl());
                                // After playback starts, the global menu is dismissed.
                                mPlaylist.onDismissGlobalMenu();
                            } else if (value.equals(mContext.getString(R.string.mr_view_songs_menu_item))) {
                                // create a bundle containing the playlist data
                                Bundle playlistDetail = new Bundle();
                                // These three keys are the entries that showPlaylistDetail
                                // requires.
                                playlistDetail.putString("PLAYLIST_ID_KEY", item.getPlaylistId());
                                playlistDetail.putString("PLAYLIST_TITLE_KEY", item.getPlaylistTitle());
                                playlistDetail.putInt("PLAYLIST_TYPE_KEY", item.getType());
                                mPlaylist.showPlaylistDetail(playlistDetail);
                            }
                        }

                    }
                } ;

                ctxMenuListener.setPopupOnItemClickListener(listener);
                holder.pCxtMenuIcon.setOnClickListener(ctxMenuListener);
                // The listener for this position is replaced, so the map holds only the one built
                // by the most recent bind.
                mLinstenerMap.remove(position);
                mLinstenerMap.put(position,ctxMenuListener);
            } else {
                holder.pCxtMenuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.showToast(mContext,
                                mContext.getString(R.string.mr_playlist_empty), 1);
                    }

                });
            }
            // Records the bound position on the row view; a recycled view has it overwritten on
            // every bind.
            convertView.setTag(R.id.mr_list_row_position, position);
            if (mPlaylist.isListRowDragAndDropEnabled()) {
                // The handle replaces the menu icon only when auto-commit is off. With auto-commit
                // on, as set by a long press, the visibility is left as it is and the long-press
                // handler changes it on the pressed row.
                if (!mPlaylist.getReorderAutoCommit()) {
                    holder.pDragHandle.setVisibility(View.VISIBLE);
                    holder.pCxtMenuIcon.setVisibility(View.GONE);
                }
                holder.pDragHandle.setOnTouchListener(new RowDragStarter(
                        (View)convertView.getTag(R.id.mr_playlist_row), position));
                // The drag listener is given the menu item height dimension in whole pixels.
                convertView.setOnDragListener(new DragEventListener(mContext, mDndListener,
                        mDropTarget, (int) mContext.getResources().
                        getDimension(R.dimen.mr_playlist_menu_list_item_height)));

                // While the list scrolls during a drag, the scroll listener is told that this
                // newly bound child is visible.
                if (mDropTarget.isScrollingDuringDnD()) {
                    mDropTarget.onDnDScrollChildVisibilityChanged(convertView, View.VISIBLE);
                }
            } else {
                // Restores normal visibility and removes the touch listener, because a recycled
                // view may still carry drag-mode state from an earlier bind.
                holder.pDragHandle.setVisibility(View.GONE);
                holder.pCxtMenuIcon.setVisibility(View.VISIBLE);
                holder.pDragHandle.setOnTouchListener(null);
            }

            final View row = convertView.findViewById(R.id.mr_playlist_row);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap plays the playlist only outside drag mode; an empty playlist shows a
                    // toast instead.
                    if (!mPlaylist.isListRowDragAndDropEnabled()) {
                        if (item.getTotalCount() > 0) {
                            PlaybackClient pclient = PlaybackClient
                                    .getInstance(mContext);
                            pclient.playStation(item.getPlaylistId(), item.getCoverArtUrl(), 0,
                                                3, item.getImageUrl());
                            mPlaylist.onDismissGlobalMenu();
                        } else {
                            ToastHelper.showToast(mContext,
                                    mContext.getString(R.string.mr_playlist_empty),
                                    1);
                        }
                    }
                }
            }) ;

            // A long press outside drag mode turns on drag mode with auto-commit, hides the menu
            // icon and shows the handle. The drag starts only after the handle's next layout, and
            // the one-shot listener removes itself first so it fires once. In drag mode the drag
            // starts at once.
            row.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(final View v)
                {
                    if (!mPlaylist.isListRowDragAndDropEnabled()) {
                        mPlaylist.setReorderAutoCommit(true);
                        mPlaylist.setListRowDragAndDropEnabled(true);

                        v.findViewById(R.id.mr_context_menu_icon).setVisibility(View.GONE);
                        View dragHandle = v.findViewById(R.id.mr_drag_handle);
                        dragHandle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View layoutView, int left, int top, int right,
                                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                                       int oldBottom) {
                                layoutView.removeOnLayoutChangeListener(this);
                                // NaN coordinates: the drag starts without a touch location
                                new RowDragStarter(row, position).startDrag(
                                        v, Float.NaN, Float.NaN);
                            }
                        });
                        dragHandle.setVisibility(View.VISIBLE);
                    } else {
                        // NaN coordinates: the drag starts without a touch location
                        new RowDragStarter(row, position).startDrag(
                                v, Float.NaN, Float.NaN);
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView pName;
        TextView pSongCount;
        View pCxtMenuIcon;
        View pDragHandle;
    }

    @Override
    public boolean isEnabled(int position) {
        // While the flag is set, rows whose type is not 103 report as disabled, so the list gives
        // them no item clicks or selection.
        if (mIsExpiredPremiumUser
                && mItems.get(position).getType() != Integer.valueOf("103").intValue()) {
            return false;
        }
        return super.isEnabled(position);
    }
}
