/*
 * A promotion banner that also carries a decoded Bitmap, on-screen bounds and an expanded flag,
 * kept in one static list shared by every caller in the process. Callers append parsed banners
 * with addFloatingPromotions and discard them with clearFloatingPromotions, which recycles each
 * bitmap before emptying the list, so nothing should still be drawing these bitmaps when it is
 * cleared.
 */
package com.samsung.radio.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class FloatingPromotion extends PromotionBanner {
    private static final String TAG = FloatingPromotion.class.getSimpleName();

    private Bitmap bitmap;

    private RectF bounds;
    private boolean expanded;

    /**
     * Static and mutable: getFloatingPromotions hands out this same list, so changes made through
     * it are seen everywhere.
     */
    private static ArrayList<FloatingPromotion> floatingPromotions =
            new ArrayList<FloatingPromotion>();;

    public static ArrayList<FloatingPromotion> getFloatingPromotions() {
        return floatingPromotions;
    }

    public static void addFloatingPromotions(ArrayList<FloatingPromotion> floatingPromotions) {
        Logger.debug(TAG, "setFloatingPromotionDataList", "Set floating banner data.");
        // Appends without checking for duplicates, so adding the same batch twice keeps two
        // entries of each.
        FloatingPromotion.floatingPromotions.addAll(floatingPromotions);
    }

    public static void clearFloatingPromotions() {
        Logger.debug(TAG, "clearFloatingPromotionDataList", "Clear old data.");

        int floatingPromotionsSize = floatingPromotions.size();

        if (floatingPromotionsSize > 0) {
            Iterator<FloatingPromotion> floatingPromotionDataIt = floatingPromotions.iterator();

            while (floatingPromotionDataIt.hasNext()) {
                FloatingPromotion promotionData = floatingPromotionDataIt.next();

                // Recycling frees the pixel memory; the field is then nulled so no caller later
                // draws a recycled bitmap.
                if (promotionData.getBitmap() != null) {
                    promotionData.getBitmap().recycle();
                    promotionData.setBitmap(null);
                }
            }
        }

        floatingPromotions.clear();
    }


    public FloatingPromotion(String stationId, String stationTitle, String bgImageUrl,
            String linkUrl, String summary, String description, String bannerId) {
        super();
        this.stationId = stationId;
        this.stationTitle = stationTitle;
        this.bgImageUrl = bgImageUrl;
        this.linkUrl = linkUrl;
        this.summary = summary;
        this.description = description;
        this.bannerId = bannerId;

        // position and promotionType are not set here, so they stay 0 and null.
        this.expanded = false;
    }

    public FloatingPromotion(FloatingPromotion promotion) {
        super();
        this.stationId = promotion.getStationId();
        this.stationTitle = promotion.getStationTitle();
        this.bgImageUrl = promotion.getBgImageUrl();
        this.linkUrl = promotion.getLinkUrl();
        this.summary = promotion.getSummary();
        this.description = promotion.getDescription();
        this.bannerId = promotion.getBannerId();

        // The copy shares the same Bitmap object, so recycling in clearFloatingPromotions also
        // affects copies; bounds is not copied and starts null.
        this.bitmap = promotion.getBitmap();
        this.expanded = promotion.isExpanded();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
