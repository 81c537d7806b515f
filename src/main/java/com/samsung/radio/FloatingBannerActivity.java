/*
 * Shows floating promotions full-screen as a rolling, scrollable strip. It opens with an animation
 * that grows the current item from banner size and slides its neighbours in. The item list comes
 * from FloatingPromotion, is padded to at least three entries, and the visible bitmaps are scaled
 * and cropped once. Broadcasts tell the floating banner to hide while this screen is up and to
 * show again on destroy, and a receiver reloads the items when data updates. Taps are reported
 * through isInside and open a web page, send a play deep link or close the screen.
 */
package com.samsung.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.model.FloatingPromotion;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.util.AlbumArt;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.widget.RegionTest;
import com.samsung.radio.view.widget.RollingBannerView;
import com.samsung.radio.view.widget.RollingScrollView;

import java.util.ArrayList;
import java.util.HashMap;

public class FloatingBannerActivity extends MusicRadioBaseActivity implements RegionTest {

    private static final String TAG = FloatingBannerActivity.class.getSimpleName();

    private RollingScrollView scrollView;
    private RollingBannerView bannerView;

    private FrameLayout animationFrame;
    private ImageView topImage;
    private ImageView centerImage;
    private ImageView bottomImage;

    private AnimationSet animationSet;
    private ScaleAnimation centerScale;
    private TranslateAnimation centerTranslate;
    private TranslateAnimation topAnimation;
    private TranslateAnimation bottomAnimation;

    /**
     * Start scale of the center image: banner diameter over detail diameter, so the animation
     * grows the image to full size.
     */
    private float startScaleX;
    private float startScaleY;
    private float centerTranslateX;
    private float centerTranslateY;

    /**
     * Largest pointer movement, in pixels, that isInside still treats as a tap.
     */
    private int touchSlop;
    /**
     * Index of the center item; updateItemData raises it by the list size so that neighbour
     * indices stay non-negative.
     */
    private int currentIndex;
    private ArrayList<FloatingPromotion> items;
    /**
     * Makes only the first layout after onCreate reset the scroll position.
     */
    private boolean scrollPending;

    private int itemDiameter;
    private int itemInterval;

    /**
     * A data update first tells the floating banner to hide, then reloads the list and the images.
     */
    private BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_banner_data_update".equals(intent.getAction())) {
                Logger.debug(TAG, "onReceive", "Broadcasting received for item update");
                sendBroadcast(new Intent("action_banner_hiding"));
                updateItemData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate", "FloatingBannerActivity created");
        setContentView(R.layout.mr_floating_banner_detail_activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_banner_data_update");
        // Registered here and unregistered in onDestroy; keep the two calls paired if either one
        // moves.
        registerReceiver(dataUpdateReceiver, filter);

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is missing.
            currentIndex = intent.getIntExtra("key_banner_index", 0);
        }

        // Example: a radius of 30 and a detail diameter of 120 give 60 / 120 = 0.5, so the center
        // image starts at half size. X and Y use the same ratio.
        startScaleX = MusicRadioApp.getAppContext().getResources()
                .getDimension(R.dimen.mr_floating_banner_image_radius) * 2
                / getResources().getDimension(R.dimen.mr_floating_banner_detail_image_diameter);
        startScaleY = MusicRadioApp.getAppContext().getResources()
                .getDimension(R.dimen.mr_floating_banner_image_radius) * 2
                / getResources().getDimension(R.dimen.mr_floating_banner_detail_image_diameter);

        itemDiameter = (int) getResources().getDimension(R.dimen.mr_floating_banner_detail_image_diameter);
        itemInterval = (int) getResources().getDimension(R.dimen.mr_floating_banner_detail_image_interval);

        centerTranslateX = getResources().getDimension(R.dimen.mr_floating_banner_ani_center_translate_delta_x);
        centerTranslateY = getResources().getDimension(R.dimen.mr_floating_banner_ani_center_translate_delta_y);

        scrollView = (RollingScrollView) findViewById(R.id.mr_floating_banner_detail_scroll);
        bannerView = (RollingBannerView) findViewById(R.id.mr_floating_banner_detail_view);

        animationFrame = (FrameLayout) findViewById(R.id.mr_floating_banner_animation_frame);
        centerImage = (ImageView) findViewById(R.id.mr_floating_banner_animation_center);
        bottomImage = (ImageView) findViewById(R.id.mr_floating_banner_animation_bottom);
        topImage = (ImageView) findViewById(R.id.mr_floating_banner_animation_top);

        // Neighbours are set apart from the center along the vertical axis in portrait and the
        // horizontal axis in landscape, matching the slide directions in startOpeningAnimation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topImage.getLayoutParams();
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.mr_floating_banner_detail_item_distance);
            topImage.setLayoutParams(lp);

            lp = (FrameLayout.LayoutParams) bottomImage.getLayoutParams();
            lp.topMargin = (int) getResources().getDimension(R.dimen.mr_floating_banner_detail_item_distance);
            bottomImage.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topImage.getLayoutParams();
            lp.rightMargin = (int) getResources().getDimension(R.dimen.mr_floating_banner_detail_item_distance);
            topImage.setLayoutParams(lp);

            lp = (FrameLayout.LayoutParams) bottomImage.getLayoutParams();
            lp.leftMargin = (int) getResources().getDimension(R.dimen.mr_floating_banner_detail_item_distance);
            bottomImage.setLayoutParams(lp);
        }

        // Two extra pixels on top of the platform slop make taps slightly more forgiving.
        touchSlop = ViewConfiguration.get(MusicRadioApp.getAppContext()).getScaledTouchSlop() + 2;
        // The scroll view feeds scroll changes to the banner view and touch results to isInside.
        scrollView.setScrollListener(bannerView);
        scrollView.setTouchListener(this);

        scrollPending = false;
        // The listener stays registered, but later layouts, including those after data updates,
        // skip the reset because the flag is cleared here.
        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scrollPending) {
                    scrollView.resetScroll();
                }
                scrollPending = false;
            }
        });

        // Set before loading the items, so the layout those items trigger resets the scroll.
        scrollPending = true;
        updateItemData();
        // Runs after updateItemData, so the three animated images already hold their bitmaps.
        startOpeningAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged on every start, not only on first creation.
        AnalyticsLogger.getInstance(this).logPageView(this, "1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy", "Activity destroyed");
        // Lets the floating banner show again, undoing the hide sent when the animation or an
        // update started.
        sendBroadcast(new Intent("action_banner_showing"));
        unregisterReceiver(dataUpdateReceiver);
    }

    private void updateItemData() {
        Logger.debug(TAG, "updateItemData", "Update items to new one");
        items = FloatingPromotion.getFloatingPromotions();
        // With no promotions the screen closes; the return keeps the code below from reading
        // items.get(0).
        if (0 == items.size()) {
            Logger.debug(TAG, "updateItemData", "No data exist in FloatingPromotion list.");
            finish();
            return;
        }

        // Pads short lists with copies: one item becomes three, because the second copy is made
        // from the first copy, and two items become four. This guarantees three slots.
        if (items.size() < 3) { // Dummy image
            items.add(new FloatingPromotion(items.get(0)));
            items.add(new FloatingPromotion(items.get(1)));
        }

        // Example: four items and currentIndex 0 make currentIndex 4, so the loop reads indices 3,
        // 4 and 5, which are items 3, 0 and 1 after the modulo.
        currentIndex += items.size();
        // Only the previous, current and next items are scaled here; the banner view receives the
        // rest as they are.
        for (int i = currentIndex - 1; i < currentIndex + 2; ++i) { // Expand set only keep index
            FloatingPromotion item = items.get(i % items.size());
            Bitmap bitmap = item.getBitmap();
            // Items without a usable bitmap are skipped and left unscaled.
            if (bitmap == null || bitmap.isRecycled()) { // No image
                continue;
            }

            // The expanded flag makes scaling happen once per item, so later updates reuse the
            // cropped bitmap.
            if (!item.isExpanded()) {
                // Height becomes twice itemDiameter and width keeps the aspect ratio: a diameter
                // of 100 and a 300 by 200 bitmap give 2 * 100 * 1.5 = 300 by 200.
                int expandWidth =
                        (int) (2 * itemDiameter * ((float) bitmap.getWidth() / bitmap.getHeight()));
                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, expandWidth, itemDiameter * 2, false);
                    item.setBitmap(AlbumArt.cropToSmallCircle(bitmap));
                    item.setExpanded(true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        topImage.setImageBitmap(items.get((currentIndex - 1) % items.size()).getBitmap());
        centerImage.setImageBitmap(items.get(currentIndex % items.size()).getBitmap());
        bottomImage.setImageBitmap(items.get((currentIndex + 1) % items.size()).getBitmap());
        // The offset index matches the center item set on centerImage above.
        bannerView.setOffsetIndex(currentIndex);
        bannerView.setItems(items);
    }

    private void startOpeningAnimation() {
        Logger.debug(TAG, "doOpening", "Opening animation");

        // Timeline: the center scales and moves from 200 to 700 ms, then the neighbours slide from
        // 700 to 1200 ms.
        final DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5f);
        // Scales about the view's own center, from banner size to full size.
        centerScale = new ScaleAnimation(startScaleX, 1, startScaleY, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        centerScale.setStartOffset(200);
        centerScale.setDuration(500);

        // Starts offset by the configured deltas and ends at the view's layout position.
        centerTranslate = new TranslateAnimation(
                centerTranslateX, 0, centerTranslateY, 0);
        centerTranslate.setStartOffset(200);
        centerTranslate.setDuration(500);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Both neighbours begin one item step (diameter plus interval) toward the center, so
            // they sit on it, and slide out to their places.
            topAnimation = new TranslateAnimation(0, 0, itemDiameter + itemInterval, 0);
            bottomAnimation = new TranslateAnimation(0, 0, -(itemDiameter + itemInterval), 0);
        } else {
            topAnimation = new TranslateAnimation(itemDiameter + itemInterval, 0, 0, 0);
            bottomAnimation = new TranslateAnimation(-(itemDiameter + itemInterval), 0, 0, 0);
        }

        topAnimation.setStartOffset(700);
        topAnimation.setDuration(500);
        topAnimation.setInterpolator(interpolator);
        bottomAnimation.setStartOffset(700);
        bottomAnimation.setDuration(500);
        bottomAnimation.setInterpolator(interpolator);

        // The bottom slide ends last, so its end hands over from the animation frame to the
        // scrollable view.
        bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animationFrame.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });

        animationSet = new AnimationSet(true);
        animationSet.addAnimation(centerScale);
        animationSet.addAnimation(centerTranslate);
        animationSet.setInterpolator(interpolator);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hides the floating banner once the center animation starts.
                sendBroadcast(new Intent("action_banner_hiding"));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Neighbours become visible only once the center has settled, just as their own
                // slides begin at 700 ms.
                topImage.setVisibility(View.VISIBLE);
                bottomImage.setVisibility(View.VISIBLE);
            }
        });

        topImage.startAnimation(topAnimation);
        centerImage.startAnimation(animationSet);
        bottomImage.startAnimation(bottomAnimation);
    }

    @Override
    public boolean isInside(int downX, int downY, int upX, int upY) {
        boolean ret = false;

        // Straight-line distance between the down and up points; from (10,10) to (13,14) it is 5,
        // which counts as a tap when touchSlop exceeds 5.
        float dist = (float) Math.sqrt(Math.pow(upX - downX, 2) + Math.pow(upY - downY, 2));
        // Drags return false and leave the event to the scroll view.
        if (dist < touchSlop) {
            FloatingPromotion item = bannerView.findItemAt(downX, downY);
            if (item != null) {
                scrollView.playSoundEffect(SoundEffectConstants.CLICK);
                Logger.debug(TAG, "hasActionByTouch", "Touch inside of item : "
                        + item.getStationTitle() + ", banner id : " + item.getBannerId());

                String linkUrl = item.getLinkUrl();
                String stationId = item.getStationId();

                // An item with no link but with a station id sends a play deep link and closes the
                // screen; with neither, nothing opens, yet the tap is still logged and consumed.
                if (linkUrl == null || "".equals(linkUrl)) {
                    if (stationId != null && !"".equals(stationId)) {
                        Intent deepLink = new Intent();
                        String deepLinkURI = String.format("radio://main?action=play&stationid=%s", stationId);
                        deepLink.setAction(Intent.ACTION_ATTACH_DATA);
                        deepLink.addCategory("com.samsung.radio.category.UI_UPDATE");
                        deepLink.setData(Uri.parse("radio://com.samsung.radio.main-page/go_deeplink"));
                        deepLink.putExtra("extra_deeplink_uri", deepLinkURI);
                        BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), deepLink);
                        finish();
                    }
                } else {
                    // A link opens PromotionActivity, and this screen stays open beneath it.
                    Intent intent = new Intent();
                    intent.putExtra("web_url", linkUrl);
                    intent.setClass(this, PromotionActivity.class);
                    startActivity(intent);
                }

                ret = true;
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("TrackID", item.getBannerId());
                // Every tap on an item is logged with its banner id, whatever it opened.
                AnalyticsLogger.getInstance(this).logClickEvent("4200", "2115", param);

            } else {
                Logger.debug(TAG, "hasActionByTouch", "Touch out of item.");
                // A tap outside all items closes the screen.
                finish();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        // Supplies no service callback.
        return null;
    }

}
