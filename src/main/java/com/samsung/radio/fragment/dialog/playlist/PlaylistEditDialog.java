/*
 * Shared base for the create and rename playlist dialogs. It adds a duplicate-title lookup against
 * the playlists content provider and a text watcher that ties the positive button to whether the
 * name has any non-blank characters.
 */
package com.samsung.radio.fragment.dialog.playlist;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.samsung.radio.provider.RadioContract;

public abstract class PlaylistEditDialog extends NetworkYesNoDialog {

    /**
     * Upper bound used by subclasses for CharacterLimitWatcher and for the default-name number
     * search.
     */
    protected static final int TEXT_MAX_LENGTH = 50;

    /**
     * Passes the title as a bound selection argument and counts exact matches. Any row means a
     * duplicate; a null cursor is treated as not duplicated.
     */
    protected boolean checkDuplicated(String temp) {
        String query = "playlist_title = ?";
        Cursor cursor = getActivity().getContentResolver().query(
                RadioContract.Playlists.getUri(), null, query, new String[] { temp }, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        }
        return false;
    }

    /***
     * Set dynamic status of positive button (enable/disable) according to the length of string.
     */
    public void setTextWatcherListener(EditText editText)
    {
        // Runs on every edit. For example, "   " trims to empty and disables the button, while " a
        // " enables it.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s != null) {
                    String editTextString = s.toString();
                    Button posBtn = getPositiveButton();
                    // trim() to prevent use space letter only as title.
                    posBtn.setEnabled(!editTextString.trim().isEmpty());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

}
