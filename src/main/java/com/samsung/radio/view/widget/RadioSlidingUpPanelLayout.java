/*
 * Lays out every child from the top-left padding. When there are at least two children, it treats
 * the last one as a panel that a ViewDragHelper moves vertically. The panel top is paddingTop +
 * mSlideOffset * mSlideRange, so offset 0 is expanded and offset 1 leaves mPanelHeight showing.
 * Touch events go to the helper. DragHelperCallback turns positions back into mSlideOffset and
 * picks a stop on release, and when motion ends onPanelSettled sets the rest state and calls the
 * listener. The anchor stop comes from the FineTuneSetting host. Covered children are clipped
 * above the panel under a scrim that deepens as the panel rises.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.radio.fragment.FineTuningFragment;
import com.samsung.radio.util.Logger;

/**
 * A layout whose last child slides up over the others with a drag helper. The sliding child
 * shows only mPanelHeight of itself when collapsed (slide offset 1), covers the layout when
 * expanded (slide offset 0) and can rest at an anchor point between the two.
 */
public class RadioSlidingUpPanelLayout extends ViewGroup {
    private static final String TAG = RadioSlidingUpPanelLayout.class.getSimpleName();

    /** Anchor of the panel when the current station can be fine-tuned. */
    private static final float ENABLED_POINT = 0.4f;

    /** Anchor of the panel when the current station can't be fine-tuned. */
    private static final float DISABLED_POINT = 0.7f;

    /** A fling faster than this (pixels per second) moves the panel to the next stop. */
    private static final int MIN_FLING_VELOCITY = 400;

    /**
     * Whether the current station lets the panel show its controls.
     */
    public enum PanelState {
        ENABLED_STATE, DISABLED_STATE
    }

    /**
     * DRAGGING covers both a finger drag and the smooth settle after it; onPanelSettled replaces
     * it once the helper goes idle.
     */
    private enum SlideState {
        EXPANDED, COLLAPSED, ANCHORED, DRAGGING
    }

    /**
     * Listener for the panel's slide and rest positions.
     */
    public interface PanelSlideListener {
        public void onPanelSlide(View panel, float slideOffset);

        public void onPanelCollapsed(View panel);

        public void onPanelExpanded(View panel);

        public void onPanelHidden(View panel);
    }

    /**
     * Set only when the context is an Activity; otherwise it stays null.
     */
    protected Activity mActivity;
    protected ViewDragHelper mDragHelper;
    /**
     * The last child, chosen again on every measure; it is null when there are fewer than two
     * children or the last child is GONE.
     */
    protected View mSlideableView;
    protected View mDragView;
    /**
     * Part of the panel that stays visible when collapsed; the covered children are measured this
     * much shorter.
     */
    protected int mPanelHeight;
    /**
     * Pixels the panel top can travel: the measured panel height minus mPanelHeight, recomputed on
     * every layout.
     */
    protected int mSlideRange;
    /**
     * 0 means expanded and 1 means collapsed; the panel starts collapsed.
     */
    protected float mSlideOffset = 1.f;
    /**
     * 0 means no anchor, because setAnchorPoint accepts only values strictly between 0 and 1.
     */
    protected float mAnchorPoint = 0.f;
    /**
     * Offset at the moment a drag was captured, kept within 0..1 by setPreviousPoint.
     */
    protected float mPreviousPoint = 1.f;
    /**
     * True when measure found a sliding child; without one, slides and touches are ignored.
     */
    protected boolean mCanSlide;
    protected boolean mIsSlidingEnabled = true;
    protected boolean mFirstLayout = true;
    /**
     * Whether the last settle ended EXPANDED, so the first layout after re-attaching restores an
     * expanded panel instead of collapsing it.
     */
    protected boolean mPreservedExpandedState;
    protected boolean mConfigurationChanged;
    /**
     * Set by applyFirstLayoutState and consumed in drawChild, which then slides the panel to its
     * stop once.
     */
    protected boolean mPendingInitialSlide;
    /**
     * When true, covered children are drawn without the clip, while the scrim still covers only
     * the area above the panel.
     */
    protected boolean mClipDisabled;
    protected float mInitialMotionX;
    protected float mInitialMotionY;
    /**
     * Colour of the scrim; its alpha is the darkest value, reached when the panel is fully
     * expanded.
     */
    protected int mCoverColor;
    protected final Paint mCoverPaint = new Paint();
    protected final Rect mTmpRect = new Rect();

    private SlideState mSlideState = SlideState.COLLAPSED;
    private PanelState mPanelState = PanelState.ENABLED_STATE;
    private PanelSlideListener mPanelSlideListener;
    private FineTuningFragment.FineTuneSetting mFineTuneSetting;
    /**
     * Whether the panel is open beyond the collapsed position; it makes onPanelShown and
     * onPanelHidden fire once per open and once per close.
     */
    private boolean mPanelShown;

    public RadioSlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public RadioSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        setWillNotDraw(false);
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
        // The 0.5 sensitivity doubles the helper's touch slop, and the minimum fling speed is
        // converted from dp to pixels: 400 at a density of 3 gives 1200 pixels per second.
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public void setFineTuneSetting(FineTuningFragment.FineTuneSetting setting) {
        mFineTuneSetting = setting;
    }

    /**
     * Asks the host whether the current station can be fine-tuned.
     */
    PanelState updatePanelState() {
        // Without a FineTuneSetting the state is always ENABLED_STATE.
        mPanelState = (mFineTuneSetting != null) ? mFineTuneSetting.getPanelState() : PanelState.ENABLED_STATE;
        return mPanelState;
    }

    public boolean isEnabledState() {
        return mPanelState == PanelState.ENABLED_STATE;
    }

    public float getEnabledPoint() {
        return ENABLED_POINT;
    }

    public float getDisabledPoint() {
        return DISABLED_POINT;
    }

    /**
     * The anchor the panel opens to for the current station.
     */
    public float getInitPoint() {
        return isEnabledState() ? getEnabledPoint() : getDisabledPoint();
    }

    public void setAnchorPoint(float anchorPoint) {
        // 0 and 1 are rejected because they are the expanded and collapsed ends; an invalid value
        // leaves the old anchor in place.
        if (anchorPoint > 0 && anchorPoint < 1) {
            mAnchorPoint = anchorPoint;
        }
    }

    public void setPreviousPoint(float previousPoint) {
        if (previousPoint >= 0 && previousPoint <= 1) {
            mPreviousPoint = previousPoint;
        }
    }

    public void setCoveredFadeColor(int color) {
        mCoverColor = color;
        invalidate();
    }

    public void setPanelHeight(int height) {
        mPanelHeight = height;
        // A new height changes both the measured child heights and mSlideRange, so a full layout
        // pass is requested.
        requestLayout();
    }

    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    public void setSlidingEnabled(boolean enabled) {
        mIsSlidingEnabled = enabled;
    }

    public boolean isExpanded() {
        return mSlideState == SlideState.EXPANDED;
    }

    public boolean isAnchored() {
        return mSlideState == SlideState.ANCHORED;
    }

    public boolean isDragging() {
        return mSlideState == SlideState.DRAGGING;
    }

    /**
     * true if the panel covers the whole layout
     */
    public boolean isFullScreen() {
        // A drag can't push the offset below 0, because clampViewPositionVertical keeps the top at
        // or below the top padding.
        return mSlideOffset <= 0.f;
    }

    /**
     * Opens the panel at the anchor of the current station.
     */
    public void showPanel() {
        // The panel state is refreshed first so that the anchor matches the current station: 0.4
        // when enabled and 0.7 when disabled.
        updatePanelState();
        setAnchorPoint(getInitPoint());
        slideTo(mAnchorPoint);
    }

    public boolean expandPanel() {
        return expandPane();
    }

    public boolean collapsePanel() {
        return collapsePane();
    }

    public boolean expandPane() {
        updatePanelState();
        return slideTo(0.f);
    }

    public boolean collapsePane() {
        // Offset 1 places the panel top mSlideRange below the top padding, which leaves
        // mPanelHeight in view.
        return slideTo(1.f);
    }

    /**
     * Puts the panel back to the collapsed position at once.
     */
    public void resetSlide() {
        // abort stops any running settle so it can't move the panel after this reset; the
        // requested layout applies the new position, and no listener is called.
        mDragHelper.abort();
        mSlideOffset = 1.f;
        // Clearing mPanelShown here means onPanelHidden is not called for this close.
        mPanelShown = false;
        mSlideState = SlideState.COLLAPSED;
        requestLayout();
    }

    public boolean slideTo(float slideOffset) {
        // Before the first measure there is no sliding view, so nothing moves.
        if (mSlideableView == null) {
            return false;
        }
        return slideViewTo(mSlideableView, mSlideableView.getLeft(), slideOffset);
    }

    /**
     * Smoothly moves the sliding view to the given slide offset.
     */
    boolean slideViewTo(View view, int left, float slideOffset) {
        if (!mCanSlide) {
            return false;
        }
        // Offset to pixels: with mSlideRange 1000 and a top padding of 0, offset 0.4 gives a top
        // of 400.
        final int top = getPaddingTop() + (int) (slideOffset * mSlideRange);
        // smoothSlideViewTo returns true while motion remains, and computeScroll continues the
        // settle on each frame.
        if (mDragHelper.smoothSlideViewTo(view, left, top)) {
            postInvalidateOnAnimation();
            return true;
        }
        // already there
        onPanelSettled();
        // When the panel is already in place, onPanelSettled has just updated the state, and false
        // tells the caller that no animation started.
        return false;
    }

    /**
     * Called when the panel opens from the collapsed position.
     */
    void onPanelShown(View panel) {
        Logger.debug(TAG, "onPanelShown", "offset " + mSlideOffset);
    }

    /**
     * Called when the opened panel comes back to the collapsed position.
     */
    void onPanelHidden(View panel) {
        Logger.debug(TAG, "onPanelHidden", "offset " + mSlideOffset);
    }

    /**
     * Any offset strictly between 0 and 1 counts as anchored, even when it is not mAnchorPoint.
     */
    private void onPanelSettled() {
        final SlideState state;
        if (mSlideOffset <= 0.f) {
            state = SlideState.EXPANDED;
        } else if (mSlideOffset >= 1.f) {
            state = SlideState.COLLAPSED;
        } else {
            state = SlideState.ANCHORED;
        }
        mSlideState = state;
        // Remembered so that a panel re-attached to the window reopens expanded on its first
        // layout.
        mPreservedExpandedState = state == SlideState.EXPANDED;
        // A collapsed settle calls onPanelCollapsed every time, but onPanelHidden only when the
        // panel had been shown.
        if (state == SlideState.COLLAPSED) {
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelCollapsed(mSlideableView);
            }
            if (mPanelShown) {
                mPanelShown = false;
                onPanelHidden(mSlideableView);
            }
        } else {
            // Anchored settles call no listener method; only the first settle after opening calls
            // onPanelShown.
            if (state == SlideState.EXPANDED && mPanelSlideListener != null) {
                mPanelSlideListener.onPanelExpanded(mSlideableView);
            }
            if (!mPanelShown) {
                mPanelShown = true;
                onPanelShown(mSlideableView);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read only by applyFirstLayoutState, which runs on the first layout after the view is
        // attached.
        mConfigurationChanged = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The next layout derives the offset from mPreservedExpandedState instead of keeping the
        // current offset.
        mFirstLayout = true;
    }

    /**
     * After the first layout the state follows the offset laid out; an anchored panel is moved
     * back to its anchor on the next draw.
     */
    protected void applyFirstLayoutState() {
        // An anchored state is kept so drawChild can slide back to the anchor; any other state
        // follows the offset, which the first layout set to 0 or 1.
        if (mSlideState != SlideState.ANCHORED) {
            mSlideState = mSlideOffset <= 0.f ? SlideState.EXPANDED : SlideState.COLLAPSED;
        }
        if (mConfigurationChanged || mSlideState == SlideState.ANCHORED) {
            // mConfigurationChanged is cleared here, so a later first layout slides again only
            // after another configuration change.
            mPendingInitialSlide = true;
            mConfigurationChanged = false;
        }
    }

    protected boolean isDragViewUnder(int x, int y) {
        View dragView = mDragView != null ? mDragView : mSlideableView;
        if (dragView == null) {
            return false;
        }
        int[] viewLocation = new int[2];
        dragView.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        // Both positions are taken on screen so the test also works when the drag view is nested
        // inside the panel: a touch at (10, 20) in a layout placed at screen (0, 100) is tested at
        // (10, 120).
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        // The right and bottom edges are exclusive.
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + dragView.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + dragView.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int layoutHeight = heightSize - getPaddingTop() - getPaddingBottom();
        final int layoutWidth = widthSize - getPaddingLeft() - getPaddingRight();
        final int childCount = getChildCount();

        // Cleared so that a last child which has been removed or hidden stops being the sliding
        // view.
        mSlideableView = null;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // the last child is the sliding one
            lp.slideable = (i == childCount - 1) && childCount > 1;
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Covered children stop mPanelHeight short of the bottom so the collapsed panel does
            // not hide them: a height of 1920 with a panel height of 200 gives 1720.
            int height = lp.slideable ? layoutHeight : layoutHeight - mPanelHeight;
            final int childHeightSpec;
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                // A fixed height is used as given, regardless of the space available.
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            final int childWidthSpec;
            if (lp.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.AT_MOST);
            } else if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
            if (lp.slideable) {
                mSlideableView = child;
            }
        }
        // mCanSlide follows measurement, so a hidden last child turns off both sliding and touch
        // handling.
        mCanSlide = mSlideableView != null;
        // The layout always takes the full size it was offered, whatever the spec modes are.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int childCount = getChildCount();

        if (mFirstLayout) {
            // Only the first layout after attaching chooses the offset, 0 to restore an expanded
            // panel and 1 otherwise; later layouts keep the current offset so a moving panel is
            // not reset.
            mSlideOffset = mCanSlide && mPreservedExpandedState ? 0.f : 1.f;
        }

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int childHeight = child.getMeasuredHeight();
            int childTop = paddingTop;
            if (lp.slideable) {
                // Recomputed from the measured height on each layout: 1920 - 200 gives 1720 pixels
                // of travel.
                mSlideRange = childHeight - mPanelHeight;
                // At offset 0.5 this places the panel top 860 pixels below the top padding.
                childTop += (int) (mSlideRange * mSlideOffset);
            }
            // Every child starts at the top-left padding; only the sliding child is shifted down.
            child.layout(paddingLeft, childTop, paddingLeft + child.getMeasuredWidth(), childTop + childHeight);
        }

        if (mFirstLayout) {
            // This runs after the children are placed, so the state matches the offset just
            // applied.
            applyFirstLayoutState();
        }
        mFirstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanSlide || !mIsSlidingEnabled) {
            // cancel drops any gesture the helper was tracking, so a gesture that began before
            // sliding was disabled is not resumed.
            mDragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mDragHelper.cancel();
            // UP and CANCEL end the gesture here, and the children keep these events.
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionX = ev.getX();
            mInitialMotionY = ev.getY();
            // a touch on the drag view is the panel's from its DOWN (a drag or a tap), whatever lies under it
            if (!isDragViewUnder((int) mInitialMotionX, (int) mInitialMotionY)) {
                mDragHelper.cancel();
                return false;
            }
        }
        // Returning true on DOWN sends the rest of the gesture to onTouchEvent, where the helper
        // captures the panel once the movement passes its slop.
        return mDragHelper.shouldInterceptTouchEvent(ev) || action == MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanSlide || !mIsSlidingEnabled) {
            return super.onTouchEvent(ev);
        }
        // Every event is fed to the helper, which captures and moves the panel, while the tap
        // check below runs alongside it.
        mDragHelper.processTouchEvent(ev);
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionX = ev.getX();
            mInitialMotionY = ev.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            final float dx = ev.getX() - mInitialMotionX;
            final float dy = ev.getY() - mInitialMotionY;
            final int slop = mDragHelper.getTouchSlop();
            // a tap on the drag view opens a collapsed panel and collapses an open one
            if (dx * dx + dy * dy < slop * slop && isDragViewUnder((int) ev.getX(), (int) ev.getY())) {
                if (mSlideState == SlideState.COLLAPSED) {
                    // showPanel opens the panel to the anchor for the current station, not to the
                    // expanded position.
                    showPanel();
                } else {
                    collapsePane();
                }
            }
        }
        // Every event is consumed so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) advances the settle by one frame and returns true while motion
        // remains.
        if (mDragHelper.continueSettling(true)) {
            // If sliding stopped in the meantime because measure found no sliding child, the
            // settle is dropped.
            if (!mCanSlide) {
                mDragHelper.abort();
                return;
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        boolean drawScrim = false;
        final int save = canvas.save();
        // Only covered children get the clip and the scrim, and only while the panel is above its
        // collapsed position.
        if (mCanSlide && !lp.slideable && mSlideableView != null && mSlideOffset < 1) {
            // draw the covered child only above the sliding view
            canvas.getClipBounds(mTmpRect);
            // Limits the area to the part above the panel top, in this layout's coordinates.
            mTmpRect.bottom = Math.min(mTmpRect.bottom, mSlideableView.getTop());
            if (!mClipDisabled) {
                canvas.clipRect(mTmpRect);
            }
            drawScrim = true;
        }
        final boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        if (drawScrim) {
            // The unsigned shift keeps a cover alpha above 127 from turning negative.
            final float alpha = (mCoverColor & 0xff000000) >>> 24;
            // The alpha scales with how far the panel has risen: a cover alpha of 200 at offset
            // 0.25 gives (int)(200 * 0.75) = 150, over the same RGB.
            final int color = (int) (alpha * (1.f - mSlideOffset)) << 24 | (mCoverColor & 0xffffff);
            mCoverPaint.setColor(color);
            canvas.drawRect(mTmpRect, mCoverPaint);
        }
        // Done while drawing, so the slide starts after the first layout has placed the panel.
        if (mSlideableView != null && mPendingInitialSlide) {
            if (isAnchored()) {
                slideViewTo(mSlideableView, 0, mAnchorPoint);
            } else {
                // Any state other than anchored ends up collapsed here.
                collapsePane();
            }
            // Cleared so this slide runs only once for each first layout.
            mPendingInitialSlide = false;
        }
        return result;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margin params keep their margins, while any other params keep only their width and
        // height.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of another class are rejected, so addView replaces them through
        // generateLayoutParams.
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the sliding child can be captured, and only while sliding is enabled.
            return mIsSlidingEnabled && child == mSlideableView;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // The offset at the start of the drag is recorded before the drag changes it.
            setPreviousPoint(mSlideOffset);
            // A closed panel gets a fresh anchor for the current station at the start of a drag,
            // so a release can stop there; an open panel keeps its current anchor.
            if (!mPanelShown) {
                updatePanelState();
                setAnchorPoint(getInitPoint());
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                onPanelSettled();
            } else {
                // Both dragging and settling map to DRAGGING, so isDragging is also true during
                // the release animation.
                mSlideState = SlideState.DRAGGING;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Pixels back to offset: a top of 430 with 0 padding and a range of 1720 gives 0.25;
            // with no range, the panel counts as collapsed.
            mSlideOffset = mSlideRange > 0 ? (float) (top - getPaddingTop()) / mSlideRange : 1.f;
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelSlide(changedView, mSlideOffset);
            }
            // Redraws so that the clip and the scrim follow the panel.
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // stops in order from the top: expanded, anchor, collapsed
            float target;
            // Negative velocity means upward, and the helper reports a velocity below its minimum
            // fling speed as 0, so a slow release takes the last branch.
            if (yvel < 0) {
                // Moving upward, a panel below the anchor stops at the anchor, while one at or
                // above it goes to expanded.
                target = (mAnchorPoint > 0 && mSlideOffset > mAnchorPoint) ? mAnchorPoint : 0.f;
            } else if (yvel > 0) {
                // Moving downward, a panel above the anchor stops at the anchor, while one at or
                // below it goes to collapsed.
                target = (mAnchorPoint > 0 && mSlideOffset < mAnchorPoint) ? mAnchorPoint : 1.f;
            } else {
                // the nearest stop
                target = mSlideOffset < 0.5f ? 0.f : 1.f;
                // With no velocity, 0 or 1 is chosen by the halfway line, then the anchor wins if
                // it is strictly closer: with anchor 0.4, offset 0.55 goes to 0.4 (0.15 against
                // 0.45).
                if (mAnchorPoint > 0 && Math.abs(mSlideOffset - mAnchorPoint) < Math.abs(mSlideOffset - target)) {
                    target = mAnchorPoint;
                }
            }
            // The helper animates from the release point; when it reaches IDLE,
            // onViewDragStateChanged calls onPanelSettled.
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(),
                    getPaddingTop() + (int) (target * mSlideRange));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper count vertical movement past its slop as a drag of
            // this view.
            return mSlideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            // Keeps the top between the top padding (expanded) and the padding plus the range
            // (collapsed).
            return Math.min(Math.max(top, topBound), topBound + mSlideRange);
        }
    }

    /**
     * Layout parameters; slideable marks the sliding child.
     */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * Set by onMeasure rather than read from attributes.
         */
        boolean slideable;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }
}
