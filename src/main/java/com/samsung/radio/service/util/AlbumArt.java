/*
 * Loads album art and other images from content URIs or resources, optionally downsampling while
 * decoding, and reshapes them for display by blurring, cropping to a circle, or compositing a
 * lock-screen image. The two sample-size helpers feed BitmapFactory decoding, and drawableToBitmap
 * rasterises the drawables that the circle and lock-screen methods build. All members are static
 * and share no mutable state.
 */
package com.samsung.radio.service.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.samsung.radio.cn.R;
import com.samsung.radio.graphics.blur.BitmapEffects;
import com.samsung.radio.graphics.drawables.RainbowRingDrawable;
import com.samsung.radio.graphics.drawables.RoundedBitmapDrawable;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.io.FileNotFoundException;

public class AlbumArt {
    private static final String TAG = AlbumArt.class.getSimpleName();
    /**
     * Base media-store URI; loadAlbumArt appends an album id as its last path segment to address
     * that album's artwork.
     */
    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Returns null when uri is null, the descriptor cannot be opened, or decoding fails, and the
     * descriptor is closed in every case. With shouldScaleDown set, the image is decoded twice:
     * first for its bounds, to pick a power-of-two sample, then for its pixels.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri, boolean shouldScaleDown,
            int maxSize) {

        Bitmap bitmap = null;
        if (uri != null) {
            ParcelFileDescriptor pfd = null;
            try {
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inTempStorage = new byte[16 * 1024];
                    // inScaled false keeps the decoded size independent of screen density, so only
                    // inSampleSize changes it.
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    if (shouldScaleDown) {

                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                        options.inSampleSize = calcPowerOfTwoSampleSize(maxSize, options.outWidth,
                                options.outHeight);

                    }

                    // Must be reset here, or the second decode would also return no bitmap.
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null,
                            options);
                } else {
                    Logger.error(TAG, "loadBitmapFromUri", "file does not exist");
                }
            } catch (IllegalStateException e) {
                Logger.error(TAG, "loadBitmapFromUri", "maybe uri is invalid");
            } catch (FileNotFoundException e) {
                Logger.error(TAG, "loadBitmapFromUri", "FileNotFoundException");
            } finally {
                FileUtils.closeQuietly(pfd);
            }
        }
        return bitmap;
    }

    public static Bitmap loadBitmap(Context context, Uri uri) {
        return loadBitmapFromUri(context, uri, false, 0);
    }

    public static Bitmap loadAlbumArt(Context context, int albumId) {
        return loadBitmap(context, ContentUris.withAppendedId(albumArtUri, albumId));
    }

    /**
     * On API 17 and above, returns a blurred copy and leaves the input untouched. Below that,
     * BitmapEffects blurs the input in place and the same object is returned. Both paths use
     * radius 10.
     */
    @TargetApi(17)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            Bitmap outputBitmap = bitmap.copy(bitmap.getConfig(), true);
            final RenderScript rs = RenderScript.create(context);
            final Allocation input = Allocation.createFromBitmap(rs, bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            final Allocation output = Allocation.createTyped(rs, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
                    Element.U8_4(rs));
            script.setRadius(10f);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(outputBitmap);

            // RenderScript objects hold native memory, so each one is destroyed once the result
            // has been copied out.
            script.destroy();
            input.destroy();
            output.destroy();

            rs.destroy();

            bitmap = outputBitmap;
        } else {
            BitmapEffects.bitmapBlur(bitmap, bitmap, 10);
        }
        return bitmap;
    }

    /**
     * Uses the height as the side of the square and half of it as the corner radius, which rounds
     * the corners into a full circle; height 300 gives a 300 by 300 image with radius 150.
     */
    public static Bitmap cropToCircle(Bitmap original) {
        int imgSize = original.getHeight();
        RoundedBitmapDrawable circleDrawable = new RoundedBitmapDrawable(original, imgSize, imgSize,
                imgSize / 2, 0);
        return drawableToBitmap(circleDrawable, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap cropToSmallCircle(Bitmap original) {
        int imgSize = original.getHeight() / 2;
        RoundedBitmapDrawable circleDrawable = new RoundedBitmapDrawable(original, imgSize, imgSize,
                imgSize / 2, 0);
        return drawableToBitmap(circleDrawable, Bitmap.Config.ARGB_8888);
    }

    /**
     * Returns null when original is null. Otherwise it draws, onto a canvas the size of original,
     * the background, a translucent black wash, a circle of half the original height, and a ring
     * around that circle.
     */
    public static Bitmap createLockScreenBitmap(Context context, Bitmap original, Bitmap background) {

        Bitmap bitmapResult = null;

        if (original == null) {

            Logger.error(TAG, "createLockScreenBitmap", "original is null");

        } else {

            int imgSizeSmall = original.getHeight() / 2;
           RoundedBitmapDrawable circleDrawable = new RoundedBitmapDrawable(original, imgSizeSmall, imgSizeSmall, imgSizeSmall/2, 0);

            bitmapResult = Bitmap.createBitmap(original.getWidth(), original.getHeight(),
                    Bitmap.Config.ARGB_8888);

            int rainbowRingSize = context.getResources().getDimensionPixelSize(R.dimen.mr_rainbow_ring_thickness_lockscreen);
            RainbowRingDrawable rainbow = new RainbowRingDrawable(context, imgSizeSmall + rainbowRingSize, imgSizeSmall + rainbowRingSize,
                    Float.NaN, R.dimen.mr_rainbow_ring_thickness_lockscreen);
            Bitmap RainbowRingBitmap = drawableToBitmap(rainbow, Bitmap.Config.ARGB_8888);

            Bitmap circleBitmap = drawableToBitmap(circleDrawable, Bitmap.Config.ARGB_8888);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            Matrix backgroundMatrix = new Matrix();

            // A background whose density-scaled width is narrower than original is scaled up to
            // fill it; 300 against 600 gives factor 2.0. Wider backgrounds are drawn unscaled and
            // clipped.
            if (background != null) {
                int backgroundDensity = background.getScaledWidth(context.getResources().getDisplayMetrics());
                if (backgroundDensity < original.getWidth()) {
                    float scaleDensity = (float) original.getWidth() / (float) backgroundDensity;
                    backgroundMatrix.postScale(scaleDensity, scaleDensity);
                }
            }

            Canvas canvas = new Canvas(bitmapResult);

            if (background != null) {
                canvas.drawBitmap(background, backgroundMatrix, paint);
            }
            // Drawn after the background and before the circle, so only the background is
            // darkened.
            canvas.drawColor(0x44000000);

            canvas.drawBitmap(circleBitmap, imgSizeSmall / 2, imgSizeSmall / 2, paint);
            // The ring is built one thickness larger than the circle and offset by (small -
            // thickness) / 2. With height 400 and thickness 20, the circle spans 100 to 300 and a
            // 220-wide ring spans 90 to 310, both centred at 200.
            canvas.drawBitmap(RainbowRingBitmap, ((imgSizeSmall - rainbowRingSize) / 2),
                    (imgSizeSmall - rainbowRingSize) / 2, paint);

        }

        return bitmapResult;
    }

    /**
     * Images under twice maxSize on both sides are decoded at full size. Otherwise the exponent is
     * floor(log2(largest side / maxSize)). With maxSize 500, a 4000 by 3000 image gives ratio 8
     * and sample 8, while 1200 by 800 gives ratio 2.4 and sample 2.
     */
    public static int calcPowerOfTwoSampleSize(int maxSize, int w, int h) {

        if (w < maxSize * 2 && h < maxSize * 2) {
            return 1;
        }

        int x = (int) Math.floor(Math.log(maxSize / (double) Math.max(w, h)) / Math.log(0.5));

        return (int) Math.pow(2, x);
    }

    /**
     * A BitmapDrawable yields its own bitmap rather than a new one, and config is then ignored.
     * Other drawables are drawn at their intrinsic size, with non-positive sizes, such as -1 for
     * size-less drawables, raised to 1 pixel.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, Bitmap.Config config) {
        int width = 0;
        int height = 0;
        Canvas canvas;
        Bitmap drawableResult = null;

        if (drawable instanceof BitmapDrawable) {
            drawableResult = ((BitmapDrawable) drawable).getBitmap();
        } else {
            width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;
            height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;
            drawableResult = Bitmap.createBitmap(width, height, config);
            canvas = new Canvas(drawableResult);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return drawableResult;
    }

    /**
     * A negative reqWidth or reqHeight means the native size on that axis. Returns null if the
     * resource cannot be decoded or decoding runs out of memory, which is caught here.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth,
            int reqHeight) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        if (reqWidth < 0) {
            reqWidth = options.outWidth;
        }
        if (reqHeight < 0) {
            reqHeight = options.outHeight;
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        options.inScaled = false;
        try {
            bitmap = BitmapFactory.decodeResource(res, resId, options);
            if (bitmap != null) {
                Logger.warn(TAG, "decodeSampledBitmapFromResource",
                        "allocation:" + bitmap.getByteCount());
            }
        } catch (OutOfMemoryError e) {
            Logger.error(TAG, "decodeSampledBitmapFromResource", "e : " + e.toString());
        }

        return bitmap;
    }

    /**
     * Picks a power-of-two sample size so the decoded image stays near the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Trace for 4000 by 3000 requesting 1000 by 750: the halving loop stops at 2, since 1500 /
        // 2 is not above 750. Then 12,000,000 / 2 = 6,000,000 pixels is halved to 1,500,000, which
        // meets the cap of 1,500,000, giving 8.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            long totalPixels = width * height / inSampleSize;

            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 2;
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
