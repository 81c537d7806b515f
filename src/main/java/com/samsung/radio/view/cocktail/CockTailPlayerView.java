/*
 * Builds a narrow player strip whose title area shows one entry from a station list given through
 * setData: a station name and a song/artist line, with a swipe along the strip's long axis moving
 * to the neighbouring entry and wrapping at both ends. Two copies of one item layout are stacked
 * in the title area; a swipe slides the current copy out and the other in, then updates mPosition
 * and asks the OnPlayerControl listener to play that index. Song text longer than the space left
 * is scrolled by a pair of marquee animations that a main-looper Handler restarts every three
 * seconds. Rendering waits for the first global layout, which sets the attached flag and applies
 * the stored position. Prev, toggle and skip buttons send command intents to the playback service.
 */
package com.samsung.radio.view.cocktail;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

public class CockTailPlayerView extends LinearLayout implements
        CockTailConstants {

    /**
     * Duration in milliseconds of both swipe translate animations, the outgoing and the incoming
     * title.
     */
    public static final int ANIMATION_TIME = 500;
    private static String LOG_TAG = CockTailPlayerView.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private OnPlayerControl mListener;
    /**
     * Entries indexed by mPosition; null until setData, and every getter below falls back to a
     * default instead of reading it then.
     */
    private ArrayList<COCKTAIL_DATA> mData;
    private View mRootView;
    /**
     * Visible title; mNewTitle below is the incoming title during a swipe and the trailing copy
     * during a marquee round.
     */
    private View mCurrTitle;
    private View mNewTitle;
    private View mStationTap;
    /**
     * Index into mData of the entry shown in mCurrTitle.
     */
    private int mPosition;
    /**
     * Touch-down coordinate along the strip's long axis: Y in portrait, X otherwise.
     */
    private int mLastY;
    /**
     * Start offset of the incoming title: +mTitleHeight when moving forward, -mTitleHeight when
     * moving back.
     */
    private int mNewStartY;
    /**
     * Length of the title area along its long axis (height in portrait, width otherwise); swipe
     * distance and the room for song text both derive from it, and setBackBtnVisibility changes
     * it.
     */
    private int mTitleHeight;
    private int mOrientation;

    /**
     * mStartMq scrolls the current title's text out; mEndMq brings the copy in mNewTitle into
     * place.
     */
    private CockTailMarquee mStartMq;
    private CockTailMarquee mEndMq;
    private CockTailMarquee.OnCockTailMarquee mStartMqListener;
    private CockTailMarquee.OnCockTailMarquee mEndMqListener;

    private LinearLayout mStartMqView;
    private LinearLayout mEndMqView;

    private CockTailFadeEdgeView mFadeEdgeView;
    private ImageView mToggleButton;
    private ImageView mPrevButton;
    private ImageView mSkipButton;
    
    /**
     * Set by the first global layout, cleared on detach and by hideVisibility; setPosition only
     * draws while it is true.
     */
    private boolean mAttachView;
    /**
     * True while a swipe animation runs; the touch panel swallows every event meanwhile.
     */
    private boolean mUpAni = false;
    /**
     * Whether the fade view's layout params match the current mTitleHeight; cleared when that
     * length changes so drawFadeEdge recomputes them.
     */
    private boolean mFadeEdgeLayout = false;
    private int mFadeLength = 80;
    private Handler mMarqueeThreadHandler;
    /**
     * The one pending delayed marquee start, kept so it can be removed before another is posted
     * and no two loops run at once.
     */
    private Runnable mMqStopAction;
    private KeyguardManager mKm = null;

    public CockTailPlayerView(Context context, LayoutInflater inflater,
            OnPlayerControl listener, int orientation) {
        super(context);

        Logger.debug(LOG_TAG, "CockTailPlayerView", "Create");
        mContext = context;
        mListener = listener;
        mInflater = inflater;
        mOrientation = orientation;
        mAttachView = false;
        mMarqueeThreadHandler = new Handler(Looper.getMainLooper());
        // Fetched before initialize because the station tap listener reads it on every click.
        mKm = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        
        initialize();
    }

    @SuppressLint({ "NewApi", "InflateParams" })
    private void initialize() {
        // Inflates the strip, sizes the title area and touch panel along the orientation's axis,
        // stacks the title views, and wires the tap, swipe and button listeners.
        View view = View.inflate(mContext, R.layout.mr_cocktail_player_layout, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mPosition = 0;
        mLastY = 0;
        mNewStartY = 0;

        mTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_player_title_height);
        mRootView = view.findViewById(R.id.cocktail_player_title);

        RelativeLayout.LayoutParams layoutParam;
        layoutParam = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
        // Only the dimension along the long axis is set; the other keeps its layout value.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParam.height = mTitleHeight;
        } else {
            layoutParam.width = mTitleHeight;
        }
        mRootView.setLayoutParams(layoutParam);

        // The first layout pass triggers setPosition, so a position set earlier gets drawn once
        // sizes exist.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // Added before mCurrTitle so the current title draws on top of it; the fade view added
        // last draws above both.
        mNewTitle = mInflater.inflate(R.layout.mr_cocktail_player_item, null);
        ((ViewGroup) mRootView).addView(mNewTitle);
        mNewTitle.setVisibility(View.INVISIBLE);

        mCurrTitle = mInflater.inflate(R.layout.mr_cocktail_player_item, null);
        ((ViewGroup) mRootView).addView(mCurrTitle);

        mFadeEdgeView = new CockTailFadeEdgeView(mContext, mFadeLength, mOrientation);
        ((ViewGroup) mRootView).addView(mFadeEdgeView);
        mFadeEdgeView.setVisibility(View.INVISIBLE);

        // Only the current title's station area gets a click listener; short touches on the panel
        // are forwarded to it with performClick.
        mStationTap = mCurrTitle.findViewById(R.id.station_layout);
        mStationTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                boolean locked = mKm.isKeyguardLocked();
                
                // The station list opens only when the keyguard is not locked and the lock-screen
                // check is false; otherwise the listener handles the tap with the current index.
                if(!locked && !MusicRadioApp.checkLockScreenShown(mContext, locked) ){
                    Intent stationsintent=new Intent(mContext, CockTailStationListActivity.class);
                    stationsintent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    stationsintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The list activity receives the current station id, its my-station flag and
                    // the listener's background index.
                    stationsintent.putExtra(BUNDLE_KEY_CURRENT_STATION_ID,getStationId(mPosition));
                    stationsintent.putExtra(BUNDLE_KEY_CURRENT_STATION_MYSTATION,isMyStation(mPosition));
                    stationsintent.putExtra(BUNDLE_KEY_BG_INDEX, mListener.getCurrBgIndex());
                    mContext.startActivity(stationsintent);
                }else{
                    mListener.onTapStationOnPlayMode(mPosition);
                }
            }
        });

        // Transparent panel over the title area that receives all swipe and tap touches, sized
        // like the title area.
        View item = view.findViewById(R.id.trans_panel);
        layoutParam = (RelativeLayout.LayoutParams) item.getLayoutParams();
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParam.height = mTitleHeight;
        } else {
            layoutParam.width = mTitleHeight;
        }

        item.setLayoutParams(layoutParam);
        item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int curPos;

                if (mUpAni == true) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            mLastY = (int) event.getY();
                        } else {
                            mLastY = (int) event.getX();
                        }
                        // Reset so a stale direction from an earlier swipe is not reused.
                        mNewStartY = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        int end = mTitleHeight;
                        int gap;

                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            curPos = (int) event.getY();
                        } else {
                            curPos = (int) event.getX();
                        }
                        // Positive gap means the finger moved toward the start of the axis (up or
                        // left) and selects the next entry; e.g. down at 300, up at 120 gives 180,
                        // so the current title slides to -mTitleHeight and the new one enters from
                        // +mTitleHeight.
                        gap = mLastY - curPos;

                        // a short move counts as a tap on the station
                        if (Math.abs(gap) < CockTailUtils.getCockTailClickRange(mContext)) {
                            mStationTap.performClick();
                            return true;
                        }

                        // with no stations there is nothing to swipe to
                        if (mData == null || mData.isEmpty()) {
                            return true;
                        }

                        // Running marquees are cancelled so they do not move the title contents
                        // while the swipe slides them.
                        if (mStartMq != null && mStartMq.isRunning()) {
                            Logger.debug(LOG_TAG, "onTouch", "mStartMq cancel");
                            mStartMq.cancel();
                        }

                        if (mEndMq != null && mEndMq.isRunning()) {
                            Logger.debug(LOG_TAG, "onTouch", "mEndMq cancel");
                            mEndMq.cancel();
                        }

                        mNewTitle.setVisibility(View.VISIBLE);
                        if (gap > 0) {
                            end = mTitleHeight * -1;
                            mNewStartY = mTitleHeight;
                            // Forward wrap: with 5 entries and mPosition 4 the preview shows index
                            // 0; backward from 0 it shows index 4.
                            if (mPosition == (mData.size() - 1)) {
                                // Preview is drawn without scheduling a marquee, so only the
                                // settled title ever scrolls.
                                setTitle(mNewTitle, 0, false);
                            } else {
                                setTitle(mNewTitle, mPosition+1, false);
                            }
                        } else if (gap < 0) {
                            end = mTitleHeight;
                            mNewStartY = mTitleHeight * -1;
                            if (mPosition == 0) {
                                setTitle(mNewTitle, mData.size()-1, false);
                            } else {
                                setTitle(mNewTitle, mPosition-1, false);
                            }
                        }

                        // Outgoing animation moves mCurrTitle from 0 to end on the long axis; the
                        // incoming one below runs for the same time.
                        Animation fromAni;
                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            fromAni = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                                    Animation.ABSOLUTE, end);
                        } else {
                            fromAni = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                                    Animation.ABSOLUTE, end, Animation.ABSOLUTE, 0.0f,
                                    Animation.ABSOLUTE, 0.0f);
                        }

                        // Copied into a final so the animation callbacks see the direction of this
                        // swipe.
                        final int value = gap;
                        fromAni.setDuration(ANIMATION_TIME);
                        fromAni.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Locks out touches for the animation's length and tells the
                                // listener the direction as it starts.
                                mUpAni =true;
                                mFadeEdgeView.setVisibility(View.INVISIBLE);
                                if(value>0){
                                    mListener.onScrollPlayerMode(true);
                                }else{
                                    mListener.onScrollPlayerMode(false);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Applies the same wrap rule used to pick the preview, so the
                                // settled index matches what was shown.
                                if (value > 0) {
                                    if (mPosition == (mData.size() -1)) {
                                        mPosition = 0;
                                    } else {
                                        mPosition ++;
                                    }
                                } else if (value < 0) {
                                    if (mPosition == 0) {
                                        mPosition = mData.size() - 1;
                                    } else {
                                        mPosition --;
                                    }
                                }
                                // Redraws the current title at the new index with the marquee on,
                                // then asks for playback from offset 0; mUpAni is cleared last so
                                // no touch sneaks in first.
                                setTitle(mCurrTitle, mPosition);
                                mCurrTitle.setVisibility(View.VISIBLE);
                                mNewTitle.setVisibility(View.INVISIBLE);
                                mListener.onRequestPlay(mPosition,0);
                                mUpAni = false;
                            }
                        });

                        mCurrTitle.startAnimation(fromAni);

                        // Incoming title moves from mNewStartY to 0 over the same ANIMATION_TIME
                        // so both arrive together.
                        Animation toAni;
                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            toAni = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, mNewStartY,
                                    Animation.ABSOLUTE, 0.0f);
                        } else {
                            toAni = new TranslateAnimation(Animation.ABSOLUTE, mNewStartY,
                                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                                    Animation.ABSOLUTE, 0.0f);
                        }
                        toAni.setDuration(ANIMATION_TIME);
                        mNewTitle.startAnimation(toAni);
                        break;
                }
                return true;
            }
        });

        ImageView logo = (ImageView)view.findViewById(R.id.mr_cocktail_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Broadcasts the station-list finish action first so that screen closes, then
                // opens the app's main screen through a browsable VIEW intent in a new task.
                Intent closeIntent = new Intent();
                closeIntent.setAction(ACTION_STATION_LIST_FINISH);
                BroadcastHelper.sendWithFlags(mContext, closeIntent);
                
                Intent launchIntent=new Intent();
                launchIntent.setData(Uri.parse("radio://main?action=launch"));
                launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(launchIntent);
            }
        });
        
        
        mPrevButton = ((ImageView)view.findViewById(R.id.mr_btn_player_prev));
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each player button sends an explicit intent with a command action to
                // PlaybackService, limited to this app's package.
                Intent prevIntent = new Intent(mContext, PlaybackService.class);
                prevIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV");
                prevIntent.setPackage(mContext.getPackageName());
                mContext.startService(prevIntent);
            }
        });
        
        mToggleButton = ((ImageView)view.findViewById(R.id.mr_btn_player_toggle));
        mToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                Intent TogglePIntent = new Intent(mContext, PlaybackService.class);
                TogglePIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_TOGGLE_PLAY");
                TogglePIntent.setPackage(mContext.getPackageName());
                mContext.startService(TogglePIntent);
            }
        });
        
        
        mSkipButton = ((ImageView)view.findViewById(R.id.mr_btn_player_skip));
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                Intent nextIntent = new Intent(mContext, PlaybackService.class);
                nextIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT");
                nextIntent.setPackage(mContext.getPackageName());
                mContext.startService(nextIntent);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so the next global layout after reattaching reapplies the position.
        mAttachView = false;
    }

    /**
     * Stores the list reference only; nothing is redrawn until setPosition or showVisibility runs.
     */
    public void setData(ArrayList<COCKTAIL_DATA> data) {
        mData = data;
    }

    /**
     * Marquee-enabled form, used for the settled current title.
     */
    public boolean setTitle(View curView, int position) {
        return setTitle(curView, position, true);
    }

    /**
     * Builds a key from ordinal, station name and song/artist, e.g. "3 Jazz Artist - Song", and
     * keeps it in the view's tag; returns false and skips all work when the position has no data
     * (ordinal -1) or when the key equals the previous one ignoring case, true after laying out
     * the title.
     */
    public boolean setTitle(View curView, int position, boolean isAni) {
        boolean ret = true;
        String preTitle = (String) curView.getTag();
        String title = null;
        String stationName = getStationName(position);
        String songArtistName = getSongArtistName(position);
        int ordinal = getOrdinal(position);
        
        if (ordinal == -1) {
            Logger.error(LOG_TAG, "setTitle", "DATA is empty");
            // Tag cleared so the next valid call is never taken for a duplicate.
            curView.setTag(null);
            return false;
        }

        title = String.format("%s %s %s", ordinal, stationName, songArtistName);

        if (preTitle != null && preTitle.equalsIgnoreCase(title)) {
            Logger.error(LOG_TAG, "setTitle", "duplicated!!");
            return false;
        }

        TextView ordinalView = (TextView) curView.findViewById(R.id.tv_ordinal);
        // The ordinal view is always hidden; the ordinal only takes part in the duplicate key.
        ordinalView.setVisibility(View.GONE);
        LayoutParams params;
        params = (LayoutParams)ordinalView.getLayoutParams();

        TextView stationNameView = (TextView) curView.findViewById(R.id.tv_station_name);
        stationNameView.setText(stationName);
        Logger.debug(LOG_TAG, "setTitle", "stationName: " + stationName
                + ", preTitle: " + preTitle);

        int titleTextLeng;

        Rect bounds = new Rect();
        // Text widths are measured in pixels with each view's own paint, then the matching padding
        // is added.
        stationNameView.getPaint().getTextBounds(stationName, 0, stationName.length(), bounds);
        int stationTextLeng = bounds.width() +
                mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_circle_padding);

        TextView songNameView = (TextView) curView.findViewById(R.id.tv_item);
        songNameView.setText(songArtistName);
        songNameView.setContentDescription(songArtistName);
        songNameView.getPaint().getTextBounds(songArtistName, 0, songArtistName.length(), bounds);
        int realTextLeng = bounds.width() +
                mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_divider_padding);

        LinearLayout.LayoutParams layoutParam;
        layoutParam = (LinearLayout.LayoutParams) songNameView.getLayoutParams();

        // The song view is made as long as its text so the marquee can move the whole string.
        layoutParam.width = realTextLeng;

        songNameView.setLayoutParams(layoutParam);

        // space left for the song text after the paddings and the station name
        titleTextLeng = mTitleHeight
                - (mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_divider_padding)
                + mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_circle_padding)
                + stationTextLeng + 0);

        // E.g. mTitleHeight 400, divider padding 10, circle padding 12 and station text 100 give
        // stationTextLeng 112 and titleTextLeng 400 - (10 + 12 + 112) = 266; a song text of 300
        // gives realTextLeng 310, which overflows.
        Logger.debug(LOG_TAG, "setTitle", "realTextLeng: " + realTextLeng
                + ", titleTextLeng: " + titleTextLeng);

        // In portrait the station and song containers are given heights equal to the measured text
        // lengths; otherwise only the song width set above applies.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout stationTitle = (LinearLayout)curView.findViewById(R.id.station_title_layout);    
            LinearLayout.LayoutParams stationTitleParams; 
            stationTitleParams = (LinearLayout.LayoutParams) stationTitle.getLayoutParams();
            stationTitleParams.height = stationTextLeng;
            stationTitle.setLayoutParams(stationTitleParams);

            LinearLayout.LayoutParams stationNameParams;
            stationNameParams = (LinearLayout.LayoutParams) stationNameView.getLayoutParams();
            stationNameParams.width = stationTextLeng;
            stationNameView.setLayoutParams(stationNameParams);

            LinearLayout songTitle = (LinearLayout)curView.findViewById(R.id.song_artist_id);    
            LinearLayout.LayoutParams songTitleParams; 
            songTitleParams = (LinearLayout.LayoutParams) songTitle.getLayoutParams();
            songTitleParams.height = realTextLeng;
            songTitle.setLayoutParams(songTitleParams);
        }

        // The tag is updated only after the layout succeeded, so a failed call never blocks a
        // retry.
        curView.setTag(title);
        Logger.debug(LOG_TAG, "setTitle", "preTitle: " + preTitle + ", title: "
                + title + ", marquee: " + isAni);

        if (isAni) {
            // Any pending restart and running marquee belong to the previous text and are stopped
            // first, leaving one marquee loop at most.
            if(mMqStopAction != null){
                mMarqueeThreadHandler.removeCallbacks(mMqStopAction);
                mMqStopAction = null;
                Logger.debug(LOG_TAG, "setTitle", "removeCallbacks");
            }

            if (mStartMq != null && mStartMq.isRunning()) {
                Logger.debug(LOG_TAG, "setTitle", "mStartMq cancel");
                mStartMq.cancel();
            }

            if (mEndMq != null && mEndMq.isRunning()) {
                Logger.debug(LOG_TAG, "setTitle", "mEndMq cancel");
                mEndMq.cancel();
            }
            
            // With the example above, 310 > 266, so a marquee round starts after 3000 ms; text
            // that fits stays still.
            if (realTextLeng > titleTextLeng) {
                Logger.debug(LOG_TAG, "setTitle", "realTextLeng > titleTextLeng");
                
                mMqStopAction = new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(LOG_TAG, "setTitle", "Runnable: "+realTextLeng);
                        requestMarquee(realTextLeng, titleTextLeng);
                    }
                };
                mMarqueeThreadHandler.postDelayed(mMqStopAction, 3000);
            }
        }

        return ret;
    }

    /**
     * Runs one marquee round: the current text scrolls out by the title length plus overflow, the
     * copy in mNewTitle scrolls in from one title length away, and the end of the second animation
     * schedules the next round after 3 s, looping until setTitle or a swipe cancels it.
     */
    public void requestMarquee(int realHeight, int currHeight) {
        // Overflow in pixels; e.g. 310 - 266 = 44.
        int renderTitleHeight = (realHeight - currHeight);
        Logger.debug(LOG_TAG, "requestMarquee", "Start!! realHeight: " + realHeight);

        mStartMqListener = new CockTailMarquee.OnCockTailMarquee() {

            @Override
            public void onMarquee(int curY) {
                // When the start marquee reports through onMarquee while still running, the copy
                // is filled with the same entry (no marquee of its own) and starts sliding in.
                if (mStartMq.isRunning()) {
                    mNewTitle.setVisibility(View.VISIBLE);
                    setTitle(mNewTitle, mPosition, false);
                    mEndMqView.startAnimation(mEndMq);
                }
            }
        };

        mEndMqListener = new CockTailMarquee.OnCockTailMarquee() {
            @Override
            public void onMarquee(int curY) {
            }
        };

        // Moves the text past both the visible length and its overflow; e.g. (400 + 44) * -1 =
        // -444.
        int offset = (mTitleHeight + renderTitleHeight) * -1;

        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mStartMq = new CockTailMarquee(mContext, 0.0f, 0.0f, 0.0f, offset,
                    mOrientation);
        } else {
            mStartMq = new CockTailMarquee(mContext, 0.0f, offset, 0.0f, 0.0f,
                    mOrientation);
        }
        mStartMq.setListener(mStartMqListener);
        mStartMq.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug(LOG_TAG, "requestMarquee", "mStartMq onAnimationEnd!!");
                // Listener dropped once the outgoing scroll ends so later callbacks cannot restart
                // the copy.
                mStartMq.setListener(null);
            }
        });

        // The copy starts one title length away along the axis and ends at 0.
        int endOffset = mTitleHeight * 1;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mEndMq = new CockTailMarquee(mContext, 0.0f, 0.0f, endOffset, 0.0f, mOrientation);
        } else {
            mEndMq = new CockTailMarquee(mContext, endOffset, 0.0f, 0.0f, 0.0f, mOrientation);
        }
        
        mEndMq.setListener(mEndMqListener);
        mEndMq.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug(LOG_TAG, "requestMarquee", "mEndMq onAnimationEnd!!");
                // Both animations are cleared so the views return to their laid-out places before
                // the next round.
                mStartMqView.clearAnimation();
                mEndMqView.clearAnimation();
                // The next round is scheduled only if mEndMq still reports running when it ends.
                if (mEndMq.isRunning() ) {
                    mEndMq.setListener(null);
                    mNewTitle.setVisibility(View.INVISIBLE);

                    if(mMqStopAction != null){
                        mMarqueeThreadHandler.removeCallbacks(mMqStopAction);
                        mMqStopAction = null;
                        Logger.debug(LOG_TAG, "requestMarquee", "removeCallbacks");
                    }
                    
                    // schedule the next marquee round
                    mMqStopAction = new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(LOG_TAG, "setTitle", "requestMarquee: "+realHeight);
                            requestMarquee(realHeight,currHeight);
                        }
                    };
                    mMarqueeThreadHandler.postDelayed(mMqStopAction, 3000);
                }
            }
        });

        // Marquee targets are looked up on every round from the current and the new title.
        mStartMqView = (LinearLayout) mCurrTitle.findViewById(R.id.scroll_marquee);
        mEndMqView = (LinearLayout) mNewTitle.findViewById(R.id.scroll_marquee);

        mStartMqView.startAnimation(mStartMq);
    }

    public void setPosition(int position) {
        // Position is always stored; drawing happens only when attached, and mNewTitle is hidden
        // only if the title really changed.
        mPosition = position;
        Logger.debug(LOG_TAG, "setPosition", ""+position);
        if(mAttachView){
            if (setTitle(mCurrTitle, position) ) {
                mNewTitle.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each getter returns the field of mData at position, or a default ("" , null, false or -1)
     * when mData is null or position is not below its size.
     */
    public String getStationName(int position) {
        String stationName;
        stationName = (mData != null && mData.size() > position) ? mData.get(position).stationName : "";
        return stationName;
    }

    public String getStationId(int position) {
        String stationId;
        stationId = (mData != null && mData.size() > position) ? mData.get(position).stationId : null;
        return stationId;
    }
    public boolean isMyStation(int position) {
        boolean isMyStation;
        isMyStation = (mData != null && mData.size() > position) ? mData.get(position).isMyStation : false;
        return isMyStation;
    }
    
    /**
     * The -1 default is what setTitle uses to detect a position with no data.
     */
    public int getOrdinal(int position) {
        int ordinal;
        ordinal = (mData != null && mData.size() > position) ? mData
                .get(position).ordinal : -1;
        return ordinal;
    }

    public String getSongArtistName(int position) {
        String title;
        title = (mData != null && mData.size() > position) ? mData
                .get(position).songArtistName : "";
        return title;
    }

    public String getStationType(int position) {
        String stationType;
        stationType = (mData != null && mData.size() > position) ? mData
                .get(position).stationType : null;
        return stationType;
    }

    /**
     * Enables or disables the next-command button; the listener stays attached.
     */
    public void setSkipState(boolean enabled) {
        mSkipButton.setEnabled(enabled);
    }
    
    public void setBackSkipState(boolean enabled) {
        mPrevButton.setEnabled(enabled);
    }
    
    /**
     * Acts only on a real change: showing the prev button restores the full title length, hiding
     * it switches to the two-button length; either way the fade edge is flagged for re-layout.
     */
    public void setBackBtnVisibility(boolean visible){
        if (visible && mPrevButton.getVisibility() == View.GONE){
            mTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_player_title_height);
            RelativeLayout.LayoutParams layoutParam;
            layoutParam = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParam.height = mTitleHeight;
            } else {
                layoutParam.width = mTitleHeight;
            }
            mRootView.setLayoutParams(layoutParam);
            mFadeEdgeLayout = false;
            mPrevButton.setVisibility(View.VISIBLE);
        }else{
            if (!visible && mPrevButton.getVisibility() == View.VISIBLE){
                mTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_player_title_height_two_button);
                RelativeLayout.LayoutParams layoutParam;
                layoutParam = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParam.height = mTitleHeight;
                } else {
                    layoutParam.width = mTitleHeight;
                }
                mRootView.setLayoutParams(layoutParam);
                mFadeEdgeLayout = false;
                mPrevButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Places the fade view at the far end of the title area, mFadeLength thick; e.g. length 1000,
     * mTitleHeight 400 and fade 80 give a leading margin of 320 and a trailing margin of 600; the
     * colour is applied on every call, the layout only after a reset.
     */
    public void drawFadeEdge(int length, int R, int G, int B) {
        if (mFadeEdgeLayout == false) {
            FrameLayout.LayoutParams layoutParam;
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mFadeLength);
                layoutParam.topMargin = mTitleHeight - mFadeLength;
                layoutParam.bottomMargin = length - mTitleHeight;
            } else {
                layoutParam = new FrameLayout.LayoutParams(mFadeLength, LayoutParams.MATCH_PARENT);
                layoutParam.leftMargin = mTitleHeight - mFadeLength;
                layoutParam.rightMargin = length - mTitleHeight;
            }
            mFadeEdgeView.setLayoutParams(layoutParam);
            mFadeEdgeLayout = true;
        }

        mFadeEdgeView.setColor(R, G, B);
        mFadeEdgeView.invalidate();
        mFadeEdgeView.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Only clears the attached flag, so setPosition keeps storing the index but draws nothing
     * until the next global layout.
     */
    public void hideVisibility(){
        mAttachView = false;
    }
    
    public void showVisibility(){
        // Clearing the tag defeats the duplicate check, so the current title is always redrawn and
        // its marquee rescheduled.
        mNewTitle.setVisibility(View.INVISIBLE);
        mCurrTitle.setTag(null);
        setTitle(mCurrTitle, mPosition);
    }
    
    
    /**
     * While playing, the button shows the pause icon and pause description; otherwise play.
     */
    public void setPlayingState(boolean isPlaying) {
        mToggleButton.setContentDescription(isPlaying?getResources().getString(R.string.mr_accessibility_pause):getResources().getString(R.string.mr_accessibility_play));
        mToggleButton.setBackgroundResource(isPlaying?R.drawable.mr_btn_pause_cocktail:R.drawable.mr_btn_play_cocktail);
    }
    
    /**
     * Callbacks the strip uses to hand playback, direction and tap decisions to its owner, and to
     * read the background index passed to the station list.
     */
    public interface OnPlayerControl {

        /**
         * Called after a swipe settles, with the new index and an offset of 0.
         */
        void onRequestPlay(int index, int msec);

        void onScrollPlayerMode(boolean isScrollUP);

        void onTapStationOnPlayMode(int index);

        int getCurrBgIndex();
    }

    /**
     * Runs on every layout pass but acts only when not yet attached, so setPosition is applied
     * once per attachment.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (mAttachView == false) {
                Logger.debug(LOG_TAG, "onGlobalLayout", "it is not Attached");
                mAttachView = true;   
                setPosition(mPosition);
            }
        }
    };

}
