/*
 * Builds a tutorial overlay of the radio dial. The constructor inflates mr_tutorial_dial to fill
 * this RelativeLayout, gives the dial indicator a RainbowRingDrawable with fixed selection and
 * segment values, and then calls setupTurnTips to configure the outer and inner curved hint
 * labels. setDialPosition can later move the dial container and the pointing finger to the left or
 * right edge, but only when the tablet feature is on. It relies on view references captured in the
 * constructor.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.graphics.drawables.RainbowRingDrawable;

import java.util.ArrayList;
import java.util.List;

public class DialTutorialLayout extends RelativeLayout {
    /**
     * The layout is inflated from this context, while the tip strings and most tip sizes come from
     * the activity's resources.
     */
    private Context context;
    private Activity activity;
    private View tutorialView;
    /**
     * The container and finger image are found once in the inflated view; setDialPosition changes
     * only their alignment rules and the finger drawable.
     */
    private ViewGroup dialContainer;
    private ImageView fingerPoint;

    /**
     * Starts true and changes only through setDialPosition on tablets.
     */
    private boolean dialOnRight = true;

    public DialTutorialLayout(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;

        tutorialView = View.inflate(this.context, R.layout.mr_tutorial_dial, null);

        // -1 for width and height is MATCH_PARENT, so the inflated tutorial fills this layout.
        addView(tutorialView, -1, -1);

        dialContainer = ((ViewGroup) tutorialView.findViewById(R.id.mr_tutorial_dial));
        fingerPoint = (ImageView) tutorialView.findViewById(R.id.mr_tutorial_finger_point);

        DialIndicatorView dialBorder = (DialIndicatorView) tutorialView.findViewById(R.id.mr_dial_border);

        RainbowRingDrawable ring = new RainbowRingDrawable(this.context);

        dialBorder.setImageDrawable(ring);
        dialBorder.measure(10, 10);

        dialBorder.setMainSelected(3);
        dialBorder.setSubSelected(3, false);
        dialBorder.setIndicatorLength(getResources().getDimensionPixelSize(
                R.dimen.mr_rainbow_translucent_ring_thickness));

        // Three parallel four-entry inputs for setSegments. Each index i of the list,
        // sectionCapacity and sectionSpacing is filled together, and the list opens with
        // Integer.MIN_VALUE.
        List<Integer> sections = new ArrayList<Integer>();
        float[] sectionCapacity = new float[4];
        sections.add(Integer.MIN_VALUE);
        sections.add(3);
        sections.add(10);
        sections.add(20);

        sectionCapacity[0] = 4.3f;
        sectionCapacity[1] = 5.3f;
        sectionCapacity[2] = 6.3f;
        sectionCapacity[3] = 7.3f;

        float[] sectionSpacing = new float[4];

        sectionSpacing[0] = 10.3f;
        sectionSpacing[1] = 20.3f;
        sectionSpacing[2] = 30.3f;
        sectionSpacing[3] = 40.3f;

        dialBorder.setSegments(sections, sectionCapacity, sectionSpacing);
        // Runs last and dereferences the activity passed in, so activity must not be null.
        setupTurnTips(tutorialView);
    }

    /**
     * Configures both arc-text tips in the same sequence: convex text, square text bounds, a dp
     * offset, a dp text size, top padding, white text, no image, visible, and finishSetup as the
     * final call. The text is the left arrow, the label and the right arrow joined by two spaces.
     * The inner tip first resizes its layout params to the rainbow ring dimensions, and it uses 28
     * dp where the outer tip uses 23.
     */
    private void setupTurnTips(View tutorialView) {
        ArcTextOverlayImageView outerDialBorderTurnTip = (ArcTextOverlayImageView) tutorialView
                .findViewById(R.id.mr_outer_dial_turn_tip);
        outerDialBorderTurnTip.setIsTextConvex(true);
        float tipWith = activity.getResources().getDimensionPixelSize(
                R.dimen.mr_outter_dial_turn_tip_width);
        outerDialBorderTurnTip.setViewSize(tipWith, tipWith);
        outerDialBorderTurnTip.setTextBoundsWidth(tipWith);
        outerDialBorderTurnTip.setTextBoundsHeight(tipWith);
        // The dp value is scaled to pixels by the display density: 23 px at density 1.0, 69 px at
        // 3.0.
        float verticalOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23,
                getResources().getDisplayMetrics());
        outerDialBorderTurnTip.setTextOffset(verticalOffset);
        // The integer resource is taken as a dp count and scaled to pixels the same way.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources()
                .getInteger(R.integer.mr_dial_turn_tip_text_size), getResources()
                .getDisplayMetrics());
        outerDialBorderTurnTip.setArcTextSize(textSize);
        outerDialBorderTurnTip.setTextTopPadding(getResources().getDimensionPixelSize(
                R.dimen.mr_outter_dial_turn_tip_top_padding));
        outerDialBorderTurnTip.setArcText(activity
                .getString(R.string.mr_outer_dial_turn_tip_left_arrow)
                + "  "
                + activity.getString(R.string.mr_outer_dial_turn_tip_opaque)
                + "  "
                + activity.getString(R.string.mr_outer_dial_turn_tip_right_arrow));
        outerDialBorderTurnTip.setArcTextColor(Color.WHITE);
        outerDialBorderTurnTip.setImageDrawable(null);
        outerDialBorderTurnTip.setVisibility(View.VISIBLE);
        outerDialBorderTurnTip.finishSetup();

        ArcTextOverlayImageView innerDialBorderTurnTip = (ArcTextOverlayImageView) tutorialView
                .findViewById(R.id.mr_inner_dial_turn_tip);
        // The cast assumes the inner tip's parent in the layout is a RelativeLayout; any other
        // parent type makes the cast fail.
        LayoutParams innerDialBorderTurnTipLayoutParams = (LayoutParams) innerDialBorderTurnTip
                .getLayoutParams();
        innerDialBorderTurnTipLayoutParams.width = activity.getResources().getDimensionPixelSize(
                R.dimen.mr_rainbow_ring_width);
        innerDialBorderTurnTipLayoutParams.height = activity.getResources().getDimensionPixelSize(
                R.dimen.mr_rainbow_ring_height);
        innerDialBorderTurnTip.setLayoutParams(innerDialBorderTurnTipLayoutParams);
        innerDialBorderTurnTip.setIsTextConvex(true);
        float tipWith2 = activity.getResources().getDimensionPixelSize(
                R.dimen.mr_rainbow_ring_width);
        innerDialBorderTurnTip.setViewSize(tipWith2, tipWith2);
        innerDialBorderTurnTip.setTextBoundsWidth(tipWith2);
        innerDialBorderTurnTip.setTextBoundsHeight(tipWith2);
        float textOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                getResources().getDisplayMetrics());
        innerDialBorderTurnTip.setTextOffset(textOffset);
        innerDialBorderTurnTip.setArcTextColor(Color.WHITE);
        float arcTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources()
                .getInteger(R.integer.mr_dial_turn_tip_text_size), getResources()
                .getDisplayMetrics());
        innerDialBorderTurnTip.setArcTextSize(arcTextSize);
        innerDialBorderTurnTip.setTextTopPadding(getResources().getDimensionPixelSize(
                R.dimen.mr_inner_dial_turn_tip_top_padding));
        innerDialBorderTurnTip.setArcText(activity
                .getString(R.string.mr_inner_dial_turn_tip_left_arrow)
                + "  "
                + activity.getString(R.string.mr_inner_dial_turn_tip)
                + "  "
                + activity.getString(R.string.mr_inner_dial_turn_tip_right_arrow));
        innerDialBorderTurnTip.setImageDrawable(null);
        innerDialBorderTurnTip.setVisibility(View.VISIBLE);
        innerDialBorderTurnTip.finishSetup();
    }

    /**
     * Does nothing unless MusicRadioFeature reports the tablet feature, so on other devices both
     * the views and dialOnRight stay as they were.
     */
    public void setDialPosition(boolean onRight) {
        if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
            this.dialOnRight = onRight;
            RelativeLayout.LayoutParams dialContainerParams = ((RelativeLayout.LayoutParams) dialContainer
                    .getLayoutParams());
            // addRule with 0 removes the opposite edge rule before the new one is added. Without
            // it, RelativeLayout would keep both ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT. For
            // example, onRight true clears LEFT and sets RIGHT.
            dialContainerParams.addRule(onRight ? RelativeLayout.ALIGN_PARENT_LEFT
                    : RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            dialContainerParams.addRule(onRight ? RelativeLayout.ALIGN_PARENT_RIGHT
                    : RelativeLayout.ALIGN_PARENT_LEFT);

            dialContainer.setLayoutParams(dialContainerParams);

            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) fingerPoint
                    .getLayoutParams());
            layoutParams.addRule(onRight ? RelativeLayout.ALIGN_PARENT_LEFT
                    : RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(onRight ? RelativeLayout.ALIGN_PARENT_RIGHT
                    : RelativeLayout.ALIGN_PARENT_LEFT);

            // The drawable tracks the side: mr_finger_point when the dial is on the right,
            // mr_finger_point_left otherwise.
            int resId = onRight ? R.drawable.mr_finger_point : R.drawable.mr_finger_point_left;
            fingerPoint.setImageResource(resId);
            fingerPoint.setLayoutParams(layoutParams);
        }
    }
}
