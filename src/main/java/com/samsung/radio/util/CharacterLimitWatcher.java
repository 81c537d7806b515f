package com.samsung.radio.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;

/**
 * 최대 글자수를 넘는 입력은 마지막 글자를 잘라내고 안내 toast 를 보이는 watcher.
 */
public class CharacterLimitWatcher implements TextWatcher {

    /** 최대 글자수 */
    private final int maxLength;

    /** 반복해서 초과 경고를 보이지 않기 위해 */
    private Toast toast;

    /**
     * constructor
     * @param length 최대 글자수
     */
    public CharacterLimitWatcher(int length) {
        maxLength = length;
        toast=null;
    }

    /*
     * 글자가 바뀌기 전에는 동작할 필요 없음
     * (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /*
     * 글자가 바뀌는 중에는 동작할 필요 없음
     * (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /*
     * 글자가 바뀐 후에 실제 동작하는 부분
     * (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Only one trailing character is removed per callback. The delete below re-enters this
        // watcher, so a paste that overshoots by several characters is trimmed one character at a
        // time until the length is back at maxLength.
        String editString = s.toString();
        if(editString.length() > maxLength) {
            // Any earlier warning is cancelled first, so repeated overflow replaces the toast
            // instead of queueing several of them.
            if(toast != null) {
                toast.cancel();
            }
            toast=ToastHelper.makeCustomToast(MusicRadioApp.getAppContext()
                    , String.format(MusicRadioApp.getAppContext().getString(R.string.mr_up_to_characters_available), maxLength), Toast.LENGTH_SHORT);
            // Removes the last character, not the one just typed. An insertion in the middle still
            // drops the tail of the text.
            s.delete(s.length() - 1, s.length());
        }
        else if (editString.length() < 23 && toast != null) {
            // The cancel is bound to a fixed 23, not to maxLength, so it depends on that constant
            // and not on the configured limit.
            toast.cancel();
            toast = null;
        }

    }

}
