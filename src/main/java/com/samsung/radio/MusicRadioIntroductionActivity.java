package com.samsung.radio;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.radio.cn.R;
import com.samsung.radio.deeplink.DeepLinkHandler;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.util.Logger;

public class MusicRadioIntroductionActivity extends MusicRadioBaseActivity {

    private final static String TAG = MusicRadioIntroductionActivity.class.getSimpleName();

    WebView webView;

    private DeepLinkHandler deepLinkParams = null;

    /**
     * The shared DeepLinkHandler parses query parameters from the deep link URIs.
     */
    public MusicRadioIntroductionActivity() {
        deepLinkParams = DeepLinkHandler.getInstance();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mr_introduction_activity);

        webView = (WebView)findViewById(R.id.introduction_webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.startsWith("radio://")) {
                    return handleDeepLink(url);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent key) {
                Logger.info(TAG, "shouldOverrideKeyEvent", "Keyevent get WebView");
                int action = key.getAction();
                int keyCode = key.getKeyCode();

                // Only the first ACTION_DOWN sends a command; further downs are skipped until any
                // other action resets keyHandled. For example, holding PLAY sends one play
                // command, and the UP event allows the next press.
                switch (action) {
                    case KeyEvent.ACTION_DOWN:
                        if (!keyHandled) {
                            switch (keyCode) {
                                // Volume keys are only logged here.
                                case KeyEvent.KEYCODE_VOLUME_DOWN:
                                case KeyEvent.KEYCODE_VOLUME_UP:
                                case KeyEvent.KEYCODE_VOLUME_MUTE:

                                    Logger.info(TAG, "onReceive", "key code volume");
                                    break;

                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAY");
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                    sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE");
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT");
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV");
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_REWIND:
                                    sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV_STATION");
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                    sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT_STATION");
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_TOGGLE_PLAY");
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_EJECT:
                                case KeyEvent.KEYCODE_MUTE:
                                default:
                                    break;
                            }
                            keyHandled = true;
                        }
                        break;
                    default:
                        keyHandled = false;
                        break;
                }
                // The super result is returned, so the WebView still handles the key as usual; the
                // playback command is sent in addition.
                return super.shouldOverrideKeyEvent(view, key);

            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // When getIntroUrl returns null, nothing is loaded and the WebView stays empty.
        if (getIntroUrl() != null) {
            webView.loadUrl(getIntroUrl());
        }
    }

    private boolean handleDeepLink(String url) {
        Logger.debug(TAG, "handleDeepLink", "URL : " + url);
        Uri uri = Uri.parse(url);

        if (url.startsWith("radio://notice")) {
            String action = deepLinkParams.getParam("action", uri);

            if ("close".equals(action)) {
                finish();
            } else if ("launch".equals(action) || "closelaunch".equals(action)) {
                String target = deepLinkParams.getParam("target", uri);

                try {
                    // Any other target opens nothing, although "closelaunch" still finishes below.
                    if ("browser".equals(target) || "application".equals(target)) {
                        String targetUri = deepLinkParams.getParam("link", uri);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUri));
                        // NEW_TASK starts the viewed link in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    // Returning here skips the finish below, so "closelaunch" keeps this screen
                    // open when no activity can handle the link.
                    return true;
                }

                if ("closelaunch".equals(action)) {
                    finish();
                }
            }
        }

        return true;
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult()
    {
        // Not used at Introduction Activity
        return null;
    }

    /**
     * The intro page URL is whatever value the feature singleton returns.
     */
    public static String getIntroUrl() {
        String uri = MusicRadioFeature.getInstance().getSecret();
        return uri;
    }

    /**
     * Static, so it is shared by all instances and set from the WebView key callback.
     */
    private static boolean keyHandled = false;

    /**
     * The application context is used to start PlaybackService, so no reference to this activity
     * is passed along with the action.
     */
    private static void sendPlayerCommand(String intentCommand) {
        Logger.info(TAG, "startServiceCommand", "intentCommand: " + intentCommand);
        Intent intent = new Intent(MusicRadioApp.getAppContext().getApplicationContext(),
                PlaybackService.class);
        intent.setAction(intentCommand);
        MusicRadioApp.getAppContext().getApplicationContext().startService(intent);
    }
}
