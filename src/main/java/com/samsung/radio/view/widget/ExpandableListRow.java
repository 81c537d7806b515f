/*
 * Builds a row showing a title and a detail text, and wires an ExpandToggleListener to expand or
 * collapse the detail. Clicks on the title area or the detail go to that controller. Its callback
 * records the new state in expanded, swaps the title area's accessibility description, and
 * forwards the state with the controller's duration to an optional StateChangedListener.
 * setExpandedState drives the same controller from code, and isExpanded returns only what the
 * callback last reported.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.view.collapse.ExpandToggleListener;

public class ExpandableListRow extends RelativeLayout {

    /**
     * Each change arrives with the toggle duration taken from the controller's getDuration at
     * callback time.
     */
    public interface StateChangedListener {
        public void onStateChanged(boolean isExpanded, int toggleDuration);
    }

    private ExpandToggleListener expandController = null;

    private StateChangedListener stateListener = null;

    /**
     * Starts collapsed and changes only inside the controller callback.
     */
    private boolean expanded = false;

    public ExpandableListRow(Context context, String Title, String detail) {

        super(context);

        View view = View.inflate(context,
                R.layout.mr_expandable_list_row, null);
        addView(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        TextView rowTitle = (TextView) view
                .findViewById(R.id.mr_expandable_list_title);
        rowTitle.setText(Title);

        TextView rowDetail = (TextView) view
                .findViewById(R.id.mr_expandable_list_detail_content);
        rowDetail.setText(detail);

        ImageView indicator = (ImageView) view
                .findViewById(R.id.mr_expandable_list_arrow_icon);
        final RelativeLayout titleArea = (RelativeLayout) view
                .findViewById(R.id.mr_expandable_list_title_area_container);
        // Collapsed description: title plus the two accessibility strings, separated by commas; it
        // is final so the callback can reuse it.
        final StringBuilder description = new StringBuilder();
        description.append(Title);
        description.append(", ");
        description.append(context.getString(R.string.mr_accessibility_expandable_list));
        description.append(", ");
        description.append(context.getString(R.string.mr_accessibility_double_tap_list));
        titleArea.setContentDescription(description.toString());

        expandController = new ExpandToggleListener(context, rowDetail,
                indicator);
        expandController.setListener(new ExpandToggleListener.ListStateListener() {

            @Override
            public void onListStateChanged(boolean isExpanded) {
                expanded = isExpanded;
                // An expanded row announces just the title, and a collapsed one gets the full hint
                // back.
                if(expanded){
                    titleArea.setContentDescription(Title);
                }else{
                    titleArea.setContentDescription(description.toString());
                }
                // Read at callback time, so a listener set after construction still gets later
                // changes.
                if (stateListener != null) {
                    stateListener.onStateChanged(isExpanded, expandController.getDuration());
                }
            }
        });
        titleArea.setOnClickListener(expandController);
        // The detail text shares the title area's controller, so toggling from either keeps
        // expanded, the content description and stateListener in step.
        rowDetail.setOnClickListener(expandController);

    }

    public void setOnStateChangedListener(StateChangedListener l) {
        this.stateListener = l;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Only forwards to the controller; expanded changes through the controller's callback, never
     * here.
     */
    public void setExpandedState(boolean expand) {
        if (expandController != null) {
            expandController.setExpanded(expand);
        }
    }
}
