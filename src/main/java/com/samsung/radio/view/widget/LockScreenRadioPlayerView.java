/*
 * Supplies the lock-screen player layout and its views to the parent player class through
 * overridden getters and hooks. bindViews looks up the views in the inflated layout and builds two
 * marquee listeners that pass scrolling between the song title and the artist name. Track updates
 * decide which text scrolls, album art loads fetch a cover and a blurred image together, and the
 * play/pause image follows the playing state.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.graphics.drawables.RoundedBitmapDrawable;
import com.samsung.radio.model.Track;
import com.samsung.radio.util.CoverArtCache;
import com.samsung.radio.util.Logger;

/**
 * View for lockscreen radio player
 *
 */
public class LockScreenRadioPlayerView extends RadioPlayerView {
    private ImageView coverArtView;
    private ImageView blurArtView;
    private ScrollTextView songTitleView;
    private ScrollTextView artistNameView;
    private TextView stationTitleView;
    private View nextButton;
    private View prevButton;
    private ImageView playPauseButton;
    private ScrollTextView.MarqueeListener artistMarqueeListener;
    private ScrollTextView.MarqueeListener songMarqueeListener;

    private CoverArtCache imageLoader;
    private Context context;
    private static final String logTag = LockScreenRadioPlayerView.class.getSimpleName();


    /**
     * Initialize view
     * @param context Current context
     * @param attrs Attribute Set
     */
    public LockScreenRadioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        imageLoader = CoverArtCache.getInstance(this.context);
    }

    /** {@inheritDoc} */
    @Override
    public View getNextButton() {
        return nextButton;
    }

    /** {@inheritDoc} */
    @Override
    public View getPrevButton() {
        return prevButton;
    }

    /** {@inheritDoc} */
    @Override
    public View getPlayPauseButton() {
        return playPauseButton;
    }

    /** {@inheritDoc} */
    @Override
    public ScrollTextView getSongTitleView() {
        return songTitleView;
    }

    /** {@inheritDoc} */
    @Override
    public TextView getStationTitleView() {
        return stationTitleView;
    }

    /** {@inheritDoc} */
    @Override
    public ScrollTextView getArtistNameView() {
        return artistNameView;
    }

    /** {@inheritDoc} */
    @Override
    public TextView getStationOrdinalView() {
        // This layout has no ordinal view and no album title view, so both getters return null.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public TextView getAlbumTitleView() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId() {
        return R.layout.mr_custom_lockscreen_player_view;
    }

    /** {@inheritDoc} */
    @Override
    protected void onLoadAlbumArt(String stationId, String trackId, String albumArtUrl) {
        // The parent's handling runs first, before this view starts its own cover and blur
        // request.
        super.onLoadAlbumArt(stationId, trackId, albumArtUrl);

            Logger.info(logTag, "onLoadAlbumArt", "lockscreentest  onLoadAlbumArt");
            // Only the three-argument callback does any work; it receives the cover and its
            // blurred copy at the same time.
            imageLoader.getCoverAndBlurImage(logTag, stationId, albumArtUrl, new CoverArtCache.LoadingListener() {
                @Override
                public void onLoadingComplete(String url, Bitmap template, Bitmap fillBitmap) {
                    // When the cover is null, neither image view changes and only an error is
                    // logged.
                    if (template != null) {
                        // All sizes come from half the cover's height; a cover 400 pixels tall
                        // gives 200, 200 and 100 as the drawable's arguments.
                        int width = template.getHeight() / 2;
                        RoundedBitmapDrawable coverDrawable = new RoundedBitmapDrawable(template, width, width, width / 2, 0);
                        coverArtView.setImageDrawable(coverDrawable);
                        blurArtView.setImageBitmap(fillBitmap);
                    } else {
                        Logger.error(logTag, "onLoadingComplete", "cover Image is null!!");
                    }
                }

                @Override
                public void onLoadingComplete(String url, Bitmap template) {
                }
            });
    }


    /** {@inheritDoc} */
    @Override
    protected void updatePlayingUi(boolean isPlaying, boolean isBuffering) {
        // isBuffering plays no part; the button shows the pause image while playing and the play
        // image otherwise.
        if(isPlaying) {
            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.mr_custom_lockscreen_pause_btn));
        } else {
            playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.mr_custom_lockscreen_play_btn));
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void bindViews(View defaultView) {
        coverArtView = (ImageView) defaultView.findViewById(R.id.widget_cover_art_image_layout);
        blurArtView = (ImageView) defaultView.findViewById(R.id.widget_blur_image_layout);
        songTitleView = (ScrollTextView) defaultView.findViewById(R.id.widget_song_text);
        artistNameView = (ScrollTextView) defaultView.findViewById(R.id.widget_artist_text);
        // Each listener selects the other text when its own marquee stops, so when both texts are
        // long they scroll in turns.
        songMarqueeListener = new ScrollTextView.MarqueeListener() {

            @Override
            public void onMarqueeStopped() {
                artistNameView.setSelected(true);
            }
        };
        artistMarqueeListener = new ScrollTextView.MarqueeListener() {

            @Override
            public void onMarqueeStopped() {
                songTitleView.setSelected(true);
            }
        };
        stationTitleView = (TextView) defaultView.findViewById(R.id.widget_station_text);
        prevButton = defaultView.findViewById(R.id.widget_prev_image_btn);
        playPauseButton = (ImageView) defaultView.findViewById(R.id.widget_play_pause_image_btn);
        nextButton = defaultView.findViewById(R.id.widget_next_image_btn);
        // A TextView marquee runs only while the view is selected, so the song title is selected
        // from the start.
        songTitleView.setSelected(true);
    }

    /** {@inheritDoc} */
    @Override
    public void updateTrackViews(Track trackData) {
        // A null track leaves every view unchanged.
        if (trackData != null) {
            songTitleView.setText(trackData.getTrackTitle());
            artistNameView.setText(trackData.getReadableArtists());
            boolean needSongScroll = songTitleView.needsScroll();
            boolean needArtistScroll = artistNameView.needsScroll();

            // When both texts overflow, each scrolls once (repeat limit 1) and the listeners pass
            // the turn back and forth; the song title goes first.
            if(needSongScroll && needArtistScroll) {
                songTitleView.setSelected(true);
                artistNameView.setSelected(false);
                songTitleView.setMarqueeRepeatLimit(1);
                artistNameView.setMarqueeRepeatLimit(1);
                songTitleView.setListener(songMarqueeListener);
                artistNameView.setListener(artistMarqueeListener);
            } else {
                // With only one overflowing text, that one repeats without end (limit -1). In this
                // branch the listeners are always removed, so no hand-off happens, and when
                // neither text overflows the selection stays as it was.
                if (needSongScroll) {
                    songTitleView.setSelected(true);
                    artistNameView.setSelected(false);
                    songTitleView.setMarqueeRepeatLimit(-1);
                } else if (needArtistScroll){
                    songTitleView.setSelected(false);
                    artistNameView.setSelected(true);
                    artistNameView.setMarqueeRepeatLimit(-1);
                }
                songTitleView.setListener(null);
                artistNameView.setListener(null);
            }
        }
    }

}
