/*
 * Single-line marquee TextView that can tell a listener when the framework marquee stops, and
 * reports whether its text is wide enough to need scrolling. Selecting the view starts the
 * marquee. After each draw, onDraw reads TextView's private marquee object and its status byte by
 * reflection. When the view is still selected and the status is 0, it deselects itself and calls
 * onMarqueeStopped; deselecting clears selectedFlag, so this happens once per selection. setText
 * measures the text width, and needsScroll compares it with the screen width minus twice a padding
 * dimension.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.Logger;

import java.lang.reflect.Field;

/**
 * This class provides marquee effect for Text View.
 *
 */
public class ScrollTextView extends TextView {
    private final static String logTag = ScrollTextView.class.getSimpleName();

    public interface MarqueeListener {
        void onMarqueeStopped();
    }

    private MarqueeListener listener;
    /**
     * Mirrors the last value passed to setSelected, because the override records it before calling
     * the superclass.
     */
    private boolean selectedFlag = false;
    /**
     * Text width in pixels as measured by the last setText; -1 means not measured.
     */
    private int textWidth = -1;
    private int layoutWidth = -1;

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupMarquee(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMarquee(context);
    }

    public ScrollTextView(Context context) {
        super(context);
        setupMarquee(context);
    }

    public void setupMarquee(Context context) {
        this.setSingleLine(true);
        this.setHorizontalFadingEdgeEnabled(true);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.setHorizontallyScrolling(true);
        // For a MARQUEE ellipsize, the text only scrolls while the view is selected.
        this.setSelected(true);

        // save layout size (screen size - padding)
        int PADDING = context.getResources().getDimensionPixelSize(R.dimen.mr_spinner_left_padding);
        // Based on the full display width, not on the view's own laid-out width.
        layoutWidth = context.getResources().getDisplayMetrics().widthPixels;
        layoutWidth = layoutWidth - PADDING * 2; // left/right padding
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            try {
                // The superclass of the runtime class is TextView for direct instances; for a
                // subclass the lookup would search ScrollTextView and fail.
                Field fieldMarquee = this.getClass().getSuperclass()
                        .getDeclaredField("mMarquee");
                fieldMarquee.setAccessible(true);
                Object obj = fieldMarquee.get(this);

                if (obj != null) {
                    Field fieldStatus = obj.getClass()
                            .getDeclaredField("mStatus");
                    fieldStatus.setAccessible(true);
                    byte status = fieldStatus.getByte(obj);

                    if (selectedFlag == true && status == 0) {
                        this.setSelected(false);
                        listener.onMarqueeStopped();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selectedFlag = selected;
        super.setSelected(selected);
    }

    public boolean needsScroll() {
        Logger.warn(logTag, "checkNeededScroll", "mLayoutWidth: " + layoutWidth + ", mTextWidth: "
                + textWidth);
        // True when the measured text is at least as wide as the available width. A screen of 720
        // with a padding of 20 gives 680, so text measuring 680 or more needs scrolling.
        if (layoutWidth > 0 && (textWidth > layoutWidth || textWidth == layoutWidth)) {
            return true;
        } else {
            return false;
        }
    }

    public void setListener(MarqueeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // For null text the rectangle stays empty, so the width becomes 0.
        Rect bounds = new Rect();
        Paint textPaint = this.getPaint();

        if (text != null) {
            int length = text.length();
            textPaint.getTextBounds(text.toString(), 0, length, bounds);
        }
        textWidth = bounds.width();
    }
}
