/*
 * Shows the current station name, song title, artist, an explicit badge and a lyrics link in one
 * header row, and opens a ListPopupWindow dropdown that lists stations read from a Cursor.
 * setCursor stores the cursor. For the all-stations loader it also posts message 0 to a
 * main-looper Handler, which rebuilds the flat items list (dividers, an optional create-station
 * header, station rows) and refreshes StationAdapter. positionMap maps cursor positions to
 * dropdown rows, so a tap on fakeView can scroll the popup to the selected station. Choosing a
 * station row, or calling setSpinnerInfo, refreshes the anchor text and the song and artist labels
 * from the cursor row at selectedPosition. animatePressDown and animatePressUp swap text sizes
 * between the station name and the song label, and the pressed flag keeps the two calls in
 * alternation.
 */
package com.samsung.radio.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.MusicRadioLyricsActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;
import com.samsung.radio.model.Track;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Displays the station spinner of the Music Radio application
 * Shows user's list of stations with scrolling
 */
public class StationSpinner extends RelativeLayout implements MusicRadioConstants {
    /**
     * Tag passed as the first argument to every Logger call in this class.
     */
    private static final String logTag = StationSpinner.class.getSimpleName();

    /**
     * Listener for spinner events
     */
    public interface SpinnerListener {
        /**
         * Spinner open event
         */
        void onSpinnerOpened();

        /**
         * Selected spinner item event
         */
        void onSpinnerItemSelected(int cursorPosition, String stationId, String stationType,
                String trackId, String stationName, String stationGenreName, boolean myStation);

        /**
         * See details(Lyrics) event
         */
        void onLyricsOpened();
    }

    /**
     * Adapter over the outer items list, which it reads live, so a rebuild by buildItems shows
     * only after notifyDataSetChanged. Rows come in three kinds chosen by StationItem.rowType, and
     * the highlight compares cursor positions rather than list rows.
     */
    private class StationAdapter extends BaseAdapter {

        /**
         * Holds a cursor position, not a list row. It starts at 0, so until setSelectedPosition is
         * called the station bound from cursor row 0 is drawn highlighted.
         */
        private int selectedPosition = 0;

        /**
         * Themed inflater handed in by initViews; every one of the three row layouts is inflated
         * through it.
         */
        private LayoutInflater inflater;

        StationAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // Reports 0 rows while items is still null, that is, before the first buildItems run.
            return (items != null) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position at or past the end instead of throwing; getView then
            // returns a null view, and the click handler ignores the null item.
            return (items != null && items.size() > position) ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to onItemClick says nothing; the click
            // handler looks the row up by position instead.
            return 0;
        }

        /**
         * Called from setSpinnerInfo and from the item click handler with the cursor position of
         * the chosen station.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycling works through the ViewHolder tag: each inflated row stores only its own
            // kind of view, so when a recycled view of another kind arrives, the needed field is
            // null and a fresh layout is inflated. Example: a divider view recycled for a station
            // row has a null stationView, so the station layout is inflated again.
            StationItem stationItem = (StationItem) getItem(position);
            View newConvertView = convertView;

            // A null item (position past the end) yields a null view.
            if (stationItem == null) {
                newConvertView = null;
            } else if (stationItem.rowType == 0) {

                if (convertView != null) {
                    // Reuses the recycled view only if it was inflated as a divider; otherwise
                    // this yields null and a divider is inflated below.
                    newConvertView = ((ViewHolder) convertView.getTag()).dividerView;
                }

                // register the view as genre divider view
                if (newConvertView == null) {
                    newConvertView = this.inflater.inflate(
                            R.layout.mr_spinner_all_stations_dropdown_divider_view, parent, false);
                    newConvertView.setTag(new ViewHolder(newConvertView, null, null));
                }

                TextView labelTextView = (TextView) newConvertView
                        .findViewById(R.id.mr_divider_element_text);
                // The label is set on every call, because a recycled divider still shows the genre
                // of the row it last displayed.
                labelTextView.setText(stationItem.genre);

            } else if (stationItem.rowType == 1) {

                if (convertView != null) {
                    // Picks up a recycled header view if one exists. Its text is then left as it
                    // is, because the label below is set only when the header is first inflated.
                    newConvertView = ((ViewHolder) convertView.getTag()).headerView;
                }

                // register the view as header view
                if (newConvertView == null) {
                    newConvertView = inflater.inflate(
                            R.layout.mr_spinner_all_stations_dropdown_header_view, parent, false);
                    newConvertView.setTag(new ViewHolder(null, newConvertView, null));

                    TextView headerText = (TextView) newConvertView
                            .findViewById(R.id.mr_header_element_text);
                    ImageView headerImage = (ImageView) newConvertView
                            .findViewById(R.id.mr_header_element_image);

                    // Picks the header label by feature. With CreateStationPlusWithPromotion it
                    // shows a search label that embeds the mapped app name. With DisplayPlaylist
                    // it shows the search menu string. Otherwise it keeps the layout's own text,
                    // only recapitalized.
                    if (MusicRadioFeature
                            .getInstance()
                            .isFeatureSupported(
                                    MusicRadioFeature.RadioFeature.CreateStationPlusWithPromotion)) {
                        // Fills the placeholder in mr_milk_search with the app name string chosen
                        // by MusicRadioFeature.mapResourceId.
                        String labelSearchText = String.format(
                                StationSpinner.this.context.getApplicationContext().getString(
                                        R.string.mr_milk_search),
                                StationSpinner.this.context
                                        .getApplicationContext()
                                        .getString(
                                                MusicRadioFeature.getInstance().mapResourceId(
                                                        R.string.mr_app_name)));
                        headerImage.setImageResource(R.drawable.icn_global_search);
                        headerText.setText(ToastHelper.formatCapitalization(labelSearchText));
                    } else if (MusicRadioFeature.getInstance().isFeatureSupported(
                            MusicRadioFeature.RadioFeature.DisplayPlaylist)) {
                        headerImage.setImageResource(R.drawable.icn_global_search);
                        headerText.setText(ToastHelper.formatCapitalization(getResources().getString(
                                R.string.mr_search_milk_menu_item)));
                    } else {
                        // Reads the text the header layout ships with and casts it to String, so
                        // that text must be a plain String rather than styled text.
                        String labelCreateStationText = (String) headerText.getText();
                        headerText.setText(ToastHelper.formatCapitalization(labelCreateStationText));
                    }
                }

            } else if (stationItem.rowType == 2) {

                if (convertView != null) {
                    newConvertView = ((ViewHolder) convertView.getTag()).stationView;
                }

                // register the view as normal station radio stations list row item
                if (newConvertView == null) {
                    // Station rows get their own layout and a ViewHolder whose only non-null field
                    // is stationView.
                    newConvertView = inflater.inflate(R.layout.mr_spinner_all_stations_dropdown_view,
                            parent, false);
                    newConvertView.setTag(new ViewHolder(null, null, newConvertView));
                }

                TextView numLabel = (TextView) newConvertView
                        .findViewById(R.id.mr_station_number_text);
                TextView textLabel = (TextView) newConvertView.findViewById(R.id.mr_element_text);

                // "New" station
                if (stationItem.tag == 1) {
                    numLabel.setVisibility(View.VISIBLE);
                    numLabel.setText(newLabel);
                    numLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, stationTagTextSize);
                    numLabel.setBackgroundResource(R.drawable.mark);
                } else if (stationItem.tag == 2) { // "Up" station
                    numLabel.setVisibility(View.VISIBLE);
                    numLabel.setText(upLabel);
                    numLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, stationTagTextSize);
                    numLabel.setBackgroundResource(R.drawable.mark);
                } else if (stationItem.tag == 4) { // "Hot" station
                    numLabel.setVisibility(View.VISIBLE);
                    numLabel.setText(hotLabel);
                    numLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, stationTagTextSize);
                    numLabel.setBackgroundResource(R.drawable.mark);
                } else {
                    // Clears the badge background, since a recycled row may still carry the mark
                    // drawable from a tagged station.
                    numLabel.setBackground(null);
                    // The ordinal number is shown only when
                    // ToastHelper.isStationType01Or04WithOrdinal accepts the type and ordinal and
                    // the station is not hidden; otherwise the label is removed from the layout.
                    if (ToastHelper.isStationType01Or04WithOrdinal(stationItem.stationType, stationItem.ordinal)
                            && !stationItem.hidden) {
                        numLabel.setVisibility(View.VISIBLE);
                        numLabel.setText(Integer.toString(stationItem.ordinal));
                        numLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, stationNumTextSize);
                    } else {
                        numLabel.setVisibility(View.GONE);
                    }
                }

                textLabel.setText(stationItem.stationName);
                // The spoken description reads the station filter label, the dropdown list label
                // and the station name, joined by commas.
                textLabel
                        .setContentDescription(new StringBuffer()
                                .append(
                                        StationSpinner.this.context
                                                .getResources()
                                                .getString(
                                                        R.string.mr_accessibility_station_filter))
                                .append(", ")
                                .append(
                                        StationSpinner.this.context.getResources().getString(
                                                R.string.mr_accessibility_dropdown_list))
                                .append(", ").append(stationItem.stationName).toString());

                // Highlights the row whose cursor position equals the adapter's selected position.
                // 0x33ffffff is ARGB white with alpha 0x33 out of 0xFF, a faint overlay.
                if (stationItem.cursorPosition == this.selectedPosition) {
                    newConvertView.setBackgroundColor(0x33ffffff);
                }

                else {
                    // Clears the highlight explicitly, because a recycled view may still carry it
                    // from the previously selected row.
                    newConvertView.setBackground(null);
                }
            }

            return newConvertView;

        }
    }

    /**
     * Stored as the row view's tag; exactly one of the three fields is set, and it names the kind
     * of row the view was inflated for.
     */
    private static class ViewHolder {
        public ViewHolder(View dividerView, View headerView, View stationView) {
            this.dividerView = dividerView;
            this.headerView = headerView;
            this.stationView = stationView;
        }

        View dividerView;

        View headerView;

        View stationView;
    }

    /**
     * One row of the dropdown. Divider and header rows set only genre and rowType, so their
     * cursorPosition stays at the default 0.
     */
    private static class StationItem {
        int ordinal;

        String stationName;

        String stationType;

        String genre;

        String stationId;

        String trackId;

        int rowType; // 0 is for genre divider, 1 is for create station header, 2 is for stationItem

        /**
         * Cursor row this item was bound from, set by bindItem from cursor.getPosition().
         */
        int cursorPosition;

        /**
         * Badge code read from the station_tag column; 1, 2 and 4 select NEW, UP and HOT in
         * getView.
         */
        int tag;

        /**
         * True for rows added in the first pass of buildItems (is_mystation equal to 1), and
         * passed on to onSpinnerItemSelected.
         */
        boolean myStation;

        /**
         * Set only for my-station rows from station_is_hidden; hidden rows of other stations are
         * never added.
         */
        boolean hidden;
    }

    /**
     * Badge texts shown in getView for station tags 1, 2 and 4.
     */
    private static String newLabel = "NEW";

    private static String upLabel = "UP";

    private static String hotLabel = "HOT";

    private Context context;
    private Activity activity;
    private SpinnerListener listener;
    private OnJumpToDrawerMenuListener drawerMenuListener;
    /**
     * Cursor supplied by setCursor. clearCursor only drops the reference, and several methods move
     * its position as a side effect.
     */
    private Cursor cursor;
    /**
     * Flat dropdown rows; buildItems clears and refills the same list, which the adapter reads
     * directly.
     */
    private ArrayList<StationItem> items;

    // cursor position of the selected station
    private int selectedPosition = -1;
    /**
     * Maps a cursor position to the dropdown row that shows it; the spinner click handler uses it
     * to scroll the popup to the selected station.
     */
    private Map<Integer, Integer> positionMap;

    /**
     * Badge and ordinal sizes are pixel values from dimension resources; the float sizes below are
     * the two ends between which the press animators interpolate.
     */
    private int stationNumTextSize;
    private int stationTagTextSize;
    private float titleTextSize;
    private float stationNameTextSize;
    private float explicitWidth;
    private float smallExplicitWidth;
    private float explicitTextSize;
    private float smallExplicitTextSize;

    /**
     * Right padding applied to the song label on tablets and to the artist label otherwise; its
     * resource depends on the FloatingBanner feature.
     */
    private float padding;
    /**
     * Display density used to turn the 50, 51 and 8 dp margins of the popup into pixels.
     */
    private float density;

    /**
     * Anchor of the popup and the click target that opens it. Its tag holds the track id of the
     * shown song, which showLyricsLabel compares with the playing track.
     */
    private LinearLayout fakeView;
    private ScrollTextView songLabel;
    private ScrollTextView artistLabel;
    private TextView explicitLabel;
    /**
     * The explicit label's background cast to GradientDrawable; the animators resize it along with
     * the label text.
     */
    private GradientDrawable explicitDrawable;

    /**
     * Its tag holds a Boolean that setContentVisibility uses to restore the label after the
     * content was hidden.
     */
    private TextView lyricsLabel;
    /**
     * Set by showLyricsLabel and passed as the lyric_url extra when the lyrics label is tapped.
     */
    private String lyricsUrl;

    /**
     * Station id and type last shown; setSpinnerInfo compares new values against them to decide
     * whether to close the popup.
     */
    private String stationId;

    private String stationType;

    private ListPopupWindow popupWindow;
    private StationAdapter adapter;
    private PlaybackClient player;

    /**
     * The collapse and expand animators are cancelled before either one starts, so at most one of
     * them changes the label sizes at a time.
     */
    private ValueAnimator collapseAnimator;

    // scroll view mode
    private ScrollTextView.MarqueeListener artistScrollListener;
    private ScrollTextView.MarqueeListener songScrollListener;
    /**
     * True between animatePressDown and animatePressUp; repeated calls in the same direction
     * return early.
     */
    private boolean pressed = false;

    private ValueAnimator expandAnimator;

    /**
     * Set by every setCursor call. In all-stations mode the my-stations section is omitted and the
     * selection is restored from the saved offline station id.
     */
    private boolean allStationsMode = false;
    /**
     * Main-looper handler that runs buildItems; created in initViews and cleared of messages when
     * the view is detached.
     */
    private Handler handler;

    // Allows spinner to dismiss on item tap
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Opens the dropdown only when the drawer menu is not showing and the popup exists, then
     * reports the open to the SpinnerListener.
     */
    private View.OnClickListener spinnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!drawerMenuListener.isMenusDrawerVisible() && popupWindow != null) {
                popupWindow.show();
                // bring the selection into view
                if (selectedPosition != 0 && adapter != null && positionMap != null) {
                    // Translates the adapter's selected cursor position into a dropdown row.
                    // Example: with a divider and a create header on top, the my station at cursor
                    // row 0 maps to row 2.
                    Integer position = positionMap.get(adapter.getSelectedPosition());
                    if (position != null) {
                        popupWindow.setSelection(position);
                    } else {
                        // Reached when the selected cursor row has no dropdown row, for example a
                        // hidden station that is not a my station, which buildItems skips.
                        Logger.error(logTag, "onClick", "position: " + position);
                    }
                }
                listener.onSpinnerOpened();
            }
        }
    };

    /**
     * Installed by setEnableSpinner(false); a tap then only shows the interruption toast, with
     * 1000 passed as the duration argument.
     */
    private View.OnClickListener disabledClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastHelper.showToast(context, R.string.mr_interruption_disable_msg, 1000);
        }
    };

    /**
     * PlaybackClient is fetched before initViews, because showLyricsLabel reads the current track
     * from it.
     */
    public StationSpinner(Context context, Activity activity, SpinnerListener listener,
            OnJumpToDrawerMenuListener drawerListener) {
        super(context);

        this.activity = activity;
        this.context = context;
        this.listener = listener;
        this.drawerMenuListener = drawerListener;
        this.player = PlaybackClient.getInstance(this.context);

        initViews();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // The layout is inflated with no parent, so its size comes from the MATCH_PARENT by
        // WRAP_CONTENT parameters given to addView.
        LayoutInflater inflater = ToastHelper.getThemedInflater(context);
        View spinnerView = inflater.inflate(R.layout.mr_radio_spinner_layout, null);
        addView(spinnerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        this.stationNumTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_drop_down_station_num_size);
        this.stationTagTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_drop_down_station_tag_size);
        this.stationNameTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_station_name_text_size);
        this.titleTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_title_text_size);
        this.explicitWidth = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_explict_width);
        this.smallExplicitWidth = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_small_explict_width);
        this.explicitTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_explict_text_size);
        this.smallExplicitTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_small_explict_text_size);

        // Posting to the main looper makes buildItems and the adapter refresh run on the UI
        // thread. Only message 0 is handled, and it reads the cursor field at handling time, not
        // at sending time.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        buildItems(cursor);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                        break;

                    default:
                        break;
                }
            }
        };

        // These ids must exist in mr_radio_spinner_layout; each lookup is cast directly to the
        // expected widget type.
        this.fakeView = (LinearLayout) findViewById(R.id.mr_fake_view);
        this.songLabel = (ScrollTextView) findViewById(R.id.mr_song_label);
        this.artistLabel = (ScrollTextView) findViewById(R.id.mr_artist_label);
        this.explicitLabel = (TextView) findViewById(R.id.mr_explicit);
        // The explicit label's background must be a GradientDrawable, or this cast throws.
        this.explicitDrawable = (GradientDrawable) this.explicitLabel.getBackground();

        this.lyricsLabel = (TextView) findViewById(R.id.mr_lyrics_label);
        // The lyrics tap sends the displayed station, song and artist text as extras. It adds ids
        // from the cursor row at selectedPosition, and the lyrics url, only when the cursor can
        // move to that row. It starts the lyrics activity with request code 101.
        this.lyricsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MusicRadioLyricsActivity.class);
                String stationName = ((TextView) fakeView.findViewById(R.id.mr_element_text))
                        .getText().toString();
                intent.putExtra("station_name", stationName);
                String track_name = StationSpinner.this.songLabel.getText().toString();
                intent.putExtra("track_name", track_name);
                String artist_name = StationSpinner.this.artistLabel.getText().toString();
                intent.putExtra("artist_name", artist_name);

                // Moving the shared cursor here changes its position for any later reader that
                // does not move it first.
                if (cursor != null && cursor.moveToPosition(selectedPosition)) {
                    String stationId = cursor.getString(cursor
                            .getColumnIndex("station_id"));
                    String trackId = cursor.getString(cursor
                            .getColumnIndex("station_track_id"));
                    intent.putExtra("station_id", stationId);
                    intent.putExtra("track_id", trackId);

                    if (lyricsUrl != null) {
                        intent.putExtra("lyric_url", lyricsUrl);
                    }
                }

                StationSpinner.this.activity.startActivityForResult(intent, 101);
                // The SpinnerListener is told after the activity has been started, whether or not
                // the id extras were added.
                listener.onLyricsOpened();
            }
        });

        // Each listener selects the other label when a marquee stops. In
        // setStationSongArtistLabels the song label gets the listener that selects the artist
        // label and the other way round, so the two labels take turns scrolling.
        this.artistScrollListener = new ScrollTextView.MarqueeListener() {
            @Override
            public void onMarqueeStopped() {
                artistLabel.setSelected(true);
            }
        };
        this.songScrollListener = new ScrollTextView.MarqueeListener() {
            @Override
            public void onMarqueeStopped() {
                songLabel.setSelected(true);
            }
        };

        // FloatingBanner picks the right-padding resource; otherwise the left-padding value is
        // used as the right padding.
        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.FloatingBanner)) {
            this.padding = context.getResources().getDimension(R.dimen.mr_spinner_right_padding);
        } else {
            this.padding = context.getResources().getDimension(R.dimen.mr_spinner_left_padding);
        }

        // On tablets the song label gets the extra right padding; on other devices the artist
        // label does.
        if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
            songLabel.setPadding(songLabel.getPaddingLeft(), songLabel.getPaddingTop(),
                    (int) this.padding, songLabel.getPaddingBottom());
        } else {
            artistLabel.setPadding(artistLabel.getPaddingLeft(), artistLabel.getPaddingTop(),
                    (int) this.padding, artistLabel.getPaddingBottom());
        }

        // the spinner popup
        this.adapter = new StationAdapter(activity, inflater);
        // The popup is configured fully here, and setupListeners must run after it exists, because
        // it attaches the item click listener to it.
        popupWindow = new ListPopupWindow(context);
        this.density = context.getResources().getDisplayMetrics().density;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int defaultSpinnerWidth = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_drop_down_width);
        int spinnerLeftPadding = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_drop_down_left_padding);
        int spinnerBarLeftPadding = context.getResources().getDimensionPixelSize(
                R.dimen.mr_spinner_left_padding);

        popupWindow.setAdapter(adapter);
        popupWindow.setContentWidth(defaultSpinnerWidth);
        // Screen height minus 50 dp and 51 dp in pixels. Example: height 1920 px at density 3.0
        // gives 1920 - 150 - 153 = 1617 px.
        int popupHeight = screenHeight - (int) (50 * density) - (int) (51 * density);
        popupWindow.setHeight(popupHeight);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.mr_dropdown2));
        popupWindow.setListSelector(context.getResources().getDrawable(
                R.drawable.mr_background_spinner_selector));
        popupWindow.setModal(true);
        popupWindow.setAnchorView(this.fakeView);

        // Shifts the popup by the difference between the dropdown padding and the spinner bar
        // padding so the two line up horizontally.
        popupWindow.setHorizontalOffset(spinnerLeftPadding - spinnerBarLeftPadding);
        // Places the popup 8 dp below the anchor, 24 px at density 3.0.
        popupWindow.setVerticalOffset((int) (8 * density));

        setupListeners();
    }

    /**
     * Dismiss the popup and update its height and the label padding
     */
    public void updateLayout() {
        // Dismisses first so the new height takes effect the next time the popup opens. The height
        // and padding are then recomputed from current resources in the same way as initViews.
        dismissPopup();
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int popupHeight = screenHeight - (int) (50 * this.density) - (int) (51 * this.density);

        popupWindow.setHeight(popupHeight);

        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.FloatingBanner)) {
            this.padding = context.getResources().getDimension(R.dimen.mr_spinner_right_padding);
        } else {
            this.padding = context.getResources().getDimension(R.dimen.mr_spinner_left_padding);
        }

        if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
            songLabel.setPadding(songLabel.getPaddingLeft(), songLabel.getPaddingTop(),
                    (int) this.padding, songLabel.getPaddingBottom());
        } else {
            artistLabel.setPadding(artistLabel.getPaddingLeft(), artistLabel.getPaddingTop(),
                    (int) this.padding, artistLabel.getPaddingBottom());
        }
    }

    /**
     * Bind items from a cursor
     * 
     * @param item the item to add
     * @param cursor the cursor to bind to item
     */
    private void bindItem(StationItem item, Cursor cursor) {
        // Fills a station row from the cursor's current position, so the caller must have moved
        // the cursor there. For type-03 stations the sub type is compared with equals, so it must
        // be non-null in those rows.
        item.stationType = cursor.getString(cursor.getColumnIndex("station_type"));
        String subType = cursor.getString(cursor.getColumnIndex("station_sub_type"));

        // Type-03 stations with sub type 103 or 102 take fixed localized names; every other
        // station uses the station_station_name column.
        if (ToastHelper.isStationType03(item.stationType) && subType.equals("103")) {
            item.stationName = ToastHelper.formatCapitalization(context
                    .getString(R.string.mr_playlist_free_playlist));
        } else if (ToastHelper.isStationType03(item.stationType) && subType.equals("102")) {
            item.stationName = ToastHelper.formatCapitalization(context
                    .getString(R.string.mr_playlist_favourite_songs));
        } else {
            item.stationName = cursor.getString(cursor.getColumnIndex("station_station_name"));
        }
        item.ordinal = cursor.getInt(cursor.getColumnIndex("station_ordinal"));
        item.stationId = cursor.getString(cursor.getColumnIndex("station_id"));
        item.trackId = cursor.getString(cursor.getColumnIndex("station_track_id"));
        item.tag = cursor.getInt(cursor.getColumnIndex("station_tag"));

        // Marks the item as a station row and records the cursor row it came from, which
        // positionMap and the highlight both key on.
        item.rowType = 2;
        item.cursorPosition = cursor.getPosition();
    }

    /**
     * Build the items from a cursor
     * 
     * @param cursor the cursor to bind to items
     */
    @SuppressLint("UseSparseArrays")
    private void buildItems(Cursor cursor) {

        // curPosition is the dropdown index the next added item will get; it is stored in
        // positionMap and adjusted when the first row is removed.
        int curPosition = 0;

        // A null cursor leaves items and positionMap as they were.
        if (cursor != null) {
            if (this.items == null) {
                this.items = new ArrayList<StationItem>();
            } else {
                this.items.clear();
            }

            if (this.positionMap == null) {
                this.positionMap = new HashMap<Integer, Integer>();
            } else {
                this.positionMap.clear();
            }

            // Create station item
            StationItem stationItem = new StationItem();

            // Outside all-stations mode the list starts with the my-stations divider at row 0,
            // followed by a create-station header at row 1 when either create feature is on.
            if (!allStationsMode) {
                // Set this up as the my stations genre divider
                stationItem.genre = ToastHelper.formatCapitalization(context.getResources().getString(
                        R.string.mr_my_stations_genre_label));
                stationItem.rowType = 0;

                // Add default divider to list of items
                this.items.add(stationItem);
                curPosition++;

                if (MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.CreateStation)
                        || MusicRadioFeature.getInstance().isFeatureSupported(
                                MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
                    // Create "Create Item"
                    StationItem dividerItem = new StationItem();

                    // The header copies the divider's genre, although getView never displays a
                    // genre on header rows.
                    dividerItem.genre = stationItem.genre;

                    dividerItem.rowType = 1;
                    this.items.add(dividerItem);
                    curPosition++;
                }
            }

            // Starts at the my-stations label, or at null in all-stations mode, so a later station
            // whose genre equals it gets no second divider.
            String lastGenre = stationItem.genre;
            boolean hasMyStation = false;
            int prevStationPosition = 0;
            // Used only in all-stations mode, to find the station whose id matches this saved
            // preference and make it the selection.
            String stationId = PreferencesHelper.getString2(
                    "com.samsung.radio.service.last_offline_station_id", null);

            // add my stations
            if (cursor.moveToFirst()) {
                int isMyStation;
                do {
                    isMyStation = cursor.getInt(cursor
                            .getColumnIndex("is_mystation"));
                    if (isMyStation == 1) {
                        hasMyStation = true;

                        stationItem = new StationItem();
                        bindItem(stationItem, cursor);
                        stationItem.myStation = true;
                        int isHidden = cursor
                                .getInt(cursor
                                        .getColumnIndex("station_is_hidden"));
                        stationItem.hidden = 1 == isHidden;

                        // Maps this cursor row to its dropdown row; the value is curPosition
                        // before the increment below.
                        this.positionMap.put(Integer.valueOf(stationItem.cursorPosition),
                                Integer.valueOf(curPosition));
                        this.items.add(stationItem);
                        curPosition++;
                    }
                } while (cursor.moveToNext());

                // Remove empty my station genre if there is no my station
                if (!MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.CreateStation)
                        && !MusicRadioFeature.getInstance().isFeatureSupported(
                                MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)
                        && !hasMyStation && this.items.size() > 0) {
                    curPosition--;
                    this.items.remove(0);
                }
            }

            // add other stations that are not my stations
            if (cursor.moveToFirst()) {
                int isMyStation = 0;
                String stationType = null;
                do {
                    isMyStation = cursor.getInt(cursor
                            .getColumnIndex("is_mystation"));
                    stationType = cursor.getString(cursor
                            .getColumnIndex("station_type"));

                    if (isMyStation != 1
                            && 1 != cursor.getInt(cursor.getColumnIndex("station_is_hidden"))) {
                        stationItem = new StationItem();

                        // Type-03 stations are grouped under the playlist label and type-04 under
                        // the downloaded label; all others use the genre_name column.
                        if (ToastHelper.isStationType03(stationType)) {
                            stationItem.genre = ToastHelper.formatCapitalization(activity
                                    .getString(R.string.mr_playlist_label));
                        } else if (ToastHelper.isStationType04(stationType)) {
                            stationItem.genre = ToastHelper.formatCapitalization(activity
                                    .getString(R.string.mr_downloaded_stations));
                        } else {
                            stationItem.genre = cursor.getString(cursor
                                    .getColumnIndex("genre_name"));
                        }

                        // Comparison ignores case. A PERSONAL genre never gets a divider, and it
                        // does not update lastGenre either.
                        if (stationItem.genre.equalsIgnoreCase("PERSONAL")
                                || lastGenre != null && lastGenre.equalsIgnoreCase(stationItem.genre)) {
                        } else {
                            lastGenre = stationItem.genre;
                            StationItem headerItem = new StationItem();
                            if (ToastHelper.isStationType03(stationType)) {
                                headerItem.genre = ToastHelper.formatCapitalization(activity
                                        .getString(R.string.mr_playlist_label));
                            } else if (ToastHelper.isStationType04(stationType)) {
                                headerItem.genre = ToastHelper.formatCapitalization(activity
                                        .getString(R.string.mr_downloaded_stations));
                            } else {
                                headerItem.genre = stationItem.genre;
                            }

                            headerItem.rowType = 0;
                            this.positionMap.put(Integer.valueOf(headerItem.cursorPosition),
                                    Integer.valueOf(curPosition));
                            this.items.add(headerItem);
                            curPosition++;
                        }

                        // bindItem runs after the divider has been added, so the station lands on
                        // the row directly after its divider.
                        bindItem(stationItem, cursor);

                        // Remembers the cursor row of the station matching the saved id. It stays
                        // 0 when none matches, so the first cursor row is then selected.
                        if (allStationsMode && stationItem.stationId.equals(stationId)) {
                            prevStationPosition = stationItem.cursorPosition;
                        }

                        stationItem.myStation = false;
                        this.positionMap.put(Integer.valueOf(stationItem.cursorPosition),
                                Integer.valueOf(curPosition));
                        this.items.add(stationItem);
                        curPosition++;
                    }
                } while (cursor.moveToNext());

                // In all-stations mode the selection is applied right after the rebuild;
                // setSpinnerInfo moves the shared cursor.
                if (allStationsMode) {
                    // set the appropriate spinner info
                    setSpinnerInfo(prevStationPosition);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending rebuild message so buildItems does not run after the view has left the
        // window.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Retrieve the song label
     * 
     * @return the song label
     */
    public TextView getSongLabel() {
        return this.songLabel;
    }

    /**
     * Retrieve the artist label
     * 
     * @return the artist label
     */
    public TextView getArtistLabel() {
        return this.artistLabel;
    }

    /**
     * Setup button click listeners
     */
    private void setupListeners() {

        // Taps on divider rows do nothing and leave the popup open. Nothing happens at all while
        // the cursor is null.
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StationAdapter adapter = ((StationAdapter) parent.getAdapter());
                StationItem stationItem = (StationItem) adapter.getItem(position);
                if (stationItem != null) {
                    if (StationSpinner.this.cursor != null) {
                        if (stationItem.rowType == 2) {
                            // Station item
                            StationSpinner.this.selectedPosition = stationItem.cursorPosition;
                            adapter.setSelectedPosition(StationSpinner.this.selectedPosition);

                            setFakeView(StationSpinner.this.selectedPosition);
                            setStationSongArtistLabels(StationSpinner.this.selectedPosition);
                            StationSpinner.this.stationId = stationItem.stationId;
                            StationSpinner.this.stationType = stationItem.stationType;

                            // The listener receives the cursor position and the row's stored
                            // fields; for station rows the genre comes from the second pass or is
                            // null for my stations.
                            StationSpinner.this.listener.onSpinnerItemSelected(
                                    StationSpinner.this.selectedPosition, stationItem.stationId,
                                    stationItem.stationType, stationItem.trackId,
                                    stationItem.stationName, stationItem.genre,
                                    stationItem.myStation);

                            popupWindow.dismiss();
                        } else if (stationItem.rowType == 1) {
                            // "Create Station" item
                            Bundle args = new Bundle();
                            // Opens the create-station drawer menu, passing false for
                            // SHOW_GLOBAL_MENU_FIRST_KEY.
                            args.putBoolean("SHOW_GLOBAL_MENU_FIRST_KEY", false);
                            StationSpinner.this.drawerMenuListener.onJumpToDrawerMenuRequested(
                                    OnJumpToDrawerMenuListener.DrawerMenu.CREATE_STATION, args);
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        };

        // The click listener is attached here because initViews creates popupWindow before it
        // calls this method.
        popupWindow.setOnItemClickListener(itemClickListener);

        // touch listeners to be consumed when you push on the station spinner
        fakeView.setOnClickListener(spinnerClickListener);

    }

    /**
     * Dismisses only when the popup is showing, so calling it when closed has no effect.
     */
    public void dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Swaps the anchor's click listener: enabled opens the dropdown, disabled shows a toast
     * instead.
     */
    public void setEnableSpinner(boolean enable) {
        if (enable) {
            fakeView.setOnClickListener(spinnerClickListener);
        } else {
            fakeView.setOnClickListener(disabledClickListener);
        }
    }

    /**
     * Sets up spinner in the current position
     * 
     * @param position the position to set up the spinner to
     */
    public void setSpinnerInfo(int position) {
        // selectedPosition is stored even when the cursor is null, but nothing else changes in
        // that case.
        this.selectedPosition = position;
        if (this.cursor != null) {
            String stationId = null;
            String stationType = null;

            if (this.cursor.moveToPosition(position)) {
                stationId = this.cursor
                        .getString(this.cursor.getColumnIndex("station_id"));
                stationType = this.cursor.getString(cursor
                        .getColumnIndex("station_type"));
                // Closes an open popup when the station id or type differs from the stored one,
                // ignoring case, and the prefetch_delayed preference is false. Its default is
                // true, so when the preference is unset the popup stays open. A null stored id or
                // type counts as no change.
                if (((this.stationId != null && !this.stationId.equalsIgnoreCase(stationId)) || (this.stationType != null && !this.stationType
                        .equalsIgnoreCase(stationType)))
                        && !PreferencesHelper.getBoolean2(
                                "com.samsung.radio.prefetch.manager.prefetch_delayed", true)) {
                    dismissPopup();
                }
                // Stored only when the cursor reached the row. If the move fails the old ids stay,
                // and the calls below still run: setFakeView changes nothing and the label method
                // logs an exception.
                this.stationId = stationId;
                this.stationType = stationType;
            }

            setFakeView(position);
            this.adapter.setSelectedPosition(position);
            setStationSongArtistLabels(position);
        }
    }

    /**
     * Set the station song and artist labels for the specified player position
     * 
     * @param position the playlist position
     */
    public void setStationSongArtistLabels(int position) {

        // Reads the title, artist, explicit flag and track id from the cursor row at position,
        // skipping all updates when the same title and artist are already shown.
        Logger.warn(logTag, "setStationSongArtistLabels", "setStationSongArtistLabels: " + position);

        boolean explicitIconFeature = MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.ExplicitContent_Icon);

        int explicit = 0;

        if (this.cursor != null && this.cursor.moveToPosition(position)) {
            if (explicitIconFeature) {
                explicit = this.cursor
                        .getInt(this.cursor.getColumnIndex("track_is_explicit"));
                // Any value other than 1 is normalized to 0; the flag stays 0 when the explicit
                // icon feature is off.
                explicit = explicit == 1 ? 1 : 0;
            }

            String title = cursor.getString(cursor
                    .getColumnIndex("track_track_title"));
            String artistName = cursor.getString(cursor
                    .getColumnIndex("track_artist_name"));

            Logger.warn(logTag, "setStationSongArtistLabels", "title: " + title + ", artistName: "
                    + artistName);

            // The early return also skips the lyrics and explicit updates, so they keep the state
            // they had for this song.
            if (title != null && artistName != null && title.equals(this.songLabel.getText())
                    && artistName.equals(this.artistLabel.getText())) {
                Logger.debug(logTag, "setStationSongArtistLabels", "duplicated. so skip!!");
                return;
            }

            String trackId = cursor
                    .getString(cursor
                            .getColumnIndex("station_track_id"));

            int hasLyrics = cursor.getInt(cursor
                    .getColumnIndex("has_lyrics"));

            // The anchor's tag must hold the new track id before showLyricsLabel runs, because
            // that method reads it back for its comparison.
            this.fakeView.setTag(trackId);

            Logger.warn(logTag, "setStationSongArtistLabels", "trackId: " + trackId
                    + ", hasLyrics: " + hasLyrics);

            showLyricsLabel(trackId);

            if (title != null) {
                this.songLabel.setText(title);
                // The Boolean tag lets setContentVisibility restore the badge after the content
                // has been hidden and shown again.
                if (explicit != 0) {
                    this.explicitLabel.setVisibility(View.VISIBLE);
                    this.explicitLabel.setTag(true);
                } else {
                    this.explicitLabel.setVisibility(View.GONE);
                    this.explicitLabel.setTag(false);
                }
            } else {
                this.songLabel.setText("");
            }
            // The spoken description is the song title label followed by the current text, which
            // may be empty.
            this.songLabel.setContentDescription(new StringBuffer().append(
                    context.getResources()
                            .getString(R.string.mr_accessibility_song_title)).append(", ").append(
                    this.songLabel.getText()).toString());

            if (artistName != null) {
                this.artistLabel.setText(artistName);

                String countryCode = MusicRadioFeature.getInstance().getCountryCode();

                // Only for country code CN: puts a square logo, scaled from ic_logo to the
                // dimension size, on the right of the artist label. With logoSize 48 px the bitmap
                // becomes 48 by 48 px.
                if (!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("CN")) {

                    int logoSize = getResources().getDimensionPixelSize(R.dimen.mr_cn_ultimate_logo_size);
                    int padding = getResources().getDimensionPixelSize(R.dimen.mr_cn_ultimate_logo_padding);
                    this.artistLabel.setCompoundDrawablePadding(padding);

                    // resize logo for us
                    Bitmap bitmap  = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_logo)).getBitmap();
                    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, logoSize, logoSize, true);
                    BitmapDrawable logo = new BitmapDrawable(this.getContext().getResources(), bitmapResized);
                    this.artistLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, logo, null);
                }
            } else {
                this.artistLabel.setText("");
            }
            this.artistLabel.setContentDescription(new StringBuffer().append(
                    context.getResources().getString(R.string.mr_accessibility_artist_name))
                    .append(", ").append(this.artistLabel.getText())
                    .toString());
            // Scrolling is reconfigured only when both title and artist are non-null; otherwise
            // the previous marquee settings stay.
            if (title != null && artistName != null) {
                boolean songNeedsScroll = this.songLabel.needsScroll();
                boolean artistNeedsScroll = this.artistLabel.needsScroll();

                // only scroll one at a time
                if (songNeedsScroll && artistNeedsScroll) {
                    this.songLabel.setSelected(true);
                    this.artistLabel.setSelected(false);

                    this.songLabel.setMarqueeRepeatLimit(1);
                    this.artistLabel.setMarqueeRepeatLimit(1);

                    this.songLabel.setListener(this.artistScrollListener);
                    this.artistLabel.setListener(this.songScrollListener);
                } else if (songNeedsScroll) {
                    this.songLabel.setSelected(true);
                    this.artistLabel.setSelected(false);

                    // Only the song label scrolls, so the limit becomes -1 in place of the 1 set
                    // in the both-overflow case, and the alternation listeners are removed.
                    this.songLabel.setMarqueeRepeatLimit(-1);

                    this.songLabel.setListener(null);
                    this.artistLabel.setListener(null);
                } else if (artistNeedsScroll) {
                    this.songLabel.setSelected(false);
                    this.artistLabel.setSelected(true);

                    // Only the artist label scrolls; the limit becomes -1 in place of 1 and
                    // neither label keeps a listener.
                    this.artistLabel.setMarqueeRepeatLimit(-1);

                    this.songLabel.setListener(null);
                    this.artistLabel.setListener(null);
                } else {
                    this.songLabel.setListener(null);
                    this.artistLabel.setListener(null);
                }
            }
        } else {
            // The message logs the field selectedPosition, which may differ from the position
            // argument that failed.
            Logger.logException(logTag, "setStationSongArtistLabels",
                    "Unable to move stations cursor to position: " + this.selectedPosition,
                    new Throwable().fillInStackTrace());
        }
    }

    /**
     * Set fake view at specified investingPosition
     * 
     * @param investingPosition the position to investigate
     */
    private void setFakeView(int investingPosition) {
        // Shows the anchor again if setContentVisibility had removed it from the layout.
        if (this.fakeView.getVisibility() == View.GONE) {
            this.fakeView.setVisibility(View.VISIBLE);
        }

        TextView textLabel = (TextView) this.fakeView.findViewById(R.id.mr_element_text);

        if (this.cursor != null && this.cursor.moveToPosition(investingPosition)) {
            String stationName;
            String stationType = this.cursor.getString(this.cursor
                    .getColumnIndex("station_type"));
            String genre;
            String subType = this.cursor.getString(this.cursor
                    .getColumnIndex("station_sub_type"));
            // Uses the same name rules as bindItem, except that the fixed playlist names are not
            // passed through formatCapitalization.
            if (ToastHelper.isStationType03(stationType) && subType.equals("103")) {
                stationName = context.getString(R.string.mr_playlist_free_playlist);
            } else if (ToastHelper.isStationType03(stationType) && subType.equals("102")) {
                stationName = context.getString(R.string.mr_playlist_favourite_songs);
            } else {
                stationName = this.cursor.getString(cursor
                        .getColumnIndex("station_station_name"));
            }

            // genre is computed only for the log line below; it is not shown anywhere.
            if (ToastHelper.isStationType03(stationType)) {
                genre = activity.getString(R.string.mr_playlist_label).toUpperCase(Locale.US);
            } else {
                genre = this.cursor.getString(cursor
                        .getColumnIndex("genre_name"));
            }

            Logger.warn(logTag, "setFakeView", "stationCursorIndex: " + investingPosition
                    + ", genre: " + genre + ", station name: " + stationName);

            // A null name shows as an empty label; other names are trimmed of surrounding
            // whitespace.
            String labelXvalue = stationName != null ? stationName.trim() : "";
            textLabel.setText(labelXvalue);
            textLabel.setContentDescription(new StringBuffer().append(
                    this.context.getResources().getString(
                            R.string.mr_accessibility_station_filter)).append(", ").append(
                    this.context.getResources().getString(
                            R.string.mr_accessibility_dropdown_list)).append(", ").append(
                    labelXvalue).toString());
        }
    }

    /**
     * Set the cursor for this spinner. If allStations is true, sets the spinner to all stations
     * mode, otherwise to usual stations mode.
     * 
     * @param loaderId the id of the loader that delivered the cursor
     * @param cursor the cursor to set
     * @param allStations is the set of stations in all stations mode?
     */
    public void setCursor(int loaderId, Cursor cursor, boolean allStations) {
        // The mode is stored before the null check. A null cursor only drops the reference. An
        // empty cursor hides the content but is still stored. The list is rebuilt only for the
        // all-stations loader.
        this.allStationsMode = allStations;
        if (cursor == null) {
            clearCursor();
        } else {
            if (cursor.getCount() <= 0) {
                setContentVisibility(GONE);
            } else {
                setContentVisibility(VISIBLE);
            }
            this.cursor = cursor;

            if (loaderId == R.id.mr_all_stations_loader) {
                Message message = Message.obtain();
                message.what = 0;
                // The rebuild is posted rather than run directly, so it happens later on the main
                // thread and reads whichever cursor is set at that point.
                this.handler.sendMessage(message);
            }
        }
    }

    /**
     * Hiding covers every label. Showing restores the explicit and lyrics labels from their
     * Boolean tags, and a missing tag counts as false.
     */
    private void setContentVisibility(int visibility) {
        fakeView.setVisibility(visibility);
        songLabel.setVisibility(visibility);
        artistLabel.setVisibility(visibility);

        if (visibility == View.VISIBLE) {

            boolean explicitVisibility = this.explicitLabel.getTag() != null ? (boolean) this.explicitLabel
                    .getTag() : false;
            if (explicitVisibility) {
                this.explicitLabel.setVisibility(View.VISIBLE);
            } else {
                this.explicitLabel.setVisibility(View.GONE);
            }

            boolean lyricsVisibility = this.lyricsLabel.getTag() != null ? (boolean) this.lyricsLabel
                    .getTag() : false;
            if (lyricsVisibility) {
                this.lyricsLabel.setVisibility(View.VISIBLE);
            } else {
                this.lyricsLabel.setVisibility(View.GONE);
            }
        } else {
            this.explicitLabel.setVisibility(visibility);
            this.lyricsLabel.setVisibility(visibility);
        }

    }

    /**
     * Clear associated cursor in adapter
     */
    public void clearCursor() {
        // Only the reference is cleared; items and positionMap keep their last rows until the next
        // rebuild.
        this.cursor = null;
    }

    /**
     * Animator for pressing the station spinner down. Animates the text sizes of the labels
     */
    public void animatePressDown() {

        // Below KITKAT the animation is skipped and pressed is not set, so the matching
        // animatePressUp also returns early.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Logger.debug(logTag, "touchDown", "Animation Performance is so low that it can not be executed");
            return;
        }

        if (this.pressed == true) {
            return;
        }

        this.pressed = true;

        // Cancelling a running ValueAnimator also fires its onAnimationEnd, so the half-finished
        // collapse first snaps the labels to its final sizes.
        if (this.expandAnimator != null && this.expandAnimator.isRunning()) {
            this.expandAnimator.cancel();
        }
        if (this.collapseAnimator != null && this.collapseAnimator.isRunning()) {
            this.collapseAnimator.cancel();
        }

        // The animated value runs from 1 to 50 and is divided by 50, so the first frame is already
        // at 0.02 of the change rather than 0.
        final int BIG_SIZE = 50;
        final int SMALL_SIZE = 1;

        this.expandAnimator = ValueAnimator.ofInt(SMALL_SIZE, BIG_SIZE);
        this.expandAnimator.setInterpolator(new DecelerateInterpolator());
        this.expandAnimator.setDuration(getResources().getInteger(
                android.R.integer.config_mediumAnimTime));
        this.expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                TextView textLabel = (TextView) StationSpinner.this.fakeView
                        .findViewById(R.id.mr_element_text);
                // The station name grows from stationNameTextSize to titleTextSize while the song
                // title shrinks the other way. Example: sizes 40 and 60 px at value 25 give 50 px
                // for both labels.
                float animatedStationTextSize = StationSpinner.this.stationNameTextSize
                        + (StationSpinner.this.titleTextSize - StationSpinner.this.stationNameTextSize)
                        * (value / (float) BIG_SIZE);
                float animatedTitleTextSize = StationSpinner.this.titleTextSize
                        - (StationSpinner.this.titleTextSize - StationSpinner.this.stationNameTextSize)
                        * (value / (float) BIG_SIZE);
                // The explicit text and its drawable shrink toward the small sizes; the width is
                // rounded to whole pixels for GradientDrawable.setSize.
                float animatedExplicitTextSize = StationSpinner.this.explicitTextSize
                        - (StationSpinner.this.explicitTextSize - StationSpinner.this.smallExplicitTextSize)
                        * (value / (float) BIG_SIZE);
                int animatedExplicitWidth = Math
                        .round(StationSpinner.this.explicitWidth
                                - (value / (float) BIG_SIZE)
                                * (StationSpinner.this.explicitWidth - StationSpinner.this.smallExplicitWidth));
                textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedStationTextSize);
                StationSpinner.this.songLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        animatedTitleTextSize);

                StationSpinner.this.explicitLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        animatedExplicitTextSize);
                StationSpinner.this.explicitDrawable.setSize(animatedExplicitWidth,
                        animatedExplicitWidth);
            }
        });

        this.expandAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact end sizes, which also runs when the animator is cancelled, so the
                // labels never stay at an in-between size.
                TextView textLabel = (TextView) StationSpinner.this.fakeView
                        .findViewById(R.id.mr_element_text);
                textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        StationSpinner.this.titleTextSize);
                StationSpinner.this.songLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        StationSpinner.this.stationNameTextSize);
                StationSpinner.this.explicitLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        StationSpinner.this.smallExplicitTextSize);
                StationSpinner.this.explicitDrawable.setSize(
                        (int) StationSpinner.this.smallExplicitWidth,
                        (int) StationSpinner.this.smallExplicitWidth);
            }
        });

        this.expandAnimator.start();
    }

    /**
     * Animator for depressing the station spinner. Restores size of text
     */
    public void animatePressUp() {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Logger.debug(logTag, "touchUp", "Animation Performance is so low that it can not be executed");
            return;
        }

        // Returns unless a press-down was recorded, so an up without a down does not animate.
        if (this.pressed == false) {
            return;
        }

        this.pressed = false;

        if (this.expandAnimator != null && this.expandAnimator.isRunning()) {
            this.expandAnimator.cancel();
        }
        if (this.collapseAnimator != null && this.collapseAnimator.isRunning()) {
            this.collapseAnimator.cancel();
        }

        final int BIG_SIZE = 50;
        final int SMALL_SIZE = 1;

        // Mirrors the press-down animator with an AccelerateInterpolator, moving every size back
        // from the pressed values to the resting ones.
        this.collapseAnimator = ValueAnimator.ofInt(SMALL_SIZE, BIG_SIZE);
        this.collapseAnimator.setInterpolator(new AccelerateInterpolator());
        this.collapseAnimator.setDuration(getResources().getInteger(
                android.R.integer.config_mediumAnimTime));
        this.collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                TextView textLabel = (TextView) StationSpinner.this.fakeView
                        .findViewById(R.id.mr_element_text);
                // Reverses the press-down formulas. Example: with title 60 px and station name 40
                // px, value 50 gives 40 px for the station name and 60 px for the song title.
                float animatedStationTextSize = StationSpinner.this.titleTextSize
                        - (StationSpinner.this.titleTextSize - StationSpinner.this.stationNameTextSize)
                        * (value / (float) BIG_SIZE);
                float animatedTitleTextSize = StationSpinner.this.stationNameTextSize
                        + (StationSpinner.this.titleTextSize - StationSpinner.this.stationNameTextSize)
                        * (value / (float) BIG_SIZE);
                float animatedExplicitTextSize = StationSpinner.this.smallExplicitTextSize
                        + (StationSpinner.this.explicitTextSize - StationSpinner.this.smallExplicitTextSize)
                        * (value / (float) BIG_SIZE);
                int animatedExplicitWidth = Math
                        .round(StationSpinner.this.smallExplicitWidth
                                + (value / (float) BIG_SIZE)
                                * (StationSpinner.this.explicitWidth - StationSpinner.this.smallExplicitWidth));
                textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedStationTextSize);
                StationSpinner.this.songLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        animatedTitleTextSize);
                StationSpinner.this.explicitLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        animatedExplicitTextSize);
                StationSpinner.this.explicitDrawable.setSize(animatedExplicitWidth,
                        animatedExplicitWidth);
            }
        });

        this.collapseAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the resting sizes exactly, including after a cancel, so a following
                // press-down starts from known values.
                TextView textLabel = (TextView) StationSpinner.this.fakeView
                        .findViewById(R.id.mr_element_text);
                textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        StationSpinner.this.stationNameTextSize);
                StationSpinner.this.songLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        StationSpinner.this.titleTextSize);
                StationSpinner.this.explicitLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        StationSpinner.this.explicitTextSize);
                StationSpinner.this.explicitDrawable.setSize((int) StationSpinner.this.explicitWidth,
                        (int) StationSpinner.this.explicitWidth);
            }
        });

        this.collapseAnimator.start();
    }

    /**
     * Show the lyrics label if the current track has a lyrics url
     * 
     * @param fetchedTrackId the track id of lyrics item
     */
    public void showLyricsLabel(String fetchedTrackId) {
        // Called from setStationSongArtistLabels with the track id it just stored, and callable
        // from outside with a track id whose lyrics were fetched.
        Logger.warn(logTag, "showLyricsLabel", "LYRICS: trackId: " + fetchedTrackId);

        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.Lyrics)) {
            String currTrackId = (String) fakeView.getTag();

            // With no player the current track is null, so the else branch below hides the label
            // and clears the url.
            Track currTrack = player != null ? player.getCurrentTrack3() : null;
            // The lyrics label is hidden and its url cleared unless the current track has an id
            // that equals the shown track id and a usable lyrics url. Only that case goes on to
            // the check below.
            if (currTrack != null
                    && currTrack.getTrackId() != null
                    && currTrack.getTrackId().equals(currTrackId)
                    && !TextUtils.isEmpty(currTrack.getLyricsUrl())
                    && !currTrack.getLyricsUrl().equals("null")) {
                Logger.warn(logTag, "showLyricsLabel", "LYRICS: currTrackId: " + currTrackId);

                // The url is taken only when the fetched track id matches the shown one.
                // Otherwise the label keeps its previous state.
                if (currTrackId == null || (currTrackId != null && currTrackId.equals(fetchedTrackId))) {
                    if (!TextUtils.isEmpty(currTrack.getLyricsUrl())
                            && !currTrack.getLyricsUrl().equals("null")) {
                        Logger.warn(logTag, "showLyricsLabel", "Lyric label visible");
                        // The true tag lets setContentVisibility bring the label back, and the
                        // stored url becomes the lyric_url extra on tap.
                        this.lyricsLabel.setVisibility(View.VISIBLE);
                        this.lyricsLabel.setTag(true);
                        this.lyricsUrl = currTrack.getLyricsUrl();
                    }
                }
            } else {
                Logger.warn(logTag, "showLyricsLabel", "LYRICS: currTrackId: " + currTrackId
                        + ", lyrics url null or empty");
                // Clearing the url makes a later lyrics tap leave out the lyric_url extra.
                this.lyricsLabel.setVisibility(View.GONE);
                this.lyricsLabel.setTag(false);
                this.lyricsUrl = null;
            }
        } else {
            // With the Lyrics feature off the label is hidden, but lyricsUrl keeps whatever value
            // it last had.
            this.lyricsLabel.setVisibility(View.GONE);
            this.lyricsLabel.setTag(false);
        }
    }
}
