package com.samsung.radio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.samsung.radio.cn.R;
import com.samsung.radio.deeplink.DeepLinkHandler;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.util.Logger;
import com.samsung.radio.model.Notice;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.playback.PlaybackService;

import java.util.Calendar;

public class MusicRadioWebViewActivity extends MusicRadioBaseActivity {
    private static final String LOG_TAG = MusicRadioWebViewActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. The first ACTION_DOWN sets it, and any other
     * action clears it. Repeated ACTION_DOWN events from a held key therefore send no more
     * commands until the key is released.
     */
    private static boolean keyEventHandled = false;

    protected WebView webView;
    protected View loadingView;
    protected View customView;
    protected Handler handler;
    /**
     * Flipped by every "donotshow" link. Only while it is true does a numeric period produce a
     * future timestamp.
     */
    protected boolean donotShowEnabled = false;
    /**
     * Only the id and timestamp are used here. dismissNotice sends the notice to the service only
     * when the id is non-null and the timestamp is not 0.
     */
    protected Notice notice = new Notice();
    protected DeepLinkHandler uriParamReader = DeepLinkHandler.getInstance();
    /**
     * Allows one retry per activity instance. It is never reset, so after one retry no later page
     * gets another.
     */
    private boolean loadRetried = false;
    /**
     * URL of the most recent page start, which the load timer reloads on its first expiry.
     */
    private String pendingUrl = null;
    FullscreenChromeClient chromeClient;

    /**
     * Results from the service are ignored. The object exists only to be returned by
     * getServiceResult.
     */
    private IMusicRadioRemoteServiceCallback serviceCallback = new IMusicRadioRemoteServiceCallback.Stub() {
        @Override
        public void onMusicServiceResult(int responseCode, int requestCode, Intent intent) {
            // Do nothing
        }
    };

    private BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.debug(LOG_TAG, "onReceive", "onReceive intent: " + action);

            // A locale change closes the activity instead of reloading the page.
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                finish();
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // A "state" of 0, which is also the default when the extra is missing, means
                // unplugged. In that case the WebView is paused and resumed at once.
                if (intent.getIntExtra("state", 0) == 0) {
                    webView.onPause();
                    webView.onResume();
                }
            }
        }
    };

    /**
     * Starts PlaybackService with the given action string through the application context, so this
     * static method needs no activity.
     */
    private static void sendPlayerCommand(String intentCommand) {
        Logger.info(LOG_TAG, "startServiceCommand", "intentCommand: " + intentCommand);
        Intent startIntent = new Intent(MusicRadioApp.getAppContext().getApplicationContext(), PlaybackService.class);
        startIntent.setAction(intentCommand);
        MusicRadioApp.getAppContext().getApplicationContext().startService(startIntent);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Unregistered in onDestroy, so registration and removal stay paired over the activity's
        // life.
        registerReceiver(systemEventReceiver, filter);

        setContentView(R.layout.mr_notice_activity);
        webView = (WebView) findViewById(R.id.notice_webview);
        loadingView = findViewById(R.id.mr_loading_progress);
        webView.setHorizontalScrollBarEnabled(false);
        // Fixed at 100% so the system font scale does not resize the page text.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(getResources().getColor(R.color.mr_opaque));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // handle special links
                if (url.startsWith("radio://")) {
                    // handleDeepLink returns true in every case except a non-numeric "donotshow"
                    // period. When it returns false the WebView goes on to load the URL itself.
                    return handleDeepLink(url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.info(LOG_TAG, "onPageStarted", "Loading web page is started.");
                Logger.debug(LOG_TAG, "onPageStarted", "URL : " + url);

                // Every page start, redirects included, records the URL, cancels any earlier timer
                // and arms a fresh 40-second one.
                pendingUrl = url;
                handler.removeCallbacksAndMessages(null);
                startLoadTimer();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Cancels the load timer. The call clears every posted callback, and in this class
                // the timer is the only one.
                handler.removeCallbacksAndMessages(null);
                super.onPageFinished(view, url);
                Logger.info(LOG_TAG, "onPageFinished", "Loading web page is finished.");
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                Logger.info(LOG_TAG, "shouldOverrideKeyEvent", "Keyevent get WebView");
                final int keycode = event.getKeyCode();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (!keyEventHandled) {
                        switch (keycode) {
                            //Web player key events
                            case KeyEvent.KEYCODE_VOLUME_UP:
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                            case KeyEvent.KEYCODE_VOLUME_MUTE:
                                Logger.info(LOG_TAG, "onReceive", "key code volume");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAY");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT_STATION");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_REWIND:
                                sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV_STATION");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                sendPlayerCommand("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_TOGGLE_PLAY");
                                break;
                            default:
                                break;
                        }
                        // Set after any key-down, including volume and unmapped keys, so every key
                        // press is handled once per press.
                        keyEventHandled = true;
                    }
                } else {
                    keyEventHandled = false;
                }
                // Returns the default result, so the page still receives every key, including the
                // media keys handled above.
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
        chromeClient = new FullscreenChromeClient();
        webView.setWebChromeClient(chromeClient);

        // Created after the clients are attached but before any page loads, because subclasses
        // load URLs only after super.onCreate returns. onPageStarted depends on it being non-null.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return serviceCallback;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving full screen first detaches the container from the decor and notifies the
        // WebView's callback before the activity goes away.
        if (customView != null) {
            chromeClient.onHideCustomView();
        }
        unregisterReceiver(systemEventReceiver);
    }

    /**
     * Consumes every touch its child does not take, so touches never reach the page under the
     * full-screen video.
     */
    private static class TouchBlockingLayout extends FrameLayout {
        public TouchBlockingLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * Shows page alerts as native dialogs and moves HTML custom views, such as full-screen video,
     * into a container on the window decor.
     */
    public class FullscreenChromeClient extends WebChromeClient {
        private FrameLayout              customViewContainer;
        private WebChromeClient.CustomViewCallback customViewCallback;
        private Activity                 hostActivity = MusicRadioWebViewActivity.this;
        private final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The dialog only shows the message. Its button just dismisses it.
            new AlertDialog.Builder(MusicRadioWebViewActivity.this)
                    .setMessage(message)
                    .setNeutralButton(getString(R.string.mr_yes_positive_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .show();

            // The script is released at once without waiting for the user. Returning true stops
            // the WebView from showing its own alert.
            result.cancel();
            return true;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Only one custom view at a time. A second request is refused by reporting it hidden
            // straight away.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // Phones are forced to landscape for the custom view. Tablets keep their current
            // orientation.
            if (!MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
                MusicRadioWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            FrameLayout decor = (FrameLayout)hostActivity.getWindow().getDecorView();
            customViewContainer = new TouchBlockingLayout(MusicRadioApp.getAppContext().getApplicationContext());
            customViewContainer.addView(view, fullscreenParams);
            decor.addView(customViewContainer, fullscreenParams);
            // From here on a non-null customView tells onBackPressed, onDestroy and
            // onHideCustomView that full screen is active.
            customView = view;
            setFullscreenFlag(true);
            customViewCallback = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Returns when nothing is shown, so repeated calls from back, destroy and the WebView
            // do nothing.
            if (customView == null) {
                return;
            }
            if (!MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
                MusicRadioWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Runs while customView is still set so that setFullscreenFlag can reset the view's
            // system UI visibility.
            setFullscreenFlag(false);
            FrameLayout decor = (FrameLayout)hostActivity.getWindow().getDecorView();
            decor.removeView(customViewContainer);
            customViewContainer = null;
            customView = null;
            // The WebView is told last, after the container is removed and the shared state is
            // cleared.
            customViewCallback.onCustomViewHidden();
        }


        /**
         * Edits the window's current attributes and writes them back. Changing the flags alone is
         * not enough, because they take effect only through setAttributes.
         */
        private void setFullscreenFlag(boolean enable) {
            final Window window = hostActivity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (enable) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                layoutParams.flags     &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                if (customView != null) { // Also clear the system UI hiding flags.
                    customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Home closes the notice the same way the back button does when the page has no
            // history, and consumes the key.
            case KeyEvent.KEYCODE_HOME:
                handleHomeKey();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back works in order: leave full screen first, then go back in page history, and only
        // then close the notice.
        if (customView != null) {
            chromeClient.onHideCustomView();
            return;
        }
        if (webView.canGoBack()) {
            Logger.debug(LOG_TAG, "onBackPressed", "Go back.");
            webView.goBack();
        } else {
            Logger.debug(LOG_TAG, "onBackPressed", "Close notice.");
            dismissNotice();
        }
    }

    private void handleHomeKey() {
        Logger.debug(LOG_TAG, "onHomeKeyPressed", "Close notice.");
        dismissNotice();
    }

    /**
     * Cancels the load timer and returns RESULT_CANCELED with an empty intent. A non-zero
     * timestamp is stored only when the service is bound and the notice has an id. A timestamp of
     * 0 means no "donotshow" link ran.
     */
    private void dismissNotice() {
        handler.removeCallbacksAndMessages(null);

        setResult(RESULT_CANCELED, new Intent());
        if (mMusicRadioServiceHelper.isBound()) {
            if (notice.getNoticeId() != null && notice.getTimestamp() != 0) {
                mMusicRadioServiceHelper.updateDoNotShowTime(mMusicServiceAppID, notice);
            }
        }
        finish();
    }

    private boolean handleDeepLink(String url) {
        Logger.debug(LOG_TAG, "handleDeepLink", "URL : " + url);
        Uri uri = Uri.parse(url);
        // The "action" parameter chooses close, launch, closelaunch or donotshow. Any other value
        // does nothing and still returns true.
        if (url.startsWith("radio://notice")) {
            // Handle deep link for in-app notice
            String action = uriParamReader.getParam("action", uri);

            if ("close".equals(action)) {
                dismissNotice();
            } else if ("launch".equals(action) || "closelaunch".equals(action)) {
                String target = uriParamReader.getParam("target", uri);
                try {
                    // Only "browser" and "application" targets open the link. With any other
                    // target, "closelaunch" still closes the notice.
                    if ("browser".equals(target) || "application".equals(target)) {
                        // browser or application
                        String link = uriParamReader.getParam("link", uri);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    if ("closelaunch".equals(action)) {
                        dismissNotice();
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if ("donotshow".equals(action)) {
                toggleDonotShow();
                String period = uriParamReader.getParam("period", uri);
                String unit = uriParamReader.getParam("unit", uri); // either "month" or "day"
                // Stays Long.MIN_VALUE when the toggle is now off or when period or unit is
                // missing. "never" gives Long.MAX_VALUE whatever the toggle state.
                long timestamp = Long.MIN_VALUE;

                if ("never".equals(period)) {
                    timestamp = Long.MAX_VALUE;
                } else if (period != null && unit != null) {
                    try {
                        if (donotShowEnabled) {
                            Calendar now = Calendar.getInstance();
                            Calendar time = Calendar.getInstance();
                            // Midnight today. For example, period "3" with unit "day" moves this
                            // to midnight three days later, and "1" with "month" moves it one
                            // calendar month on. Any other unit leaves it at today's midnight.
                            time.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
                            if ("day".equals(unit)) {
                                time.add(Calendar.DATE, Integer.parseInt(period));
                            } else if ("month".equals(unit)) {
                                time.add(Calendar.MONTH, Integer.parseInt(period));
                            }
                            Logger.debug(LOG_TAG, "handleDeepLink", "Notice will not show until "
                                    + time.get(Calendar.YEAR) + "." + time.get(Calendar.MONTH) + "1." + time.get(Calendar.DATE));
                            timestamp = time.getTimeInMillis();
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric period closes the notice and returns false.
                        dismissNotice();
                        return false;
                    }
                }
                // Only kept in memory here. dismissNotice later sends it to the service.
                notice.setTimestamp(timestamp);
            }
        } else if (url.startsWith("radio://")) {
            // Handle deep link for main app
            Intent intent = new Intent();
            intent.setData(uri);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("should_close_exhibition", true);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        return true;
    }

    private void toggleDonotShow() {
        if (donotShowEnabled) {
            donotShowEnabled = false;
        } else {
            donotShowEnabled = true;
        }
    }

    /**
     * Fires after 40000 ms. On the first expiry with a pending URL it reloads that URL and re-arms
     * itself. A second expiry, or a first one with no URL, logs the failure and dismisses. Each
     * page start also cancels and re-arms this timer.
     */
    private void startLoadTimer() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!loadRetried) {
                    loadRetried = true;
                    if (pendingUrl != null) {
                        webView.stopLoading();
                        webView.loadUrl(pendingUrl);
                        startLoadTimer();
                        return;
                    }
                }
                Logger.error(LOG_TAG, "runLoadTimer", "Failed to load web page.");
                dismissNotice();
            }
        }, 40000);
    }
}
