/*
 * Produces the plain share text and the list of app packages offered as share targets; the view,
 * handler and action hooks return 0 or null or do nothing. buildShareText picks a format by
 * platform id and fills its one placeholder with parts[2] from buildTruncatedParts. shortenUrl
 * hands links to UrlShortener.
 */
package com.samsung.radio.share2;

import android.os.Handler;
import android.view.View;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.util.UrlShortener;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.share3.ShareProvider;
import com.samsung.radio.util.ToastHelper;

public class ShareTextProvider extends BaseShare {

    /**
     * Each format takes a single positional argument, %1$s, which buildShareText fills with the
     * truncated name in parts[2].
     */
    private final String stationShareFormat = "Lovin\u2019 %1$s Station on #ExampleRadioApp. Check it out! #MilkNZ #FreshSpinOnMusic #NowPlaying ";
    private final String artistShareFormat = "Lovin\u2019 %1$s on @exampleradioapp. Check it out! #MilkNZ #ExampleRadioApp ";

    private final String stationShareFormatAlt = "Lovin\u2019 %1$s Station on #ExampleRadioApp. Check it out! #MilkNZ #FreshSpinOnMusic #NowPlaying ";
    private final String stationShareFormatAltTwo = "Lovin\u2019 %1$s Station on #ExampleRadioApp. Check it out! #MilkNZ #FreshSpinOnMusic #NowPlaying ";

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void bindViews(View view) {
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public ShareProvider createAction(int id) {
        return null;
    }

    @Override
    public String buildShareText(int platformId, ShareData data) {
        // Only parts[2] is read below, so for share types 0 to 3 the array must hold at least
        // three elements.
        String[] parts = buildTruncatedParts(platformId, data);
        String formatText = null;
        String result = "";

        int shareType = data.getShareType();
        StringBuffer sb = new StringBuffer();

        // Platform ids match the getPlatformId values of the share targets, so 1004 and 1006 come
        // from the Facebook and Instagram targets. 1001 uses the artist format and every other id
        // uses the default station format. For example, platformId 1002 with shareType 1 and
        // parts[2] "Jazz" gives the station format with "Jazz" in place of %1$s.
        switch (platformId) {
            case 1001:
                switch (shareType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        formatText = artistShareFormat;
                        sb.append(String.format(formatText, parts[2]));
                        break;
                }
                break;
            case 1004: // Facebook
                switch (shareType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        formatText = stationShareFormatAlt;
                        sb.append(String.format(formatText, parts[2]));
                        break;
                }
                break;
            case 1006: // Instagram
                switch (shareType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        formatText = stationShareFormatAltTwo;
                        sb.append(String.format(formatText, parts[2]));
                        break;
                }
                break;
            default:
                switch (shareType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        formatText = stationShareFormat;
                        sb.append(String.format(formatText, parts[2]));
                        break;
                }
                break;
        }

        // A shareType outside 0 to 3 appends nothing in any branch, so the result is then an empty
        // string rather than null.
        result = sb.toString();

        return result;
    }

    @Override
    public String shortenUrl(String longUrl) {
        // Delegates entirely to UrlShortener; the long URL is not validated here.
        return UrlShortener.shorten(longUrl);
    }

    @Override
    public String[] getShareTargets() {
        // Instagram is checked first: when a package handles image/jpeg sends, it takes the first
        // slot. Otherwise tablets get an email composer there and phones the MMS app. Facebook and
        // Twitter are second and third in all three arrays.
        boolean hasInstagramIntent = ToastHelper.isPackageHandlingType("com.instagram.android", "image/jpeg");
        String[] supportedThirdParty = null;
        if (hasInstagramIntent) {
            supportedThirdParty = new String[] {
                    "com.instagram.android",
                    "com.facebook.katana",
                    "com.twitter.android",
            };
        } else if (MusicRadioFeature.getInstance().isTablet()) {
            supportedThirdParty = new String[] {
                    "com.samsung.android.email.composer",
                    "com.facebook.katana",
                    "com.twitter.android",
            };
        } else {
            supportedThirdParty = new String[] {
                    "com.android.mms",
                    "com.facebook.katana",
                    "com.twitter.android",
            };
        }
        return supportedThirdParty;
    }
}
