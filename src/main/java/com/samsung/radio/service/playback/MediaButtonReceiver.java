/*
 * Turns hardware media key broadcasts into playback commands, each sent to PlaybackService as an
 * explicit service intent whose action names the command. Key events are handled only while the
 * phone call state is idle. Headset hook presses are counted, and a delayed handler message turns
 * the count into toggle, next or previous once presses stop for 300 ms. The counter, the press
 * latch and the application context are static, so they persist across onReceive calls on
 * different receiver objects, and the delayed message can still send commands after onReceive
 * returns. In an ordered broadcast, media keys are aborted so later receivers do not see them.
 */
package com.samsung.radio.service.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.samsung.radio.util.Logger;

/**
 * The media button receiver handles all hardware key input events which
 * relate to playback.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    private static final String TAG = MediaButtonReceiver.class.getSimpleName();

    /**
     * Identifies the delayed headset hook message, so each new press can remove the pending one
     * before posting a new one.
     */
    private static final int MSG_HEADSET_HOOK = 1001;
    /**
     * Click counts the handler maps to commands; a count of four or more matches no case and only
     * resets the counter.
     */
    private static final int NUM_CLICKS_PLAYPAUSE = 1;
    private static final int NUM_CLICKS_NEXT = 2;
    private static final int NUM_CLICKS_PREV = 3;

    /**
     * Headset hook presses in the current burst; only the handler resets it, after the burst's
     * message is delivered.
     */
    private static int multiclickCounter = 0;
    /**
     * Latch shared by all keys: set after the first ACTION_DOWN is processed and cleared by any
     * other action, so repeated ACTION_DOWN events from a held key fire once.
     */
    private static boolean keyHandled = false;
    
    /**
     * Set on every onReceive before any command is sent, and read by sendServiceCommand, including
     * from delayed handler messages.
     */
    static Context appContext = null;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that first initializes
     * this class, which is where the delayed click messages run.
     */
    private static Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_HEADSET_HOOK:
                Logger.info(TAG, "Handler - MSG_HEADSET_HOOK",
                        "sMulticlickCounter: " + multiclickCounter);

                // arg1 holds the counter value from when the message was posted; each press
                // removes the earlier message, so only the last, full count arrives. Example:
                // three presses 100 ms apart post arg1 1, 2, 3; the first two are removed, and 300
                // ms after the third, PREV is sent.
                switch (msg.arg1) {
                case NUM_CLICKS_PLAYPAUSE:
                    Logger.info(TAG, "Handler - MSG_HEADSET_HOOK", "NUM_CLICKS_PLAYPAUSE");
                    
                    sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_TOGGLE_PLAY");
                    break;

                case NUM_CLICKS_NEXT:
                    Logger.info(TAG, "Handler - MSG_HEADSET_HOOK", "NUM_CLICKS_NEXT");
                    
                    sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT");
                    break;

                case NUM_CLICKS_PREV:
                    Logger.info(TAG, "Handler - MSG_HEADSET_HOOK", "NUM_CLICKS_PREV");
                    
                    sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV");
                    break;
                }

                // Reset after dispatch so the next press starts a new burst at one.
                multiclickCounter = 0;
                break;
            }
        }
    };

    @Override
    public void onReceive(Context context, final Intent intent) {
        final String intentAction = intent.getAction();
        Logger.info(TAG, "onReceive", "intentAction: " + intentAction);

        // The application context outlives this receiver call, so it stays usable for commands
        // sent later by the handler.
        appContext = context.getApplicationContext();
        // do not process media button events during phone calls
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction) &&
                ((TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getCallState()
                    == TelephonyManager.CALL_STATE_IDLE) {
            
                // Reached only for ACTION_MEDIA_BUTTON while no call is ringing or active;
                // otherwise nothing is sent and nothing is aborted, so other receivers still get
                // the event.
                final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    
                // Without a key event, the method returns before the latch changes and before any
                // abort.
                if (event == null) {
                    return;
                }
    
                final int keyCode = event.getKeyCode();
                final int keyAction = event.getAction();
    
                // key pressed, handled once until released
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    if (keyHandled == false) {
                        switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                        case KeyEvent.KEYCODE_VOLUME_MUTE:
                            Logger.info(TAG, "onReceive", "key code volume");
                            // Volume keys are only logged, yet they still set the latch below, and
                            // they are not in the abort list.
                            break;
                            
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV_STATION");
                            break;
                            
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT_STATION");
                            break;
                            
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            Logger.info(TAG, "KeyEvent.ACTION_DOWN", "KEYCODE_HEADSETHOOK clicked!");
                            // how many headset hook
                            multiclickCounter++;
                            // Removing the pending message before reposting restarts the 300 ms
                            // window on every press, so a burst ends only after 300 ms without a
                            // press.
                            clickHandler.removeMessages(MSG_HEADSET_HOOK);
                            /*
                             * android.os.Handler enqueue msg - set add delay
                             * - 1 count --> toggle play - 2 count --> next - 3
                             * count --> prev
                             */
                            clickHandler.sendMessageDelayed(
                                    clickHandler.obtainMessage(MSG_HEADSET_HOOK,
                                            multiclickCounter, 0), 300);
                            break;

                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT");
                            break;
    
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV");
                            break;
    
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAY");
                            break;
    
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE");
                            break;
                            
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            sendServiceCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_TOGGLE_PLAY");
                            break;
                        }
    
                        // Set for every key code, including ones with no case, so the next
                        // ACTION_DOWN of any key is ignored until some non-down event arrives.
                        keyHandled = true;
                    }
                } else {
                        // released
                    keyHandled = false;
                }
    
                // Checked for both down and up events, and also for downs skipped by the latch, so
                // the release of a media key is aborted as well.
                if (isOrderedBroadcast()) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    
                        // Keep the media keys handled above from reaching other receivers
                        abortBroadcast();
                        break;
                    }
                }
        }
    }
    
    /**
     * Starts PlaybackService with the command as the intent action; appContext is always assigned
     * in onReceive before any path reaches here.
     */
    private static void sendServiceCommand(String intentCommand)
    {
        Logger.info(TAG, "startServiceCommand", "intentCommand: " + intentCommand);

        final Intent serviceCmd = new Intent(appContext, PlaybackService.class);
        serviceCmd.setAction(intentCommand);
        appContext.startService(serviceCmd);
    }
}
