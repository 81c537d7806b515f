/*
 * Sliding panel variant where the enabled point and the initial point are both 0, the raised
 * position. onLayout stacks the children from the top and pushes the slideable child down by its
 * slide range times mSlideOffset; drawChild clips the other children above that pane and paints a
 * scrim that fades as the pane rises. A tap on the drag view, detected on touch up, either slides
 * the panel to its anchor while hiding the dial blur and banner, or collapses it. setActivity must
 * supply a MusicRadioMainActivity before any tap, as the touch code casts mActivity to that type.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.util.Logger;

/**
 * Overrides certain methods of RadioSlidingUpPanelLayout in order to suit the needs of
 * exhibition device
 */
public class ExhibitionSlidingUpPanelLayout extends RadioSlidingUpPanelLayout {
    private static final String TAG = ExhibitionSlidingUpPanelLayout.class.getSimpleName();

    private boolean audioInterrupted = false;


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(TAG, "onConfigurationChanged",
                "onConfigurationChanged" + " EnabledPoint: " + getEnabledPoint());
        // Only records the change on tablets; nothing else is done here for a configuration
        // change.
        if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
            mConfigurationChanged = true;
        }
    }


    @Override
    public float getEnabledPoint() {
        Logger.debug(TAG, "getEnabledPoint", "getEnabledPoint");
        // 0 is the top offset, so anchoring at this point raises the panel fully.
        return 0.0f;
    }


    @Override
    public float getInitPoint() {
        Logger.debug(TAG, "getInitPoint", "getInitPoint");

        return 0.0f;
    }


    public ExhibitionSlidingUpPanelLayout(Context context) {
        this(context, null);
    }


    public ExhibitionSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ExhibitionSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setActivity(Activity activity) {
        mActivity = activity;
    }


    @Override
    public void setAnchorPoint(float anchorPoint) {
        Logger.debug(TAG, "setAnchorPoint", "setAnchorPoint");

        // Values outside [0, 1) are ignored and the previous point stays; 1.0, the collapsed
        // offset, is refused.
        if (anchorPoint >= 0 && anchorPoint < 1) {
            mAnchorPoint = anchorPoint;
        }
    }


    @Override
    public void setPreviousPoint(float previousPoint) {
        Logger.debug(TAG, "setPreviousPoint", "setPreviousPoint");

        // Same [0, 1) range rule as setAnchorPoint.
        if (previousPoint >= 0 && previousPoint < 1) {
            mPreviousPoint = previousPoint;
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int childCount = getChildCount();
        // yStart is where the next non-sliding child goes.
        int yStart = paddingTop;
        // the sliding child is offset from the top of the previously laid out child
        int childTop = paddingTop;

        Logger.debug(TAG, "onLayout", "onLayout" + " mFirstLayout: " + mFirstLayout
                + ", mPreservedExpandedState: " + mPreservedExpandedState + ", mCanSlide: " + mCanSlide
                + ", mSlideOffset : " + mSlideOffset);

        if (mFirstLayout) {
            // Only the first layout picks the offset: 0 keeps a preserved expanded panel raised,
            // otherwise 1 collapses it; later layouts reuse the current offset.
            mSlideOffset = mCanSlide && mPreservedExpandedState ? 0.f : 1.f;
        }

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int childHeight = child.getMeasuredHeight();

            if (lp.slideable) {
                // Example: a sliding child 800 high with panel height 100 has a range of 700, so
                // offset 1 places it 700 below the previous child's top, leaving 100 visible, and
                // offset 0 places it at that top.
                mSlideRange = childHeight - mPanelHeight;
                childTop = (int) (mSlideRange * mSlideOffset) + childTop;
            } else {
                childTop = yStart;
            }

            final int childBottom = childTop + childHeight;
            final int childLeft = paddingLeft;
            final int childRight = childLeft + child.getMeasuredWidth();

            child.layout(childLeft, childTop, childRight, childBottom);

            // After layout the height equals the measured height, so each child starts below the
            // ones before it.
            yStart += child.getHeight();
        }

        if (mFirstLayout) {
            applyFirstLayoutState();
        }

        // Cleared so the offset chosen above is not reapplied on later layouts.
        mFirstLayout = false;
    }


    /**
     * Set if the panel is slideable in exhibition device
     * 
     * @param enabled
     */
    @Override
    public void setSlidingEnabled(boolean enabled) {
        super.setSlidingEnabled(enabled);
        // when sliding is disabled, dim the bottom grab bar
        if (mDragView != null && !isExpanded()) {
            View view = mDragView.findViewById(R.id.mr_exhibition_grab_bar_bottom);
            if (view != null) {
                view.setAlpha(enabled ? 1.0f : 0.15f);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.debug(TAG, "onTouchEvent", "onTouchEvent");

        // Without sliding, the event goes to the base handling and the drag helper is not fed.
        if (!mCanSlide || !mIsSlidingEnabled) {
            Logger.debug(TAG, "onTouchEvent", "can't slide. slide - " + mCanSlide + ", enable - "
                    + mIsSlidingEnabled);
            return super.onTouchEvent(ev);
        }

        if (mDragHelper == null) {
            Logger.debug(TAG, "onTouchEvent", "drag helper is null");
            return false;
        }

        final int action = ev.getAction();

        // The drag helper sees every event before the tap checks below.
        mDragHelper.processTouchEvent(ev);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Each press resets the anchor and previous point to 0, so a tap that follows
                // opens the panel fully.
                setAnchorPoint(getEnabledPoint());
                setPreviousPoint(getEnabledPoint());

                final float x = ev.getX();
                final float y = ev.getY();
                mInitialMotionX = x;
                mInitialMotionY = y;

                Logger.debug(TAG, "onTouchEvent", "onTouchEvent down dx: " + x + " dy: " + y);
                break;
            }

            case MotionEvent.ACTION_UP: {
                final float x = ev.getX();
                final float y = ev.getY();
                final float dx = x - mInitialMotionX;
                final float dy = y - mInitialMotionY;
                final int slop = mDragHelper.getTouchSlop();

                Logger.debug(TAG, "onTouchEvent", "onTouchEvent up dx: " + dx + " dy: " + dy
                        + " slop: " + slop);
                // The tap test compares squared distances: with slop 8, moves of 5 and 5 give 50 <
                // 64 and count as a tap, while 6 and 6 give 72 and do not.
                if (dx * dx + dy * dy < slop * slop
                        && isDragViewUnder((int) x, (int) y)) {
                    View toCapture = mDragView != null ? mDragView : mSlideableView;
                    if (toCapture != null && toCapture.getVisibility() == View.VISIBLE) {
                        toCapture.playSoundEffect(SoundEffectConstants.CLICK);
                        // Collapsed: hide the dial blur and banner, then slide to the anchor.
                        // Expanded or anchored: restore the blur and collapse. Only the collapsed
                        // case returns true.
                        if (!isExpanded() && !isAnchored()) {
                            if (((MusicRadioMainActivity) mActivity).getRadioDialFragment() != null) {
                                ((MusicRadioMainActivity) mActivity).getRadioDialFragment().hideDialAndWallpaerBlur(true);
                                ((MusicRadioMainActivity) mActivity).dismissBanner();
                            }
                            slideViewTo(mSlideableView, 0, mAnchorPoint);
                            return true;
                        } else {
                            if (((MusicRadioMainActivity) mActivity).getRadioDialFragment() != null) {
                                ((MusicRadioMainActivity) mActivity).getRadioDialFragment()
                                        .hideDialAndWallpaerBlur(false);
                            }
                            collapsePane();
                            return false;
                        }
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }


    @Override
    public boolean expandPane() {
        Logger.debug(TAG, "expandPane", "expandPane");
        // Offset 0 is the raised position used by onLayout.
        return slideTo(0.0f);
    }


    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result;
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        boolean drawScrimOnly = false;
        // Clip the non-sliding child so that it is drawn only above the sliding pane
        final int save = canvas.save(Canvas.CLIP_SAVE_FLAG);
        // Clips only non-sliding children, and only while the pane is above its collapsed offset
        // of 1.
        if (mCanSlide && !lp.slideable && mSlideableView != null && mSlideOffset < 1) {
            canvas.getClipBounds(mTmpRect);
            mTmpRect.bottom = Math.min(
                    mTmpRect.bottom,
                    mSlideableView.getTop()
                            + (mDragView != null ? mDragView.getPaddingTop() : 0));
            // With clipping off the child draws in full, but the scrim still covers mTmpRect.
            if (!mClipDisabled) {
                canvas.clipRect(mTmpRect);
            }
            drawScrimOnly = true;
        }
        result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);

        if (drawScrimOnly) {
            // the colored scrim fades out linearly with the alpha of the cover color
            final float alpha = (mCoverColor & 0xff000000) >>> 24;
            // Example: a cover alpha of 0x99 (153) at offset 0.5 gives 76, and at offset 0 the
            // full 153.
            final float scrimAlpha = alpha * (1.f - mSlideOffset);
            final int color = (int) scrimAlpha << 24 | (mCoverColor & 0xffffff);
            mCoverPaint.setColor(color);

            canvas.drawRect(mTmpRect, mCoverPaint);
        }
        if (mSlideableView != null && mPendingInitialSlide) {
            // apply the pending panel position once
            if (isAnchored()) {
                setPreviousPoint(getEnabledPoint());
                setAnchorPoint(getEnabledPoint());
                slideViewTo(mSlideableView, 0, mAnchorPoint);
            } else {
                collapsePane();
            }
            mPendingInitialSlide = false;
        }
        return result;
    }


    /**
     * @return the audioInterrupted
     */
    public boolean isAudioInterrupted() {
        return audioInterrupted;
    }


    /**
     * @param audioInterrupted the audioInterrupted to set
     */
    public void setAudioInterrupted(boolean audioInterrupted) {
        this.audioInterrupted = audioInterrupted;
    }
}
