/*
 * Text field that blocks emoticon input: at construction it asks the input method, through a
 * private option string, to hide emoticons, and installs a filter that rejects inserted text
 * containing surrogate characters.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * This EditText will show the EditText which does not show the Emotion Icon
 */
public class DisableEmoticonEditText extends EditText {
    public DisableEmoticonEditText(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableEmoticons();
    }

    public DisableEmoticonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableEmoticons();
    }

    public DisableEmoticonEditText(Context context) {
        super(context);
        disableEmoticons();
    }

    private void disableEmoticons() {
        // Only keyboards that read this private option act on it.
        setPrivateImeOptions("disableEmoticonInput=true"); // Disable emoticon
                                                           // input in the IME
        setFilters(new InputFilter[] {getEditTextFilterEmoji()}); // Disable
                                                                  // Emoji Icon
    }

    private InputFilter getEditTextFilterEmoji() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // Any surrogate, which is half of a character outside the Basic Multilingual Plane
                // such as many emoji, drops the whole inserted chunk by returning empty text;
                // pasting text with one emoji inserts nothing. Returning null keeps the input
                // unchanged.
                for (int i = start; i < end; i++) {
                    if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                        return "";
                    }
                }
                return null;
            }
        };
    }
}
