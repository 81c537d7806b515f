/*
 * Draws the cocktail panel background as a two-stop gradient in an ImageView added to bgView. The
 * gradient runs from one of six base colours to the same colour at half brightness, vertically in
 * portrait and horizontally otherwise. mResourceIndex picks the colour and wraps around on each
 * player-mode scroll. Station-mode scrolls only translate the image, within a quarter of the panel
 * length, and resetBg moves it back to zero. setFadeEdge passes the panel length and the colour's
 * RGB to the listener unless the mode is DEFAULT_MODE.
 */
package com.samsung.radio.view.cocktail;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Background of the cocktail panel: one of six colours, stepped with each station scroll in
 * player mode, moved along with the list in station mode, and handed to the fade edges of the
 * views in front of it.
 */
public class CockTailBgControl implements CockTailConstants {

    /**
     * Implemented by the panel, which passes the fade edge to the view of the current mode.
     */
    public interface OnBgControl {
        void onSetFadeEdge(int length, int red, int green, int blue);
    }

    /**
     * The background colours; the index is the bg_index the station list activity highlights with.
     */
    private static final int[] BG_COLORS = { 0xff25a4c2, 0xfff65533, 0xff3f87c3, 0xffda4576, 0xffe4672f,
            0xffa344e5 };

    private final Context mContext;
    private final ViewGroup mBgView;
    private final ImageView mBgImage;
    private final OnBgControl mListener;
    private final int mOrientation;
    /**
     * Index into BG_COLORS, kept within 0..5 by the constructor check and by the modulo in
     * scrollPlayerMode.
     */
    private int mResourceIndex;
    private int mCurrentMode = PLAYER_MODE;
    /**
     * This is compared only to avoid resending the fade edge when the visibility has not changed;
     * setFadeEdge does not read it.
     */
    private boolean mBackBtnVisible;
    /**
     * Current translation of the image in pixels, clamped to plus or minus a quarter of the panel
     * length.
     */
    private float mStationOffset;

    public CockTailBgControl(Context context, LayoutInflater inflater, ViewGroup bgView, OnBgControl listener,
            int orientation, int defaultBgIndex) {
        mContext = context;
        mBgView = bgView;
        mListener = listener;
        mOrientation = orientation;
        // An out-of-range default falls back to the first colour; for example, 6 or -1 both give
        // 0.
        mResourceIndex = (defaultBgIndex >= 0 && defaultBgIndex < BG_COLORS.length) ? defaultBgIndex : 0;
        mBgImage = new ImageView(context);
        // Without a bgView the image is still created and coloured but never attached, and
        // getLength then measures the image itself.
        if (mBgView != null) {
            mBgView.addView(mBgImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        applyBg();
    }

    public int getCurrResourceIndex() {
        return mResourceIndex;
    }

    public void setCurrentMode(int mode) {
        mCurrentMode = mode;
    }

    public void setBackBtnVisibility(boolean visible) {
        if (mBackBtnVisible != visible) {
            mBackBtnVisible = visible;
            // The fade edge is resent only when the visibility really changes.
            setFadeEdge(mCurrentMode);
        }
    }

    /**
     * Puts the background back in place; in station mode it is dimmed behind the list.
     */
    public void resetBg(boolean playerMode, int mode) {
        mCurrentMode = mode;
        // The offset is zeroed together with the translation, so the next scrollStationMode starts
        // from the rest position.
        mStationOffset = 0;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mBgImage.setTranslationY(0);
        } else {
            mBgImage.setTranslationX(0);
        }
        mBgImage.setAlpha(playerMode ? 1.0f : 0.6f);
    }

    /**
     * Gives the current colour to the fade edge of the view in front.
     */
    public void setFadeEdge(int mode) {
        mCurrentMode = mode;
        // Nothing is sent without a listener or in DEFAULT_MODE, though the mode is still
        // recorded.
        if (mListener == null || mode == DEFAULT_MODE) {
            return;
        }
        int color = BG_COLORS[mResourceIndex];
        mListener.onSetFadeEdge(getLength(), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * A station scroll in player mode steps to the next (or previous) colour.
     */
    public void scrollPlayerMode(boolean isLeft) {
        // Adding length - 1 steps back by one without a negative modulo: from index 0, a right
        // scroll gives (0 + 5) % 6 = 5, and a left scroll from 5 gives (5 + 1) % 6 = 0.
        mResourceIndex = (mResourceIndex + (isLeft ? 1 : BG_COLORS.length - 1)) % BG_COLORS.length;
        applyBg();
        setFadeEdge(mCurrentMode);
    }

    /**
     * The background follows a quarter of the list's movement, at most a quarter of its length.
     */
    public void scrollStationMode(int distance, boolean isUp) {
        float max = getLength() / 4f;
        // The offset accumulates a quarter of each distance and is then clamped. With a length of
        // 800 the limit is 200, so distances of 400 and then 600 give 100 and then 200 (250
        // clamped to 200).
        mStationOffset = Math.max(-max, Math.min(max, mStationOffset + distance / 4f));
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mBgImage.setTranslationY(mStationOffset);
        } else {
            mBgImage.setTranslationX(mStationOffset);
        }
    }

    private void applyBg() {
        int color = BG_COLORS[mResourceIndex];
        GradientDrawable drawable = new GradientDrawable(
                mOrientation == Configuration.ORIENTATION_PORTRAIT ? GradientDrawable.Orientation.TOP_BOTTOM
                        : GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { color, Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2) });
        mBgImage.setImageDrawable(drawable);
        mBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private int getLength() {
        View view = mBgView != null ? mBgView : mBgImage;
        int length = mOrientation == Configuration.ORIENTATION_PORTRAIT ? view.getHeight() : view.getWidth();
        // Before the first layout the view reports a size of 0, so the display size in that
        // orientation is used instead.
        if (length <= 0) {
            length = mOrientation == Configuration.ORIENTATION_PORTRAIT
                    ? mContext.getResources().getDisplayMetrics().heightPixels
                    : mContext.getResources().getDisplayMetrics().widthPixels;
        }
        return length;
    }
}
