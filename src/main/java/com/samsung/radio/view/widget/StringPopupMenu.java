package com.samsung.radio.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.Logger;

/**
 * Popup window listing the given strings, positioned relative to an anchor view
 */
@SuppressLint({"ViewConstructor",
"RtlHardcoded", "InflateParams"})
public class StringPopupMenu extends PopupWindow implements StaticListView.MenuKeyListener {


    /**
     * defined for getting the class name
     */
    private static final String TAG = StringPopupMenu.class
            .getSimpleName();

    /**
     * applied context
     */
    private Context context;

    /**
     * list view to display items
     */
    private StaticListView listView;

    // The last popup shown by any instance. show() dismisses it first so that two menus are never
    // open together.
    private static StringPopupMenu currentPopup = null;

    /**
     * list item array
     */
    private String[] items;

    /**
     * adapter
     */
    private ListAdapter adapter;

    /**
     * listener request from the user
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * view to display
     */
    private View contentView;

    /**
     * anchor view to know where to make the popup
     */
    private View anchorView;

    /**
     * to know if the instance has properly initialized
     */
    private boolean initialized = false;

    /**
     * used for positioning the popup
     */
    private int verticalOffset = 0;
    // The x position passed to showAtLocation. It is recalculated on every show().
    private int horizontalOffset = 0;

    // Reused buffer for the background drawable's padding.
    private Rect padding = new Rect();

    // When true, the popup opens above the anchor instead of below it, with an extra gap given by
    // bottomMarginRes.
    private boolean bottomAligned = false;
    // Dimension resource id for that gap. It is read only when bottomAligned is true, and then it
    // must be a valid resource.
    private int bottomMarginRes = 0;

    private int itemCount = 0;

    /**
     * Instantiates a new popup menu with the given items
     * 
     * @param context the applying context
     * @param items the list items to display
     */
    public StringPopupMenu(final Context context, final String[] items) {
        this.context = context;
        this.items = items;
        // When init fails, show() only logs an error and never opens the popup.
        this.initialized = init();
    }

    /**
     * Instantiates a new popup menu with the given items, bound to an anchor view
     * 
     * @param context the applying context
     * @param items the list items to display
     * @param anchorView the anchor view to bind the popup menu to
     */
    public StringPopupMenu(final Context context, final String[] items, final View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        this.items = items;
        this.initialized = init();
    }

    public StringPopupMenu(final Context context, final String[] items, final View anchorView,
            boolean bottomAligned, int bottomMarginRes) {
        // The fields set after this() are not used by init, so it is fine that they are assigned
        // after init has run.
        this(context, items, anchorView);
        this.bottomAligned = bottomAligned;
        this.bottomMarginRes = bottomMarginRes;
    }

    /**
     * Builds the popup content from the current items
     * 
     * @return true, if successful
     */
    private boolean init() {
        boolean success = false;

        if (context == null || items == null) {
            Logger.debug(TAG, "init", "Failing initializing");

        } else {
            success = true;

            // inflate the popup view
            final LayoutInflater layoutInflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView =
                    layoutInflater.inflate(R.layout.mr_drawer_menu_popup_window,
                            null);
            listView =
                    (StaticListView) contentView
                            .findViewById(R.id.mr_popup_window_listview);
            // Lets the list forward the menu key so the popup can close itself (see
            // onMenuKeyDown).
            listView.setOnMenuKeyDownListenerCallback(this);

            adapter =
                    new ArrayAdapter<String>(context,
                            R.layout.mr_drawer_menu_popup_window_item,
                            R.id.mr_element_text, items) {
                        @Override
                        public View getView(final int position, final View convertView,
                                final ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            return view;
                        }
                    };

            // Cached here and used as a row multiplier in the bottom-aligned y position
            // calculation.
            itemCount = adapter.getCount();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismisses before notifying, so the listener may show another popup.
                    dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });

            setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.mr_dropdown2));
            // Adds a 6% margin to the widest row width. For example, a widest row of 300 px gives
            // 318, before the background padding is added.
            setMenuWidth((float) (measureMaxWidth(context, adapter) * 1.06));
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, so the popup takes key input and closes on an outside touch or Back.
            setFocusable(true);
            setContentView(contentView);
            setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    Logger.debug("StyleablePopupMenu", "setTouchInterceptor",
                            "onTouch_event: " + event.getAction());
                    // Only logs; returning false leaves normal touch handling unchanged.
                    return false;
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    Logger.debug("StyleablePopupMenu", "setTouchInterceptor",
                            "onTouch_event PopupWindow Dismissed");
                    Logger.debug("StyleablePopupMenu", "setTouchInterceptor",
                            "onTouch_event PopupWindow Dismissed isShowing(): "
                                    + isShowing());
                }
            });
        }
        return success;
    }

    /**
     * Sets the width of the popup (not listView), adding the background padding
     * 
     * @param width the content width in pixels
     */
    public void setMenuWidth(float width) {
        Drawable popupBackground = getBackground();
        if (popupBackground != null) {
            popupBackground.getPadding(padding);
            setWidth((int) (padding.left + padding.right + width));
        } else {
            setWidth((int) width);
        }
    }

    /**
     * Shows the popup menu at the anchor view.
     * */
    @SuppressLint("RtlHardcoded")
    public void show() {

        // Closes any other open instance, including this one if it is already showing, before
        // showing again.
        if (currentPopup != null && currentPopup.isShowing()) {
            currentPopup.dismiss();
        }
        if (!initialized) {
            Logger.error(TAG, "show",
                    "Not able to show popup beacuse initilization failure. ");
        } else if (anchorView == null) {
            Logger.error(TAG, "show",
                    "Not able to show popup without knowing anchor view");
        } else {

            // offsets relative to the drawer menu
            this.setVerticalOffset((int) context.getResources().getDimension(
                    R.dimen.mr_style_popup_menu_vertical_offset));
            // Right-aligns the popup within the drawer: drawer width minus the right margin minus
            // the popup width. For example, 600 - 24 - 318 gives 258. The width must already be
            // set by init.
            this.setHorizontalOffset((int) context.getResources().getDimension(
                    R.dimen.mr_drawer_menu_width)
                    - (int) context.getResources().getDimension(
                            R.dimen.mr_style_popup_menu_horizontal_right_margin)
                    - this.getWidth());

            // measure the listview
            listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int height = listView.getMeasuredHeight();
            int anchorHeight = anchorView.getHeight();
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            // Window y of the anchor's bottom edge. The non-aligned popup opens this far down plus
            // verticalOffset.
            int startY = (location[1] + anchorHeight);

            if (bottomAligned) {
                int extraAboveMargin = (int) context.getResources().getDimension(bottomMarginRes);
                // A list measured without limits reports one row's height, so the y value
                // subtracts that height times itemCount, then the anchor height and the extra
                // margin, so the popup sits above the anchor.
                showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, horizontalOffset,
                        startY - height * itemCount - anchorHeight - extraAboveMargin);
            } else {
                showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, horizontalOffset, startY
                        + verticalOffset);
            }

            // Recorded only after a successful show, so a failed show leaves the previous entry in
            // place.
            currentPopup = this;
        }
    }

    /**
     * Sets the anchor view to display at.
     * 
     * @param anchorView the new anchor view
     */
    public void setAnchorView(final View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Sets the listener for when an item is pressed
     * 
     * @param itemCallback the callback
     */
    public void setItemClickListener(final AdapterView.OnItemClickListener itemCallback) {
        // A null callback is ignored, so a listener cannot be removed this way.
        if (itemCallback != null) {
            itemClickListener = itemCallback;
        }
    }

    /**
     * Set new items, recreates the list
     * 
     * @param items the items to display
     */
    public void setItems(String[] items) {
        this.items = items;
        // Rebuilds the content view and adapter and recomputes the width. A window that is already
        // showing keeps its old content until show() is called again.
        initialized = init();
    }

    /**
     * Sets the vertical pixel offset on window show
     * 
     * @param offset
     */
    public void setVerticalOffset(int offset) {
        Logger.debug(TAG, "setVerticalOffset", "verticalOffset: " + Integer.toString(offset));
        verticalOffset = offset;
    }

    /**
     * Sets the Horizontal pixel offset on window show
     * 
     * @param offset
     */
    public void setHorizontalOffset(int offset) {
        Logger.debug(TAG, "setHorizontalOffset", "horizontalOffset: " + Integer.toString(offset));
        horizontalOffset = offset;
    }

    // Measures each row unconstrained, reusing one view as convertView, and returns the widest row
    // capped at the screen width. Returns 0 for an empty adapter.
    private int measureMaxWidth(Context context, Adapter adapter) {
        int maxWidth = 0;
        int width;
        View itemView = null;
        // The rows need a parent to resolve their layout params during inflation. This frame is
        // never attached to a window.
        FrameLayout fakeParent = new FrameLayout(context);
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            itemView = adapter.getView(i, itemView, fakeParent);
            itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = itemView.getMeasuredWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        int screenWidthPixel = getScreenWidth(context);
        if (screenWidthPixel < maxWidth) {
            maxWidth = screenWidthPixel;
        }
        return maxWidth;
    }

    /**
     * Returns the screen width in pixels.
     */
    private int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
    }

    @Override
    public void onMenuKeyDown() {
        if (isShowing()) {
            dismiss();
        }
        // Cleared even when the popup was not showing, so the next show() will not dismiss
        // anything.
        currentPopup = null;
    }

}
