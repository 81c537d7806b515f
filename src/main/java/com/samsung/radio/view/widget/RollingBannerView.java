/*
 * Draws a rolling strip of circular promotion images that runs vertically in portrait and
 * horizontally in landscape, and wraps around its item list. It is driven by integer scroll values
 * that arrive through onValue. During measuring, updateLayout works out how many cells to draw and
 * pushes the cell size and a centring offset to a RollingScrollView parent. The parent's scroll
 * offset then comes back through onValue, which splits it into a starting item index and a pixel
 * shift within one cell. onDraw scales and crops each bitmap once, draws it and records its
 * on-screen circle bounds, which findItemAt later uses for hit testing.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.FloatingPromotion;
import com.samsung.radio.service.util.AlbumArt;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

public class RollingBannerView extends View implements IntValueListener {

    private final static String logTag = RollingBannerView.class.getSimpleName();

    /**
     * Own copy of the displayed items; setItems clears and refills it, so later changes to the
     * caller's list are not seen.
     */
    private ArrayList<FloatingPromotion> items;
    /**
     * Index of the first drawn cell; it may be larger than the list size, so every reader takes it
     * modulo items.size().
     */
    private int currentIndex;
    /**
     * Pixels by which the first cell is shifted back out of view, always in 0..itemSpacing-1 after
     * onValue.
     */
    private int itemOffset;
    private int viewWidth;
    private int viewHeight;
    /**
     * Length of one cell along the rolling axis: the image diameter plus the gap between images.
     */
    private int itemSpacing;
    private int imageDiameter;
    private int imageInterval;
    private int strokeThickness;
    private Paint paint;
    /**
     * Number of cells drawn and hit-tested per frame; zero until the first measure, which makes
     * onDraw and findItemAt do nothing.
     */
    private int visibleCount;
    /**
     * Length in pixels of one full cycle through all items, used by onValue to wrap scroll values.
     */
    private int totalLength;
    private boolean portrait;
    /**
     * Added to the index computed from the scroll value, so the strip starts that many items
     * further along.
     */
    private int offsetIndex;

    public RollingBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public RollingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RollingBannerView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        items = new ArrayList<FloatingPromotion>();
        offsetIndex = 0;

        // The orientation chooses the rolling axis: vertical in portrait and horizontal in
        // landscape.
        portrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        imageDiameter = (int) this.getResources().getDimension(
                R.dimen.mr_floating_banner_detail_image_diameter);
        strokeThickness = (int) this.getResources().getDimension(
                R.dimen.mr_floating_banner_stroke_thickness);
        imageInterval = (int) this.getResources().getDimension(
                R.dimen.mr_floating_banner_detail_image_interval);
        // Computed here as well as in updateLayout, so that setItems called before the first
        // measure still gets a non-zero cycle length.
        itemSpacing = imageDiameter + imageInterval;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeThickness);
        paint.setColor(getResources().getColor(R.color.mr_white_translucent_25_opercity));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        portrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.debug(logTag, "onMeasure", "");
        updateLayout(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateLayout(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        imageInterval = (int) this.getResources().getDimension(
                R.dimen.mr_floating_banner_detail_image_interval);
        itemSpacing = imageDiameter + imageInterval;
        int scrollViewOffset;

        if(portrait) {
            // Two extra cells cover the partly visible cells at both ends. For example, a height
            // of 500 and a spacing of 120 give 4 + 2 = 6 cells.
            visibleCount = (viewHeight / itemSpacing) + 2;
            // Distance from the view's start to the start of a cell centred in the view; with 500
            // and 120 this is 250 - 60 = 190, so the parent receives -190 as its initial scroll
            // position.
            scrollViewOffset = viewHeight / 2 - itemSpacing / 2;
        }
        else {
            visibleCount = (viewWidth / itemSpacing) + 2;
            scrollViewOffset = viewWidth / 2 - itemSpacing / 2;
        }

        // Only a RollingScrollView parent is told the cell size and start offset; with any other
        // parent these values are not passed on.
        ViewParent parent = getParent();
        if(parent instanceof RollingScrollView) {
            ((RollingScrollView)parent).setRollingItemHeight(itemSpacing);
            ((RollingScrollView)parent).setInitialScrollPosition(-scrollViewOffset);
        }
    }

    public void setOffsetIndex(int index) {
        this.offsetIndex = index;
    }

    /**
     * Sets display items of rolling banner
     * @param items display items
     */
    public void setItems(ArrayList<FloatingPromotion> items) {
        Logger.debug(logTag, "setItems", "Item size : " + items.size());
        this.items.clear();
        this.items.addAll(items);
        // Uses the itemSpacing that is current at this call.
        totalLength = this.items.size() * itemSpacing;
        // requestLayout re-runs updateLayout so the visible count and parent offsets match, and
        // invalidate redraws the new items.
        requestLayout();
        invalidate();
    }

    @Override
    public void onValue(int value) {
        int mod;
        // onValue needs a non-empty list set beforehand, because totalLength is the divisor.
        // Java's % keeps the sign of the dividend, so a negative scroll gives a negative
        // remainder, which the next step moves into 0..totalLength-1. Example: 5 items at 120 give
        // totalLength 600; a value of -130 gives -130, then 470, so currentIndex is 3 and
        // itemOffset is 110.
        mod = value % totalLength;
        if(mod < 0) {
            mod = totalLength + mod;
        }

        currentIndex = mod / itemSpacing;
        itemOffset = mod % itemSpacing;

        if(currentIndex < 0) {
            currentIndex += items.size();
        }
        // offsetIndex is added after wrapping, so currentIndex can exceed the list size; this is
        // why onDraw and findItemAt use modulo.
        currentIndex = currentIndex + offsetIndex;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Walks visibleCount consecutive items from currentIndex, wrapping with modulo, so a short
        // list repeats to fill the strip.
        int item = currentIndex;
        int offset = 0;
        if(items.size() > 0 && visibleCount > 0) {
            for(int i = 0;i < visibleCount;i++) {
                FloatingPromotion e = items.get(item % items.size());
                // The first cell starts itemOffset pixels before the view's edge, and each later
                // cell starts one itemSpacing further on.
                int position = offset - itemOffset;
                Bitmap bitmap = e.getBitmap();

                // The expanded flag marks a bitmap that has already been scaled and cropped, so
                // each promotion's bitmap is processed once and then replaced in place.
                if (bitmap != null && !e.isExpanded()) {
                    float ratio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
                    // Scales to a height of twice the diameter and keeps the aspect ratio; a
                    // 200x100 bitmap with a diameter of 60 becomes 240x120 before cropping.
                    int width = (int) (imageDiameter * 2 * ratio);
                    int height = imageDiameter * 2;

                    try {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                        bitmap = AlbumArt.cropToSmallCircle(bitmap);
                        e.setBitmap(bitmap);
                        e.setExpanded(true);
                    } catch (OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();
                    }
                }

                // Draws whichever bitmap the promotion now holds, processed or not.
                drawItem(canvas, e.getBitmap(), position, itemSpacing, e);

                offset += itemSpacing;
                item ++;
            }
        }
    }

    /**
     * Translates the canvas by position along the rolling axis, so the bitmap and ring are drawn
     * in cell-local coordinates. The stored bounds add position back so they are in view
     * coordinates for findItemAt. A null bitmap draws nothing and leaves the item's previous
     * bounds untouched.
     */
    private void drawItem(Canvas canvas, Bitmap bitmap, int position, int bound, FloatingPromotion item) {
        if(bitmap != null) {
            canvas.save();
            if(portrait) {
                canvas.translate(0, position);
                // Centres the image across the strip and insets it by half the gap from the start
                // of the cell.
                float left = viewWidth / 2 - imageDiameter / 2;
                float top = imageInterval / 2;
                RectF rect = new RectF(left, position + top, left + imageDiameter,
                        position + top + imageDiameter);
                item.setBounds(rect);
                canvas.drawBitmap(bitmap, left, top, new Paint());
                // The ring radius is reduced by half the stroke width so the stroke's outer edge
                // lies on the image diameter; a diameter of 60 with a stroke of 2 gives a radius
                // of 29.
                canvas.drawCircle(viewWidth / 2, bound / 2, imageDiameter / 2 - strokeThickness / 2, paint);
            }
            else {
                canvas.translate(position, 0);
                float left = imageInterval / 2;
                float top = viewHeight / 2 - imageDiameter / 2;
                RectF rect = new RectF(position + left, top, position + left + imageDiameter,
                        top + imageDiameter);
                item.setBounds(rect);
                canvas.drawBitmap(bitmap, left, top, new Paint());
                canvas.drawCircle(bound / 2, viewHeight / 2, imageDiameter / 2 - strokeThickness / 2,
                        paint);
            }
            canvas.restore();
        }
    }

    /**
     * Checks the same cells onDraw drew, in the same order, against the bounds saved by the last
     * draw. It returns the first promotion whose circle contains the point, or null when nothing
     * matches or when there are no items or no layout yet. Items never drawn have null bounds and
     * are skipped.
     */
    public FloatingPromotion findItemAt(int x, int y) {
        int item = currentIndex;
        if(items.size() > 0 && visibleCount > 0) {
            for(int i = 0;i < visibleCount;i++) {
                FloatingPromotion e = items.get(item % items.size());

                RectF bounds = e.getBounds();
                if (bounds != null) {
                    float cellRadius = (bounds.right - bounds.left) / 2;
                    double distanceFromOrigin = Math.sqrt( Math.pow(bounds.centerX() - x, 2.0)
                            + Math.pow(bounds.centerY() - y, 2.0));

                    // The rectangle test is followed by a distance test, which limits hits to the
                    // inscribed circle. In a 60px box a corner point is about 42px from the
                    // centre, which is more than the 30px radius, so it is rejected.
                    if (bounds.contains(x, y) && distanceFromOrigin <= cellRadius) {
                        return e;
                    }
                }

                item++;
            }
        }
        return null;
    }
}
