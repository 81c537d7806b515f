/*
 * Positions the tablet radio dial on the left or right of the screen, with the volume button and
 * volume controller always on the opposite side. On view creation the side is read from the saved
 * setting and applied at once through RelativeLayout rules. A later horizontal fling calls
 * alignDialControls, which either re-applies the rules at once when the dial is hidden, or slides
 * and spins the dial container across with an overshoot animation and swaps the rules when it
 * ends. mCurrDialAlign records the current side, and mIsDialAlignAnim blocks new flings while a
 * slide runs; a hosting activity implementing OnDialMoveListener is told when a slide finishes.
 */
package com.samsung.radio.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.samsung.radio.cn.R;

public class TabletRadioDialFragment extends RadioDialFragment {
    /**
     * Current side, one of the two SettingsFragment alignment constants; it is -1 until
     * checkDialAlign first reads it from the container's layout rules.
     */
    private int mCurrDialAlign = -1;
    /**
     * True from the start to the end of the slide animation; handleHandednessFling ignores flings
     * while it is set.
     */
    private boolean mIsDialAlignAnim = false;
    /**
     * Implemented by the hosting activity to learn when an animated move has finished and the new
     * layout rules are in place.
     */
    public interface OnDialMoveListener {
        void onDialMoved();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView so that the dial container and volume views it rearranges
        // already exist.
        checkDialAlign(SettingsFragment.getDialSetting());
        return view;
    }

    /**
     * Applies index to the layout rules without animating. On the first call the current side is
     * taken from whether the container holds ALIGN_PARENT_RIGHT, so a layout already on that side
     * needs no container change. The container's rules are rewritten only when the side differs,
     * but both volume views are always reset to the opposite side, which keeps them consistent
     * even when the dial was already in place. Any value other than the two constants throws
     * IllegalArgumentException.
     */
    private void checkDialAlign(int index) {
        // dial alignment settings: 40 = left, 41 = right
        if (mCurrDialAlign == -1) {
            if (((RelativeLayout.LayoutParams)mDialCtrContainerView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
                mCurrDialAlign = SettingsFragment.SETTING_DIAL_ALIGNMENT_RIGHT;
            } else {
                mCurrDialAlign = SettingsFragment.SETTING_DIAL_ALIGNMENT_LEFT;
            }
        }

        // dialSideRule is the rule the dial container gets, volumeSideRule the rule removed from
        // it. The volume views get the reverse.
        int volumeSideRule, dialSideRule;
        switch (index) {
            case SettingsFragment.SETTING_DIAL_ALIGNMENT_LEFT:
                volumeSideRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                dialSideRule = RelativeLayout.ALIGN_PARENT_LEFT;
                break;
            case SettingsFragment.SETTING_DIAL_ALIGNMENT_RIGHT:
                volumeSideRule = RelativeLayout.ALIGN_PARENT_LEFT;
                dialSideRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                break;
            default:
                throw new IllegalArgumentException(
                        "Unrecognized dial alignment setting in shared preferences. "
                        + "Use only HandednessSettingsFragment.SETTING_DIAL_ALIGN_LEFT " +
                        "or HandednessSettingsFragment.SETTING_DIAL_ALIGN_RIGHT");
                
        }
        
        RelativeLayout.LayoutParams layoutParams;
        if (mCurrDialAlign != index) {
            mCurrDialAlign = index;
            
            layoutParams = (LayoutParams) mDialCtrContainerView.getLayoutParams();
            // addRule with a subject of 0 removes the rule; the old side must be cleared, because
            // a view holding both ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT is stretched across the
            // parent.
            layoutParams.addRule(volumeSideRule, 0);
            layoutParams.addRule(dialSideRule);
            // Setting the params again makes the parent lay the view out with the changed rules.
            mDialCtrContainerView.setLayoutParams(layoutParams);
        }
        
        layoutParams = (LayoutParams) mVolumeController.getLayoutParams();
        layoutParams.addRule(dialSideRule, 0);
        layoutParams.addRule(volumeSideRule);
        mVolumeController.setLayoutParams(layoutParams);
        
        layoutParams = (LayoutParams) mVolumeButton.getLayoutParams();
        layoutParams.addRule(dialSideRule, 0);
        layoutParams.addRule(volumeSideRule);
        mVolumeButton.setLayoutParams(layoutParams);
    }

    @Override
    public void changeDialAlign(int index) {
        // Same-side requests are dropped here, so the volume views are not laid out again.
        if (mCurrDialAlign != index) {
            checkDialAlign(index);
        }
    }
    
    /**
     * For Tablet only - Allow dragging of the dial left and right on the screen
     * for user handedness preference
     * 
     * @param newalignment the new dial alignment setting (40 = left, 41 = right)
     * 
     * @return true if the handedness setting was changed, false otherwise.
     */
    public boolean alignDialControls(int newalignment) {
        int newRule = 0;
        int oldRule = 0;
        boolean changed = false;
        
        // Nothing is touched when the dial is already on the requested side, and false is returned
        // so that callers persist the setting only on a real change.
        if (newalignment != mCurrDialAlign) {
            switch (newalignment) {
                case SettingsFragment.SETTING_DIAL_ALIGNMENT_LEFT:
                    newRule = RelativeLayout.ALIGN_PARENT_LEFT;
                    oldRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                    break;
                case SettingsFragment.SETTING_DIAL_ALIGNMENT_RIGHT:
                    newRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                    oldRule = RelativeLayout.ALIGN_PARENT_LEFT;
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Unrecognized alignment constant. Use Gravity.LEFT or Gravity.RIGHT only.");
            }
            
            // A hidden dial is moved to its new side at once, without animating.
            if (mDialView.getVisibility() != View.VISIBLE) {
                // the dial is not visible, so move and show the controls without animating
                checkDialAlign(newalignment);
                showDialControls();
            } else {
                mDialView.cancelAnimation();
                alignDialControls(newRule, oldRule);
            }
            // Set as soon as the move begins, before the animated path has changed any layout
            // rule, so a repeated request for the same side is ignored from now on.
            mCurrDialAlign = newalignment;
            changed = true;
        }
        
        return changed;
    }

    /**
     * This method is for use on Tablets only.
     * 
     * @param newRule
     * RelativeLayout.ALIGN_PARENT_WHATEVER
     * @param oldRule
     * RelativeLayout.ALIGN_PARENT_WHATEVER
     */
    private void alignDialControls(final int newRule, final int oldRule) {
        // The margin is counted twice, once for each side edge of the screen.
        final float dialEdgeMargin = 2 * getResources().getDimensionPixelSize(R.dimen.mr_ring_container_leftright_margin);
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        // Distance between the two sides: for example a 1280 px display, a 400 px container and a
        // 20 px margin give 1280 - 400 - 40 = 840 px.
        float transX = displayWidth - mDialCtrContainerView.getWidth() - dialEdgeMargin;
        final boolean isMirrored = newRule == RelativeLayout.ALIGN_PARENT_LEFT;

        if (isMirrored) {
            // A move to the left translates by -840 in that example, and a move to the right by
            // +840.
            transX *= -1;
        }

        TypedValue tension = new TypedValue();
        getResources().getValue(R.dimen.dial_alignment_overshoot_tension, tension, true);
        // The tension is read as a float resource; the container passes its target slightly and
        // settles back.
        OvershootInterpolator interpolator = new OvershootInterpolator(tension.getFloat());

        ValueAnimator animatorX = ValueAnimator.ofFloat(0f, transX);

        animatorX.setInterpolator(interpolator);

        animatorX.setDuration(getResources().getInteger(R.integer.dial_aligment_anim_duration));

        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The resource counts whole turns, so a value of 2 gives 720 degrees over the slide.
            private final float ROTATE_DEGREES = getResources().getInteger(R.integer.dial_alignment_anim_rotation) * 360;
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animationFraction = valueAnimator.getAnimatedFraction();
                Float transXAnim = (Float)valueAnimator.getAnimatedValue();
                mDialCtrContainerView.setTranslationX(transXAnim);
                float currentRotation = animationFraction * ROTATE_DEGREES;
                // Negated for a move to the left so the dial rolls in the direction it slides.
                if (isMirrored) {
                    currentRotation *= -1;
                }
                mDialView.setRotation(currentRotation);
                // Hidden on every frame so the volume button stays gone for the whole slide.
                mVolumeButton.setVisibility(View.GONE);
            }
        });

        animatorX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator anim) {
                mIsDialAlignAnim = true;
                setVolumeCtrlVisibility(false);
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                // Swaps the translation for the real layout rule in one step: the new rule moves
                // the container to the far side while the translation is reset to 0, so it ends
                // where the animation left it.
                LayoutParams layoutParams = (LayoutParams) mDialCtrContainerView.getLayoutParams();
                layoutParams.addRule(oldRule, 0);
                layoutParams.addRule(newRule);
                mDialCtrContainerView.setTranslationX(0);
                mDialCtrContainerView.setLayoutParams(layoutParams);
                mIsDialAlignAnim = false;

                // The volume views take the side the dial has just left.
                layoutParams = (LayoutParams) mVolumeButton.getLayoutParams();
                layoutParams.addRule(newRule, 0);
                layoutParams.addRule(oldRule);
                mVolumeButton.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) mVolumeController.getLayoutParams();
                layoutParams.addRule(newRule, 0);
                layoutParams.addRule(oldRule);
                mVolumeController.setLayoutParams(layoutParams);
                
                mVolumeButton.setVisibility(View.VISIBLE);

                Activity activity = getActivity();

                // Only an activity that implements the interface is told; any other host is
                // skipped.
                if (activity instanceof OnDialMoveListener)
                    ((OnDialMoveListener) activity).onDialMoved();
            }
        });

        animatorX.start();
    }

    @Override
    public void onDialTouchEVT(MotionEvent event) {
        // Touch events on the dial are passed on to the wallpaper view.
        mWallPaperView.forwardTouchEvent(event);
    }
    
    @Override
    public void handleHandednessFling(float velocity) {
        // Flings that arrive while a slide is running are ignored.
        if (!mIsDialAlignAnim) {
            // a positive velocity moves the dial to the right (41), otherwise to the left (40)
            int newalign = velocity > 0 ? SettingsFragment.SETTING_DIAL_ALIGNMENT_RIGHT : SettingsFragment.SETTING_DIAL_ALIGNMENT_LEFT;
            // The new side is saved only when alignDialControls reports a change; a velocity of
            // exactly 0 counts as left.
            if (alignDialControls(newalign)) {
                SettingsFragment.setDialSetting(newalign);
            }
        }
    }
}
