/*
 * Shows event cards in a RecyclerView and handles clicks on them. Each card is either collapsed to
 * a fixed height or expanded to the image height plus a measured text height. A click on the
 * image, play or more button sends a deep-link broadcast or opens a web page, while a click on the
 * text frame or arrow toggles expansion. The constructor and setItems wrap each EventModel in an
 * ExhibitionItem that holds the expand flag, the measured text height, a bitmap and a cover-art
 * listener. onBindViewHolder lays out a card at rest from that state and from margins precomputed
 * in loadDimensionResources, and toggleExhibitionItemExpand animates between the same two layouts.
 * Finished image loads and changed text heights post LIST_MUST_REFRESH to ExhibitionHandler, which
 * rebinds the whole list.
 */
package com.samsung.radio.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.PromotionActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.CoverArtCache;
import com.samsung.radio.model.EventModel;
import com.samsung.radio.submitlog.AnalyticsLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Items are addressed by adapter position, and the list holds ExhibitionItem wrappers rather than
 * the EventModel objects passed in.
 */
public class ExhibitionAdapter extends RecyclerView.Adapter<ExhibitionAdapter.ViewHolder> {
    private static final String LOG_TAG = ExhibitionAdapter.class.getSimpleName();
    /**
     * Message code posted to mHandler when an item's image arrives or an expanded item's measured
     * text height changes, asking for a full rebind.
     */
    private static final int LIST_MUST_REFRESH = 101;

    /**
     * Pixel sizes read in loadDimensionResources; the margin fields for the play and more buttons
     * are derived from these sizes rather than read from resources.
     */
    private int mItemCollapseHeight;
    private int mItemImageHeight;
    private int mTextFrameHeight;
    /**
     * Collapsed top margin of the text frame; when expanded, the frame starts at mItemImageHeight
     * plus mTextFrameMarginGapExpand instead.
     */
    private int mTextFrameMarginCollapse;
    private int mTextFrameMarginGapExpand;
    private int mItemPlayButtonDiameter;
    /**
     * Top margins of the play button in each state, derived so that its bottom edge keeps the
     * configured bottom margin.
     */
    private int mItemPlayButtonMarginCollapse;
    private int mItemPlayButtonMarginExpand;
    private int mItemPlayButtonBottomMarginCollapse;
    private int mItemPlayButtonBottomMarginExpand;
    private int mItemMoreButtonHeight;
    private int mItemMoreButtonMarginCollapse;
    private int mItemMoreButtonMarginExpand;
    private int mItemMoreButtonBottomMarginCollapse;
    private int mItemMoreButtonBottomMarginExpand;

    /**
     * Milliseconds shared by all six animators of one toggle.
     */
    private final int ANIMATION_DURATION = 400;
    /**
     * True from the start to the end of a toggle animation; text frame and arrow clicks are
     * ignored meanwhile, so a second toggle cannot start on any card while one runs.
     */
    private boolean mIsAniPlaying = false;

    private MusicRadioMainActivity mActivity;
    /**
     * Handler() binds to the looper of the thread that builds the adapter, so refreshes posted
     * from image callbacks run notifyDataSetChanged on that thread.
     */
    private ExhibitionHandler mHandler;
    private ArrayList<ExhibitionItem> mExhibitionItemList;
    /**
     * Taken from the parent in onCreateViewHolder; a toggle's end listener uses it to scroll a
     * cropped card into view.
     */
    private RecyclerView mRecyclerView;
    /**
     * May stay null; every call site checks it before notifying.
     */
    private OnExhibitionActionListener mListener;

    public interface OnExhibitionActionListener {
        /**
         * Called after a deep link is broadcast from a card, for both Fresh This Week and Events
         * deep links, but not when a web page is opened.
         */
        void onPlayButtonClick();
    }

    /**
     * @fn ExhibitionAdapter(MusicRadioMainActivity activity, ArrayList<EventModel> items)
     */
    public ExhibitionAdapter(MusicRadioMainActivity activity, ArrayList<EventModel> items) {
        mActivity = activity;
        mHandler = new ExhibitionHandler();
        mExhibitionItemList = new ArrayList<>();
        // Dimensions are loaded before the items are wrapped; addAll does not notify, since
        // nothing is bound yet.
        loadDimensionResources();
        addAll(items);
    }

    /**
     * @fn void setConfigurationChanged()
     * @brief Method for caring configuration changed. Reload resources and notify exhibition list that is dataset changed.
     */
    public void setConfigurationChanged() {
        // Dimensions can differ per configuration, so the derived margins are recomputed before
        // every card is rebound with them.
        loadDimensionResources();
        notifyDataSetChanged();
    }

    /**
     * @fn void loadDimensionResources()
     * @brief This method set sizes of UI components from resources. Calculate margin for View.setMargin.
     */
    public void loadDimensionResources() {
        Resources res = mActivity.getResources();

        // getDimension returns pixels as a float, and the cast truncates toward zero.
        mItemCollapseHeight = (int) res.getDimension(R.dimen.mr_exhibition_item_height_collapse);
        mItemImageHeight = (int) res.getDimension(R.dimen.mr_exhibition_item_image_size);
        mItemPlayButtonDiameter = (int) res.getDimension(R.dimen.mr_exhibition_item_play_button_size);
        mItemPlayButtonBottomMarginCollapse = (int) res.getDimension(R.dimen.mr_exhibition_item_play_button_margin_bottom_collpase);
        mItemPlayButtonBottomMarginExpand = (int) res.getDimension(R.dimen.mr_exhibition_item_play_button_margin_bottom_expand);
        mItemMoreButtonHeight = (int) res.getDimension(R.dimen.mr_exhibition_item_more_height);
        mItemMoreButtonBottomMarginCollapse = (int) res.getDimension(R.dimen.mr_exhibition_item_more_margin_bottom_collapse);
        mItemMoreButtonBottomMarginExpand = (int) res.getDimension(R.dimen.mr_exhibition_item_more_margin_bottom_expand);
        mTextFrameHeight = (int) res.getDimension(R.dimen.mr_exhibition_item_text_frame_height);
        mTextFrameMarginCollapse = (int) res.getDimension(R.dimen.mr_exhibition_item_text_frame_margin_top);
        mTextFrameMarginGapExpand = (int) res.getDimension(R.dimen.mr_exhibition_item_text_frame_expand_margin_gap);

        // A collapsed card shows the text frame at its bottom, so the button sits above it. For
        // example, a collapse height of 200, a text frame of 80, a diameter of 48 and a bottom
        // margin of 16 give a top margin of 200 - 80 - 48 - 16 = 56.
        mItemPlayButtonMarginCollapse = mItemCollapseHeight - mTextFrameHeight - mItemPlayButtonDiameter - mItemPlayButtonBottomMarginCollapse;
        // When expanded, the button is anchored to the bottom of the image instead. For example,
        // an image of 180, a diameter of 48 and a bottom margin of 16 give 180 - 48 - 16 = 116.
        mItemPlayButtonMarginExpand = mItemImageHeight - mItemPlayButtonDiameter - mItemPlayButtonBottomMarginExpand;
        // Same scheme for the more button, using its height in place of the diameter.
        mItemMoreButtonMarginCollapse = mItemCollapseHeight - mTextFrameHeight - mItemMoreButtonHeight - mItemMoreButtonBottomMarginCollapse;
        mItemMoreButtonMarginExpand = mItemImageHeight - mItemMoreButtonHeight - mItemMoreButtonBottomMarginExpand;
    }

    /**
     * @brief Handles clicks on the item action buttons and on the expand toggles (text frame, arrow).
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The image, play and more buttons carry the ExhibitionItem as their tag; the text
            // frame and arrow carry the ViewHolder, because toggling needs the views and the
            // current position.
            switch (v.getId()) {
                case R.id.mr_exhibition_item_image:
                case R.id.mr_exhibition_item_play_button:
                case R.id.mr_exhibition_item_more_button:
                    ExhibitionItem item = (ExhibitionItem) v.getTag();
                    // Only type "1" takes this branch; every other type, including null, is
                    // handled as an Events card below.
                    if ("1".equals(item.getEventType())) {   // Event Type is Fresh This Week
                        Logger.info(LOG_TAG, "onClick", "Click action button on Fresh This Week, " + "stationId : " + item.getStationId());
                        // The station id is formatted into a play deep link, which travels as an
                        // extra while the data URI names the deep-link target.
                        String deeplinkUri = String.format("radio://main?action=play&stationid=%s", item.getStationId());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_ATTACH_DATA);
                        intent.addCategory("com.samsung.radio.category.UI_UPDATE");
                        intent.setData(Uri.parse("radio://com.samsung.radio.main-page/go_deeplink"));
                        intent.putExtra("extra_deeplink_uri", deeplinkUri);
                        BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), intent);
                        if (mListener != null) {
                            mListener.onPlayButtonClick();
                        }
                        // The event id is logged under the TrackID key with the click codes passed
                        // as given.
                        HashMap<String, String> log0 = new HashMap<>();
                        log0.put("TrackID", item.getEventId());
                        AnalyticsLogger.getInstance(mActivity).logClickEvent("4210", "2170", log0);
                    } else {    // Event Type is Events
                        Logger.info(LOG_TAG, "onClick", "Click action button on Events, " + "linkUrl : " + item.getLinkUrl());
                        // Link type "1" opens the URL in PromotionActivity; any other value, null
                        // included, broadcasts the link URL as a deep link. The more button
                        // appears only when both link values are set, but the image is clickable
                        // regardless.
                        if ("1".equals(item.getLinkType())) {     // Link Type is URL
                            Intent intent = new Intent();
                            intent.putExtra("web_url", item.getLinkUrl());
                            intent.setClass(mActivity, PromotionActivity.class);
                            mActivity.startActivity(intent);
                        } else {    // Link Type is Deep Link
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_ATTACH_DATA);
                            intent.addCategory("com.samsung.radio.category.UI_UPDATE");
                            intent.setData(Uri.parse("radio://com.samsung.radio.main-page/go_deeplink"));
                            intent.putExtra("extra_deeplink_uri", item.getLinkUrl());
                            BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), intent);
                            if (mListener != null) {
                                mListener.onPlayButtonClick();
                            }
                        }
                        HashMap<String, String> log1 = new HashMap<>();
                        log1.put("TrackID", item.getEventId());
                        AnalyticsLogger.getInstance(mActivity).logClickEvent("4210", "2117", log1);
                    }
                    break;

                case R.id.mr_exhibition_item_text_frame:
                case R.id.mr_exhibition_item_arrow:
                    // While a toggle runs, these clicks are dropped rather than queued.
                    if (!mIsAniPlaying) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        // A holder not currently bound to an item reports a negative position,
                        // which is skipped.
                        int pos = holder.getPosition();
                        if (pos >= 0) {
                            ExhibitionItem item1 = getItem(pos);
                            // The flag is flipped first, so isExpanded() below gives the new
                            // target state; the expanded height is the image height plus the last
                            // measured text height.
                            item1.setIsExpanded(!item1.isExpanded());
                            toggleExhibitionItemExpand(item1.isExpanded(), holder, mItemImageHeight + item1.getTextFrameHeight());
                            // Only Fresh This Week cards log their expand clicks.
                            if (item1.getEventType().equals("1")) {
                                HashMap<String, String> log2 = new HashMap<>();
                                log2.put("TrackID", item1.getEventId());
                                AnalyticsLogger.getInstance(mActivity).logClickEvent("4210", "2116", log2);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * @fn ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        mRecyclerView = (RecyclerView) parent;
        // Inflated without attaching, because the RecyclerView adds the item view itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mr_exhibition_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    /**
     * @fn void onBindViewHolder(final ViewHolder holder, int position)
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Every visual property is set from the item's state on each bind, because a recycled
        // holder keeps whatever the last item or an animation left on it.
        ExhibitionItem item = getItem(position);
        boolean isExpand = item.isExpanded();
        // Only type "2" hides the play button; any other type is bound as Fresh This Week.
        boolean isEvent = "2".equals(item.getEventType());   // Check Events
        holder.image.setImageBitmap(item.getImage());
        holder.image.setTag(item);
        holder.image.setOnClickListener(mOnClick);
        holder.playButton.setTag(item);
        holder.playButton.setOnClickListener(mOnClick);
        holder.moreButton.setTag(item);
        holder.moreButton.setOnClickListener(mOnClick);
        // Matches the end values of the toggle animation: 180 when expanded, and 0 when collapsed,
        // which looks the same as the 360 a collapse ends on.
        holder.arrow.setRotation(isExpand ? 180 : 0);
        holder.arrow.setTag(holder);
        holder.arrow.setOnClickListener(mOnClick);
        holder.textFrame.setTag(holder);
        // An expanded card can be collapsed only through the arrow, so the text frame loses its
        // click listener; the toggle's end listener applies the same rule.
        holder.textFrame.setOnClickListener(isExpand ? null : mOnClick);

        holder.title.setText(item.getStationTitle());
        holder.summary.setText(item.getSummary());
        // Summary and description cross-fade, and at rest exactly one of them is opaque.
        holder.summary.setAlpha(isExpand ? 0f : 1f);
        holder.description.setText(item.getDescription());
        holder.description.setAlpha(isExpand ? 1f : 0f);
        // The prepare views hold the same title and description, and the prepare frame's measured
        // height becomes the expanded card's text height.
        holder.prepareTitle.setText(item.getStationTitle());
        holder.prepareDescription.setText(item.getDescription());

        holder.prepareFrame.setTag(item);
        // Each layout of the prepare frame compares its height with the stored one. The item is
        // read from the tag rather than captured, so a recycled holder reports for whichever item
        // it now shows.
        holder.prepareFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                ExhibitionItem item = (ExhibitionItem) v.getTag();
                if (item.getTextFrameHeight() != v.getHeight()) {
                    item.setTextFrameHeight(v.getHeight());
                    // Collapsed cards use fixed heights, so only an expanded card needs a rebind
                    // to pick up a new text height. Until the first measurement, the stored height
                    // is 0.
                    if (item.isExpanded()) {
                        mHandler.sendEmptyMessage(LIST_MUST_REFRESH);
                    }
                }
            }
        });

        if (isEvent) {  // BindViewHolder for Events.
            holder.playButton.setVisibility(View.GONE);
            // The more button shows only when both the link type and the link URL are non-null and
            // non-empty.
            if (item.getLinkType() == null || "".equals(item.getLinkType()) || item.getLinkUrl() == null || "".equals(item.getLinkUrl())) {
                holder.moreButton.setVisibility(View.GONE);
            } else {
                holder.moreButton.setVisibility(View.VISIBLE);
            }
        } else {  // BindViewHolder for Fresh This Week.
            holder.playButton.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams cardLayoutParam = holder.card.getLayoutParams();
        // For example, an image of 180 plus a measured text height of 120 gives an expanded card
        // of 300, while collapsed cards use the fixed collapse height.
        cardLayoutParam.height = (isExpand) ? mItemImageHeight + item.getTextFrameHeight() : mItemCollapseHeight;
        holder.card.setLayoutParams(cardLayoutParam);

        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) holder.playButton.getLayoutParams();
        param1.topMargin = (isExpand) ? mItemPlayButtonMarginExpand : mItemPlayButtonMarginCollapse;
        holder.playButton.setLayoutParams(param1);

        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) holder.moreButton.getLayoutParams();
        param2.topMargin = (isExpand) ? mItemMoreButtonMarginExpand : mItemMoreButtonMarginCollapse;
        holder.moreButton.setLayoutParams(param2);

        LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) holder.imageFrame.getLayoutParams();
        // The image frame is fixed at the image height in both states.
        param3.height = mItemImageHeight;
        holder.imageFrame.setLayoutParams(param3);

        RelativeLayout.LayoutParams param4 = (RelativeLayout.LayoutParams) holder.textFrame.getLayoutParams();
        // When expanded, the text frame moves below the image by the gap, and its height shrinks
        // by the same gap so it ends at the card bottom. With an image of 180, a gap of 8 and a
        // text height of 120, it spans 188 to 300.
        param4.topMargin = (isExpand) ? mItemImageHeight + mTextFrameMarginGapExpand : mTextFrameMarginCollapse;
        param4.height = (isExpand) ? item.getTextFrameHeight() - mTextFrameMarginGapExpand : mTextFrameHeight;
        holder.textFrame.setLayoutParams(param4);
    }

    /**
     * @fn int getItemCount()
     */
    @Override
    public int getItemCount() {
        return mExhibitionItemList.size();
    }

    /**
     * @fn setOnExhibitionActionListener(OnExhibitionActionListener listener)
     * @param OnExhibitionActionListener listener
     * @brief This method set OnExhibitionActionListener.
     */
    public void setOnExhibitionActionListener(OnExhibitionActionListener listener) {
        mListener = listener;
    }

    /**
     * @fn void setItems(ArrayList<EventModel> items)
     * @param ArrayList<EventModel> items
     * @brief This method add EventItems to mExhibitionItemList and update UI with notifyDataSetChanged.
     */
    public void setItems(ArrayList<EventModel> items) {
        // items must be non-null, since its size is read here.
        Logger.info(LOG_TAG, "setItems", "Set items size : " + items.size());
        // New items are appended, and the existing items stay in the list with their expand state.
        addAll(items);
        notifyDataSetChanged();
    }

    /**
     * @fn void setAllItemsInitState()
     * @brief This method set all ExhibitionItems' Expand status to false and update UI with notifyDataSetChanged.
     */
    public void setAllItemsInitState() {
        // Every card returns to collapsed at once; bound cards are redrawn at rest because no
        // animation runs here.
        if (mExhibitionItemList != null) {
            for (ExhibitionItem item : mExhibitionItemList) {
                item.setIsExpanded(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * @fn void addAll(ArrayList<EventModel> items)
     * @param ArrayList<EventModel> items
     * @brief This method adds the items to mExhibitionItemList and sets their images from ImageLoader, or a placeholder while loading.
     */
    private void addAll(ArrayList<EventModel> items) {
        // The placeholder bitmap comes from the drawable resource and is shared by every item
        // still waiting for its image.
        CoverArtCache mImageLoader = CoverArtCache.getInstance(mActivity);
        Bitmap imagePlaceHolder = ((BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.spl_bg)).getBitmap();

        // Because the image loop below walks the whole list, items from earlier calls are looked
        // up in the cache again as well.
        for (EventModel item : items) {
            mExhibitionItemList.add(new ExhibitionItem(item, mHandler));
        }

        for (ExhibitionItem item : mExhibitionItemList) {
            Bitmap image = mImageLoader.getSavedCoverArt(null, item.getImageUrl());
            // A recycled cached bitmap cannot be drawn, so it is treated as missing and requested
            // again.
            if (image != null && !image.isRecycled()) {
                item.setImage(Bitmap.createBitmap(image));
            } else {
                Logger.info(LOG_TAG, "addAll", "No image in image loader, get cover art image : " + item.getImageUrl());
                // One tag per image: the cache answers only the newest request of a tag.
                mImageLoader.getCoverArtImage(LOG_TAG + item.getImageUrl(), null, item.getImageUrl(), item.getImageListener());
                // Set so the card has something to draw; the item's listener later replaces it and
                // posts a refresh.
                item.setImage(imagePlaceHolder);
            }
        }
    }

    /**
     * @fn void clearAll()
     * @brief This method recycle images and assign null. And clear mExhibitionItemList.
     */
    public void clearAll() {
        Logger.info(LOG_TAG, "clearAll", "Recycle all images and assign null.");
        // The shared placeholder belongs to the resource drawable and must not be recycled.
        Bitmap imagePlaceHolder = ((BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.spl_bg)).getBitmap();
        if (mExhibitionItemList != null) {
            for (ExhibitionItem item : mExhibitionItemList) {
                // Reference comparison, so only bitmaps other than the shared placeholder are
                // recycled.
                if (item.getImage() != imagePlaceHolder) {
                    item.getImage().recycle();
                }
                // Items drop their bitmap before the list is cleared, and the final notify rebinds
                // an empty list.
                item.setImage(null);
            }
            mExhibitionItemList.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * @fn ExhibitionItem getItem(int position)
     * @param int position
     * @return ExhibitionItem
     * @brief This method get a instance of ExhibitionItem which has specified position.
     */
    private ExhibitionItem getItem(int position) {
        // Throws for a position outside the list; callers pass adapter positions.
        return mExhibitionItemList.get(position);
    }

    /**
     * @fn void toggleExhibitionItemExpand(final boolean isExpand, final ViewHolder holder, int expandHeight)
     * @param boolean isExpand
     * @param ViewHolder holder
     * @param int expandHeight
     * @brief This method toggle expand of item to collapse or vice versa with animation.
     */
    private void toggleExhibitionItemExpand(final boolean isExpand, final ViewHolder holder, int expandHeight) {
        // Card height runs from the collapse height to expandHeight or back; both ends match what
        // onBindViewHolder sets at rest.
        ValueAnimator animator0 = ValueAnimator.ofInt((isExpand) ? mItemCollapseHeight : expandHeight, (isExpand) ? expandHeight : mItemCollapseHeight);
        animator0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = holder.card.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                holder.card.setLayoutParams(layoutParams);
                // The animated fraction drives the cross-fade: expanding fades the summary out and
                // the description in, and collapsing does the reverse.
                holder.summary.setAlpha((isExpand) ? 1 - animation.getAnimatedFraction() : animation.getAnimatedFraction());
                holder.description.setAlpha((isExpand) ? animation.getAnimatedFraction() : 1 - animation.getAnimatedFraction());
            }
        });
        animator0.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAniPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared here so the next text frame or arrow click can toggle again.
                mIsAniPlaying = false;
                // Same listener rule as in onBindViewHolder, applied now that the state has
                // changed.
                holder.textFrame.setOnClickListener((isExpand) ? null : mOnClick);

                // Both bottoms are offset by the RecyclerView's y, and a positive difference means
                // the card ends below the list. For example, a list at y 100 with height 800 ends
                // at 900; a container at y 650 with height 400 gives 100 + 650 + 400 = 1150, so
                // the list scrolls by 250.
                int recyclerViewCursor = (int) (mRecyclerView.getY() + mRecyclerView.getHeight());
                int cardViewCursor = (int) (mRecyclerView.getY() + holder.container.getY() + holder.container.getHeight());
                int diff = cardViewCursor - recyclerViewCursor;
                if (diff > 0) {
                    Logger.info(LOG_TAG, "toggleExhibitionItemExpand", "Item cropped. Parent bottom : " + recyclerViewCursor + ", Card bottom : " + cardViewCursor);
                    mRecyclerView.smoothScrollBy(0, diff);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The text frame's top margin moves between its collapsed value and the image height plus
        // the gap.
        ValueAnimator animator1 = ValueAnimator.ofInt((isExpand) ? mTextFrameMarginCollapse : mItemImageHeight + mTextFrameMarginGapExpand,
                (isExpand) ? mItemImageHeight + mTextFrameMarginGapExpand : mTextFrameMarginCollapse);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.textFrame.getLayoutParams();
                param.topMargin = (Integer) animation.getAnimatedValue();
                holder.textFrame.setLayoutParams(param);
            }
        });

        // The text frame height moves between the fixed collapsed height and expandHeight minus
        // the image height and gap. That value equals the measured text height minus the gap, as
        // used in onBindViewHolder.
        ValueAnimator animator2 = ValueAnimator.ofInt((isExpand) ? mTextFrameHeight : expandHeight - mItemImageHeight - mTextFrameMarginGapExpand,
                (isExpand) ? expandHeight - mItemImageHeight - mTextFrameMarginGapExpand : mTextFrameHeight);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.textFrame.getLayoutParams();
                param.height = (Integer) animation.getAnimatedValue();
                holder.textFrame.setLayoutParams(param);
            }
        });

        // The buttons slide between their derived collapse and expand margins.
        ValueAnimator animator3 = ValueAnimator.ofInt((isExpand) ? mItemPlayButtonMarginCollapse : mItemPlayButtonMarginExpand,
                (isExpand) ? mItemPlayButtonMarginExpand : mItemPlayButtonMarginCollapse);
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.playButton.getLayoutParams();
                param.topMargin = (Integer) animation.getAnimatedValue();
                holder.playButton.setLayoutParams(param);
            }
        });

        ValueAnimator animator4 = ValueAnimator.ofInt((isExpand) ? mItemMoreButtonMarginCollapse : mItemMoreButtonMarginExpand,
                (isExpand) ? mItemMoreButtonMarginExpand : mItemMoreButtonMarginCollapse);
        animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.moreButton.getLayoutParams();
                param.topMargin = (Integer) animation.getAnimatedValue();
                holder.moreButton.setLayoutParams(param);
            }
        });

        // Expanding turns the arrow from 0 to 180 and collapsing from 180 to 360, so it always
        // turns the same way and ends in the rest position that onBindViewHolder uses.
        ValueAnimator animator5 = ValueAnimator.ofFloat((isExpand) ? 0 : 180, (isExpand) ? 180 : 360);
        animator5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                holder.arrow.setRotation((Float) animation.getAnimatedValue());
            }
        });

        // All six run together with one duration; only animator0 carries the start and end
        // listener, which is enough because they share timing.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator0, animator1, animator2, animator3, animator4, animator5);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
    }

    private class ExhibitionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            super.handleMessage(msg);
            switch (msg.what) {
                case LIST_MUST_REFRESH:
                    Logger.info(LOG_TAG, "handleMessage", "Handle message for list refreshing");
                    // A full rebind, because the message does not say which item changed.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Copies each EventModel field into a new subclass instance so that per-card UI state sits
     * beside the event data.
     */
    private static class ExhibitionItem extends EventModel {

        private boolean isExpanded;
        private Bitmap image;
        private int textFrameHeight;
        private ExhibitionHandler handler;
        private CoverArtCache.LoadingListener imageListener;

        public ExhibitionItem(EventModel item, ExhibitionHandler handler) {
            setOrdinal(item.getOrdinal());
            setEventType(item.getEventType());
            setEventId(item.getEventId());
            setStationTitle(item.getStationTitle());
            setStationId(item.getStationId());
            setImageUrl(item.getImageUrl());
            setSummary(item.getSummary());
            setDescription(item.getDescription());
            setLinkUrl(item.getLinkUrl());
            setLinkType(item.getLinkType());

            this.handler = handler;
            // Every item starts collapsed, with a text height of 0 until its prepare frame is
            // measured.
            isExpanded = false;

            // One listener per item, so a finished load knows which item to update; the overload
            // with a blurred bitmap does nothing.
            imageListener = new CoverArtCache.LoadingListener() {
                @Override
                public void onLoadingComplete(String id, Bitmap loadedImage) {
                    Logger.info(LOG_TAG, "onLoadingComplete", "Image loading complete : " + id);
                    // The loaded bitmap replaces the placeholder, and the whole list is rebound
                    // through the adapter's handler.
                    setImage(Bitmap.createBitmap(loadedImage));
                    ExhibitionItem.this.handler.sendEmptyMessage(LIST_MUST_REFRESH);
                }

                @Override
                public void onLoadingComplete(String id, Bitmap original, Bitmap blur) {

                }
            };
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setIsExpanded(boolean isExpanded) {
            this.isExpanded = isExpanded;
        }

        public int getTextFrameHeight() {
            return textFrameHeight;
        }

        public void setTextFrameHeight(int textFrameHeight) {
            this.textFrameHeight = textFrameHeight;
        }

        public Bitmap getImage() {
            return image;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        public CoverArtCache.LoadingListener getImageListener() {
            return imageListener;
        }
    }

    /**
     * Looks up every view once per inflated item, so binding and animations reuse the references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private CardView card;
        private ImageView image;
        private ImageView playButton;
        private TextView moreButton;
        private TextView title;
        private TextView summary;
        private TextView description;
        private ImageView arrow;
        private TextView prepareTitle;
        private TextView prepareDescription;
        private RelativeLayout imageFrame;
        private RelativeLayout textFrame;
        private LinearLayout prepareFrame;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            container = (LinearLayout) itemLayoutView.findViewById(R.id.mr_exhibition_item_container);
            card = (CardView) itemLayoutView.findViewById(R.id.mr_exhibition_item_card);
            image = (ImageView) itemLayoutView.findViewById(R.id.mr_exhibition_item_image);
            playButton = (ImageView) itemLayoutView.findViewById(R.id.mr_exhibition_item_play_button);
            moreButton = (TextView) itemLayoutView.findViewById(R.id.mr_exhibition_item_more_button);
            title = (TextView) itemLayoutView.findViewById(R.id.mr_exhibition_item_title);
            summary = (TextView) itemLayoutView.findViewById(R.id.mr_exhibition_item_summary);
            description = (TextView) itemLayoutView.findViewById(R.id.mr_exhibition_item_description);
            arrow = (ImageView) itemLayoutView.findViewById(R.id.mr_exhibition_item_arrow);
            prepareTitle = (TextView) itemLayoutView.findViewById(R.id.mr_exhibition_item_title_prepare);
            prepareDescription = (TextView) itemLayoutView.findViewById(R.id.mr_exhibition_item_description_prepare);
            imageFrame = (RelativeLayout) itemLayoutView.findViewById(R.id.mr_exhibition_item_image_frame);
            textFrame = (RelativeLayout) itemLayoutView.findViewById(R.id.mr_exhibition_item_text_frame);
            prepareFrame = (LinearLayout) itemLayoutView.findViewById(R.id.mr_exhibition_item_prepare_frame);
        }
    }
}
