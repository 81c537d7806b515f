/*
 * Hosts a PushPopupDialog built from the launching intent's extras over a layout of its own;
 * getServiceResult returns null, so this screen supplies no service callback.
 */
package com.samsung.radio;

import android.os.Bundle;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.PushPopupDialog;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;

public class MusicRadioPushPopupActivity extends MusicRadioBaseActivity {

    private static final String PUSH_POPUP_DIALOG_TAG = "PushPopupDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mr_activity_push_popup);

        Bundle extras = getIntent().getExtras();

        PushPopupDialog dialog = PushPopupDialog.newInstance(extras, true);

        // The tag lets the fragment manager find this dialog later.
        dialog.show(getFragmentManager(), PUSH_POPUP_DIALOG_TAG);
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        
        return null;
    }

}
