/*
 * Plays an existing station named by the link's station id; all link parsing happens in the parent
 * constructor. `isValid` needs only the station id. `execute` checks the service, the action and
 * the station id in turn, then hands off by posting message 1700 to the handler.
 */
package com.samsung.radio.deeplink3;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.util.Logger;

public class PlayStationCommand extends StationDeepLinkCommand {
    private static final String LOG_TAG = PlayStationCommand.class.getSimpleName();

    /**
     * Constructor
     * @param handler
     * @param origin
     */
    public PlayStationCommand(Handler handler, String action, Context context, Uri uri) {
        super(handler, action, context, uri);
    }


    public boolean isValid() {
        return !TextUtils.isEmpty(stationId);        
    }
    
    public void execute(RadioDialFragment dialog) {
        dialogFragment = dialog;
        
        Logger.debug(LOG_TAG, "startDeepLinkCmd", "Action(" + action + ") StationID(" + stationId + ") TrackID(" + trackId + ") playable("+playable+")");
        
        // Check Service
        if (musicService == null) {
            // A missing service or an empty action ends the command with -999.
            Logger.error(LOG_TAG, "startDeepLinkCmd", "UnExpected Error Service is null");
            handler.sendEmptyMessage(-999);
            return;
        }
        
        // Check Command Option
        if (TextUtils.isEmpty(action)) {
            Logger.error(LOG_TAG, "startDeepLinkCmd", "Action is Empty");
            handler.sendEmptyMessage(-999);
            return;
        }
        
        // Check Station ID
        if (TextUtils.isEmpty(stationId)) {
            Logger.error(LOG_TAG, "startDeepLinkCmd", "mStationId is Empty");
            // An empty station id returns without posting any handler message.
            return;
        }
        
        // The handler continues the work from this message; no service call is made here.
        handler.sendEmptyMessage(1700);
    }
    
    /**
     * 명령어 이름 
     */
    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }
}
