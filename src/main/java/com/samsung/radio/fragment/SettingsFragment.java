/*
 * Builds and drives the app's settings screen: toggles for data, audio quality, explicit content,
 * station auto-rotate and notifications, a dial-alignment radio group, popup menus for cache size,
 * the sleep timer and offline update, plus the account and Facebook/Twitter sections. Each control
 * writes its value through PreferencesHelper, and many then call sendSettings to push that setting
 * type to the music service. Static getters and setters let other code read and change the same
 * preferences without a fragment instance. The static fields, including mContext from onAttach,
 * are shared by every instance and by the static sleep-alarm helpers. onCreateView registers a
 * broadcast receiver and a content observer that onDestroyView releases. onResume then refreshes
 * the signed-in or signed-out view of the account row.
 */
package com.samsung.radio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioCertificationActivity;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.MusicRadioMainUIActivity;
import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.dormancy.DormancyManager;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.dialog.ExplicitContentCertifyDialog;
import com.samsung.radio.fragment.dialog.ExplicitContentLoginDialog;
import com.samsung.radio.fragment.dialog.ExplicitContentRestrictedDialog;
import com.samsung.radio.fragment.dialog.SettingsDataUsageWarningDialog;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.share3.FacebookShareTarget;
import com.samsung.radio.share3.SnsAccountListener;
import com.samsung.radio.share3.TwitterShareHandler;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.billing.UserStatusContainerView;
import com.samsung.radio.view.collapse.ExpandToggleListener;
import com.samsung.radio.view.widget.IconTextView;
import com.samsung.radio.view.widget.StringPopupMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener so one onClick handles every toggle and row, and SnsAccountListener
 * so the Facebook and Twitter helpers created in getFacebook and getTwitter can report sign-in and
 * sign-out results back into the account rows.
 */
public class SettingsFragment extends SpawnableDrawerFragment implements OnClickListener, SnsAccountListener {

    /**
     * Static caches of the last preference values read or written. Every instance and every static
     * caller share them, and the static getters refresh them from PreferencesHelper on each call,
     * so they hold the value from the most recent read or write.
     */
    private static int mExplicitCheckedSetting;
    private static int mDialCheckedSetting;
    private static boolean mDataCheckedSetting;
    private static int mNotiCheckedSetting;
    private static int mAutoRotateCheckedSetting;
    /**
     * Index into MusicRadioFeature's audio quality array: 0 is the default quality and 1 is what
     * the audio quality toggle selects when checked. mCurrentAudioQuality holds the array entry at
     * this index after loadAudioQuality accepts it.
     */
    private static int mAudioQualityIndex;
    private static AudioQuality mCurrentAudioQuality;

    private static final String LOG_TAG = "SettingsFragment";

    private UserInfo mUser = null;

    private View mRootView = null;
    private ContentObserver mContentObserver = null;
    private ContentResolver mContentResolver = null;
    private Fragment mHelpAndSupportFragment;
    private Fragment mAppInfoPageFragment;
    private TextView mAppInfo;
    private TextView mHelp;
    /**
     * Values for the stored data preference. The on-screen data toggle shows the inverse of this
     * value for the AU, NZ and MY country codes, so checked does not always mean SETTING_DATA_ON.
     */
    public static final boolean SETTING_DATA_ON = true;
    public static final boolean SETTING_DATA_OFF = false;
    public static final boolean SETTING_DEFAULT_DATA = false;
    public static final int SETTING_AUTOROTATE_ON = 1;
    public static final int SETTING_AUTOROTATE_OFF = 0;
    public static final int SETTING_DEFAULT_AUTOROTATE = 1;

    /**
     * Integer codes stored in and compared with preferences exactly as they are, so changing any
     * of these values changes the meaning of preferences already saved on a device.
     */
    public static final int SETTING_NOTIFICATIONS_ON = 31;
    public static final int SETTING_NOTIFICATIONS_OFF = 30;
    public static final int SETTING_DEFAULT_NOTIFICATIONS = 31;
    public static final int SETTING_DEFAULT_EXPLICITCONTENT = 0;
    public static final int SETTING_EXPLICITCONTENT_OFF = 0;
    public static final int SETTING_EXPLICITCONTENT_ON = 1;
    public static final int SETTING_DEFAULT_DIAL_ALIGNMENT = 41;
    public static final int SETTING_DIAL_ALIGNMENT_LEFT = 40;
    public static final int SETTING_DIAL_ALIGNMENT_RIGHT = 41;
    public static final int SETTING_DEFAULT_CACHE_SIZE = 500;
    /**
     * Sleep timer values are milliseconds: 4 × 60 × 60 × 1000 = 14,400,000. The sleep menu stores
     * this value when the user picks never, and the alarm receiver restores it after firing, so it
     * also marks the no-timer state.
     */
    public static final int SETTING_DEFAULT_SLEEP_TIMER = 14400000;
    public static final int SETTING_SLEEP_TIMER_4_HOUR = 14400000;
    public static final int SETTING_OFFLINE_UPDATE_OPTION_ALWAYS = 50;
    public static final int SETTING_OFFLINE_UPDATE_OPTION_WIFI = 51;
    public static final int SETTING_OFFLINE_UPDATE_OPTION_WIFI_AND_CHARGING = 52;
    public static final int SETTING_OFFLINE_UPDATE_OPTION_NEVER = 53;
    /**
     * Action of the sleep alarm broadcast. setSleepAlarmTimer and releaseSleepAlarmTimer both
     * build a PendingIntent from this action with request code 0, which is what lets the cancel
     * call match the alarm that was armed.
     */
    public static final String SLEEP_TIMER_INTENT = "com.samsung.radio.SLEEP_TIME";
    /**
     * Notification id for the sleep-timer notice; setNotibar cancels and reposts under this id so
     * at most one such notification is shown.
     */
    public static final int SLEEP_TIMER_TAG = 99999;

    public static final int SETTING_HIGH_QUALITY_ON = 21;
    public static final int SETTING_HIGH_QUALITY_OFF = 20;
    public static final int SETTING_DEFAULT_AUDIOQUALITY_INDEX = 0;

    /** Indicates whether a Samsung account sign-in is in progress. */
    private boolean mIsLoggingIn = false;

    /**
     * Explicit content states produced by getExplicitSettingType and the login receiver and
     * consumed by refreshExplicitContentSetting, which picks the toggle behaviour and click
     * handler from them.
     */
    private static final int EXPLICIT_SETTING_ALLOWED = 0;
    private static final int EXPLICIT_SETTING_UNKNOWN = 1;
    private static final int EXPLICIT_SETTING_DISABLED = 2;
    private static final int EXPLICIT_SETTING_ERROR = 3;
    private static final int EXPLICIT_SETTING_NOT_CERTIFIED = 5;

    public static final int FREE_USER   = 0;
    public static final int PREMIUM_USER = 1;

    private RadioGroup mRadioGroupDial = null;
    private TextView mDialLabel = null;

    /** Settings scrollview. */
    private ScrollView mScrollView = null;

    /**
     * Only message mUIThreadHandler acts on; onActivityResult sends it after the certification
     * activity reports success.
     */
    private static final int MSG_UPDATE = 0;
    private static final String SAMSUNG_MUSIC_PAYMENT_URI = "payment";

    /** Explicit content login dialog. */
    private ExplicitContentLoginDialog mExplicitContentLoginDialog = null;


    /** Attached activity. */
    private static Activity mContext = null;
    /** UI thread handler. */
    private Handler mUIThreadHandler;

    /**
     * Static so the static setSleepTimerDes and the alarm receiver built in setSleepAlarmTimer can
     * update them without an instance; they refer to the views of the most recently created view
     * hierarchy.
     */
    private static TextView mSleeptimerDescTextView;
    private static TextView mTimerbody = null;
    /** Settings title. */
    private IconTextView mTitleText = null;
    private ProgressBar mUserLoadingTitle = null;
    private TextView mSignInButton = null;
    private TextView mSignInMsg = null;

    private TextView mAccountName = null;
    private TextView mAccountDetail = null;
    /**
     * Stays true until the first global layout pass has pinned mAccountDetailLayout to its
     * measured height.
     */
    private boolean mIsFirstLayout = true;
    /** Data section title. */
    private TextView mTextViewData = null;
    /** Data radio group. */
    private ToggleButton mRadioGroupData = null;
    /** Data container for clicking callback. */
    private LinearLayout mDataLayout = null;
    private RelativeLayout mDataSubLayout = null;
    /**
     * Gates the bitrate toast in onClick. The sign-out handling in the receiver clears it while it
     * resets the explicit state and the defaults, and sets it back to true afterwards.
     */
    private boolean mShowAudioQualityToast = true;
    /** Audio quality container. */
    private ViewGroup mAudioQualityContainer = null;
    /** Audio quality radiogroup. */
    private ToggleButton mRadioGroupAudioQuality = null;
    /** Explicit content container. */
    private ViewGroup mExplicitContainer = null;
    /** Explicit content radiogroup. */
    private ToggleButton mRadioGroupExplicit = null;
    /** AutoRotate container. */
    private ViewGroup mAutoRotateContainer = null;
    /** AutoRotate radiogroup. */
    private ToggleButton mRadioGroupAutorRotate = null;
    /** Notifications container. */
    private ViewGroup mNotiContainer = null;
    /** Notifications radiogroup. */
    private ToggleButton mRadioGroupNoti = null;
    /** Notifications title. */
    private TextView mNotiTitle = null;
    /** Entire cache container. */
    private LinearLayout mCacheContainer = null;
    /** Cache size container. */
    private LinearLayout mCacheLayout = null;
    private LinearLayout mSleeptimerOuterLayout = null;
    /** Sleep timer container. */
    private RelativeLayout mSleeptimerLayout = null;
    /** Offline update optgion container. */
    private RelativeLayout mOfflineContainer = null;
    /** Cache size textview. */
    private TextView mCacheSizeText = null;
    /** Cache caption giving user an idea. */
    private TextView mCacheMsg = null;
    /** SleepTimer. */
    private LinearLayout mSleeptimerSpinner = null;
    /** Offline update option. */
    private LinearLayout mOfflineSpinner = null;
    private ImageView mOfflineSpinnerBg = null;
    private static final String APP_INFO_PAGE_FRAGMENT_TAG = "APP_INFO_PAGE_FRAGMENT_TAG";
    /** Cache size setting popup menu. */
    private StringPopupMenu mPopupMenu = null;
    /** Sleep timer setting popup menu. */
    private StringPopupMenu mSTPopupMenu = null;
    /** Offline update option setting popup menu. */
    private StringPopupMenu mOfflineOptionPopupMenu = null;
    /** Samsung Account expandable list Expand/Collapse button */
    private ImageView accountNameExpandButton;
    private View accountNameViewContainer;
    /** A linear layout for storing Samsung account details. */
    private LinearLayout mAccountDetailLayout;
    private ImageView mSnsAccountExpandBtn;
    private View mSnsAccountViewContainer;
    private TextView mLinkedAccount;
    private TextView mFacebookID;
    private TextView mTwitterID;
    private TextView mFacebookBtn;
    private TextView mTwitterBtn;
    private FacebookShareTarget mFacebook = null;
    private TwitterShareHandler mTwitter = null;
    private UserStatusContainerView userStatusView;

    /**
     * Accessibility suffix appended to the content descriptions of the expandable account rows;
     * built once per view in onCreateView from two string resources.
     */
    private String mExpandableDescription;

    /**
     * Handles the three actions registered in onCreateView: account login results, mobile network
     * setting changes and audio quality changes. It is registered from onCreateView until
     * onDestroyView, so the views it touches exist while it can receive.
     */
    public class SettingsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.samsung.radio.account.ACTION_LOGIN_RESULT".equals(action)) {
                // requestType 401 is handled as a login result and 402 as the sign-out path; any
                // other value, including -1 when the extra is missing, falls out of the switch
                // with no effect.
                int requestType = intent.getIntExtra("requestType", -1);
                switch (requestType) {
                    case 401: {
                        int responseType = intent.getIntExtra("responseType", -1);
                        mUser = intent.getParcelableExtra("com.samsung.radio.account.EXTRA_USER_INFO");
                        // A responseType of 2 or -1, or a service type of "-1", is treated as not
                        // signed in: the loading spinner is hidden, the sign-in controls return,
                        // and mIsLoggingIn is cleared so onResume updates the account row again.
                        if (responseType == 2 || responseType == -1
                                || "-1".equals(mUser.getServiceType())) {
                            mUserLoadingTitle.setVisibility(View.GONE);
                            mSignInButton.setVisibility(View.VISIBLE);
                            mSignInMsg.setVisibility(View.VISIBLE);
                            mIsLoggingIn = false;
                        } else { // SIGN_IN
                            // update explicit content setting
                            int explicitSettingType = EXPLICIT_SETTING_UNKNOWN;
                            // The explicit state is derived only when responseType is 1, with the
                            // same decision tree as getExplicitSettingType; any other signed-in
                            // response leaves it UNKNOWN. For example grade "5" with
                            // AdultCertification supported and promo code "1" gives ALLOWED, while
                            // promo code "0" gives NOT_CERTIFIED and a null grade gives ERROR.
                            if (responseType == 1) {
                                if (mUser.getAccountGrade() != null) {
                                    if ("0".equals(mUser.getAccountGrade())) {
                                        explicitSettingType = EXPLICIT_SETTING_DISABLED;
                                    } else {
                                        if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.AdultCertification)) {
                                            if (mUser.getPromoCode() != null) {
                                                if ("1".equals(mUser.getPromoCode())) {
                                                    explicitSettingType = EXPLICIT_SETTING_ALLOWED;
                                                } else {
                                                    explicitSettingType = EXPLICIT_SETTING_NOT_CERTIFIED;
                                                }
                                            } else {
                                                explicitSettingType = EXPLICIT_SETTING_UNKNOWN;
                                            }
                                        } else {
                                            explicitSettingType = EXPLICIT_SETTING_ALLOWED;
                                        }
                                    }
                                } else {
                                    explicitSettingType = EXPLICIT_SETTING_ERROR;
                                }

                                // Closes the explicit-content login prompt if it is still showing.
                                // dismissAllowingStateLoss is used because a broadcast can arrive
                                // after the activity has saved its state, where a plain dismiss
                                // would throw.
                                if(mExplicitContentLoginDialog != null) {
                                    if(ExplicitContentLoginDialog.isDialogShowing()) {
                                        mExplicitContentLoginDialog.dismissAllowingStateLoss();
                                    }
                                }
                            }

                            // Copied into a final local so the anonymous Runnable can capture it.
                            final int type = explicitSettingType;
                            // The UI work is posted to a handler on the main looper, so view
                            // changes and activity calls run on the main thread whatever thread
                            // delivered the broadcast.
                            Handler handler = new Handler(mContext.getApplicationContext().getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Order matters: analytics gets the new user, the account row
                                    // switches to signed in, the explicit toggle is re-evaluated
                                    // for the new state, then the activity stops its banner and
                                    // closes the drawer.
                                    AnalyticsLogger.getInstance(mContext.getApplicationContext()).updateUserInfo(mUser);
                                    showSignInState();
                                    refreshExplicitContentSetting(type);
                                    ((MusicRadioMainActivity) mContext).stopBanner();
                                    ((MusicRadioMainActivity) mContext).setDrawerOpen(false);
                                }
                            });
                        }
                        break;
                    }
                    case 402: {
                        Handler handler = new Handler(mContext.getApplicationContext().getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The toast flag is off for the duration of the reset.
                                // refreshExplicitContentSetting with UNKNOWN always turns explicit
                                // content off and syncs it, then setDefaultRadioGroups writes the
                                // defaults and redraws the toggles.
                                mShowAudioQualityToast = false;
                                refreshExplicitContentSetting(EXPLICIT_SETTING_UNKNOWN);
                                setDefaultRadioGroups();
                                mShowAudioQualityToast = true;
                                // The signed-out UI is shown only once the service no longer
                                // reports an account; analytics then receives a blank UserInfo
                                // whose device id is null.
                                if (mMusicRadioServiceHelper.getSamsungAccount() == null) {
                                    showSignOutState();
                                    ((MusicRadioMainActivity) mContext).stopBanner();
                                    UserInfo user = new UserInfo();
                                    user.setDeviceId(null);
                                    AnalyticsLogger.getInstance(mContext.getApplicationContext()).updateUserInfo(user);
                                }
                            }
                        });
                        break;
                    }
                }
            } else if ("com.samsung.radio.service.action.MOBILE_NETWORK_SETTING_CHANGED".equals(action)) {
                // For AU, NZ and MY the data toggle is set to the inverse of the stored
                // preference; elsewhere it mirrors it. onCreateView's label choice,
                // recallPreferencesAndSetRadioGroups, setDefaultRadioGroups and onClick apply the
                // same country rule.
                String country = MusicRadioFeature.getInstance().getCountryCode();

                if (!TextUtils.isEmpty(country)
                        && (country.equalsIgnoreCase("AU")
                                || country.equalsIgnoreCase("NZ")
                                || country.equalsIgnoreCase("MY"))) {
                    //for Data Toggle Button
                    mRadioGroupData.setChecked(!getDataSetting());
                } else {
                    mRadioGroupData.setChecked(getDataSetting());
                }
                // For the data switch setToggleBGDraw only redraws the on/off background; it
                // writes no preference.
                setToggleBGDraw(mRadioGroupData);
            } else if ("com.samsung.radio.action_changed_audio_quality".equals(action)) {
                // Only for a signed-in user (device id present and service type not "-1") is the
                // high-quality toggle turned off. This changes the toggle and its background only;
                // the stored audio quality index is left as it is.
                if (mUser != null && mUser.getDeviceId() != null && !"-1".equals(mUser.getServiceType())) {
                    mRadioGroupAudioQuality.setChecked(false);
                    setToggleBGDraw(mRadioGroupAudioQuality);
                }
            }
        }
    }

    private SettingsBroadcastReceiver mBroadcastReceiver;
    /**
     * Lazily creates the Twitter helper with this fragment as its listener, so onSnsSignIn and
     * onSnsSignOut receive its results. It relies on mContext having been set by onAttach.
     */
    private TwitterShareHandler getTwitter() {
        if(mTwitter == null) {
            mTwitter = new TwitterShareHandler(mContext, this);
        }
        return mTwitter;
    }

    /**
     * Lazily creates the Facebook helper the same way as getTwitter, with this fragment as the
     * listener that receives sign-in and sign-out results.
     */
    private FacebookShareTarget getFacebook() {
        if(mFacebook == null) {
            mFacebook = new FacebookShareTarget(mContext, this);
        }
        return mFacebook;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity in the static mContext used by every static helper in this class; a
        // static method that runs before any attach sees null there.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is built and neither the
        // receiver nor the observer is registered; the null checks in onDestroyView cover this
        // case.
        if (container == null) {
            return null;
        }
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.debug(LOG_TAG, "onCreateView", "SettingsFragment view created");
        // The receiver and the content observer registered here are released in onDestroyView.
        // Tying them to the view lifetime matters because both callbacks update views created in
        // this method.
        mBroadcastReceiver = new SettingsBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.radio.account.ACTION_LOGIN_RESULT");
        filter.addAction("com.samsung.radio.service.action.MOBILE_NETWORK_SETTING_CHANGED");
        filter.addAction("com.samsung.radio.action_changed_audio_quality");
        BroadcastHelper.registerReceiver(mContext.getApplicationContext(), filter, mBroadcastReceiver);

        mContentResolver = MusicRadioApp.getAppContext().getContentResolver();
        // new Handler() binds to the looper of the calling thread, here the main thread, so
        // onChange can update the toggles directly whenever the settings URI is notified.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                recallPreferencesAndSetRadioGroups();
            }
        };

        // notifyForDescendants is false, so only notifications for this exact URI trigger a reload
        // of every toggle from preferences.
        mContentResolver.registerContentObserver(
                Uri.parse("content://com.samsung.radio.settings/"), false, mContentObserver);

        // May be null when the service knows no user yet; later code checks mUser before reading
        // it.
        mUser = mMusicRadioServiceHelper.getUser(mMusicServiceAppID);
        mExpandableDescription = ", "
                               + mContext.getString(R.string.mr_accessibility_expandable_list) + ", "
                               + mContext.getString(R.string.mr_accessibility_double_tap_list);

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.mr_fragment_settings, container, false);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.mr_settings_scrollview);

        // UI Initialize
        mTitleText = (IconTextView) mRootView.findViewById(R.id.mr_settings_title_id);
        mTitleText.setSize(R.dimen.mr_menu_icn_height);

        // User
        mUserLoadingTitle = (ProgressBar) mRootView.findViewById(R.id.user_loading_title);
        mUserLoadingTitle.setVisibility(View.GONE);
        mSignInButton = (TextView) mRootView.findViewById(R.id.mr_sign_in_button);
        mSignInMsg = (TextView) mRootView.findViewById(R.id.mr_sign_in_msg);

        mAccountName = (TextView) mRootView.findViewById(R.id.mr_account_name);
        mAccountDetailLayout = (LinearLayout) mRootView.findViewById(R.id.mr_samsung_account_detail_layout);
        mAccountDetail = (TextView) mRootView.findViewById(R.id.mr_samsung_account_detail);
        // ORs the underline flag into the current paint flags so the other flags stay set.
        mAccountDetail.setPaintFlags(mAccountDetail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        accountNameExpandButton = (ImageView)mRootView.findViewById(R.id.mr_account_name_expand_button);
        accountNameViewContainer = mRootView.findViewById(R.id.mr_account_name_title_container);
        // Clicking the account title row expands or collapses mAccountDetailLayout and updates its
        // expand button through ExpandToggleListener.
        ExpandToggleListener toggleListener = new ExpandToggleListener(mContext, mAccountDetailLayout, accountNameExpandButton);
        accountNameViewContainer.setOnClickListener(toggleListener);

        mDataLayout = (LinearLayout) mRootView.findViewById(R.id.mr_data_container);
        mDataSubLayout = (RelativeLayout) mRootView.findViewById(R.id.mr_data_sub_container);
        mTextViewData = (TextView) mRootView.findViewById(R.id.mr_subheader_data);
        mRadioGroupData = (ToggleButton) mRootView.findViewById(R.id.mr_radiogroup_data);

        // Both the row and the switch send clicks to onClick; the row case flips the switch first
        // and falls through into the switch case, so both paths share one handler.
        mDataSubLayout.setOnClickListener(this);
        mRadioGroupData.setOnClickListener(this);

        String country = MusicRadioFeature.getInstance().getCountryCode();

        // AU, NZ and MY get a different data label, matching the inverted meaning of the data
        // toggle in those countries; a null or empty country code takes the default label.
        if(!TextUtils.isEmpty(country) && (country.equalsIgnoreCase("AU") || country.equalsIgnoreCase("NZ") || country.equalsIgnoreCase("MY"))) {
            mTextViewData.setText(R.string.mr_settings_data_au);
        } else {
            mTextViewData.setText(R.string.mr_settings_data);
        }

        mNotiContainer = (ViewGroup) mRootView.findViewById(R.id.mr_notifications_container);
        String notiTitleMsg;
        View notiView;
        // KR uses its own notifications layout, toggle id and title view; every other country uses
        // the global layout, with a separate title string for CN. The chosen view is inflated
        // without a parent and then added to mNotiContainer, which is why InflateParams is
        // suppressed.
        if(!TextUtils.isEmpty(country) && country.equalsIgnoreCase("KR")) {
        	notiView = inflater.inflate(R.layout.mr_view_notifications_kr, null);
        	mRadioGroupNoti = (ToggleButton) notiView.findViewById(R.id.mr_notifications);
        	mNotiTitle = (TextView) notiView.findViewById(R.id.mr_subheader_notifications);
        	// The title template receives the app name, resolved through
        	// MusicRadioFeature.mapResourceId.
        	notiTitleMsg = String.format(getString(R.string.mr_settings_notifications_title),
        			getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));
        } else {
            notiView = inflater.inflate(R.layout.mr_view_notifications_global, null);
            mRadioGroupNoti = (ToggleButton) notiView.findViewById(R.id.mr_notifications_global);
            mNotiTitle = (TextView) notiView.findViewById(R.id.mr_subheader_notifications_desc);

            if(!TextUtils.isEmpty(country) && country.equalsIgnoreCase("CN")) {
                notiTitleMsg = getString(R.string.mr_settings_notifications_title_china);
            } else {
            	notiTitleMsg = String.format(getString(R.string.mr_settings_notifications_title_desc_global),
            			getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));
            }
        }
        mNotiContainer.addView(notiView);
        mNotiTitle.setText(notiTitleMsg);
        mNotiContainer.setOnClickListener(this);
        // The two possible toggle ids, mr_notifications and mr_notifications_global, are both
        // handled in onClick and setToggleBGDraw.
        mRadioGroupNoti.setOnClickListener(this);

        mExplicitContainer = (ViewGroup) mRootView.findViewById(R.id.mr_explicit_container);
        mRadioGroupExplicit = (ToggleButton) mRootView.findViewById(R.id.mr_explicit);
        mExplicitContainer.setOnClickListener(this);
        mRadioGroupExplicit.setOnClickListener(this);

        mAppInfo = (TextView)mRootView.findViewById(R.id.mr_app_info);
        String appInfo = String.format(getString(R.string.mr_help_app_info),
                getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));
        mAppInfo.setText(appInfo);
        mAppInfo.setOnClickListener(this);

        mHelp = (TextView)mRootView.findViewById(R.id.mr_help);
        mHelp.setOnClickListener(this);

        mAutoRotateContainer = (ViewGroup) mRootView.findViewById(R.id.mr_autorotate_container);
        mRadioGroupAutorRotate = (ToggleButton) mRootView.findViewById(R.id.mr_autorotate);
        mAutoRotateContainer.setOnClickListener(this);
        mRadioGroupAutorRotate.setOnClickListener(this);

        mAudioQualityContainer = (ViewGroup) mRootView.findViewById(R.id.mr_audio_quality_container);
        mRadioGroupAudioQuality = (ToggleButton) mRootView.findViewById(R.id.mr_radiogroup_audio_quality);
        mAudioQualityContainer.setOnClickListener(this);
        mRadioGroupAudioQuality.setOnClickListener(this);

        // Dial effect alignment
        mDialLabel = (TextView) mRootView.findViewById(R.id.mr_subheader_dial);
        mRadioGroupDial = (RadioGroup) mRootView.findViewById(R.id.mr_radiogroup_dial);
        // The dial group reports through createOnCheckChangedListener, which stores the alignment
        // and forwards it to the radio dial fragment.
        mRadioGroupDial.setOnCheckedChangeListener(createOnCheckChangedListener());

        // cache and sleep timer
        mCacheContainer = (LinearLayout) mRootView.findViewById(R.id.mr_cache_container);
        mCacheLayout = (LinearLayout) mRootView.findViewById(R.id.mr_cache_spinner);
        mCacheSizeText = (TextView) mRootView.findViewById(R.id.mr_cache_size);
        mCacheMsg = (TextView) mRootView.findViewById(R.id.mr_cache_msg);
        mSleeptimerOuterLayout = (LinearLayout) mRootView.findViewById(R.id.mr_sleeptimer_outer_container);
        mSleeptimerLayout = (RelativeLayout)mRootView.findViewById(R.id.mr_sleeptimer_container);
        mSleeptimerSpinner = (LinearLayout)mRootView.findViewById(R.id.mr_sleeptimer_spinner);
        mSleeptimerDescTextView = (TextView)mRootView.findViewById(R.id.mr_desc_sleeptimer);
        // Placeholder deadline text; setSleepTimerDes later replaces it or hides the view once the
        // timer section is set up.
        mSleeptimerDescTextView.setText(getString(R.string.mr_settings_sleep_deadline, "00:00"));
        mTimerbody = (TextView) mRootView.findViewById(R.id.mr_sleeptimer);

        mOfflineContainer = (RelativeLayout) mRootView.findViewById(R.id.mr_offline_update_option_container);

        // Share via Manage account
        if(MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.ShareViaManageAccount)){
            mRootView.findViewById(R.id.mr_sns_account_container).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.mr_settings_divider_line_sns).setVisibility(View.VISIBLE);

            final LinearLayout snsAccountDetailLayout = (LinearLayout) mRootView.findViewById(R.id.mr_sns_account_detail_layout);
            mSnsAccountExpandBtn = (ImageView) mRootView.findViewById(R.id.mr_sns_account_expand_button);
            ExpandToggleListener snsToggleListener = new ExpandToggleListener(mContext, snsAccountDetailLayout, mSnsAccountExpandBtn);
            snsToggleListener.setListener(new ExpandToggleListener.ListStateListener() {
                @Override
                public void onListStateChanged(boolean isExpanded) {
                    // On expand, the account buttons are refreshed, and after 300 ms, giving the
                    // expansion time to lay out, the scroll view is moved so the expanded detail
                    // fits on screen.
                    if(isExpanded == true) {
                        setSnsDetailButtons();

                        mScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // location[1] is the layout's top on screen. If its bottom passes
                                // the display height the view scrolls by the overflow: top 1500,
                                // height 400, display 1800 gives a bottom of 1900 > 1800 and a
                                // scroll of 1500 − 1800 + 400 = 100 pixels.
                                int[] location = new int[2];
                                snsAccountDetailLayout.getLocationOnScreen(location);
                                if (getActivity() != null && getActivity().getWindowManager() != null
                                        && location[1] + snsAccountDetailLayout.getHeight()
                                         > getActivity().getWindowManager().getDefaultDisplay().getHeight()) {
                                    mScrollView.smoothScrollBy(0, location[1] -
                                                                  getActivity().getWindowManager().getDefaultDisplay().getHeight()
                                                                + snsAccountDetailLayout.getHeight());
                                }
                            }
                        }, 300);
                    }
                }
            });
            mSnsAccountViewContainer = mRootView.findViewById(R.id.mr_sns_account_container);
            mSnsAccountViewContainer.setOnClickListener(snsToggleListener);

            mLinkedAccount = (TextView) mRootView.findViewById(R.id.mr_sns_account_title);
            // The spoken description is the row title plus the expandable-list hint built in
            // mExpandableDescription.
            mLinkedAccount.setContentDescription(
                    getActivity().getApplicationContext().
                    getString(R.string.mr_manage_sns_account_title) + mExpandableDescription);

            mFacebookID = (TextView)mRootView.findViewById(R.id.mr_sns_account_facebook);
            mTwitterID = (TextView)mRootView.findViewById(R.id.mr_sns_account_twitter);

            mFacebookBtn = (TextView)mRootView.findViewById(R.id.mr_sns_account_facebook_button);
            mTwitterBtn = (TextView)mRootView.findViewById(R.id.mr_sns_account_twitter_button);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click picks the action from the button text: while it shows the remove
                    // label the account counts as connected and is signed out, otherwise a sign-in
                    // starts. The button stays disabled until onSnsSignIn or onSnsSignOut
                    // re-enables it.
                    HashMap<String, String> analyticsData = new HashMap<String, String>();
                    switch(v.getId()) {
                        case R.id.mr_sns_account_facebook_button :
                            if(isSnsConnected(mFacebookBtn)) {
                                mFacebookBtn.setEnabled(false);
                                getFacebook().signOut(true);
                            } else {
                                mFacebookBtn.setEnabled(false);
                                getFacebook().signIn(true);
                            }
                            // TrackID is read after the sign-in or sign-out call: "00" while the
                            // button still shows the remove label, "01" otherwise.
                            analyticsData.put("TrackID",
                                    isSnsConnected(mFacebookBtn)
                                            ? "00" : "01");

                            AnalyticsLogger.getInstance(mContext.getApplicationContext()).logClickEvent("4060", "2175", analyticsData);
                            break;

                        case R.id.mr_sns_account_twitter_button :
                            if(isSnsConnected(mTwitterBtn)) {
                                mTwitterBtn.setEnabled(false);
                                getTwitter().signOut(true);
                            } else {
                                mTwitterBtn.setEnabled(false);
                                getTwitter().loginWithToast(true);
                            }
                            analyticsData.put("TrackID",
                                    isSnsConnected(mTwitterBtn)
                                            ? "00" : "01");

                            AnalyticsLogger.getInstance(mContext.getApplicationContext())
                                    .logClickEvent("4060", "2176", analyticsData);
                            break;
                    }
                }
            };
            mFacebookBtn.setOnClickListener(listener);
            mTwitterBtn.setOnClickListener(listener);
        }

        // userStatusView is assigned only when Billing is supported; setPremiumSubscription
        // returns early without that feature, so it never reaches the unassigned field.
        if(MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.Billing)) {
            userStatusView = (UserStatusContainerView)mRootView.findViewById(R.id.mr_user_subscription_status);
            setPremiumSubscription(mUser);
        }

        // With the dormancy timer feature the sleep section is shown and its menu built; without
        // it any pending sleep alarm is cancelled without a toast and the section is hidden.
        if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.DormancyTimer)) {
            mSleeptimerOuterLayout.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.mr_settings_divider_line_2).setVisibility(View.VISIBLE);
            setSleepTimerSpinner();
        } else {
            releaseSleepAlarmTimer(false);
            mSleeptimerOuterLayout.setVisibility(View.GONE);
        }

        if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.CacheSizing)) {
            setCacheSizeSpinner();
        }
        // Bring current settings value
        refreshExplicitContentSetting(getExplicitSettingType());
        // Runs after the explicit state refresh and loads every toggle, including the explicit
        // one, from stored preferences, then redraws the backgrounds.
        recallPreferencesAndSetRadioGroups();

        // Hide functions of settings related to MusicRadioFeature
        hideFunctions();

        // Show sign out state
        showSignOutState();

        // Fix the account detail layout to its height after the first layout pass
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older platforms only have the
                // deprecated removeGlobalOnLayoutListener. Removing the listener first makes the
                // pinning run a single time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Each pinned view gets its current measured height written into its layout params
                // as a fixed height, so later layout passes keep that size instead of wrapping
                // content.
                if (mIsFirstLayout) {
                    View[] viewList = {mAccountDetailLayout};
                    for(View view : viewList) {
                        int height = view.getHeight();
                        LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = height;
                        view.setLayoutParams(layoutParams);
                    }
                    mIsFirstLayout = false;
                }
            }
        });

        // Explicit content Handler
        mUIThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // MSG_UPDATE turns explicit content on, reloads every toggle, then marks the state
                // ALLOWED. That order lets the refresh read the stored ON value and leave the
                // toggle checked.
                switch (msg.what) {
                    case MSG_UPDATE:
                        setExplicitContentSetting(SETTING_EXPLICITCONTENT_ON);
                        recallPreferencesAndSetRadioGroups();
                        refreshExplicitContentSetting(EXPLICIT_SETTING_ALLOWED);
                        break;
                    default:
                        break;
                }
            }
        };

        // Cleared so the app info and help pages can open again on a new view; onClick opens each
        // page only while its field is null.
        mAppInfoPageFragment = null;
        mHelpAndSupportFragment = null;

        return mRootView;
    }

    /**
     * get Explicit Content setting type
     * Add Unknown Type as one of SettingType
     * Add promoCode as one of upgrading condition about Not Certified Status
     *
     * @return SettingType : EXPLICIT_SETTING_UNKNOWN
     *                       EXPLICIT_SETTING_ERROR
     *                       EXPLICIT_SETTING_NOT_CERTIFIED
     *                       EXPLICIT_SETTING_ALLOWED
     *                       EXPLICIT_SETTING_DISABLED
     * */
    private int getExplicitSettingType() {
        // Decision tree: grade "0" gives DISABLED; any other grade gives ALLOWED without
        // AdultCertification, and with it promo "1" gives ALLOWED, any other promo NOT_CERTIFIED
        // and a null promo UNKNOWN; a null grade gives ERROR. A null mUser stays UNKNOWN.
        int type = EXPLICIT_SETTING_UNKNOWN;
        Logger.debug(LOG_TAG, "getExplicitSettingType", "initial EXPLICIT_SETTING_UNKNOWN");
        if (mUser != null) {
            if (mUser.getAccountGrade() != null) {
                if ("0".equals(mUser.getAccountGrade())) {
                    type = EXPLICIT_SETTING_DISABLED;
                    Logger.debug(LOG_TAG, "getExplicitSettingType", "second EXPLICIT_SETTING_DISABLED");
                } else {
                    if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.AdultCertification)) {
                        if (mUser.getPromoCode() != null) {
                            if ("1".equals(mUser.getPromoCode())) {
                                type = EXPLICIT_SETTING_ALLOWED;
                                Logger.debug(LOG_TAG, "getExplicitSettingType", "third EXPLICIT_SETTING_ALLOWED");
                            } else {
                                type = EXPLICIT_SETTING_NOT_CERTIFIED;
                                Logger.debug(LOG_TAG, "getExplicitSettingType", "third EXPLICIT_SETTING_NOT_CERTIFIED");
                            }
                        } else {
                            type = EXPLICIT_SETTING_UNKNOWN;
                        }
                    } else {
                        type = EXPLICIT_SETTING_ALLOWED;
                        Logger.debug(LOG_TAG, "getExplicitSettingType", "third EXPLICIT_SETTING_ALLOWED");
                    }
                }
            } else {
                type = EXPLICIT_SETTING_ERROR;
                Logger.debug(LOG_TAG, "getExplicitSettingType", "second EXPLICIT_SETTING_ERROR");
            }

            // Whatever the grade says, a user without a device id or with service type "-1" is
            // reported as UNKNOWN, which refreshExplicitContentSetting treats like a signed-out
            // user.
            if (mUser.getDeviceId() != null && !"-1".equals(mUser.getServiceType())) {

            } else {
                Logger.debug(LOG_TAG, "getExplicitSettingType", "second EXPLICIT_SETTING_UNKNOWN");
                return EXPLICIT_SETTING_UNKNOWN;
            }
        }
        return type;
    }

    @Override
    public void onDestroyView() {
        // Unregisters what onCreateView registered and nulls the references, so a second call
        // skips the work.
        if (mBroadcastReceiver != null) {
            BroadcastHelper.unregisterReceiver(mContext.getApplicationContext(), mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(mContentObserver);
            mContentResolver = null;
        }

        // Dismisses any popup menu that may still be showing before the view goes away.
        if(mOfflineOptionPopupMenu != null) {
            mOfflineOptionPopupMenu.dismiss();
        }

        if(mPopupMenu != null) {
            mPopupMenu.dismiss();
        }

        if(mSTPopupMenu != null) {
            mSTPopupMenu.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Settings are reloaded from the service only for a signed-in user (device id set, service
        // type not "-1") who is not in offline mode and has a network.
        boolean isOffLine  = OfflineManager.getInstance().isOfflineMode();
        if (mUser != null && mUser.getDeviceId() != null && !"-1".equals(mUser.getServiceType())) {
            if(!isOffLine && NetworkUtils.isNetworkAvailable()) {
                mMusicRadioServiceHelper.loadSettings(mMusicServiceAppID);
            }
        }

        // Check login
        String account = mMusicRadioServiceHelper.getSamsungAccount();
        // With no account, any pending login is abandoned: the spinner is hidden and the sign-in
        // button shown.
        if (account == null) {
            mUserLoadingTitle.setVisibility(View.GONE);
            mIsLoggingIn = false;
            mSignInButton.setVisibility(View.VISIBLE);
        }
        mUser = mMusicRadioServiceHelper.getUser(mMusicServiceAppID);
        // While mIsLoggingIn is set the account row is left alone, so the spinner from
        // showLoadingState stays until the login result broadcast arrives.
        if (mUser != null && !mIsLoggingIn) {
            // Update signin button status in Settings screen.
            if ("-1".equals(mUser.getServiceType())) {
                showSignOutState();
            } else {
                showSignInState();
            }
        } else if(OfflineManager.getInstance().isOfflineMode() && !NetworkUtils.isNetworkAvailable()) {
            if(account != null) {
                showSignInState();
            }
        }

        if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.DormancyTimer)) {
            // -1 means no new timer: setSleepTimerDes only redisplays a stored deadline that is
            // still in the future, or shows never.
            setSleepTimerDes(-1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Configures the explicit row for one state: ALLOWED restores the normal toggle handler and
     * shows the stored value; the other four states keep the setting off and swap in a click
     * handler matching the state. Does nothing before onCreateView has built mRootView.
     */
    public void refreshExplicitContentSetting(int type) {
        if (mRootView != null) {
            TextView title = (TextView) mRootView.findViewById(R.id.mr_subheader_explicit);
            // The title template receives the stored age limit, 18 when the preference is absent.
            title.setText(String.format(getString(R.string.mr_settings_explicit_title),
                    PreferencesHelper.getInt("com.samsung.radio.settings.agelimit", 18)));
            switch (type) {
                case EXPLICIT_SETTING_ALLOWED:
                    mRadioGroupExplicit.setFocusable(true);
                    title.setTextColor(getResources().getColor(R.color.mr_setting_enabled_item));

                    // Puts this fragment back as the click handler, because the non-allowed
                    // branches replace it with their own listeners.
                    mRadioGroupExplicit.setOnClickListener(this);
                    mExplicitContainer.setOnClickListener(this);

                    mExplicitCheckedSetting = getExplicitSetting();
                    if (mExplicitCheckedSetting == SETTING_EXPLICITCONTENT_ON) {
                        mRadioGroupExplicit.setChecked(true);
                    } else {
                        mRadioGroupExplicit.setChecked(false);
                    }
                    break;
                case EXPLICIT_SETTING_UNKNOWN:
                case EXPLICIT_SETTING_DISABLED:
                case EXPLICIT_SETTING_ERROR:
                case EXPLICIT_SETTING_NOT_CERTIFIED:

                    OnClickListener listener;

                    // The unknown state always turns the setting off, the others only when it was on
                    if (type == EXPLICIT_SETTING_UNKNOWN || mRadioGroupExplicit.isChecked()) {
                        setExplicitContentSetting(SETTING_EXPLICITCONTENT_OFF);
                        mRadioGroupExplicit.setChecked(false);
                        // 1 is the sync type for the explicit setting, the same one onClick sends
                        // when the explicit toggle changes.
                        sendSettings(1);
                    }

                    // Unknown and disabled states also take the toggle out of focus traversal;
                    // error and not-certified leave it focusable.
                    if (type == EXPLICIT_SETTING_UNKNOWN || type == EXPLICIT_SETTING_DISABLED) {
                        mRadioGroupExplicit.setFocusable(false);
                    }

                    // The unknown state keeps the enabled title color, and a click opens the login
                    // prompt whose positive button starts sign-in through showLoadingState before
                    // closing the prompt.
                    if (type == EXPLICIT_SETTING_UNKNOWN) {
                        title.setTextColor(getResources().getColor(R.color.mr_setting_enabled_item));
                        listener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (type == EXPLICIT_SETTING_ERROR) {
                                    ToastHelper.showResourceToast(mContext, R.string.mr_settings_explicit_no_birthday,
                                            Toast.LENGTH_SHORT);
                                } else {
                                    mExplicitContentLoginDialog = new ExplicitContentLoginDialog();
                                    mExplicitContentLoginDialog.setPostiveButtonOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showLoadingState();
                                            mExplicitContentLoginDialog.dismiss();
                                        }
                                    });

                                    mExplicitContentLoginDialog.show(getFragmentManager(), null);
                                }
                            }
                        };
                        mRadioGroupExplicit.setOnClickListener(listener);
                        mExplicitContainer.setOnClickListener(listener);
                    } else if (type == EXPLICIT_SETTING_ERROR){
                        ToastHelper.showResourceToast(mContext, R.string.mr_settings_explicit_no_birthday, Toast.LENGTH_SHORT);
                    } else if (type == EXPLICIT_SETTING_NOT_CERTIFIED){
                        listener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final ExplicitContentCertifyDialog dialog = new ExplicitContentCertifyDialog(mUser.getPromoCode());
                                dialog.setPostiveButtonOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext.getApplicationContext(), MusicRadioCertificationActivity.class);
                                        startActivityForResult(intent, 0);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show(getFragmentManager(), null);
                            }
                        };
                        mRadioGroupExplicit.setOnClickListener(listener);
                        mExplicitContainer.setOnClickListener(listener);
                    } else {
                        title.setTextColor(getResources().getColor(R.color.mr_setting_disabled_item));
                        listener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ExplicitContentRestrictedDialog().show(getFragmentManager(), null);
                            }
                        };
                        mRadioGroupExplicit.setOnClickListener(listener);
                        mExplicitContainer.setOnClickListener(listener);
                    }
                    break;
                default:
                    break;
            }
            // Offline mode with playback feature level 2 greys out and disables the whole row
            // after whatever the switch above did, so it overrides the colors and listeners just
            // set.
            if (OfflineManager.getInstance().isPlaybackFeatureLevel(2) && OfflineManager.getInstance().isOfflineMode()) {
                title.setTextColor(getResources().getColor(R.color.mr_white_translucent_35_opercity));
                title.setEnabled(false);
                mExplicitContainer.setEnabled(false);
                mRadioGroupExplicit.setEnabled(false);
            }
            // Redraws the switch and, for the explicit id, also writes the switch's current state
            // to the explicit preference.
            setToggleBGDraw(mRadioGroupExplicit);
        }
    }

    /**
     * Static setters write one preference each and return PreferencesHelper's result; they do not
     * touch the views or sync to the service.
     */
    public static boolean setExplicitContentSetting(int i) {
        return PreferencesHelper.putInt("com.samsung.radio.settings.explicitcontent", i);
    }


    /**
     * Unlike the other setters this goes through NetworkUtils with the static mContext instead of
     * writing a preference.
     */
    public static boolean setDataSetting(boolean i) {
        return NetworkUtils.setMobileDataEnabled(mContext, i);
    }

    public static boolean setNotiSetting(int i) {
        return PreferencesHelper.putInt("com.samsung.radio.settings.notifications", i);
    }

    public static boolean setDialSetting(int i) {
        return PreferencesHelper.putInt("com.samsung.radio.settings.dialalignment", i);
    }

    public static boolean setCacheSizeSetting(int i) {
        return PreferencesHelper.putInt("com.samsung.radio.settings.cachesize", i);
    }

    /**
     * Sleep Timer Setting.
     * @param i interval time by mills.
     */
    public static boolean setSleepTimerSetting(int i) {
        // Stores the interval, then, with the dormancy timer feature, reads it back (four hours
        // when absent) to restart DormancyManager's timeout and register it. The log shows the
        // interval in DURATION_1_MIN units.
        boolean isSleeptimerSetting = PreferencesHelper.putInt("com.samsung.radio.settings.sleeptimer", i);
        if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.DormancyTimer)) {
            DormancyManager.resetWithTimeout(PreferencesHelper.getInt(
                    "com.samsung.radio.settings.sleeptimer", DormancyManager.DURATION_4_HOURS));
            DormancyManager.register(MusicRadioApp.getAppContext().getApplicationContext());
            Logger.warn(LOG_TAG, "setSleepTimerSetting", String.valueOf(i / DormancyManager.DURATION_1_MIN));
        }
        return isSleeptimerSetting;
    }

    /**
     * Set Sleep Alarm Timer
     *
     * @param timerbody minutes until playback is stopped
     */
    private static void setSleepAlarmTimer(long timerbody) {
        Logger.debug(LOG_TAG, "setAlarm", "set Alarm time (" + timerbody + ")");
        // Without an attached activity nothing is stored and no alarm is armed.
        if (mContext != null) {
            // Stores the minutes as milliseconds: 30 → 30 × 1000 × 60 = 1,800,000. The cast
            // applies to timerbody before the multiplication, so the product is computed in int.
            PreferencesHelper.putInt("com.samsung.radio.settings.sleeptimer", (int)timerbody * 1000 * 60);
            // When the alarm fires: the alarm is cancelled with a toast or notification, playback
            // is paused, the label and deadline revert to never, and the four-hour value is stored
            // again.
            BroadcastReceiver broadcast = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String neverString = context.getApplicationContext().getResources().getString(R.string.mr_settings_sleep_never);
                    releaseSleepAlarmTimer(true);
                    sendStopPlaybackSrv();
                    mTimerbody.setText(neverString);
                    PreferencesHelper.putInt("com.samsung.radio.settings.sleeptimer", SETTING_SLEEP_TIMER_4_HOUR);
                    PreferencesHelper.putLong("com.samsung.radio.settings.user_select.sleeptimer", -1L);
                    setSleepTimerDes(-1);
                    // Unregisters itself so each armed alarm's receiver handles at most one
                    // firing.
                    context.getApplicationContext().unregisterReceiver(this);
                }
            };
            // Registered on the application context, so it can still receive after this fragment's
            // view has been destroyed.
            mContext.getApplicationContext().registerReceiver(broadcast, new IntentFilter(SLEEP_TIMER_INTENT));

            AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(SLEEP_TIMER_INTENT);
            // Flags 0, request code 0 and the same action make the later getBroadcast in
            // releaseSleepAlarmTimer return a matching PendingIntent, which is what cancel needs.
            PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);
            // RTC_WAKEUP uses wall-clock time and wakes the device; the trigger is now plus the
            // minutes in milliseconds.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (timerbody * 1000 * 60), sender);
            String alarmmsg = String.format(mContext.getString(R.string.mr_settings_sleep_result), timerbody);
            // The result message template is filled with the minute count.
            ToastHelper.makeCustomToast(mContext, alarmmsg, 0);
        }
    }

    /**
     * Releases the sleep Alarm Timer if it exists.
     */
    private static void releaseSleepAlarmTimer(boolean hasToast) {
        Logger.debug(LOG_TAG, "releaseSleepAlarmTimer", "Alarm time is released");
        // Callers pass false when clearing before re-arming or choosing never, and true from the
        // fired alarm; only then does the user see a toast in the foreground or a notification
        // otherwise.
        if (mContext != null) {

            AlarmManager alarm = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(SLEEP_TIMER_INTENT);
            // Rebuilt with the same action and request code as in setSleepAlarmTimer, so cancel
            // matches the armed alarm.
            PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);
            alarm.cancel(sender);
            if (hasToast) {
                if(isRunningInForeground()){
                    ToastHelper.showResourceToast(mContext, R.string.mr_player_sleep_result, Toast.LENGTH_SHORT);
                } else {
                    setNotibar();
                }
            }
        }
    }

    /**
     * Create Status Bar Notification
     */
    private static void setNotibar() {
        // Builds a one-shot, auto-cancelling notice that reopens MusicRadioMainActivity; CLEAR_TOP
        // with SINGLE_TOP brings an existing instance to the front instead of stacking a new one.
        Notification.Builder mNotiBuilder = new Notification.Builder(MusicRadioApp.getAppContext());
        NotificationManager mNotiManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Always cancel before notifying to prevent duplicates
        mNotiManager.cancel(SLEEP_TIMER_TAG);

        mNotiBuilder.setSmallIcon(com.samsung.radio.cn.R.drawable.ic_stat_notify_message1);
        mNotiBuilder.setOngoing(false);
        mNotiBuilder.setContentTitle(MusicRadioApp.getAppContext().getString(R.string.mr_dormancy_label));

        String contentText = MusicRadioApp.getAppContext().getString(R.string.mr_player_sleep_result);
        mNotiBuilder.setContentText(contentText);

        // BigTextStyle exists from API 16, so older platforms show the single-line text only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotiBuilder.setStyle(new Notification.BigTextStyle().bigText(contentText));
        }

        mNotiBuilder.setAutoCancel(true);

        Intent intent = new Intent(mContext, MusicRadioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        mNotiBuilder.setContentIntent(contentIntent);
        mNotiManager.notify(SLEEP_TIMER_TAG, mNotiBuilder.build());
    }

    /**
     * @return true in case of running in foreground.
     */
    private static boolean isRunningInForeground() {
        // The answer comes from MusicRadioApp.isActivityResumed; any exception leaves it false,
        // which makes releaseSleepAlarmTimer post a notification instead of a toast.
        boolean isForeground = false;
        try {
            MusicRadioApp application = (MusicRadioApp)mContext.getApplicationContext();
            isForeground = MusicRadioApp.isActivityResumed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isForeground;
    }

    /* Return true, if the setting is set successfully. */
    public static boolean setOfflineUpdateOptionSetting(int i) {
        boolean isUpdated = false;
        // Without playback feature level 2 nothing is stored and false is returned.
        if (!OfflineManager.getInstance().isPlaybackFeatureLevel(2)) {
            Logger.error(LOG_TAG, "setOfflineUpdateOptionSetting", "user has no offline feature");
        } else {
            Logger.debug(LOG_TAG, "setOfflineUpdateOptionSetting", "updateOptionSetting: " + i);
            // The preference is written before the option is validated; the first switch then
            // registers the auto-sync schedule for always, Wi-Fi or Wi-Fi plus charging, removes
            // it for never, and returns false for any other code.
            isUpdated =  PreferencesHelper.putInt("com.samsung.radio.settings.offline_update_option", i);
            switch (i) {
                case SETTING_OFFLINE_UPDATE_OPTION_ALWAYS:
                case SETTING_OFFLINE_UPDATE_OPTION_WIFI:
                case SETTING_OFFLINE_UPDATE_OPTION_WIFI_AND_CHARGING:
                    OfflineManager.getInstance().registerDefaultAutoSyncSchedule();
                    break;
                case SETTING_OFFLINE_UPDATE_OPTION_NEVER:
                    OfflineManager.getInstance().unregisterOfflineAutoSyncSchedule();
                    break;
                default:
                    Logger.error(LOG_TAG, "setOfflineUpdateOptionSetting", "wrong option inputted that not defined");
                    return false;
            }
            HashMap<String, String> analyticsData = new HashMap<String, String>();
            String trackID = "00";
            // Analytics option ids: 50 → "01", 51 → "02", 52 → "03", 53 → "04".
            switch (i) {
                case SETTING_OFFLINE_UPDATE_OPTION_ALWAYS: {
                    trackID = "01";
                    break;
                }
                case SETTING_OFFLINE_UPDATE_OPTION_WIFI: {
                    trackID = "02";
                    break;
                }
                case SETTING_OFFLINE_UPDATE_OPTION_WIFI_AND_CHARGING: {
                    trackID = "03";
                    break;
                }
                case SETTING_OFFLINE_UPDATE_OPTION_NEVER: {
                    trackID = "04";
                    break;
                }
                default:
                    break;
            }

            analyticsData.put("Option", trackID);
            AnalyticsLogger.getInstance(mContext.getApplicationContext()).logPremiumEvent("4060", "2207",
                    analyticsData);
        }
        return isUpdated;
    }

    public static AudioQuality getAudioQuality() {
        // A missing key is only logged; the read then falls back to index 0.
        if (!PreferencesHelper.contains("com.samsung.radio.settings.audioquality.index")) {
            Logger.debug(LOG_TAG, "getAudioQualitySetting","Key not found for:com.samsung.radio.settings.audioquality.index - loading default value");
        }
        mAudioQualityIndex = PreferencesHelper.getInt("com.samsung.radio.settings.audioquality.index",
                SETTING_DEFAULT_AUDIOQUALITY_INDEX);
        loadAudioQuality(mAudioQualityIndex);
        Logger.debug(LOG_TAG, "getAudioQuality", "bitrate : " + mCurrentAudioQuality.getBitrate() + " code : "
                + mCurrentAudioQuality.getLabel());

        return mCurrentAudioQuality;
    }

    private static void loadAudioQuality(int index) {
        // An index past the end of the feature's quality array is reset to 0. For example a length
        // of 1 with a stored index of 1 fails the bound check, setAudioQualityIndex(0) stores 0
        // and loads entry 0, and the service is sent sync type 4, the audio quality type onClick
        // uses.
        AudioQuality[] audioQualities = MusicRadioFeature.getInstance().getAudioQualities();
        if (audioQualities.length <= index) {
            Logger.error(LOG_TAG, "loadAudioQuality", "length - " + audioQualities.length + ", index - " + index
                    + ", index out of bound");
            setAudioQualityIndex(SettingsFragment.SETTING_DEFAULT_AUDIOQUALITY_INDEX);
            MusicRadioRemoteClient.getInstance(MusicRadioApp.getAppContext()).saveSettings(-1, 4);
        } else {
            mCurrentAudioQuality = audioQualities[index];
        }
    }

    public static int getAudioQualityIndex() {
        return mAudioQualityIndex;
    }

    /**
     * Updates the static index, stores it, then loads the matching AudioQuality, so
     * mCurrentAudioQuality follows the stored index.
     */
    public static void setAudioQualityIndex(int i) {
        Logger.info(LOG_TAG, "setAudioQualityIndex", "set audio quality - " + i);
        mAudioQualityIndex = i;
        PreferencesHelper.putInt("com.samsung.radio.settings.audioquality.index", mAudioQualityIndex);
        loadAudioQuality(mAudioQualityIndex);
    }

    public static int getExplicitSetting() {
        // Getter pattern shared by the methods below: log a missing key, read with the default,
        // cache the result in the static field, return it.
        if (!PreferencesHelper.contains("com.samsung.radio.settings.explicitcontent")) {
            Logger.debug(LOG_TAG, "getExplicitSetting", "Key not found for:com.samsung.radio.settings.explicitcontent - loading default value");
        }
        mExplicitCheckedSetting = PreferencesHelper.getInt("com.samsung.radio.settings.explicitcontent", SETTING_DEFAULT_EXPLICITCONTENT);
        return mExplicitCheckedSetting;
    }

    public static int getAutoRotateSetting() {
        if (!PreferencesHelper.contains("com.samsung.radio.settings.stationautorotate")) {
            Logger.debug(LOG_TAG, "getAutoRotateSetting","Key not found for:com.samsung.radio.settings.stationautorotate - loading default value");
        }
        mAutoRotateCheckedSetting = PreferencesHelper.getInt("com.samsung.radio.settings.stationautorotate", SETTING_DEFAULT_AUTOROTATE);
        return mAutoRotateCheckedSetting;
    }

    public static boolean getDataSetting() {
        if (!PreferencesHelper.contains("com.samsung.radio.settings.data")) {
            Logger.debug(LOG_TAG, "getDataSetting","Key not found for:com.samsung.radio.settings.data - loading default value");
        }
        // Returns the stored data preference, false when absent; for AU, NZ and MY the toggle
        // shows the inverse of this value.
        mDataCheckedSetting = PreferencesHelper.getBoolean("com.samsung.radio.settings.data", SETTING_DEFAULT_DATA);
        return mDataCheckedSetting;
    }

    public static int getNotiSetting() {
        if (!PreferencesHelper.contains("com.samsung.radio.settings.notifications")) {
            Logger.debug(LOG_TAG, "getNotiSetting","Key not found for:com.samsung.radio.settings.notifications - loading default value");
        }
        mNotiCheckedSetting = PreferencesHelper.getInt("com.samsung.radio.settings.notifications", SETTING_DEFAULT_NOTIFICATIONS);
        return mNotiCheckedSetting;
    }

    public static int getDialSetting() {
        if (!PreferencesHelper.contains("com.samsung.radio.settings.dialalignment")) {
            Logger.debug(LOG_TAG, "getDialSetting","Key not found for:com.samsung.radio.settings.dialalignment - loading default value");
        }
        mDialCheckedSetting = PreferencesHelper.getInt("com.samsung.radio.settings.dialalignment", SETTING_DEFAULT_DIAL_ALIGNMENT);
        return mDialCheckedSetting;
    }

    public static int getCacheSizeSetting() {
        if (!PreferencesHelper.contains("com.samsung.radio.settings.cachesize")) {
            Logger.debug(LOG_TAG, "getCacheSizeSetting", "Key not found for:com.samsung.radio.settings.cachesize - loading default value");
        }
        // Defaults when absent: 500 for cache size here, four hours for the sleep timer and
        // WIFI_AND_CHARGING for the offline option below.
        return PreferencesHelper.getInt("com.samsung.radio.settings.cachesize", SETTING_DEFAULT_CACHE_SIZE);
    }

    /* Return setting value */
    public static int getSleepTimerSetting() {
        if (!PreferencesHelper.contains("com.samsung.radio.settings.sleeptimer")) {
            Logger.debug(LOG_TAG, "getSleepTimerSetting","Key not found for:com.samsung.radio.settings.sleeptimer - loading default value");
        }
        return PreferencesHelper.getInt("com.samsung.radio.settings.sleeptimer", SETTING_DEFAULT_SLEEP_TIMER);
    }

    /* Return setting value */
    public static int getOfflineUpdateOptionSetting() {
        if (!PreferencesHelper.contains("com.samsung.radio.settings.offline_update_option")) {
            Logger.debug(LOG_TAG, "getOfflineUpdateOptionSetting", "Key not found for:com.samsung.radio.settings.offline_update_option - loading default value");
        }
        return PreferencesHelper.getInt("com.samsung.radio.settings.offline_update_option", SETTING_OFFLINE_UPDATE_OPTION_WIFI_AND_CHARGING);
    }

    public static boolean resetSettings() {
        // Each write runs only if all earlier writes succeeded, so the first failure stops the
        // chain and returns false. Cache size, the data preference and the offline update option
        // are not reset here.
        boolean ok = PreferencesHelper.putInt("com.samsung.radio.settings.audioquality.index", SETTING_DEFAULT_AUDIOQUALITY_INDEX);
        ok = ok && PreferencesHelper.putInt("com.samsung.radio.settings.explicitcontent",
                SETTING_DEFAULT_EXPLICITCONTENT);
        ok = ok && PreferencesHelper.putInt("com.samsung.radio.settings.stationautorotate",
                SETTING_DEFAULT_AUTOROTATE);
        ok = ok && PreferencesHelper.putInt("com.samsung.radio.settings.notifications", SETTING_DEFAULT_NOTIFICATIONS);
        ok = ok && PreferencesHelper.putInt("com.samsung.radio.settings.dialalignment", SETTING_DEFAULT_DIAL_ALIGNMENT);
        ok = ok && PreferencesHelper.putInt("com.samsung.radio.settings.sleeptimer", SETTING_DEFAULT_SLEEP_TIMER);
        return ok;
    }

    public static boolean clearSettings() {
        // Delegates the whole preference clear to PreferencesHelper.clear2 and returns its result.
        return PreferencesHelper.clear2();
    }

    public static int getButtonIdFromSettingCode(int settingCode) {
        // Maps a dial alignment code to its radio button id: 40 → left, 41 → right, anything else
        // → -1 with an error log. getSettingCodeFromButtonId is the inverse.
        int id = -1;
        switch (settingCode) {
        case SETTING_DIAL_ALIGNMENT_LEFT:
            id = R.id.mr_radiobutton_dial_left;
            break;
        case SETTING_DIAL_ALIGNMENT_RIGHT:
            id = R.id.mr_radiobutton_dial_right;
            break;
        default:
            Logger.error(LOG_TAG, "getButtonIdFromSettingCode", "settingCode not found:" + settingCode);
            break;
        }
        return id;
    }

    public static int getSettingCodeFromButtonId(int id) {
        int settingCode = -1;
        if (id == R.id.mr_radiobutton_dial_left) {
            settingCode = SETTING_DIAL_ALIGNMENT_LEFT;
        } else if (id == R.id.mr_radiobutton_dial_right) {
            settingCode = SETTING_DIAL_ALIGNMENT_RIGHT;
        } else {
            Logger.error(LOG_TAG, "getSettingCodeFromButtonId", "Button ID not found:" + id);
        }
        return settingCode;
    }


    public void changeAudioQuality() {

        AudioQuality[] audioQualities = MusicRadioFeature.getInstance().getAudioQualities();

        // Checked selects quality index 1, unchecked index 0. hideFunctions hides the toggle when
        // the feature has only one quality, and setPremiumSubscription shows it only when there
        // are more, so index 1 is reached only with two or more entries.
        if (mRadioGroupAudioQuality.isChecked()) {
            mCurrentAudioQuality = audioQualities[1];
            mAudioQualityIndex = 1;
        } else {
            mCurrentAudioQuality = audioQualities[0];
            mAudioQualityIndex = 0;
        }

        // Stores the index and reloads the quality through setAudioQualityIndex, so the preference
        // and mCurrentAudioQuality stay in step.
        setAudioQualityIndex(mAudioQualityIndex);
        Logger.info(LOG_TAG, "changeAudioQuality", "bitrate : " + mCurrentAudioQuality.getBitrate() + "  codec : "
                + mCurrentAudioQuality.getLabel());
    }

    public void setToggleBGDraw(ToggleButton toggle) {
        // Besides drawing the on/off background, the explicit, auto-rotate and notifications cases
        // also update their static cache and write the preference, so onClick relies on this call
        // to store those settings before syncing them.
        boolean bChecked = toggle.isChecked();
        switch (toggle.getId()) {
        case R.id.mr_data_sub_container:
        case R.id.mr_radiogroup_data:
            if (bChecked) {
                toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mr_switch_on));
            } else {
                toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mr_switch_off));
            }
            break;
        case R.id.mr_radiogroup_audio_quality:
            if (bChecked) {
                toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mr_switch_on));
            } else {
                toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mr_switch_off));
            }
            break;
        case R.id.mr_explicit:
            if (bChecked) {
                mExplicitCheckedSetting = SETTING_EXPLICITCONTENT_ON;
                toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mr_switch_on));
            } else {
                mExplicitCheckedSetting = SETTING_EXPLICITCONTENT_OFF;
                toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mr_switch_off));
            }
            PreferencesHelper.putInt("com.samsung.radio.settings.explicitcontent", mExplicitCheckedSetting);
            break;
        case R.id.mr_autorotate:
            if (bChecked) {
                mAutoRotateCheckedSetting = SETTING_AUTOROTATE_ON;
                toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mr_switch_on));
            } else {
                mAutoRotateCheckedSetting = SETTING_AUTOROTATE_OFF;
                toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mr_switch_off));
            }
            PreferencesHelper.putInt("com.samsung.radio.settings.stationautorotate", mAutoRotateCheckedSetting);
            break;
        case R.id.mr_notifications:
        case R.id.mr_notifications_global:
            if (bChecked) {
                mNotiCheckedSetting = SETTING_NOTIFICATIONS_ON;
                toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mr_switch_on));
            } else {
                mNotiCheckedSetting = SETTING_NOTIFICATIONS_OFF;
                toggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.mr_switch_off));
            }
            PreferencesHelper.putInt("com.samsung.radio.settings.notifications", mNotiCheckedSetting);
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries the certification outcome; both startActivityForResult calls in
        // this class use request code 0, so only the result code is checked.
        if (resultCode == 1){
            boolean isCertifid = data.getBooleanExtra("isCertified", false);

            //update CertificationInfo to Service
            mMusicRadioServiceHelper.updateUserInfo(isCertifid);

            // A successful certification is handed to mUIThreadHandler, which turns explicit
            // content on and refreshes the row on the main thread.
            if (isCertifid) {
                Message myMessage = Message.obtain();
                myMessage.what = MSG_UPDATE;

                mUIThreadHandler.sendMessage(myMessage);
            }
        }
    }

    // ****************************************************************************************************
    // Support functions for the signed in state of UI
    private void showSignInState() {
        // With a user the row shows the user's region as the account name, hides the sign-in
        // controls, refreshes the subscription view and clears mIsLoggingIn.
        if (mUser != null) {
            mSignInButton.setVisibility(View.GONE);
            mSignInMsg.setVisibility(View.GONE);
            setPremiumSubscription(mUser);

            mUserLoadingTitle.setVisibility(View.GONE);
            mIsLoggingIn = false;

            mAccountName.setText(mUser.getRegion());
            mAccountName.setContentDescription(mAccountName.getText() + mExpandableDescription);

            accountNameViewContainer.setVisibility(View.VISIBLE);

            // The detail link opens the account settings screen by intent action, with request
            // code 0.
            mAccountDetail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    intent.setAction("com.msc.action.samsungaccount.accountsetting");
                    startActivityForResult(intent, 0);
                }
            });
        } else {
            // With no user the signed-in view is shown only when offline without a network, using
            // the account name the service remembers, if non-empty.
            if (OfflineManager.getInstance().isOfflineMode()
                    && !NetworkUtils.isNetworkAvailable()) {
                mSignInButton.setVisibility(View.GONE);
                mSignInMsg.setVisibility(View.GONE);
                setPremiumSubscription(mUser);

                mUserLoadingTitle.setVisibility(View.GONE);
                mIsLoggingIn = false;

                String str = mMusicRadioServiceHelper.getSamsungAccount();
                if(null != str && str.length() >0){
                    mAccountName.setText(str);
                }

                mAccountName.setContentDescription(mAccountName.getText() + mExpandableDescription);

                accountNameViewContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showSignOutState() {
        // Hides the account row and arms the sign-in button, whose click starts the sign-in
        // through showLoadingState.
        accountNameViewContainer.setVisibility(View.GONE);
        mSignInMsg.setVisibility(View.VISIBLE);
        mSignInButton.setVisibility(View.VISIBLE);
        mSignInButton.setClickable(true);
        mSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingState();
            }
        });
    }

    private void showLoadingState() {
        // Swaps the sign-in button for the spinner, asks the activity to open sign-in, and marks a
        // login in progress so onResume leaves the row alone.
        mSignInButton.setVisibility(View.GONE);
        mUserLoadingTitle.setVisibility(View.VISIBLE);
        launchSamsungAccount();
        mIsLoggingIn = true;
    }

    // ****************************************************************************************************
    // Support functions for the cache size management part of UI
    // ****************************************************************************************************
    private void setCacheSizeSpinner() {
        // Shows the stored size with an " MB" suffix, 500 MB by default.
        mCacheSizeText.setText(SettingsFragment.getCacheSizeSetting() + " MB");

        String[] arraySpinner = new String[] { "100 MB", "200 MB", "300 MB", "500 MB" };

        mPopupMenu = new StringPopupMenu(mContext, arraySpinner, mCacheLayout, true,
                R.dimen.mr_settings_cache_margin_bottom);
        mPopupMenu.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                if (adapter.getItemAtPosition(position) instanceof String) {
                    String value = (String) adapter.getItemAtPosition(position);
                    if (null != value) {
                        // The selected label is split on " MB" and its first part parsed: "200 MB"
                        // → ["200"] → 200 is stored, and the label replaces the size text.
                        String[] items = value.split(" MB");
                        SettingsFragment.setCacheSizeSetting(Integer.valueOf(items[0]));
                        Logger.debug(LOG_TAG, "setCacheSizeSpinner", items[0]);
                        ((TextView) mRootView.findViewById(R.id.mr_cache_size)).setText(value);
                    }

                    if (mPopupMenu.isShowing()) {
                        mPopupMenu.dismiss();
                    }
                } else {
                    Logger.error(LOG_TAG, "onItemClick", "menu item is not instanceof String");
                }
            }
        });

        mCacheLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup menu is built once per view; the click only shows it.
                mPopupMenu.show();
            }
        });
    }

    private static void setSleepTimerDes(int timerbody) {
        // A positive minute count computes a new deadline (now + minutes) and stores it in
        // milliseconds; otherwise the stored deadline is read and kept only if still in the
        // future. Any failure reading it leaves value at -1.
        long value = -1;
        Calendar cal = Calendar.getInstance();
        String stringDes24 = "HH:mm ";
        if (timerbody > 0) {
            cal.add(Calendar.MINUTE, timerbody);
            value = cal.getTimeInMillis();
            PreferencesHelper.putLong("com.samsung.radio.settings.user_select.sleeptimer", value);
        } else {
            try {
                value = PreferencesHelper.getLong("com.samsung.radio.settings.user_select.sleeptimer", -1L);
                if (value > System.currentTimeMillis()) {
                    cal.setTimeInMillis(value);
                } else {
                    value = -1;
                }
            } catch (Exception e) {
            }
        }

        String displayOfSleepTime = null;
        // 12-hour devices get an AM/PM pattern, 24-hour devices "HH:mm " with a trailing space.
        // With no deadline the label reverts to never and the sentinel "00:00 " is used.
        if (value > 0) {
            SimpleDateFormat format = null;
            if (!DateFormat.is24HourFormat(mContext.getApplicationContext())) {
                format = new SimpleDateFormat("a hh:mm");
            } else {
                format = new SimpleDateFormat(stringDes24);
            }
            displayOfSleepTime = format.format(cal.getTime());
        } else {
            mTimerbody.setText(mContext.getApplicationContext().getResources()
                    .getString(R.string.mr_settings_sleep_never));
            displayOfSleepTime = "00:00 ";
        }
        String description = String.format(mContext.getApplicationContext().getResources()
                .getString(R.string.mr_settings_sleep_deadline), displayOfSleepTime);
        // The "00:00 " sentinel hides the deadline text; any other time shows it in white with the
        // deadline template.
        if ("00:00 ".equalsIgnoreCase(displayOfSleepTime)) {
            mSleeptimerDescTextView.setVisibility(View.GONE);
        } else {
            mSleeptimerDescTextView.setVisibility(View.VISIBLE);
            mSleeptimerDescTextView.setTextColor(mContext.getApplicationContext().getResources().getColor(
                    android.R.color.white));
            mSleeptimerDescTextView.setText(description);
        }
    }

    private void setSleepTimerSpinner() {
        //Sleep Timer Init text
        String msg = getString(R.string.mr_settings_sleep_minute);
        String neverString = getString(R.string.mr_settings_sleep_never);
        // Menu entries in order: never, then 30, 60, 90 and 120 minutes from the minute template.
        String[] filterSpinner = new String[] {
                neverString, String.format(msg,30),
                String.format(msg,60), String.format(msg,90), String.format(msg,120)};

        int curcomSleeptime = getSleepTimerSetting();

        // The four-hour value means no timer and shows never; any other stored value is converted
        // to minutes with DURATION_1_MIN and shown with the text that follows "%d" in the
        // template.
        if (SETTING_SLEEP_TIMER_4_HOUR == curcomSleeptime) {
            mTimerbody.setText(neverString);
        } else {
            String times = "%d";
            // Splitting the template on the quoted "%d" yields the text before and after the
            // number; for a template of the form "%d min" items[1] is " min", so 1,800,000 ms
            // shown as 30 minutes reads "30 min".
            String[] items = msg.split(Pattern.quote(times));
            int commonSleepTimeValue = curcomSleeptime / DormancyManager.DURATION_1_MIN;
            mTimerbody.setText(commonSleepTimeValue + items[1]);
        }

        setSleepTimerDes(-1);

        mSTPopupMenu = new StringPopupMenu(mContext, filterSpinner, mSleeptimerSpinner, true,
                R.dimen.mr_settings_cache_margin_bottom);

        mSTPopupMenu.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                if (adapter.getItemAtPosition(position) instanceof String) {
                    String value = (String) adapter.getItemAtPosition(position);

                    if (null != value) {
                        int tlingtime = -1;
                        String optionTrackID = "00";
                        // Never stores the four-hour value, clears the stored deadline, cancels
                        // any alarm without a toast and hides the deadline text.
                        if (value.equalsIgnoreCase(getString(R.string.mr_settings_sleep_never))) {
                            tlingtime = SETTING_SLEEP_TIMER_4_HOUR;
                            SettingsFragment.setSleepTimerSetting(tlingtime);
                            Logger.debug(LOG_TAG, "setSleepTimerSpinner", "Never");
                            optionTrackID = "05";
                            PreferencesHelper.putLong("com.samsung.radio.settings.user_select.sleeptimer", -1L);
                            releaseSleepAlarmTimer(false);
                            setSleepTimerDes(-1);
                        } else {
                            String times = "%d";
                            String[] items = msg.split(Pattern.quote(times));
                            // Other entries are parsed by splitting the label on the template's
                            // suffix: "90 min" split on " min" gives "90". The old alarm is
                            // cancelled first, then the new deadline is stored and shown, then the
                            // new alarm is armed.
                            String[] split = value.split(items[1]);
                            tlingtime = Integer.parseInt(split[0]);
                            releaseSleepAlarmTimer(false);
                            setSleepTimerDes(tlingtime);
                            setSleepAlarmTimer(tlingtime);
                            // Analytics option ids: 30 → "01", 60 → "02", 90 → "03", 120 → "04",
                            // never → "05".
                            switch (tlingtime) {
                                case 30:
                                    optionTrackID = "01";
                                    break;

                                case 60:
                                    optionTrackID = "02";
                                    break;
                                case 90:
                                    optionTrackID = "03";
                                    break;
                                case 120:
                                    optionTrackID = "04";
                                    break;

                                default:
                                    break;
                            }
                        }

                        Logger.debug(LOG_TAG, "setSleepTimerSpinner", value);
                        mTimerbody.setText(value);
                        HashMap<String, String> analyticsData = new HashMap<String, String>();
                        analyticsData.put("Option", optionTrackID);
                        AnalyticsLogger.getInstance(mContext.getApplicationContext())
                                .logPremiumEvent("4060", "2208", analyticsData);
                    }

                    if (mSTPopupMenu.isShowing()) {
                        mSTPopupMenu.dismiss();
                    }

                } else {
                    Logger.error(LOG_TAG, "onItemClick", "menu item is not instanceof String");
                }
            }
        });

        mSleeptimerSpinner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSTPopupMenu.show();
            }
        });
    }

    private void showOfflineUpdateOptionMenu() {
        // Shows the offline update row and builds its menu; called from setPremiumSubscription, so
        // each call creates a new popup menu.
        mOfflineContainer.setVisibility(View.VISIBLE);

        mOfflineSpinner = (LinearLayout) mRootView.findViewById(R.id.mr_offline_update_option_spinner);
        mOfflineSpinnerBg = (ImageView) mRootView.findViewById(R.id.mr_offline_update_option_bg);
        final TextView offlineOption = (TextView) mRootView.findViewById(R.id.mr_offline_update_option);
        // LinkedHashMap keeps insertion order, so the menu lists always, Wi-Fi, Wi-Fi and
        // charging, never; CN uses its own labels for the two Wi-Fi entries.
        final LinkedHashMap<String, Integer> optionMap = new LinkedHashMap<String, Integer>();
        optionMap.put(getString(R.string.mr_settings_offline_mode_always),
                SETTING_OFFLINE_UPDATE_OPTION_ALWAYS);

        if (MusicRadioFeature.getInstance().getCountryCode().equalsIgnoreCase("CN")) {
            optionMap.put(getString(R.string.mr_settings_offline_mode_wifi_cn),
                    SETTING_OFFLINE_UPDATE_OPTION_WIFI);
            optionMap.put(getString(R.string.mr_settings_offline_mode_wifi_and_charging_cn),
                    SETTING_OFFLINE_UPDATE_OPTION_WIFI_AND_CHARGING);
        } else {
            optionMap.put(getString(R.string.mr_settings_offline_mode_wifi),
                    SETTING_OFFLINE_UPDATE_OPTION_WIFI);
            optionMap.put(getString(R.string.mr_settings_offline_mode_wifi_and_charging),
                    SETTING_OFFLINE_UPDATE_OPTION_WIFI_AND_CHARGING);
        }

        optionMap.put(getString(R.string.mr_settings_offline_mode_never),
                SETTING_OFFLINE_UPDATE_OPTION_NEVER);

        String[] arraySpinner = optionMap.keySet().toArray(new String[optionMap.keySet().size()]);
        int offlineUpdateOptinSetting = getOfflineUpdateOptionSetting();
        // Sets the row label to the option whose code matches the stored setting; the Integer
        // values are unboxed for the comparison.
        for (Map.Entry<String, Integer> entry : optionMap.entrySet()) {
            if (entry.getValue() == offlineUpdateOptinSetting) {
                offlineOption.setText(entry.getKey());
            }
        }
        mOfflineOptionPopupMenu = new StringPopupMenu(mContext, arraySpinner, mOfflineSpinner, true,
                R.dimen.mr_settings_cache_margin_bottom);

        mOfflineOptionPopupMenu.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                if (adapter.getItemAtPosition(position) instanceof String) {
                    String value = (String) adapter.getItemAtPosition(position);
                    if (null != value) {
                        // The label picked is mapped back to its option code and stored through
                        // setOfflineUpdateOptionSetting.
                        setOfflineUpdateOptionSetting(optionMap.get(value));
                        offlineOption.setText(value);
                    }
                    if (mOfflineOptionPopupMenu.isShowing()) {
                        mOfflineOptionPopupMenu.dismiss();
                    }
                } else {
                    Logger.error(LOG_TAG, "onItemClick", "menu item is not instanceof String");
                }
            }
        });

        mOfflineSpinner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOfflineOptionPopupMenu.show();
            }
        });
    }

    /**
     * Hides the settings of functions that are not applicable for our app.
     */
    private void hideFunctions() {
        // Hides each section, with its divider, whose feature is not supported; only the tablet
        // feature keeps the dial alignment group.
        if (!MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.ExplicitContent)) {
            mExplicitContainer.setVisibility(View.GONE);
            mRootView.findViewById(R.id.mr_settings_divider_line_6).setVisibility(View.GONE);
        }

        if (!MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.StationAutoRotate)) {
            mAutoRotateContainer.setVisibility(View.GONE);
            mRootView.findViewById(R.id.mr_autorotate_msg).setVisibility(View.GONE);
            mRootView.findViewById(R.id.mr_settings_divider_line_7).setVisibility(View.GONE);
        }

        if (!MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.Appboy)) {
            mNotiContainer.setVisibility(View.GONE);
            mRootView.findViewById(R.id.mr_settings_divider_line_8).setVisibility(View.GONE);
        }

        if (!MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
            mDialLabel.setVisibility(View.GONE);
            mRadioGroupDial.setVisibility(View.GONE);
            mRootView.findViewById(R.id.mr_settings_divider_line_9).setVisibility(View.GONE);
        }

        if (!MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.CacheSizing)) {
            mCacheContainer.setVisibility(View.GONE);
            mRootView.findViewById(R.id.mr_settings_divider_line_10).setVisibility(View.GONE);
            mCacheMsg.setVisibility(View.GONE);
        }

        // The data row is shown only when the device reports network info and a ready SIM.
        if (!(DeviceInfo2.hasNetworkInfo(mContext) && DeviceInfo2.isSimReady(mContext))) {
            mDataLayout.setVisibility(View.GONE);
        }

        // A single audio quality leaves nothing to choose, so the quality row is hidden.
        if (MusicRadioFeature.getInstance().getAudioQualities().length == 1) {
            mAudioQualityContainer.setVisibility(View.GONE);
            mRootView.findViewById(R.id.mr_settings_divider_line_4).setVisibility(View.GONE);
        }
    }

    /**
     * Load preferences and set RadioGroups accordingly
     */
    protected void recallPreferencesAndSetRadioGroups() {
        // Reads every setting through the static getters, which also refreshes the static caches,
        // then sets each switch from them and redraws all five backgrounds.
        mCurrentAudioQuality = getAudioQuality();
        mExplicitCheckedSetting = getExplicitSetting();
        mAutoRotateCheckedSetting = getAutoRotateSetting();
        mDataCheckedSetting = getDataSetting();
        mNotiCheckedSetting = getNotiSetting();
        mDialCheckedSetting = getDialSetting();

        int id = getButtonIdFromSettingCode(mDialCheckedSetting);

        String country = MusicRadioFeature.getInstance().getCountryCode();

        if(!TextUtils.isEmpty(country) && (country.equalsIgnoreCase("AU") || country.equalsIgnoreCase("NZ") || country.equalsIgnoreCase("MY"))) {
            mRadioGroupData.setChecked(!mDataCheckedSetting);
        } else {
            mRadioGroupData.setChecked(mDataCheckedSetting);
        }

        // The audio switch is checked for any index above the default, so index 1 shows as on.
        mRadioGroupAudioQuality.setChecked(mAudioQualityIndex > SETTING_DEFAULT_AUDIOQUALITY_INDEX);
        mRadioGroupExplicit.setChecked(mExplicitCheckedSetting == SETTING_EXPLICITCONTENT_ON);

        mRadioGroupAutorRotate.setChecked(mAutoRotateCheckedSetting == SETTING_AUTOROTATE_ON);
        mRadioGroupNoti.setChecked(mNotiCheckedSetting == SETTING_NOTIFICATIONS_ON);

        setToggleBGDraw(mRadioGroupData);
        setToggleBGDraw(mRadioGroupAudioQuality);
        setToggleBGDraw(mRadioGroupExplicit);
        setToggleBGDraw(mRadioGroupAutorRotate);
        setToggleBGDraw(mRadioGroupNoti);

        // check with -1 clears the radio group when the stored alignment code is unknown.
        mRadioGroupDial.check(id);

        return;
    }

    /** Set and load default setting for RadioGroups */
    protected void setDefaultRadioGroups() {
        // Writes the default values first and then reads them back, so the switches reflect what
        // was just stored; the data switch uses the cached data value, which resetSettings does
        // not change.
        resetSettings();
        mCurrentAudioQuality = getAudioQuality();
        mExplicitCheckedSetting = getExplicitSetting();
        mNotiCheckedSetting = getNotiSetting();
        mDialCheckedSetting = getDialSetting();

        int id = getButtonIdFromSettingCode(mDialCheckedSetting);

        mRadioGroupAudioQuality.setChecked(mAudioQualityIndex > SETTING_DEFAULT_AUDIOQUALITY_INDEX);
        mRadioGroupExplicit.setChecked(mExplicitCheckedSetting == SETTING_EXPLICITCONTENT_ON);

        mRadioGroupNoti.setChecked(mNotiCheckedSetting == SETTING_NOTIFICATIONS_ON);
        mRadioGroupDial.check(id);


        String country = MusicRadioFeature.getInstance().getCountryCode();

        if(!TextUtils.isEmpty(country) && (country.equalsIgnoreCase("AU") || country.equalsIgnoreCase("NZ") || country.equalsIgnoreCase("MY"))) {
            mRadioGroupData.setChecked(!mDataCheckedSetting);
        } else {
            mRadioGroupData.setChecked(mDataCheckedSetting);
        }

        return;
    }

    private int getSubscriptionType() {
        // Returns FREE_USER on every call.
        return FREE_USER;
    }

    private void setPremiumSubscription(UserInfo userInfo) {
        // Does nothing before the view exists, after the fragment is detached, or without the
        // Billing feature.
        if(!isAdded() || mRootView == null || !MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.Billing)) {
            return;
        }

        if(userInfo != null) {
            // For a known user the status row is shown and the sleep timer row follows the
            // dormancy feature.
            boolean isSubscribedUser = userInfo.isSubscribed();

            mRootView.findViewById(R.id.mr_settings_divider_line_1_1).setVisibility(View.VISIBLE);
            userStatusView.setVisibility(View.VISIBLE);

            if(MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.DormancyTimer)) {
                mSleeptimerOuterLayout.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.mr_settings_divider_line_2).setVisibility(View.VISIBLE);
            } else {
                mSleeptimerOuterLayout.setVisibility(View.GONE);
                mRootView.findViewById(R.id.mr_settings_divider_line_2).setVisibility(View.GONE);
            }

            // Subscribers with playback feature level 2 get the offline update menu and the
            // offline-mode styling, and see the audio quality row when more than one quality
            // exists.
            if(isSubscribedUser) {
                if(OfflineManager.getInstance().isPlaybackFeatureLevel(2)) {
                    showOfflineUpdateOptionMenu();
                    setOfflineMode();
                }

                if (MusicRadioFeature.getInstance().getAudioQualities().length > 1) {
                    mAudioQualityContainer.setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.mr_settings_divider_line_4).setVisibility(View.VISIBLE);
                }

            } else {
                // Non-subscribers who still have the offline playback feature are moved back to
                // the default audio quality.
                if(OfflineManager.getInstance().hasOfflinePlaybackFeature()) {
                        setAudioQualityIndex(SETTING_DEFAULT_AUDIOQUALITY_INDEX);
                }
                String country = MusicRadioFeature.getInstance().getCountryCode();
                // Free users outside KR do not see audio quality. A missing country code falls to
                // the visible branch, which applies only when more than one quality exists.
                if (!TextUtils.isEmpty(country) && !country.equalsIgnoreCase("KR")) {
                    mAudioQualityContainer.setVisibility(View.GONE);
                    mRootView.findViewById(R.id.mr_settings_divider_line_4).setVisibility(View.GONE);
                } else if (MusicRadioFeature.getInstance().getAudioQualities().length > 1) {
                    mAudioQualityContainer.setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.mr_settings_divider_line_4).setVisibility(View.VISIBLE);
                }
            }
        } else if(OfflineManager.getInstance().isOfflineMode() && !NetworkUtils.isNetworkAvailable()) {
            //offline service available case
            mRootView.findViewById(R.id.mr_settings_divider_line_1_1).setVisibility(View.VISIBLE);
            userStatusView.setVisibility(View.VISIBLE);

            // With no user but offline mode and no network, the status, offline update and sleep
            // rows are shown; an expired subscription outside its grace period drops audio quality
            // back to the default.
            if(OfflineManager.getInstance().hasOfflinePlaybackFeature()) {
                showOfflineUpdateOptionMenu();
                setOfflineMode();
                if(OfflineManager.getInstance().isSubscriptionExpired() && !OfflineManager.getInstance().isSubscriptionInGracePeriod()) {
                    setAudioQualityIndex(SETTING_DEFAULT_AUDIOQUALITY_INDEX);
                }
            }

            mSleeptimerOuterLayout.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.mr_settings_divider_line_2).setVisibility(View.VISIBLE);

            if (MusicRadioFeature.getInstance().getAudioQualities().length > 1) {
                mAudioQualityContainer.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.mr_settings_divider_line_4).setVisibility(View.VISIBLE);
            }
        }
    }

    private void setOfflineMode() {
        // If neither in offline mode nor with the offline feature, do not manipulate UI
        if(!isAdded() || mRootView == null ||
           (!OfflineManager.getInstance().isOfflineMode() && !OfflineManager.getInstance().isPlaybackFeatureLevel(2))) {
            return;
        }

        if(OfflineManager.getInstance().isOfflineMode()) { // When Offline Mode
            // Offline mode disables and dims the account, data, offline update, audio quality,
            // explicit, notifications and SNS controls to alpha 0.2; the online branch below
            // re-enables them at full opacity.
            accountNameViewContainer.setEnabled(false);
            accountNameExpandButton.setAlpha(0.2f);
            userStatusView.setEnabled(false);

            mDataLayout.setEnabled(false);
            mRadioGroupData.setEnabled(false);
            mRadioGroupData.setAlpha(0.2f);
            mOfflineContainer.setEnabled(false);
            mOfflineSpinner.setEnabled(false);
            mOfflineSpinnerBg.setAlpha(0.2f);

            mAudioQualityContainer.setEnabled(false);
            mRadioGroupAudioQuality.setEnabled(false);
            mRadioGroupAudioQuality.setAlpha(0.2f);

            mExplicitContainer.setEnabled(false);
            mRadioGroupExplicit.setAlpha(0.2f);
            TextView title = (TextView) mRootView.findViewById(R.id.mr_subheader_explicit);
            title.setTextColor(getResources().getColor(R.color.mr_setting_disabled_item));

            mNotiContainer.setEnabled(false);
            mRadioGroupNoti.setEnabled(false);
            mRadioGroupNoti.setAlpha(0.2f);

            if(MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.ShareViaManageAccount)) {
                mSnsAccountViewContainer.setEnabled(false);
                mSnsAccountExpandBtn.setAlpha(0.2f);
            }
        } else { // When Online Mode
            accountNameViewContainer.setEnabled(true);
            accountNameExpandButton.setAlpha(1.0f);
            userStatusView.setEnabled(true);

            mDataLayout.setEnabled(true);
            mRadioGroupData.setEnabled(true);
            mRadioGroupData.setAlpha(1.0f);
            mOfflineContainer.setEnabled(true);
            mOfflineSpinner.setEnabled(true);
            mOfflineSpinnerBg.setAlpha(1.0f);

            mAudioQualityContainer.setEnabled(true);
            mRadioGroupAudioQuality.setEnabled(true);
            mRadioGroupAudioQuality.setAlpha(1.0f);

            mExplicitContainer.setEnabled(true);
            mRadioGroupExplicit.setAlpha(1.0f);
            TextView title = (TextView) mRootView.findViewById(R.id.mr_subheader_explicit);
            title.setTextColor(getResources().getColor(R.color.mr_setting_enabled_item));

            if(MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.ShareViaManageAccount)) {
                mSnsAccountViewContainer.setEnabled(true);
                mSnsAccountExpandBtn.setAlpha(1.0f);
            }
        }
    }

    /*
     *  Service Helper Implements
     */
    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {

        @Override
        public void onMusicServiceResult(int result, int reqType, Intent data) {
            // Forwards the remote callback into onServiceResult on the thread the service callback
            // arrives on.
            SettingsFragment.this.onServiceResult(result, reqType, data);
        }

    };

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return mMusicServiceResult;
    }

    /**
     * Call result for service helper
     *
     * @param result
     * @param reqType
     * @param data
     */
    public void onServiceResult(int result, int reqType, Intent data) {
        Logger.info(LOG_TAG, "onServiceResult", "reqType - " + reqType);

        switch (reqType) {
            // Only request type 601 with responseType 0 is handled; it refreshes the subscription
            // section on the main looper, and only while a user is known.
            case 601:
                if (data != null) {
                    int responseType = data.getIntExtra("responseType", -1);
                    Logger.info(LOG_TAG, "onServiceResult", "reqType - " + reqType + ", errorCode - "
                            + data.getIntExtra("responseClientError", -1));
                    switch (responseType) {
                    case 0:
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mUser != null) {
                                    setPremiumSubscription(mUser);
                                }
                            }
                        });
                        break;
                    }
                }
                break;
        }
    }

    private static void sendStopPlaybackSrv() { // send pause to the playback service
        // Sends the playback service a pause command through startService; needs the static
        // mContext set by onAttach.
        if (mContext != null) {
            Intent intentStop = new Intent(mContext, PlaybackService.class);
            intentStop.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE");
            mContext.startService(intentStop);
        }
    }

    private void launchSamsungAccount() {

        // When ToastHelper reports sign-in is unavailable, the sign-in controls are restored and
        // the login is marked not in progress.
        if (ToastHelper.isSamsungAccountAvailable()) {
            ((MusicRadioMainActivity) mContext).launchSamsungAccount();
        }else{
            mUserLoadingTitle.setVisibility(View.GONE);
            mSignInButton.setVisibility(View.VISIBLE);
            mSignInMsg.setVisibility(View.VISIBLE);
            mIsLoggingIn = false;
        }
    }

    private void sendSettings(int type) {
        Logger.debug(LOG_TAG, "sendSettings", "syncSetting = " + type);
        // Nothing is sent without a user or without a region. Type codes used here: 1 explicit, 4
        // audio quality, 8 notifications, 16 auto-rotate.
        if (mUser != null) {
            if (mUser.region != null) {
                mMusicRadioServiceHelper.saveSettings(mMusicServiceAppID, type);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int type;
        switch (view.getId()) {
        // Each container case flips its switch and then falls through to the switch's own case, so
        // clicking the row and clicking the switch share the same handling.
        case R.id.mr_data_sub_container:
            mRadioGroupData.setChecked(!mRadioGroupData.isChecked());
        case R.id.mr_radiogroup_data:
            setToggleBGDraw(mRadioGroupData);
            String country = MusicRadioFeature.getInstance().getCountryCode();

            if(!TextUtils.isEmpty(country) && (country.equalsIgnoreCase("AU") || country.equalsIgnoreCase("NZ") || country.equalsIgnoreCase("MY"))) {
                mDataCheckedSetting = !mRadioGroupData.isChecked();
            } else {
                mDataCheckedSetting = mRadioGroupData.isChecked();
            }

            // Enabling data shows a usage warning; disabling it while mobile data is blocked
            // pauses playback.
            setDataSetting(mDataCheckedSetting);
            if (mDataCheckedSetting) {
                new SettingsDataUsageWarningDialog().show(getFragmentManager(), null);
            } else if (MusicRadioApp.isMobileDataBlocked()) {
                Intent intentStop = new Intent(mContext.getApplicationContext(), PlaybackService.class);
                intentStop.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE");
                mContext.getApplicationContext().startService(intentStop);
            }
            break;
        case R.id.mr_audio_quality_container:
            mRadioGroupAudioQuality.setChecked(!mRadioGroupAudioQuality.isChecked());
        case R.id.mr_radiogroup_audio_quality:
            // Reads the switch, stores the quality index, redraws it, optionally toasts the
            // bitrate, then syncs type 4.
            changeAudioQuality();
            type = 4;
            setToggleBGDraw(mRadioGroupAudioQuality);
            if (mShowAudioQualityToast) {
                String toastMsg = String.format(mContext.getApplicationContext()
                        .getString(R.string.mr_settings_audioquality_message), mCurrentAudioQuality.getBitrateKbps());
                ToastHelper.makeCustomToast(mContext, toastMsg, Toast.LENGTH_SHORT);
            }
            sendSettings(type);
            break;
        case R.id.mr_explicit_container:
            mRadioGroupExplicit.setChecked(!mRadioGroupExplicit.isChecked());
        case R.id.mr_explicit:
            // setToggleBGDraw stores the explicit value before sendSettings syncs it.
            type = 1;
            setToggleBGDraw(mRadioGroupExplicit);
            sendSettings(type);
            break;
        case R.id.mr_autorotate_container:
            mRadioGroupAutorRotate.setChecked(!mRadioGroupAutorRotate.isChecked());
        case R.id.mr_autorotate:
            type = 16;
            setToggleBGDraw(mRadioGroupAutorRotate);
            String autorotateMessage;
            // The message reads mAutoRotateCheckedSetting, which setToggleBGDraw updated just
            // above, so it matches the new state.
            if (mAutoRotateCheckedSetting == SETTING_AUTOROTATE_ON) {
                autorotateMessage = mContext.getString(R.string.mr_settings_auto_rotate_on_message);
            } else {
                autorotateMessage = mContext.getString(R.string.mr_settings_auto_rotate_off_message);
            }
            ToastHelper.makeCustomToast(mContext, autorotateMessage, Toast.LENGTH_SHORT);
            sendSettings(type);
            break;
        case R.id.mr_notifications_container:
            mRadioGroupNoti.setChecked(!mRadioGroupNoti.isChecked());
        case R.id.mr_notifications_global:
        case R.id.mr_notifications:
            type = 8;
            setToggleBGDraw(mRadioGroupNoti);
            // The event logs mNotiCheckedSetting, already updated by setToggleBGDraw.
            AppboyManager.getHandler().logEvent(MusicRadioApp.getAppContext().getApplicationContext(),
                                                 3, mNotiCheckedSetting);

            sendSettings(type);
            // The toast message receives the current date formatted as yyyy/MM/dd in GMT.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));   // Out put current GMT+0 time

            String currentTime = sdf.format(new Date(System.currentTimeMillis()));
            String bannerMsg = null;
            if (mNotiCheckedSetting == SETTING_NOTIFICATIONS_ON) {
                bannerMsg = String.format(mContext.getString(R.string.mr_request_to_receive_marketing), currentTime);
            } else {
                bannerMsg = String.format(mContext.getString(R.string.mr_request_to_not_receive_marketing), currentTime);
            }
            ToastHelper.makeCustomToast(mContext, bannerMsg, Toast.LENGTH_SHORT);

            sendSettings(type);
            break;

        case R.id.mr_app_info:
            // Opens the page only if no instance exists for this view; onCreateView resets the
            // field.
            if (mAppInfoPageFragment == null) {
                mAppInfoPageFragment = new AppInfoPageFragment();
                showFragmentInDrawer(mAppInfoPageFragment, APP_INFO_PAGE_FRAGMENT_TAG);
            }
            break;
        case R.id.mr_help: {
            // Opens help once per view, but logs the click every time.
            if ( null == mHelpAndSupportFragment) {
                 mHelpAndSupportFragment = new HelpAndSupportFragment();
                 showFragmentInDrawer(mHelpAndSupportFragment,
                        "HELP_PAGE_FRAGMENT_TAG");
            }

            AnalyticsLogger.getInstance((Context) mContext).logClickEvent("4060", "2159", null);
        } break;
        }
    }

    // Connect signal to radio dial fragment.
    RadioGroup.OnCheckedChangeListener createOnCheckChangedListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            // Plays the click sound and returns the button's checked state; an id of -1 or a
            // non-RadioButton returns true.
            private boolean isChecked(RadioGroup group, int id) {
                if (id != -1) {
                    View button = group.findViewById(id);
                    if (button instanceof RadioButton) {
                        button.playSoundEffect(SoundEffectConstants.CLICK);
                        return ((RadioButton) button).isChecked();
                    }
                }

                return true;
            }

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unchecked button stops here; an id of -1 passes isChecked and reaches the
                // exception.
                if (isChecked(group, checkedId) == false) {
                    Logger.error(LOG_TAG, "onCheckedChanged", "RadioButton is not checked!");
                    return;
                } else if (checkedId < 0) {
                    throw new IllegalStateException("Some radiogroup did not have a choice selected.");
                }
                // The code is taken from the group's current checked button, then stored in
                // preferences.
                mDialCheckedSetting = getSettingCodeFromButtonId(mRadioGroupDial.getCheckedRadioButtonId());
                PreferencesHelper.putInt("com.samsung.radio.settings.dialalignment", mDialCheckedSetting);

                // The dial fragment is updated only for the dial group when hosted by
                // MusicRadioMainUIActivity.
                if (group.equals(mRadioGroupDial) && mContext instanceof MusicRadioMainUIActivity) {
                    RadioDialFragment fragment = ((MusicRadioMainUIActivity) mContext).getRadioDialFragment();
                    if (fragment != null) {
                        fragment.changeDialAlign(mDialCheckedSetting);
                    } else {
                        Logger.error(LOG_TAG, "OnCheckedChangeListener", "fragment is null!!");
                    }
                }
            }
        };
    }

    public void moveToOtherFragmentInDrawer(Fragment fragment, String tag) {
        // Public wrapper so callers can open a fragment in the drawer through this fragment.
        showFragmentInDrawer(fragment, tag);
    }


    @Override
    public void onSnsSignIn(int mode, String id) {
        // Mode 1004 updates the Facebook row and 1001 the Twitter row: the button is re-enabled
        // and shows the remove label, and the id text shows the account id.
        switch(mode) {
            case 1004 :
                mFacebookBtn.setEnabled(true);
                mFacebookBtn.setText(R.string.mr_manage_sns_account_remove);
                mFacebookID.setText(id);
                break;

            case 1001 :
                mTwitterBtn.setEnabled(true);
                mTwitterBtn.setText(R.string.mr_manage_sns_account_remove);
                mTwitterID.setText(id);
                break;
        }
    }

    @Override
    public void onSnsSignOut(int mode) {
        // Re-enables the matching button with the register label and puts the service name back in
        // place of the account id.
        switch(mode) {
            case 1004 :
                mFacebookBtn.setEnabled(true);
                mFacebookBtn.setText(R.string.mr_manage_sns_account_register);
                mFacebookID.setText(R.string.mr_share_facebook);
                break;

            case 1001 :
                mTwitterBtn.setEnabled(true);
                mTwitterBtn.setText(R.string.mr_manage_sns_account_register);
                mTwitterID.setText(R.string.mr_share_twitter);
                break;
        }
    }

    private void setSnsDetailButtons() {
        // If preferences say an account is signed in but its row still shows the placeholder
        // service name, the button is disabled and the helper is asked to resync; the sign-in
        // callback fills the row in.
        if(PreferencesHelper.getBoolean("com.samsung.radio.settings.facebook_is_signed", false)
            && getString(R.string.mr_share_facebook).equals(mFacebookID.getText())) {
            mFacebookBtn.setEnabled(false);
            getFacebook().syncAccount(false);
        }

        if(PreferencesHelper.getBoolean("com.samsung.radio.settings.twitter_is_signed", false)
            && getString(R.string.mr_share_twitter).equals(mTwitterID.getText())) {
            mTwitterBtn.setEnabled(false);
            getTwitter().refreshSignIn(false);
        }
    }

    private  boolean isSnsConnected(TextView snsButton) {
        // Connected state is inferred from the button text alone: the remove label means signed
        // in.
        return getString(R.string.mr_manage_sns_account_remove).equals(snsButton.getText());
    }
}
