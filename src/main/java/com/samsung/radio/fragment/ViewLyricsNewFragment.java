/*
 * Shows the lyrics of one track, loaded through a Loader that queries the lyrics provider by track
 * id, either as a timed list that follows playback or as plain scrolling text. onLoadFinished
 * hands the cursor to displayStationInfo, which picks the timed view when the CNSyncLyrics feature
 * is on and the row's lyrics_sync_support column is 1, and otherwise shows the text with any
 * timestamps stripped. In the timed mode SyncLyricManager calls back at each next line time; the
 * callback advances the adapter, schedules the following time, and redraws the list through
 * mSyncLyricHandler. A 25-second timeout, reset by each empty load, replaces the view with a
 * timeout message, and mIsTimeOut then blocks later results until updateLyrics clears it. A
 * magnifier button cycles between three text sizes, and a tap that barely moves closes the host
 * activity.
 */
package com.samsung.radio.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.synclyric.SyncLyricAdapter;
import com.samsung.radio.synclyric.SyncLyricInfo;
import com.samsung.radio.synclyric.SyncLyricManager;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewLyricsNewFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	public static final String ACTION_PLAYING_TRACK_CHANGED = "com.samsung.radio.service.player.track_changed";

	public static final String KEY_TRACK_ID = "TRACK_ID_KEY";

	public static final String TAG = "ViewLyricsNewFragment";

	private TextView mTrackLyricsView = null;

	private String mTrackId = null;

	private View mLoading;

	private TextView mStateView = null;

    private RelativeLayout mRatioViewContainer;

	/**
	 * Set by updateLyrics when the track changes while the fragment is paused, so that onResume
	 * restarts the loader instead of loading in the background.
	 */
	private boolean mNeededReLoad;

	/**
	 * True only between onResume and onPause; updateLyrics uses it to choose between reloading now
	 * and deferring to onResume.
	 */
	private boolean mIsFragmentVisible;

	/**
	 * Once true, displayStationInfo shows neither timed nor plain lyrics, even if a later cursor
	 * has them; only updateLyrics resets it.
	 */
	private boolean mIsTimeOut = false;

    private Handler mTimeOutHandler;

	private String mEmptyString;

	private String mTimeoutString;

	private ImageView mRatioView;

	/**
	 * The three text sizes in pixels that the magnifier cycles through, in order 1, 2, 3 and back
	 * to 1.
	 */
	private float mLyrics1RatioTextSize, mLyrics2RatioTextSize, mLyrics3RatioTextSize;
	
	private ScrollView scroll;
	
	private ListView mSyncLyricContainer;
	
	/**
	 * Largest vertical finger travel, in pixels, that still counts as a tap rather than a scroll.
	 */
	private int mClickRange;
	
	/**
	 * Y of the last ACTION_DOWN, shared by both touch listeners; only one of the scroll view and
	 * the list is visible at a time.
	 */
	private int mLastPosition;
	
	/**
	 * Taken from the last loaded row; values other than 0 or 1 leave the previous setting in
	 * place.
	 */
	boolean syncSupport = false;
	
	public ViewLyricsNewFragment(){
    }
	
	/**
	 * Visibility and reload flags start false, so a track change before the first onResume is
	 * deferred.
	 */
	public ViewLyricsNewFragment(String trackId) {
		mTrackId = trackId;
		mIsFragmentVisible = false;
		mNeededReLoad = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(TAG, "displayStationInfo", "ViewLyricsNewFragment 1");
		// With a null container nothing is inflated, no views are looked up, and the method
		// returns null.
		View rootview = (container == null) ? null : inflater.inflate(R.layout.mr_fragment_view_lyrics_new, container, false);

		if (rootview != null) {
			Logger.debug(TAG, "displayStationInfo", "ViewLyricsNewFragment 2");
			mLoading = rootview.findViewById(R.id.mr_loading_progress);

			// The loading spinner stays until lyrics are shown or the timeout fires.
			showLoading(true);
			mTrackLyricsView = (TextView) rootview.findViewById(R.id.mr_track_lyrics);
			mStateView = (TextView) rootview.findViewById(R.id.mr_empty_view);
			mRatioViewContainer = (RelativeLayout) rootview.findViewById(R.id.mr_ratio_container);
			mRatioView = (ImageView) rootview.findViewById(R.id.mr_ratio);
			mEmptyString = getResources().getString(R.string.mr_lirics_empty_message);
			mTimeoutString = getResources().getString(R.string.mr_lirics_timeout_message);
            mLyrics1RatioTextSize = getResources().getDimensionPixelSize(R.dimen.mr_lyrics_1_ratio_text_size);
            mLyrics2RatioTextSize = getResources().getDimensionPixelSize(R.dimen.mr_lyrics_2_ratio_text_size);
            mLyrics3RatioTextSize = getResources().getDimensionPixelSize(R.dimen.mr_lyrics_3_ratio_text_size);
            scroll = (ScrollView) rootview.findViewById(R.id.mr_lyrics_track_content_container);
            scroll.setFadingEdgeLength(getResources().getDimensionPixelSize(R.dimen.mr_lyrics_text_fade_out));
            
            mSyncLyricContainer = (ListView) rootview.findViewById(R.id.mr_lyrics_synctrack_content_container);
            mSyncLyricContainer.setFadingEdgeLength(getResources().getDimensionPixelSize(R.dimen.mr_lyrics_text_fade_out));
            
            // The density is truncated to an int before multiplying, so a density of 2.625 gives 2
            // * 10 = 20 pixels.
            mClickRange = (int)getResources().getDisplayMetrics().density * 10;
            
            // Returning false on ACTION_DOWN lets the scroll view keep handling the gesture; only
            // a short ACTION_UP is consumed.
            scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch(event.getAction()){
					
					case MotionEvent.ACTION_DOWN:
						mLastPosition = (int)event.getY();
						break;
					case MotionEvent.ACTION_UP:
						int mUp = (int)event.getY();
						// A finger that went down at y=300 and up at y=312 on a 20-pixel range
						// counts as a tap and closes the activity; up at y=340 is a scroll.
						if(Math.abs((mLastPosition - mUp)) < mClickRange){
							getActivity().finish();
							return true;
						}
						break;
					
					}
					return false;
				}
			});
            
            mSyncLyricContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch(event.getAction()){
					
					case MotionEvent.ACTION_DOWN:
						mLastPosition = (int)event.getY();
						break;
					case MotionEvent.ACTION_UP:
						int mUp = (int)event.getY();
						if(Math.abs((mLastPosition - mUp)) < mClickRange){
							getActivity().finish();
							return true;
						}
						break;
					
					}
					return false;
				}
			});
			
			// Cycles the text size of whichever view is in use; the icon is updated to match the
			// new size.
			mRatioViewContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

                    // Same condition as displayStationInfo uses to choose the timed list, so the
                    // size change goes to the view currently shown.
                    if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CNSyncLyrics) && syncSupport){
                        SyncLyricAdapter adapter = (SyncLyricAdapter)mSyncLyricContainer.getAdapter();
                        float currentLyricRatio = adapter.getTextSize();
                        // Sizes are compared exactly against the cached values; a size matching
                        // none of them leaves the text and icon unchanged.
                        if (currentLyricRatio == mLyrics1RatioTextSize) {
                            adapter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLyrics2RatioTextSize);
                            mRatioView.setImageResource(R.drawable.ic_magnifying_glass_02);
                        } else if (currentLyricRatio == mLyrics2RatioTextSize) {
                            adapter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLyrics3RatioTextSize);
                            mRatioView.setImageResource(R.drawable.ic_magnifying_glass_03);
                        } else if (currentLyricRatio == mLyrics3RatioTextSize) {
                        	adapter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLyrics1RatioTextSize);
                            mRatioView.setImageResource(R.drawable.ic_magnifying_glass_01);
                        }
                        mSyncLyricContainer.invalidateViews();
                    }else{
                        float currentLyricRatio = mTrackLyricsView.getTextSize();
                        if (currentLyricRatio == mLyrics1RatioTextSize) {
                            mTrackLyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLyrics2RatioTextSize);
                            mRatioView.setImageResource(R.drawable.ic_magnifying_glass_02);
                        } else if (currentLyricRatio == mLyrics2RatioTextSize) {
                            mTrackLyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLyrics3RatioTextSize);
                            mRatioView.setImageResource(R.drawable.ic_magnifying_glass_03);
                        } else if (currentLyricRatio == mLyrics3RatioTextSize) {
                            mTrackLyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLyrics1RatioTextSize);
                            mRatioView.setImageResource(R.drawable.ic_magnifying_glass_01);
                        }
                    }
				}
			});
            // If no lyrics arrive within 25 seconds, the timeout message replaces the lyrics.
            // mIsTimeOut then keeps later load results from being shown until the track changes.
            mTimeOutHandler = new Handler();
            mTimeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    showLoading(false);
                    mIsTimeOut = true;
                    mStateView.setText(mTimeoutString);
                    mStateView.setVisibility(View.VISIBLE);
                    mRatioViewContainer.setVisibility(View.GONE);
                    mTrackLyricsView.setVisibility(View.GONE);
                }
            }, 25000L);
        }
        return rootview;
    }

    /* (non-Javadoc)
    * @see android.app.Fragment#onResume()
    */
    @Override
    public void onResume()
    {
        // Restarting rather than initialising the loader makes it build a new query with the
        // current mTrackId.
        super.onResume();
        mIsFragmentVisible = true;
        if (mNeededReLoad)
        {
            mNeededReLoad = false;
            getLoaderManager().restartLoader(R.id.mr_lyrics_loader, null, this);
        }
    }

	/* (non-Javadoc)
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause(){
		super.onPause();
		mIsFragmentVisible = false;
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader with this id if there is one, otherwise calls
		// onCreateLoader.
		getLoaderManager().initLoader(R.id.mr_lyrics_loader, null, this);
	}
	
	/**
	 * Clearing mIsTimeOut here is what lets results for the new track be displayed after an
	 * earlier timeout.
	 */
	public void updateLyrics(String mTrackId)
	{
		this.mTrackId = mTrackId;
		mIsTimeOut = false;
		if(mIsFragmentVisible){
			mNeededReLoad = false;
			getLoaderManager().restartLoader(R.id.mr_lyrics_loader, null, this);
		}else{
			mNeededReLoad = true;
		}
	}

    /**
     * Turns timed lyrics into plain text, one output line per lyric piece. A bracketed part is
     * taken as a timestamp and dropped when every colon- or period-separated segment of it
     * contains a digit; other text is kept. For "[00:01.00][00:05.00]Chorus" the pieces are "",
     * "00:01.00]" and "00:05.00]Chorus"; the empty one is skipped, the second is all digits and
     * dropped, and the third yields "Chorus\n".
     */
    private String getSyncLyricArray(String Array){

        StringBuilder delNewLineEdit = new StringBuilder();

        Pattern pattern = Pattern.compile("[0-9]");

        // Split into lines
        String[] delNewLine = Array.split("\r|\n");
        // Splitting on either character alone means "\r\n" leaves an empty line between them,
        // which comes out as a blank output line.
        for(String line : delNewLine){

            boolean isTime = false;

            // Remove time span
            String[] delTimeSpan = line.split("\\[");
            for(String time : delTimeSpan){
                // Skips the empty piece before a leading "[", but an empty line, which splits into
                // a single empty piece, still passes.
                if(time.length() == 0 && delTimeSpan.length > 1)
                    continue;
                // Remove time
                String[] delTime = time.split("\\]");
                // Text after the "]" is kept and the bracketed part is dropped without checking
                // it.
                if(delTime.length >= 2){
                    delNewLineEdit.append(delTime[1] + "\n");
                }else if(delTime.length >= 1){

                    // A piece with no "]" after it, such as "ti:Song" from "[ti:Song]", is split
                    // into segments for the digit test; "ti" has no digit, so "ti:Song" is kept.
                    String[] delPoint = delTime[0].split("\\:|\\.");
                    isTime = true;

                    for(String dumi : delPoint){
                        Matcher temp = pattern.matcher(dumi);

                        // isTime starts true and can only turn false, so it stays true only when
                        // every segment has a digit; "Track 2" is one segment with a digit and is
                        // dropped.
                        if(temp.find()){
                            // contains a digit
                            if(isTime)
                                isTime = true;
                            else
                                isTime = false;
                        }else{
                            // contains no digit
                            isTime = false;
                        }
                    }

                    Logger.debug(TAG, "getSyncLyricArray", "isTime: " + isTime);
                    if(!isTime)
                        delNewLineEdit.append(delTime[0] + "\n");
                }
            }
        }

        return delNewLineEdit.toString();
    }

    /**
     * Null or empty cursors mean no row yet: the spinner returns and the timeout restarts. A row
     * with no usable lyrics changes nothing.
     */
    private void displayStationInfo(final Cursor cursor)
    {
        if(cursor != null && cursor.moveToFirst()){
        	// Column values are read from the first row only; the query is expected to match one
        	// track.
        	int support = cursor.getInt(cursor.getColumnIndex("lyrics_sync_support"));
        	Logger.debug(TAG, "displayStationInfo", "support: " + support);
        	if(support == 0){
        		syncSupport = false;
        	}else if(support == 1){
        		syncSupport = true;
        	}
            String displayText = cursor.getString(cursor.getColumnIndex("lyrics_lyrics"));
            Logger.debug(TAG, "displayStationInfo", "displayStationInfo_lyrics: " + displayText);
            // Timed mode: the manager is enabled and given a listener before parsing, so callbacks
            // go to this fragment's list.
            if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CNSyncLyrics) && syncSupport){
                SyncLyricManager.getInstance().setSyncEnabled(true);
                // Called when playback reaches the scheduled next time; it moves the highlighted
                // line forward and schedules the line after it.
                SyncLyricManager.getInstance().setListener(new com.samsung.radio.synclyric.SyncLyricManager.NextTimeListener() {

					@Override
					public void receiveNextTime() {
						Logger.debug(TAG, "receiveNextTime", "is called ");
						SyncLyricAdapter updateAdapter = (SyncLyricAdapter) mSyncLyricContainer.getAdapter();
						if (updateAdapter != null) {
							updateAdapter.advance();
							SyncLyricManager.getInstance().setNextTime(updateAdapter.getNextTimeMillis());
						}
						// The redraw goes through mSyncLyricHandler so it runs on the looper of
						// the thread that constructed the fragment, whatever thread calls
						// receiveNextTime.
						mSyncLyricHandler.sendEmptyMessage(0);
					}
				});
                ArrayList<SyncLyricInfo> listSync = SyncLyricManager.getInstance().parseLyrics(displayText);
                // An empty parse result, or one arriving after the timeout, leaves the display
                // unchanged.
                if(listSync != null && listSync.size() > 0 && !mIsTimeOut) {
                    if(mTimeOutHandler!=null){
                        mTimeOutHandler.removeCallbacksAndMessages(null);
                    }
                        scroll.setVisibility(View.GONE);
                        mSyncLyricContainer.setVisibility(View.VISIBLE);
                        mRatioViewContainer.setVisibility(View.VISIBLE);
                        mStateView.setVisibility(View.GONE);
                        // Starts the list at the line matching the current playback position
                        // rather than at the top.
                        int position = getPositionWithPlayPositon(PlaybackClient.getInstance(getActivity()).getCurrentPosition(), listSync);
                        Logger.debug(TAG, "displayStationInfo", "position: " + position);
                        float currentLyricRatio;
                        // Keeping the previous adapter's text size preserves the user's magnifier
                        // choice across reloads; the first adapter starts at size 1.
                        SyncLyricAdapter oldAdapter= (SyncLyricAdapter) mSyncLyricContainer.getAdapter();
                        if (oldAdapter == null) {
                            currentLyricRatio = mLyrics1RatioTextSize;
                            mRatioView.setImageResource(R.drawable.ic_magnifying_glass_01);
                        } else {
                            currentLyricRatio = oldAdapter.getTextSize();
                        }
                        SyncLyricAdapter adapter = new SyncLyricAdapter(getActivity(), R.layout.mr_sync_lyric_item, listSync, currentLyricRatio, position);
                        // Position equals the size when playback is past the last line, so no
                        // further time is scheduled; otherwise the next callback is at the start
                        // of the line after the current one.
                        if(listSync.size() == position){
                        	SyncLyricManager.getInstance().setNextTime(0L);
                        }else{
                        	if(listSync.size() > 1){
	                        	SyncLyricManager.getInstance().setNextTime(listSync.get(position+1).getTimeMillis());
                        	}else{
                        		SyncLyricManager.getInstance().setNextTime(listSync.get(0).getTimeMillis());
                        	}
                        }
                        mSyncLyricContainer.setAdapter(adapter);
                        showLoading(false);
                }

            }else{
                // Plain mode still strips timestamps when the feature is on, since the row may
                // hold timed text without sync support.
                if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CNSyncLyrics) && displayText != null){
                    displayText = getSyncLyricArray(displayText);
                }
                // An empty string after stripping, for example when every line was a timestamp, is
                // treated like no lyrics.
                if(displayText !=null && !displayText.equals("") && !mIsTimeOut) {
                    if(mTimeOutHandler!=null){
                        mTimeOutHandler.removeCallbacksAndMessages(null);
                    }
                    // A trailing newline leaves an empty line at the end of the text view.
                    if(!displayText.endsWith("\n"))
                    	displayText += "\n";
                    scroll.setVisibility(View.VISIBLE);
                    mSyncLyricContainer.setVisibility(View.GONE);
                    mTrackLyricsView.setText(displayText);
                    mTrackLyricsView.setVisibility(View.VISIBLE);
                    mRatioViewContainer.setVisibility(View.VISIBLE);
                    mStateView.setVisibility(View.GONE);
                    showLoading(false);
                }
            }
        }else{
            // Removing before reposting keeps only one pending timeout, counted from this latest
            // empty load.
            showLoading(true);
            if(mTimeOutHandler!=null){
                mTimeOutHandler.removeCallbacksAndMessages(null);
            }
            mStateView.setVisibility(View.GONE);
            if(mTimeOutHandler!=null){
                // Unlike the first timeout, this one also hides the timed list, which an earlier
                // load may have shown.
                mTimeOutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        mIsTimeOut = true;
                        mStateView.setText(mTimeoutString);
                        mStateView.setVisibility(View.VISIBLE);
                        mRatioViewContainer.setVisibility(View.GONE);
                        mSyncLyricContainer.setVisibility(View.GONE);
                        mTrackLyricsView.setVisibility(View.GONE);
                    }
                }, 25000L);
            }
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

    	if(id == R.id.mr_lyrics_loader){
			Logger.debug(TAG, "onCreateLoader", "ViewLyricsTrackFragment onCreateLoader");
			// The selection filters on lyrics_track_id, so the loader returns only rows for
			// mTrackId as it is when the loader is created.
			return RadioContract.Lyrics.createLoader(getActivity(), null,  //projection, 
						"lyrics_track_id='"+mTrackId+"'",
						null,  //args
						null  //sort-order
						);
		}
		throw new IllegalArgumentException("loader id not recognized: " + id);
	}

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Callbacks for any other loader id are rejected with an exception, as in onCreateLoader.
        final int id = loader.getId();
        if(id == R.id.mr_lyrics_loader){
        	Logger.debug(TAG, "onCreateLoader", "ViewLyricsTrackFragment onLoadFinished");
			displayStationInfo(cursor);
        } else {
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    	// Only logs; the cursor's values are copied into views or adapters in displayStationInfo
    	// and no reference to it is kept.
    	if(loader.getId() == R.id.mr_lyrics_loader){
    		Logger.debug(TAG, "onLoaderReset", "onLoaderReset");
    	}else{
    		throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }
    }


    /**
     * Guarded against null because mLoading is set only when onCreateView inflated a layout.
     */
    private void showLoading(boolean show)
    {
        if (mLoading != null)
        {
            if (show)
            {
                mLoading.setVisibility(View.VISIBLE);
            }
            else
            {
                mLoading.setVisibility(View.GONE);
            }
        }
    }


    /* (non-Javadoc)
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels a pending timeout so its runnable does not update views after the fragment is
        // destroyed.
        if(mTimeOutHandler != null){
            mTimeOutHandler.removeCallbacksAndMessages(null);
        }
    }



    /**
     * Shows the empty-lyrics message and hides both lyric views and the magnifier; the title
     * argument is not used.
     */
    public void updateDisplay(String title) {
        showLoading(false);
        mStateView.setText(mEmptyString);
        mStateView.setVisibility(View.VISIBLE);
        mTrackLyricsView.setVisibility(View.GONE);
        mRatioViewContainer.setVisibility(View.GONE);
        mSyncLyricContainer.setVisibility(View.GONE);
    }

    /**
     * Returns the index of the last line whose time is not after the playback position. With line
     * times 0, 5000 and 12000 ms, position 7000 stops at i=2 and returns 1.
     */
    private int getPositionWithPlayPositon(long position, ArrayList<SyncLyricInfo> arrayList) {
        int mPosition = 0;
        int i = 0;
        for (i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getTimeMillis() > position) {
                mPosition = i - 1;
                break;
            }
        }
        // No line starts after the position, so the size is returned; for position 20000 in that
        // list the result is 3, one past the last line.
        if (i >= arrayList.size()) {
            Logger.debug(TAG, "getPositionWithPlayPositon", "i: " + i + ", size:" + arrayList.size());
            mPosition = arrayList.size();
        }
        Logger.debug(TAG, "getPositionWithPlayPositon", "position: " + mPosition);
        // When the first line already starts after the position, i - 1 is -1 and the first line,
        // 0, is returned.
        return mPosition >= 0 ? mPosition : 0;
    }


    /**
     * Any message just redraws the visible rows, so the adapter's new current line is shown.
     */
    Handler mSyncLyricHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(mSyncLyricContainer != null){
				mSyncLyricContainer.invalidateViews();
			}
			
		}
    	
    };

}
