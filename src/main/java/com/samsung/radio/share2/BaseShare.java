/*
 * Defines the common base for the regional share helpers. It holds the dialog host and the share
 * data, and leaves layout, view binding, message handling, provider creation, text building, URL
 * shortening and target lists to subclasses. runAction asks the subclass for a provider by numeric
 * id and hands it the stored content. buildTruncatedParts clips the artist, track and station
 * names to per-id limits before subclasses format them into share text.
 */
package com.samsung.radio.share2;

import android.os.Handler;
import android.view.View;

import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.share3.ShareProvider;

public abstract class BaseShare {
    protected ShareDialogHost dialog;
    protected ShareData content;

    // maximum lengths used when truncating the parts of the share text
    protected final int maxLengthDefault = 75;
    protected final int maxLengthMedium = 40;
    protected final int maxLengthCompact = 27;
    protected final int maxLengthNarrow = 30;
    protected final int maxLengthWide = 50;
    protected final int maxLengthFallback = 40;

    /**
     * Leaves dialog and content null, so only methods that receive the share data as a parameter,
     * such as buildShareText, can use it.
     */
    public BaseShare() {
    }

    public BaseShare(ShareDialogHost dialog, ShareData content) {
        this.dialog = dialog;
        this.content = content;
    }

    public abstract int getLayoutId();

    public abstract void bindViews(View rootView);

    public abstract Handler getHandler();

    public abstract ShareProvider createAction(int id);

    /**
     * A null provider from createAction means the id has no share action, and the call then does
     * nothing.
     */
    public void runAction(int id) {
        ShareProvider shareProvider = createAction(id);

        if (null != shareProvider) {
            shareProvider.share(content);
        }
    }

    /**
     * Returns the artist in slot 0, the track in slot 1 and the station in slot 2. For id 1001, a
     * 35-character artist name is clipped to 30 characters: 27 characters plus three dots.
     */
    protected String[] buildTruncatedParts(int id, ShareData content) {
        String[] truncatedParts = new String[3];

        String fullArtist = content.getArtistName();
        String fullTrack = content.getTrackTitle();
        String fullStation = content.getStationName();

        switch (id) {
            // Twitter
            case 1001:
                truncatedParts[0] = truncate(fullArtist, maxLengthNarrow);
                truncatedParts[1] = truncate(fullTrack, maxLengthNarrow);
                truncatedParts[2] = truncate(fullStation, maxLengthCompact);
                break;

            // Facebook
            case 1004:
                truncatedParts[0] = truncate(fullArtist, maxLengthMedium);
                truncatedParts[1] = truncate(fullTrack, maxLengthMedium);
                truncatedParts[2] = truncate(fullStation, maxLengthWide);
                break;

            default:
                truncatedParts[0] = truncate(fullArtist, maxLengthMedium);
                truncatedParts[1] = truncate(fullTrack, maxLengthMedium);
                truncatedParts[2] = truncate(fullStation, maxLengthDefault);
        }
        return truncatedParts;
    }

    /**
     * Any string at least length characters long is cut to length minus three characters plus an
     * ellipsis, so the result is exactly length characters long. A string of exactly 30 characters
     * with a limit of 30 is still clipped. str must be non-null, because length() is called on it.
     */
    private String truncate(String str, int length) {
        if (length >= 0 && str.length() >= length) {
            return str.substring(0, length - 3) + "...";
        }
        return str;
    }

    public abstract String shortenUrl(String originalUrl);
    public abstract String buildShareText(int id, ShareData content);
    public abstract String[] getShareTargets();
}
