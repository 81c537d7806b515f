package com.samsung.radio.fragment.mystation;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.OnItemClickListener;

import com.samsung.radio.view.widget.StringPopupMenu;

/**
 * The ContextMenuIconClickListener class is a listener class used to handle the user interaction
 * when they request the context menu for a station in the manage my stations view.
 */
public class ContextMenuIconClickListener implements OnClickListener {

	/** The popup menu. */
	private StringPopupMenu mPopup;

    /**
     * Instantiates a new context menu icon click listener.
     *
     * @param context the context to use for the popup menu.
     * @param menuItems the menu items to use for the popup menu.
     */
    public ContextMenuIconClickListener(Context context, String[] menuItems) {
    	mPopup = new StringPopupMenu(context, menuItems);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
    	// The popup is re-anchored on every click, so one listener can follow whichever icon view
    	// last triggered it.
    	mPopup.setAnchorView(view);
    	mPopup.show();
    }
    
    /**
     * Dismiss this popup menu if it's showing
     * 
     */
    public void dismiss() {
        // Dismissing only when showing makes this safe to call repeatedly, such as when all row
        // popups are closed together.
        if (mPopup.isShowing())
            mPopup.dismiss();        
    }
    
    /**
     * Sets the popup item click listener.
     * 
     * @param itemClickListener the new popup item click listener
     */
    public void setPopupOnItemClickListener (OnItemClickListener itemClickListener) {
    	mPopup.setItemClickListener(itemClickListener);
    }
    
    /**
     * Replaces the entries of the existing popup instead of building a new one, so the item click
     * listener stays attached.
     */
    public void updatePopupMenuItem(String[] menuList) {
    	mPopup.setItems(menuList);
    }
}
