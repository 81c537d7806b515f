/*
 * Shows promotional banners as one circular image that slides sideways from one promotion to the
 * next. setDataCursor reads promotion rows and keeps only the floating type. It builds a square
 * scaled bitmap for each item, either from saved cover art or from asynchronous loads, and late
 * loads are inserted into bitmaps in item order. When bitmaps and items reach equal size, a
 * Handler posts slideRunnable every 2000 ms; each run picks a current and a next bitmap and starts
 * a 300 ms animator that drives scrollOffset. onDraw paints both bitmaps into an offscreen bitmap
 * at that offset and fills a circle through a shader over it.
 */
package com.samsung.radio.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.FloatingPromotion;
import com.samsung.radio.util.CoverArtCache;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *  Floating banner view
 *
 */
public class FloatingBannerView extends View {
    private Context context;
    /**
     * Counts the slides shown so far and grows without bound; every use reduces it modulo the
     * bitmap or item count.
     */
    private int slideIndex; // current slide index
    private ArrayList<FloatingPromotion> items;
    /**
     * Scaled copies of the item images, each 2*imageRadius square, kept in the same order as
     * items; the slideshow starts only when this list is as long as items.
     */
    private ArrayList<Bitmap> bitmaps;
    private CoverArtCache imageLoader;
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;
    /**
     * Drawing target whose pixels the shader reads; onDraw repaints it on every frame, so the
     * circle always shows its latest content.
     */
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;
    private BitmapShader shader;
    private Matrix matrix;
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint strokePaint;
    private RectF srcRect;
    private RectF destRect;
    private int imageRadius;
    private int strokeWidth;
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Horizontal shift in pixels, from 0 to 2*imageRadius, written by slideAnimator on each
     * animation frame.
     */
    private int scrollOffset;

    private static final String logTag = FloatingBannerView.class.getSimpleName();

    /**
     * Initializing the FloatingBannerView
     * @param context Application context
     */
    public FloatingBannerView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Initializing the FloatingBannerView
     * @param context Application context
     */
    public FloatingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Initializing the FloatingBannerView
     * @param context Application context
     */
    public FloatingBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    // initialize this widget
    private void initialize (Context context) {
        this.context = context;
        imageRadius = (int)getResources().getDimension(R.dimen.mr_floating_banner_image_radius);
        strokeWidth = (int)getResources().getDimension(R.dimen.mr_floating_banner_stroke_thickness);
        layoutWidth = (int)getResources().getDimension(R.dimen.mr_floating_banner_layout_width);
        layoutHeight = (int)getResources().getDimension(R.dimen.mr_floating_banner_layout_height);

        srcRect = new RectF();
        srcRect.set(0, 0, layoutWidth, layoutHeight);
        destRect = new RectF();
        destRect.set(0, 0, layoutWidth, layoutHeight);
        matrix = new Matrix();
        matrix.reset();
        // The source and destination rects are equal, so the matrix is the identity and the shader
        // maps the offscreen bitmap pixel for pixel onto the view.
        matrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.FILL);

        offscreenBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
        offscreenCanvas = new Canvas(offscreenBitmap);

        // CLAMP repeats the edge pixels beyond the bitmap's bounds instead of tiling it.
        shader = new BitmapShader(offscreenBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setDither(true);
        fillPaint.setShader(shader);

        borderPaint = new Paint();
        borderPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(getResources().getColor(R.color.mr_white_translucent_25_opercity));

        items = new ArrayList<FloatingPromotion>();
        bitmaps = new ArrayList<Bitmap>();
        imageLoader = CoverArtCache.getInstance(this.context);

        // One run moves the offset by exactly one image width, 2*imageRadius, so at the end the
        // next image fills the circle; the decelerate interpolator slows the slide as it finishes.
        slideAnimator = ValueAnimator.ofInt(0, imageRadius * 2);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.setDuration(300);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                scrollOffset = (Integer) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        // Created without a Looper argument, so posted runnables run on the thread that
        // constructed the view.
        handler = new Handler();
    }

    /**
     * Release allocated images
     */
    public void releaseBitmaps() {
        if (items != null && bitmaps != null) {
            // Pending slides are removed first so slideRunnable cannot pick from bitmaps while
            // they are being recycled and cleared.
            cancelSlideshow();
            Iterator<FloatingPromotion> itr = items.iterator();
            while(itr.hasNext()) {
                FloatingPromotion temp = itr.next();
                if (temp.getBitmap() != null) {
                    temp.getBitmap().recycle();
                    temp.setBitmap(null);
                }
            }

            Iterator<Bitmap> bitmapItr = bitmaps.iterator();
            while(bitmapItr.hasNext()) {
                Bitmap temp = bitmapItr.next();
                if(temp != null){
                    temp.recycle();
                }
            }

            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
            }

            if (nextBitmap != null) {
                nextBitmap.recycle();
                nextBitmap = null;
            }
            items.clear();
            bitmaps.clear();
        }
    }

    /**
     * Set data from database
     * @param cursor Cursor is used for getting items
     */
    public void setDataCursor(Cursor cursor) {
        // Replaces all content: it stops the slideshow, frees the old images and resets the offset
        // and index before reading rows, so a new set starts at its first item with no shift.
        cancelSlideshow();
        // release images
        releaseBitmaps();

        // Empties the shared promotion list held by FloatingPromotion; the new items are added
        // back further down.
        FloatingPromotion.clearFloatingPromotions();
        scrollOffset = 0;
        slideIndex = 0;

        if (cursor.moveToFirst()) {
            do {
                String basicPromotionStationId = cursor.getString(cursor.getColumnIndex("basic_promotion_station_id"));
                String basicPromotionStationtitle = cursor.getString(cursor.getColumnIndex("basic_promotion_station_title"));
                String basicPromotionImageUrl = cursor.getString(cursor.getColumnIndex("basic_promotion_image_url"));
                String basicPromotionLinkUrl = cursor.getString(cursor.getColumnIndex("basic_promotion_link_url"));
                String basicPromotionSummary = cursor.getString(cursor.getColumnIndex("basic_promotion_summary"));
                String basicPromotionDescription = cursor.getString(cursor.getColumnIndex("basic_promotion_description"));
                String basicPromotionType = cursor.getString(cursor.getColumnIndex("basic_promotion_promotion_type"));
                String basicPromotionBannerId = cursor.getString(cursor.getColumnIndex("basic_promotion_banner_id"));

                // Only rows whose type is "01" become items. Inside a do-while, continue jumps to
                // the moveToNext condition, so a skipped row does not end the loop.
                if(!basicPromotionType.equals("01")) {
                    Logger.debug(logTag, "setDataCursor", "Not floating type : " + basicPromotionStationId);
                    continue;
                }

                items.add(new FloatingPromotion(basicPromotionStationId, basicPromotionStationtitle, basicPromotionImageUrl,
                            basicPromotionLinkUrl, basicPromotionSummary, basicPromotionDescription, basicPromotionBannerId));
            } while (cursor.moveToNext());
        }

        Logger.debug(logTag, "setDataCursor", "Floating item size : " + items.size());

        if (items.size() > 0) {
            Iterator<FloatingPromotion> itr = items.iterator();
            while (itr.hasNext()) {
                FloatingPromotion temp = itr.next();
                // use the saved cover art if available
                Bitmap savedCoverArt = imageLoader.getSavedCoverArt(null, temp.getBgImageUrl());
                // A cached image is scaled and appended at once, in item order; any other item is
                // requested from imageLoader and arrives later through loadListener.
                if (savedCoverArt != null && !savedCoverArt.isRecycled()) {
                    Logger.debug(logTag, "setDataCursor", "Saved image exist");
                    bitmaps.add(Bitmap.createScaledBitmap(savedCoverArt, imageRadius * 2, imageRadius * 2, false));
                    temp.setBitmap(savedCoverArt);
                    // Runs once per cached image, but the slideshow starts only when the last
                    // missing bitmap arrives, which can happen here or in loadListener.
                    startSlideshowIfReady();
                } else {
                    Logger.debug(logTag, "setDataCursor", "Saved image not exist or recycled");
                    imageLoader.getCoverArtImage(logTag, temp.getStationId(), temp.getBgImageUrl(), loadListener);
                }

            }

            // Publishes the items and broadcasts the data-update action whether or not their
            // images have arrived yet.
            FloatingPromotion.addFloatingPromotions(items);
            Intent dataUpdateIntent = new Intent("action_banner_data_update");
            context.sendBroadcast(dataUpdateIntent);
        } else {
            // With no floating-type rows, the banner is hidden.
            setVisibility(View.GONE);
        }
    }


    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // With 3 bitmaps and slideIndex 2, the current slide is bitmap 2 and the next one
            // wraps around to bitmap 0.
            currentBitmap = bitmaps.get(slideIndex % bitmaps.size());
            nextBitmap = bitmaps.get((slideIndex + 1) % bitmaps.size());
            slideAnimator.start();
            // Reposts itself, so slides repeat every 2000 ms until cancelSlideshow removes the
            // callback; the 300 ms animation ends well before the next run.
            handler.postDelayed(slideRunnable, 2000);
            slideIndex++;
        }
    };

    private ValueAnimator slideAnimator;
    private Handler handler;

    /** {@inheritDoc} */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only when every item has its bitmap; removing callbacks first keeps a second
        // copy of slideRunnable out of the queue.
        if (items.size() > 0 && bitmaps.size() == items.size()) {
            cancelSlideshow();
            scheduleNextSlide();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelSlideshow();
        slideAnimator.cancel();
        Logger.debug(logTag, "onDetachedFromWindow", "FloatingBannerView detached");
    }

    /**
     * return index
     */
    public int getIndex() {
        // Reduces the slide counter to a position in items; items must not be empty, because the
        // modulo divides by its size.
        return slideIndex % items.size();
    }

    /**
     * Matches on the background image URL, which is also the key passed to the image loader. With
     * duplicate URLs the last matching item wins, and null is returned when nothing matches.
     */
    private FloatingPromotion findItem(String key) {
        FloatingPromotion item = null;
        if (items != null && items.size() > 0) {
            Iterator<FloatingPromotion> itr = items.iterator();
            while (itr.hasNext()) {
                FloatingPromotion temp = itr.next();
                if (temp.getBgImageUrl().equals(key)) {
                    item = temp;
                }
            }
        }
        return item;
    }

    private CoverArtCache.LoadingListener loadListener = new CoverArtCache.LoadingListener() {
        @Override
        public void onLoadingComplete(String key, Bitmap bitmap, Bitmap blured) {

        }

        @Override
        public void onLoadingComplete(String key, Bitmap bitmap) {
            FloatingPromotion temp = findItem(key);
            // Images that arrive late are inserted at their item's position, so bitmaps follow
            // item order.
            if (temp != null && !bitmap.isRecycled() && bitmaps != null) {
                // Storing the full image on the item makes bitmapPosition count it for images that
                // arrive later.
                temp.setBitmap(bitmap);
                bitmaps.add(bitmapPosition(temp), Bitmap.createScaledBitmap(bitmap, imageRadius * 2, imageRadius * 2, false));
                startSlideshowIfReady();
            }
        }
    };

    /**
     * Counts the items before the given one, compared by identity, that already have a bitmap;
     * that count is the index where its scaled copy belongs. For items A, B, C with A and C
     * loaded, bitmaps holds A and C; when B arrives the count is 1, giving A, B, C.
     */
    private int bitmapPosition(FloatingPromotion item) {
        int position = 0;
        for (FloatingPromotion other : items) {
            if (other == item) {
                break;
            }
            if (other.getBitmap() != null) {
                position++;
            }
        }
        return position;
    }

    private void startSlideshowIfReady() {
        Logger.debug(logTag, "checkAllItemSetting", "All item count : " + items.size() + ", Bitmap images : " + bitmaps.size());

        // Equal sizes mean every item has its scaled bitmap; the first pair is picked here so
        // onDraw has something to show before the first animation.
        if (bitmaps.size() == items.size()) {
            currentBitmap = bitmaps.get(slideIndex % bitmaps.size());
            nextBitmap = bitmaps.get((slideIndex + 1) % bitmaps.size());
            context.sendBroadcast(new Intent("action_banner_showing"));
            requestLayout();
            invalidate();
            scheduleNextSlide();
        }
    }

    private void scheduleNextSlide() {
         handler.postDelayed(slideRunnable, 2000);
    }

    private void cancelSlideshow() {
        handler.removeCallbacks(slideRunnable);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas) {
        // draw if bitmaps are ready
        if (currentBitmap != null && !currentBitmap.isRecycled()
                && nextBitmap != null && !nextBitmap.isRecycled()
                && bitmaps.size() > 0) {
            // The current image moves left by scrollOffset while the next one sits one image width
            // to its right; at offset 2*imageRadius only the next image remains at the origin.
            offscreenCanvas.drawBitmap(currentBitmap, -scrollOffset, 0, new Paint());
            offscreenCanvas.drawBitmap(nextBitmap, imageRadius * 2 - scrollOffset, 0, new Paint());
            // fillPaint's shader samples the offscreen bitmap, so this circle shows the sliding
            // pair clipped to a disc of radius imageRadius.
            canvas.drawCircle(destRect.centerX(), destRect.centerY(), imageRadius, fillPaint);
            canvas.drawCircle(destRect.centerX(), destRect.centerY(), imageRadius - 0.5f, borderPaint);
            // The stroke is centred half its width inside the edge, so its outer side meets the
            // image rim; for a radius of 50 and a width of 4 it is drawn at radius 48 and covers
            // radii 46 to 50.
            canvas.drawCircle(destRect.centerX(), destRect.centerY(), imageRadius - strokeWidth / 2, strokePaint);
        }
    }
}
