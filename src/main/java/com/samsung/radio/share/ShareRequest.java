/*
 * Builds share data for a station and track, sets the dialog text from the share feature, then
 * shortens the deep link on a background thread and hands the result to the callback on the main
 * thread. All work starts in the five-argument constructor, and callers need not keep the object
 * because the running task references it; the no-argument constructor sets nothing and starts
 * nothing.
 */
package com.samsung.radio.share;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.share2.BaseShare;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.share3.ShareTarget;
import com.samsung.radio.util.Logger;

public class ShareRequest {

    private static final String TAG = ShareRequest.class.getSimpleName();

    /**
     * Called once per request, from onPostExecute; the data's extra text may be null.
     */
    public interface ShareCallback {
        public void onShareTargetSelected(ShareData shareData, ShareTarget target);
    }

    private ShareData shareData;

    private ShareTarget target;

    private ShareCallback callback;

    private BaseShare feature = null;

    public ShareRequest(){
    }

    public ShareRequest(ShareTarget target, Station station, Track track,
                        ShareCallback callback, BaseShare feature) {
        this.target = target;
        shareData = buildShareData(station, track);
        this.callback = callback;
        this.feature = feature;

        // Runs on the caller's thread before the task starts, so the dialog text is set before
        // shortening begins.
        shareData.setDialogText(this.feature.buildShareText(target.index, shareData));

        new ShortenUrlTask()
                .execute(seedTypeCode(target.index));
    }

    private ShareData buildShareData(Station station, Track track) {
        ShareData shareData = new ShareData();
        String imageUrl = track.getAlbumArtUrl();
        // A null or invalid album art URL falls back to a fixed default image.
        if (!URLUtil.isValidUrl(imageUrl)) {
            imageUrl = "http://cdn.media.example/mr_thumb_defult_image_600x600.jpg";
        }
        shareData.setImageUrl(imageUrl);

        shareData.setStationName(station.getStationTitle());
        shareData.setStationId(station.getStationId());
        shareData.setStationType(station.getStationType());
        shareData.setGenreId(station.getGenreId());
        shareData.setGenreName(station.getGenreName());

        shareData.setTrackTitle(track.getTrackTitle());
        shareData.setTrackId(track.getTrackId());
        shareData.setArtistName(track.getReadableArtists());
        shareData.setArtistId(track.getFirstArtistId());

        shareData.setSeeds(station.getSeeds());
        shareData.setShareType(shareData.resolveSeedMode(station.isType02()));

        Logger.info(TAG, "makeShareData", "Current station: " + shareData.getStationId());
        return shareData;
    }

    /**
     * Runs on the background thread and writes the share URL into shareData. It returns null when
     * no deep link results, which then becomes null extra text.
     */
    private String shortenDeeplink(String shareUrlSeed) {
        Logger.info(TAG, "makeDeeplinkShortenUrl", "Seed type is " + shareData.getShareType());
        shareData.buildShareUrl(shareUrlSeed);
        String deeplink = shareData.getDeeplink();
        if (deeplink == null || deeplink.isEmpty()) {
            return null;
        }
        return feature.shortenUrl(deeplink);
    }

    /**
     * Indexes without a case, such as 1012, return null.
     */
    private String seedTypeCode(int index) {
        String code = null;

        switch (index) {
            case 1000:
                code = "kt";
                break;
            case 1001:
                code = "tw";
                break;
            case 1002:
                code = "ln";
                break;
            case 1004:
                code = "fb";
                break;
            case 1005:
                code = "sv";
                break;
            case 1006:
                code = "in";
                break;
        }

        return code;
    }

    private class ShortenUrlTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... args){
            return shortenInBackground(args);
        }

        protected String shortenInBackground(String... args) {
            String shareUrlSeed = args[0];
            return shortenDeeplink(shareUrlSeed);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        /**
         * Runs on the main thread after doInBackground; the extra text is stored before the
         * callback reads shareData.
         */
        protected void deliverResult(String result) {
            super.onPostExecute(result);
            // store the shortened link, then hand the data to the callback
            shareData.setExtraText(result);
            callback.onShareTargetSelected(shareData, target);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    };

}
