/*
 * Shows the visible items of an inflated menu resource as a modal list popup anchored to a view.
 * The constructor uses a PopupMenu only to inflate the resource into a Menu. Nothing else is built
 * until show(), which calls initPopup() to copy the currently visible items into an array, wrap
 * them in an adapter, and set the background, width, height and click handling. Because this setup
 * runs on every show(), visibility changes made through findItemById() beforehand take effect at
 * the next display.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.KeyboardCoveredCompat;
import com.samsung.radio.util.Logger;

public class MenuListPopup extends ListPopupWindow {

    private static final String TAG = MenuListPopup.class.getSimpleName();

    private Context context;
    private Menu menu;
    private ListAdapter menuAdapter;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Snapshot of the menu's visible items in menu order. Adapter positions and the position
     * passed to the click callback index into this array, not into the menu.
     */
    private MenuItem[] visibleItems;
    private int maxWidth;

    /**
     * The PopupMenu is never shown; it only turns the resource into the Menu held in the menu
     * field.
     */
    public MenuListPopup(Context context, int menuResId, View anchorView) {
        super(context);
        this.context = context;
        setAnchorView(anchorView);
        PopupMenu popup = new PopupMenu(context, anchorView);
        popup.inflate(menuResId);
        menu = popup.getMenu();
    }

    /**
     * Returns false without configuring the window when context or menu is null, and show() then
     * logs instead of displaying. Otherwise it rebuilds the adapter and click listener from
     * scratch on each call.
     */
    private boolean initPopup() {
        boolean success = false;
        if (context == null || menu == null) {
            Logger.debug(TAG, "init", "Failing initializing " + TAG);
        } else {
            success = true;
            collectVisibleItems();
            menuAdapter = new ArrayAdapter<MenuItem>(context, R.layout.mr_drawer_menu_list_popup_window_item,
                    R.id.mr_element_text, visibleItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // super.getView fills the text from each MenuItem's toString(); the extra
                    // styling below runs only when a new row view is inflated.
                    if (convertView == null) {
                        TextView txt = null;
                        if (view instanceof TextView) {
                            txt = (TextView) view;
                        } else {
                            txt = (TextView) view.findViewById(R.id.mr_element_text);
                        }
                        Logger.debug(TAG, "getView", "txt.getMeasuredWidth(): " + txt.getMeasuredWidth() + " mMaxWidth: " + maxWidth);
                        final MenuItem itemAtPosition = getItem(position);
                        // The item whose title equals this string resource gets its whole text set
                        // in bold.
                        if(context.getString(R.string.mr_free_buy_song_menu_item).equals( itemAtPosition.getTitle())) {
                            Spannable spannable = new SpannableString(context.getString(R.string.mr_free_buy_song_menu_item));
                            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            txt.setText(spannable);
                        }
                        txt.setEnabled(isEnabled(position));
                    }
                    return view;
                }

                @Override
                public boolean isEnabled(int position) {
                    // Reporting each item's enabled flag lets the ListView skip clicks on disabled
                    // rows.
                    return getItem(position).isEnabled();
                }
            };
            setAdapter(menuAdapter);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup closes before the caller's listener runs. Example: with items A
                    // (hidden), B, C, tapping C passes position 1.
                    dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });
            setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mr_dropdown2));
            setWidth(getMenuWidth());
            // set Height for "Keyboard Cover"
            if (KeyboardCoveredCompat.isKeyboardCovered()
                    && KeyboardCoveredCompat.getKeyboardCovered(context.getResources().getConfiguration()) == 1) {
                // A fixed resource height is used only when the compat check reports support and
                // the configuration value equals 1; otherwise the list wraps its content.
                setHeight(context.getResources().getDimensionPixelSize(R.dimen.mr_list_popup_options_menu_height_keyboardCover));
            } else {
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            setModal(true);
        }
        return success;
    }

    private void collectVisibleItems() {
        // Two passes: the first counts visible items to size the array, and the second fills it in
        // menu order. An empty or all-hidden menu yields a zero-length array.
        int count = menu.size();
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible()) {
                count--;
            }
        }
        visibleItems = new MenuItem[count];
        int index = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                visibleItems[index] = menu.getItem(i);
                index++;
            }
        }
    }

    /**
     * Searches the full menu, hidden items included, and returns the first id match or null.
     */
    public MenuItem findItemById(int id) {
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    public void setItemClickCallback(AdapterView.OnItemClickListener itemCallback) {
        // A null argument is ignored, so a listener that has been set cannot be cleared here.
        if (itemCallback != null) {
            itemClickListener = itemCallback;
        }
    }

    @Override
    public void setContentWidth(int width) {
        Drawable popupBackground = getBackground();
        if (popupBackground != null) {
            Rect mTempRect = new Rect();
            popupBackground.getPadding(mTempRect);
            setWidth(width + mTempRect.left + mTempRect.right);
        } else {
            setWidth(width);
        }
    }

    @Override
    public void show() {
        // initPopup() runs before the anchor check, and each failure is logged with a fresh
        // Throwable so the stack trace is kept.
        if (!initPopup()) {
            Logger.logException(TAG, "show", "Not able to show popup beacuse initilization failure. ", new Throwable().fillInStackTrace());
        } else if (getAnchorView() == null) {
            Logger.logException(TAG, "show", "Not able to show popup without knowing anchor view", new Throwable().fillInStackTrace());
        } else {
            super.show();
        }
    }

    /**
     * Returns the width of the popup menu in pixels.
     */
    public int getMenuWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.mr_list_popup_options_menu_width);
    }
}
