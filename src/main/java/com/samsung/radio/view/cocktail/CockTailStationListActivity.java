/*
 * Shows a list of stations for the cocktail panel, grouped under genre headers, and reports the
 * station the user taps through a broadcast. onCreate wires the list listeners and reads the
 * current station and highlight index from the launching intent. initStationList then queries the
 * stations once, copies each row into a DropDownItem, inserts header items where the genre changes
 * and records where each cursor row landed in the list. The activity closes after a station pick,
 * an ACTION_STATION_LIST_FINISH broadcast, an empty result, or five seconds without a touch on the
 * list.
 */
package com.samsung.radio.view.cocktail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.ContentQueries;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that lists the stations, grouped by genre, for the cocktail bar.
 */
public class CockTailStationListActivity extends Activity {
    private String LOG_TAG = CockTailStationListActivity.class.getSimpleName();

    /**
     * True while a touch-driven scroll is under way, so repeated touch-scroll states do not set
     * the fade visible again.
     */
    private boolean mScroll = false;

    /**
     * Fade image over the top of the list, shown only while the user drags the list.
     */
    private ImageView mTopFadeView;

    /**
     * Values of DropDownItem.type: HEADER items are genre titles that ignore clicks, and STATION
     * items can be selected.
     */
    private static final int HEADER = 0;
    private static final int STATION = 1;
    /**
     * Highlight colors for the selected station, indexed by mCurrBgIndex; there are six entries,
     * so the valid indexes are 0 to 5.
     */
    private static String[] HIGHLIGHT_COLOR = { "#25a4c2", "#f65533", "#3f87c3",
            "#da4576", "#e4672f", "#a344e5" };
    /**
     * Taken from the launching intent's BUNDLE_KEY_BG_INDEX extra, defaulting to 0.
     */
    private int mCurrBgIndex = 0;

    private ListView mListView;
    /**
     * Closed in initStationList's finally block as soon as its rows are copied, so nothing may
     * read it afterwards.
     */
    private Cursor mCursor;

    /**
     * Flat list the adapter shows, with header items interleaved with station items in cursor
     * order.
     */
    private ArrayList<DropDownItem> mSpinnerList;
    /**
     * Maps a cursor row position to that station's position in mSpinnerList, which is larger by
     * the number of headers placed before it. It is used to scroll to the selected station and,
     * when empty, to decide to close.
     */
    private Map<Integer, Integer> mStationCursorToSpinnerIndexMap;

    private CockTailListHeadAdapter mAdapter;

    /**
     * Main-thread handler that runs mCloseAction, the pending auto-close.
     */
    private Handler mThreadHandler;
    private Runnable mCloseAction;

    /**
     * Tag stored on recycled rows; only the field matching the layout the row was inflated from is
     * set.
     */
    private static class ViewHolder {
        View header;
        View station;

        public ViewHolder(View header, View station) {
            this.header = header;
            this.station = station;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mr_cocktail_expanded_station_list);
        mThreadHandler = new Handler(Looper.getMainLooper());

        this.mTopFadeView = ((ImageView) findViewById(R.id.head_top_fade));
        this.mListView = ((ListView) findViewById(R.id.station_head_list));

        mListView.setSelector(getResources().getDrawable(R.drawable.mr_background_spinner_selector));
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // A tap on a station broadcasts its id and my-station flag and closes the list.
                // Taps on headers do nothing, and a position with no item closes the list without
                // a broadcast.
                DropDownItem data = (DropDownItem) mAdapter.getItem(position);
                if (null == data) {
                    Logger.error(LOG_TAG, "onItemClick", "data is null");
                    finish();
                    return;
                }
                if (data.type == HEADER) {
                    return;
                }

                Intent intent = new Intent();
                intent.setAction(CockTailConstants.ACTION_SELECTED_STATION);
                intent.putExtra(CockTailConstants.BUNDLE_KEY_CURRENT_STATION_ID, data.stationId);
                intent.putExtra(CockTailConstants.BUNDLE_KEY_CURRENT_STATION_MYSTATION,
                        data.isMyStation);
                Logger.debug(LOG_TAG, "onCreate", "Station id: " + data.stationId
                        + ", My Station: " + data.isMyStation);
                BroadcastHelper.sendWithFlags(getApplicationContext(), intent);

                finish();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The fling state is left alone, so the fade stays visible from a drag through the
                // fling until the list comes to rest.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (mScroll == false) {
                            mScroll = true;
                            mTopFadeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mTopFadeView.setVisibility(View.GONE);
                        mScroll = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch restarts the five-second auto-close timer; returning false lets the
                // list still handle the event for scrolling and clicks.
                requestKillService();

                return false;
            }
        });

        // Station passed by the caller
        Intent intent = getIntent();
        // The id may be absent, in which case no row matches and the selection stays at cursor row
        // 0.
        String stationId = intent.getStringExtra(CockTailConstants.BUNDLE_KEY_CURRENT_STATION_ID);
        boolean isMyStation = intent
                .getBooleanExtra(CockTailConstants.BUNDLE_KEY_CURRENT_STATION_MYSTATION, false);
        mCurrBgIndex = intent.getIntExtra(CockTailConstants.BUNDLE_KEY_BG_INDEX, 0);
        Logger.debug(LOG_TAG, "onCreate", "stationId: " + stationId);
        // Must run before the check below, since it is what fills mStationCursorToSpinnerIndexMap.
        initStationList(stationId, isMyStation);

        // No stations listed: ask for the DB to be cleared and close
        if (null == mStationCursorToSpinnerIndexMap || mStationCursorToSpinnerIndexMap.size() <= 0) {
            // The map is null when no cursor came back or the query threw before the map was
            // built, and it is empty when the cursor had no rows.
            Intent dbIntent = new Intent();
            dbIntent.setAction(CockTailConstants.ACTION_DB_CLEAR);
            BroadcastHelper.sendWithFlags(getApplicationContext(), dbIntent);

            finish();
        }

        // Registered even when finish() was just called, which keeps the unregister call in
        // onDestroy balanced.
        IntentFilter login = new IntentFilter(CockTailConstants.ACTION_STATION_LIST_FINISH);
        registerReceiver(mReceiver, login);

        // Starts the first countdown, so a list that is never touched closes after five seconds.
        requestKillService();
    }

    /**
     * Cancels any pending close and posts a new one five seconds out. Because it runs on create
     * and on each list touch, the activity finishes five seconds after the last touch.
     */
    private void requestKillService() {
        if (mCloseAction != null) {
            mThreadHandler.removeCallbacks(mCloseAction);
            mCloseAction = null;
        }

        mCloseAction = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        mThreadHandler.postDelayed(mCloseAction, 5000L);
    }

    /**
     * Lets another component close this list by broadcasting ACTION_STATION_LIST_FINISH; the
     * action is matched ignoring case.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CockTailConstants.ACTION_STATION_LIST_FINISH
                    .equalsIgnoreCase(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * One entry of the list. Headers carry only genreName and type; stations carry the row data,
     * and cursorIndex is their row position in the query result.
     */
    private static class DropDownItem {
        String genreName;
        String stationId;
        String stationType;
        String name;
        int cursorIndex;
        int ordinal;
        boolean isMyStation;
        int type;
    }

    /**
     * Queries the stations, passing the playlist, subscription and offline settings to the query,
     * and builds mSpinnerList and the row-to-position map from the result. A my-station row adds
     * the my-stations label header only if no header exists yet. Other rows start a new header
     * whenever their genre differs from the last header, ignoring case. For example, rows
     * my-station A, my-station B and Rock C give [header, A, B, header Rock, C] and the map {0:1,
     * 1:2, 2:4}.
     */
    @SuppressLint("UseSparseArrays")
    private void initStationList(String stationId, boolean isMyStation) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdapter = new CockTailListHeadAdapter(this, inflater);
        try {
            final boolean isPlayListSupported = MusicRadioFeature.getInstance()
                    .isFeatureSupported(MusicRadioFeature.RadioFeature.DisplayPlaylist);
            final boolean isSubcriptionUser = MusicRadioFeature.getInstance()
                    .isFeatureSupported(MusicRadioFeature.RadioFeature.SubscriptionUser);
            final boolean isOfflineMode = OfflineManager.getInstance().isOfflineMode();
            mCursor = ContentQueries.queryCursor(this,
                    RadioContract.Stations.getOnlyUri(),
                    isPlayListSupported, isSubcriptionUser,
                    isOfflineMode);

            // Without a cursor the map stays null, which onCreate treats as an empty list.
            if (null == mCursor)
                return;

            // Reused collections are cleared so a repeated call does not keep old rows.
            if (null == mSpinnerList) {
                mSpinnerList = new ArrayList<DropDownItem>();
            } else {
                mSpinnerList.clear();
            }

            if (null == mStationCursorToSpinnerIndexMap) {
                mStationCursorToSpinnerIndexMap = new HashMap<Integer, Integer>();
            } else {
                mStationCursorToSpinnerIndexMap.clear();
            }

            if (mCursor.moveToFirst()) {
                int spinnerIndex = 0;
                String prevGenreName = null;

                // A genre equal to this string, compared ignoring case, never gets its own header,
                // so such rows fall under whatever header came before them.
                String mystation = "PERSONAL";

                do {
                    // If is my station
                    if (mCursor.getInt(mCursor.getColumnIndex("is_mystation")) == 1) {
                        // The label becomes prevGenreName, so a following genre row with a
                        // different name starts a new header.
                        if (prevGenreName == null) {
                            DropDownItem group = new DropDownItem();
                            group.genreName = ToastHelper.formatCapitalization
                                    (getResources().getString(R.string.mr_my_stations_genre_label));
                            group.type = HEADER;
                            // Each header takes one list position, which is why spinnerIndex
                            // advances here before the station is mapped.
                            spinnerIndex++;
                            mSpinnerList.add(group);
                            prevGenreName = group.genreName;
                        }

                        DropDownItem item = new DropDownItem();
                        setItemData(item, mCursor);
                        item.type = STATION;
                        item.isMyStation = true;

                        // Records this station's list position and then advances past it.
                        mStationCursorToSpinnerIndexMap.put(item.cursorIndex, spinnerIndex++);
                        // The incoming id is matched only against rows of the kind named by the
                        // isMyStation flag, so a station listed both ways is highlighted in the
                        // group the caller named.
                        if (isMyStation && stationId != null
                                && stationId.equalsIgnoreCase(item.stationId)) {
                            mAdapter.setSelection(item.cursorIndex);
                        }

                        mSpinnerList.add(item);
                    } else {
                        DropDownItem item = new DropDownItem();
                        setItemData(item, mCursor);

                        // Type-03 and type-04 stations are grouped under localized labels instead
                        // of their genre_name column.
                        if (ToastHelper.isStationType03(item.stationType)) {
                            item.genreName = ToastHelper.formatCapitalization(getString(R.string.mr_playlist_label));
                        } else if (ToastHelper.isStationType04(item.stationType)) {
                            item.genreName = ToastHelper.formatCapitalization(getString(R.string.mr_downloaded_stations));
                        } else {
                            item.genreName = mCursor.getString(mCursor.getColumnIndex("genre_name"));
                        }

                        // Check prior genre name to set header.
                        if (!item.genreName.equalsIgnoreCase(mystation)
                                && (prevGenreName == null || !prevGenreName
                                        .equalsIgnoreCase(item.genreName))) {
                            // prevGenreName tracks headers only, so consecutive stations of one
                            // genre share a single header.
                            prevGenreName = item.genreName;

                            DropDownItem group = new DropDownItem();
                            group.genreName = item.genreName;
                            group.type = HEADER;
                            spinnerIndex++;
                            mSpinnerList.add(group);
                        }

                        item.type = STATION;
                        item.isMyStation = false;

                        mStationCursorToSpinnerIndexMap.put(item.cursorIndex, spinnerIndex++);
                        if (!isMyStation && stationId != null
                                && stationId.equalsIgnoreCase(item.stationId)) {
                            mAdapter.setSelection(item.cursorIndex);
                        }

                        mSpinnerList.add(item);
                    }
                } while (mCursor.moveToNext());

                // Open listview
                mListView.setAdapter(mAdapter);
                // Scrolls to the selected station's list position. When no id matched, the
                // selection is still the default cursor row 0, which is always in the map once the
                // cursor had rows, so the list opens at the first station.
                mListView.setSelection(mStationCursorToSpinnerIndexMap.get(mAdapter.getSelection()));
            }
        } catch (SQLException e) {
            // Failures are only logged; the map may then be partly filled or null, and onCreate
            // decides from it whether to close.
            Logger.debug(LOG_TAG, "initStationList", "SQLException: " + e.toString());
        } catch (Exception e) {
            Logger.debug(LOG_TAG, "initStationList", "Exception: " + e.toString());
        } finally {
            // The cursor is closed on every path once its data is copied into DropDownItems, which
            // is why the adapter works from mSpinnerList alone.
            if (null != mCursor) {
                mCursor.close();
            }
        }
    }

    /**
     * Copies the current row's id, type, display name, ordinal and position into item; the caller
     * must first move the cursor to the row, since cursorIndex is taken from it.
     */
    private void setItemData(DropDownItem item, Cursor cursor) {
        item.stationId = mCursor.getString(mCursor.getColumnIndex("station_id"));
        item.stationType = mCursor.getString(mCursor.getColumnIndex("station_type"));

        String subType = cursor.getString(cursor.getColumnIndex("station_sub_type"));
        // Playlist sub types get localized names
        if (ToastHelper.isStationType03(item.stationType) && subType.equals("103")) {
            item.name = ToastHelper.formatCapitalization(getString(R.string.mr_playlist_free_playlist));
        } else if (ToastHelper.isStationType03(item.stationType) && subType.equals("102")) {
            item.name = ToastHelper.formatCapitalization(getString(R.string.mr_playlist_favourite_songs));
        } else {
            item.name = cursor.getString(cursor.getColumnIndex("station_station_name"));
        }

        // cursorIndex keys both the row-to-position map and the highlight check in getView.
        item.ordinal = mCursor.getInt(mCursor.getColumnIndex("station_ordinal"));
        item.cursorIndex = mCursor.getPosition();
    }

    /**
     * Adapter over mSpinnerList that remembers the selected station by cursor row, not by list
     * position.
     */
    private class CockTailListHeadAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Defaults to 0, so cursor row 0 is drawn highlighted unless initStationList sets another
         * row.
         */
        private int selectedCusorIndex = 0;

        public CockTailListHeadAdapter(Context context,
                LayoutInflater layoutInflater) {
            mInflater = layoutInflater;
        }

        @Override
        public int getCount() {
            return mSpinnerList != null ? mSpinnerList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null, which the click listener and getView treat as no
            // item.
            return mSpinnerList != null && mSpinnerList.size() > position ?
                    mSpinnerList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener reads the item by position instead.
            return 0;
        }

        public void setSelection(int cursorIndex) {
            selectedCusorIndex = cursorIndex;
        }

        public int getSelection() {
            return selectedCusorIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            DropDownItem data = (DropDownItem) getItem(position);

            if (data != null) {
                if (data.type == HEADER) {
                    // A recycled row is reused only through the ViewHolder slot matching this
                    // item's type. A row recycled from the other type has null in that slot, so a
                    // fresh layout is inflated.
                    if (convertView != null) {
                        view = ((ViewHolder) convertView.getTag()).header;
                    } else {
                        view = convertView;
                    }

                    if (null == view) {
                        view = mInflater.inflate(R.layout.mr_cocktail_head_station_header, parent, false);
                        view.setTag(new ViewHolder(view, null));
                    }

                    TextView textView = (TextView) view
                            .findViewById(R.id.mr_divider_element_text);
                    textView.setText(data.genreName);
                } else if (data.type == STATION) {
                    if (convertView != null) {
                        view = ((ViewHolder) convertView.getTag()).station;
                    } else {
                        view = convertView;
                    }

                    if (null == view) {
                        view = mInflater.inflate(R.layout.mr_cocktail_head_station_item, parent, false);
                        view.setTag(new ViewHolder(null, view));
                    }

                    TextView numberText = (TextView) view
                            .findViewById(R.id.mr_station_number_text);
                    TextView elementText = (TextView) view
                            .findViewById(R.id.mr_element_text);

                    // The ordinal badge shows only for station types and ordinals the helper
                    // accepts; when it is hidden its background is still recolored below.
                    if (ToastHelper.isStationType01Or04WithOrdinal(data.stationType, data.ordinal)) {
                        numberText.setVisibility(View.VISIBLE);
                        numberText.setText(Integer.toString(data.ordinal));
                    } else {
                        numberText.setVisibility(View.GONE);
                    }

                    elementText.setText(data.name);

                    // Highlight the selected station
                    if (data.cursorIndex == selectedCusorIndex) {
                        // The cast requires the number badge's background to be a
                        // GradientDrawable. Both branches set its fill, so a reused row does not
                        // keep a previous highlight.
                        elementText.setTextColor(Color.parseColor(HIGHLIGHT_COLOR[mCurrBgIndex]));
                        GradientDrawable shapeDrawable = (GradientDrawable) numberText
                                .getBackground();
                        shapeDrawable.setColor(Color
                                .parseColor(HIGHLIGHT_COLOR[mCurrBgIndex]));
                    } else {
                        elementText.setTextColor(android.graphics.Color.WHITE);
                        GradientDrawable shapeDrawable = (GradientDrawable) numberText
                                .getBackground();
                        shapeDrawable.setColor(Color.parseColor("#54ffffff"));
                    }
                } else {
                    view = convertView;
                }
            }

            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // mReceiver is nulled after unregistering, so the unregister runs at most once.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        super.onDestroy();
    }
}
