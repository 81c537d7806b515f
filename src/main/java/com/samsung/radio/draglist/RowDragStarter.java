/*
 * Starts a row drag the moment the drag handle is touched, consuming ACTION_DOWN and ignoring
 * other actions. The row position is sent both as the clip text and as the local state, which
 * DragEventListener reads on drop and while the drag passes over rows.
 */
package com.samsung.radio.draglist;

import android.content.ClipData;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.radio.broadcast.AccessibilityHelper;

public class RowDragStarter implements View.OnTouchListener
{
    View targetView;
    int rowPosition;

    public RowDragStarter(View targetView, int rowPosition)
    {
        this.targetView = targetView;
        this.rowPosition = rowPosition;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            startDrag(v, event.getX(), event.getY());
            return true;
        }
        return false;
    }

    public void startDrag(View v, final float touchX, final float touchY)
    {
        ClipData data = ClipData.newPlainText("DRAG_ROW_POSITION",
                Integer.toString(rowPosition));
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(targetView)
        {
            @Override
            public void onProvideShadowMetrics (Point outShadowSize, Point outShadowTouchPoint)
            {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);

                if (!Float.isNaN(touchX) && !Float.isNaN(touchY))
                {
                    // Puts the shadow's touch point at the shadow size minus the touch offset: a
                    // 400 by 100 shadow touched at (30, 20) gets (370, 80); NaN coordinates keep
                    // the default point.
                    outShadowTouchPoint.x = (int) ((outShadowSize.x) - touchX);  
                    outShadowTouchPoint.y = (int) ((outShadowSize.y) - touchY);
                }
            }
        };

        // Tint the row while the drag shadow is built, then restore its background
        Drawable originalBackground = targetView.getBackground();
        targetView
                .setBackgroundColor(1426063359);
        // The boxed rowPosition becomes the local state that DragEventListener tests with
        // instanceof Integer; flags of 0 request no special drag behavior.
        v.startDrag(data, shadowBuilder, rowPosition, 0);
        AccessibilityHelper.setBackground(targetView, originalBackground);
    }
}
