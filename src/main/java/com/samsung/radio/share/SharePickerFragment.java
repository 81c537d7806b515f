/*
 * Presents a share sheet for the track and station passed in the fragment arguments. At attach
 * time it merges the feature-enabled targets with the text/plain ACTION_SEND activities they don't
 * already cover, building one grid adapter and a lookup map, appsByKey. bindViews fills up to
 * three recent buttons from last-use timestamps kept in preferences, and every tap goes through
 * shareTo, which starts a ShareRequest and records the time of use. The request calls back into
 * onShareTargetSelected, which picks a handler by target index, hides the spinner and pops the
 * fragment. A package receiver, registered per view and removed in onDestroyView, defers dismissal
 * to onResume when a mapped package changes or is removed.
 */
package com.samsung.radio.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.MusicRadioBaseFragment;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.share2.BaseShare;
import com.samsung.radio.share3.FacebookShareTarget;
import com.samsung.radio.share3.GenericShareTarget;
import com.samsung.radio.share3.InstagramShareTarget;
import com.samsung.radio.share3.KakaoTalkShareTarget;
import com.samsung.radio.share3.LineShareTarget;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.share3.ShareTarget;
import com.samsung.radio.share3.TwitterShareHandler;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SharePickerFragment extends MusicRadioBaseFragment implements ShareRequest.ShareCallback {
    private static final String TAG = SharePickerFragment.class.getSimpleName();

    protected ImageView closeButton;

    protected ImageView moreButton;

    protected GridView appGrid;

    private View loadingView;

    private PackageChangeReceiver receiver;

    private ImageView recentButton1, recentButton2, recentButton3;

    protected BaseAdapter appAdapter;

    /**
     * Read by the recent buttons, the package receiver and loadRecentApps. Keys are package names,
     * except that the non-special activities of direct-share apps are keyed by class name, so one
     * package can own several entries and a later put under the same package name replaces the
     * earlier one.
     */
    protected Map<String, ShareTarget> appsByKey;

    protected PackageManager packageManager;

    protected Handler handler;

    /**
     * Set by the package receiver, which can fire while the fragment is not resumed; onResume
     * turns it into a single pop of the back stack.
     */
    private boolean dismissPending = false;

    /**
     * May be null, in which case shareTo does nothing.
     */
    private BaseShare shareFeature = MusicRadioFeature.getInstance().createHandler();

    /**
     * While true, the root view's key listener swallows the back key; suppressInput sets it and
     * clears it after its delay.
     */
    private boolean inputBlocked = false;

    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        packageManager = activity.getPackageManager();
        handler = new Handler();
        appsByKey = new HashMap<String, ShareTarget>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> list = packageManager.queryIntentActivities(shareIntent, 0);
        // loadFeatureApps puts its targets into appsByKey, so the map must exist before this call,
        // and feature targets come first in the grid.
        List<ShareTarget> shareTargetList = loadFeatureApps();
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            String packageName = info.activityInfo.packageName;
            String appLabel = info.loadLabel(packageManager) != null ? info.loadLabel(
                    packageManager).toString() : null;

            String className = info.activityInfo.name;
            // apps handled by the built-in share targets are already in the list
            if(isEnabledApp(packageName, className)) {
                continue;
            }

            // Every other send activity is routed to the generic component share; 1012 is set for
            // only one package and takes the same branch in onShareTargetSelected.
            int shareAppIndex = 1005;
            if ("com.sina.weibo".equals(packageName)) {
                shareAppIndex = 1012;
            }

            ShareTarget shareTarget = new ShareTarget(shareAppIndex,
                info.loadIcon(packageManager), packageName, appLabel,
                info.activityInfo.name, 0);
            shareTargetList.add(shareTarget);

            // Example: a direct-share package with a special activity and one other send activity
            // gets two entries, the other one under its class name and the special one under the
            // package name, while both stay in the grid list.
            if (isDirectShareApp(packageName) && !isSpecialActivity(className)) {
                appsByKey.put(className, shareTarget);
            } else {
                appsByKey.put(packageName, shareTarget);
            }
        }

        // bindViews hands this adapter to the grid, so onAttach must run before the view is
        // created.
        appAdapter = new ShareChooserAdapter(activity, shareTargetList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // The package data scheme is needed for these package broadcasts to match; registration
        // here pairs with the unregister in onDestroyView.
        filter.addDataScheme("package");
        receiver = new PackageChangeReceiver();
        getActivity().registerReceiver(receiver, filter);
        rootView = inflater
                .inflate(R.layout.mr_fragment_enhanced_share, container, false);

        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the event, so only the back-key down is swallowed and
                // only while inputBlocked; every other key falls through.
                return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && inputBlocked);
            }
        });
        bindViews(rootView);
        bindListeners();
        // Focus lets the key listener receive the back key; bindListeners has already made the
        // root focusable in touch mode, so this must come after it.
        rootView.requestFocus();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The pop waits until the fragment is in the foreground again; dismissSelf still catches
        // IllegalStateException from popBackStack.
        if(dismissPending){
            dismissPending = false;
            dismissSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        // do nothing
        return null;
    }

    protected void bindViews(View parent) {
        closeButton = (ImageView) parent.findViewById(R.id.share_close_button);
        moreButton = (ImageView) parent.findViewById(R.id.share_more_button);
        recentButton1 = (ImageView) parent.findViewById(R.id.share_1_button);
        recentButton2 = (ImageView) parent.findViewById(R.id.share_2_button);
        recentButton3 = (ImageView) parent.findViewById(R.id.share_3_button);

        loadingView = parent.findViewById(R.id.loading_progress);

        // Reads appsByKey, so it depends on onAttach having filled the map.
        List<ShareTarget> appList = loadRecentApps();

        ImageView[] recentButtons = new ImageView[]{
                recentButton1, recentButton2, recentButton3
        };

        int recentButtonIndex = 0;
        for (ImageView view : recentButtons) {
            // A button is set only when the list has an entry for it and that entry has an icon
            // and package; others keep their layout visibility. With two recent apps, only the
            // first two buttons are filled.
            if (recentButtonIndex < appList.size() && recentButtonIndex < 3) {
                ShareTarget target = appList.get(recentButtonIndex);
                Drawable icon = target.icon;
                String packageName = target.packageName;
                if (icon != null && packageName != null) {
                    view.setImageDrawable(icon);
                    // use class name for the extra activities of direct-share apps
                    // use package name for all other apps
                    if (!isDirectShareApp(target.packageName)
                            || isSpecialActivity(target.className)) {
                        // The tag mirrors how onAttach keyed the target in appsByKey, so the click
                        // listener finds it. Feature targets have class name equal to package
                        // name, so either branch yields the package name for them.
                        view.setTag(R.id.mr_share_recent_button_tag, target.packageName);
                    } else {
                        view.setTag(R.id.mr_share_recent_button_tag, target.className);
                    }
                    view.setContentDescription(target.label);
                    view.setVisibility(View.VISIBLE);
                }
            }
            recentButtonIndex++;
        }
        appGrid = (GridView) parent.findViewById(R.id.all_apps_grid);
        appGrid.setAdapter(appAdapter);
    }


    private class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            // For package: URIs the scheme-specific part is the package name, so only package-name
            // keys match; an app stored only under class names triggers no dismissal.
            String pkgName = data.getEncodedSchemeSpecificPart();
            if (appsByKey.containsKey(pkgName)) {
                dismissPending = true;
            }
        }
    }

    private void dismissSelf() {
        try {
            getFragmentManager().popBackStack();
        }catch (IllegalStateException e){
            Logger.debug(TAG, "dismissSelf", "IllegalStateException occurs. Do nothing!");
        }
    }

    private List<ShareTarget> loadRecentApps() {
        List<ShareTarget> applications = new LinkedList<ShareTarget>();
        Comparator<ShareTarget> lastUsedComparator = new Comparator<ShareTarget>() {
            @Override
            public int compare(ShareTarget lhs, ShareTarget rhs) {
                // Orders newest first: larger lastUsed sorts earlier.
                return lhs.lastUsed > rhs.lastUsed ? -1 : lhs.lastUsed < rhs.lastUsed ? 1 : 0;
            }
        };
        for (ShareTarget shareTarget : appsByKey.values()) {
            if (shareTarget != null) {
                // The key is the fixed prefix plus the class name, the same key shareTo writes.
                long lastModified = PreferencesHelper.getLong2("com.samsung.radio.share.recents"
                        + shareTarget.className, 0);
                if (lastModified > 0) {
                    shareTarget.lastUsed = lastModified;
                    // binarySearch keeps the list sorted; a negative result encodes -(insertion
                    // point)-1, so -3 becomes slot 2. A target whose timestamp equals one already
                    // listed gives a non-negative index and is left out.
                    int index = Collections.binarySearch(applications, shareTarget,
                            lastUsedComparator);
                    if (index < 0) {
                        index = -index - 1;
                        applications.add(index, shareTarget);
                    }
                }
            }
        }
        Logger.debug(TAG, "getMostRecentlyUsedApps", "Recently used app size : "
                + applications.size());

        // With no stored times, present default keys are listed in order and stamped now - i, so
        // the first stays newest: keys found at i=0 and i=2 get now and now-2. This path is not
        // cut to maxRecentApps; bindViews shows at most three.
        if (applications.isEmpty()) {
            long now = ServerTime.getAdjustedTimeMillis();
            String[] appKeys = ShareTarget.getDefaultAppKeys();
            for (int i = 0; appKeys.length > i; i++) {
                String key = appKeys[i];
                if (appsByKey.containsKey(key)) {
                    ShareTarget target = appsByKey.get(key);
                    applications.add(target);
                    PreferencesHelper.putLong2("com.samsung.radio.share.recents"
                            + target.className, now - i);
                }
            }
        } else {
            // subList returns the first three as a view of the sorted list.
            applications = (applications.size() > maxRecentApps()) ? applications.subList(0,
                    maxRecentApps()) : applications;
        }
        return applications;
    }

    private List<ShareTarget> loadFeatureApps() {
        List<ShareTarget> shareTargetList = new ArrayList<ShareTarget>();
        int[] ids = MusicRadioFeature.getInstance().getFeatureIds();

        if(ids == null || ids.length == 0){
            return shareTargetList;
        }

        for (int id : ids) {
            // createTarget always returns a target; an id outside its switch gives one with null
            // package, label and icon.
            ShareTarget target = createTarget(id);
            if(target != null) {
                shareTargetList.add(target);
                appsByKey.put(target.packageName, target);
            }
        }

        return shareTargetList;
    }

    private int maxRecentApps() {
        return 3;
    }

    private void bindListeners() {
        rootView.setFocusableInTouchMode(true);
        View[] recentButtons = new View[]{
                recentButton1, recentButton2, recentButton3
        };
        for (View v : recentButtons) {
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag from bindViews is the appsByKey key; a miss, including a button
                        // whose tag was never set, throws IllegalStateException.
                        String pkg = (String) v.getTag(R.id.mr_share_recent_button_tag);
                        if (appsByKey.containsKey(pkg)) {
                            ShareTarget shareTarget = appsByKey.get(pkg);
                            shareTo(shareTarget);
                        } else {
                            throw new IllegalStateException(
                                    "Could not find ResolveInfo for package name and package name-label pair");
                        }

                    }
                });
            }
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAllApps();
            }
        });
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the adapter built in onAttach, so this is feature targets
                // followed by system share activities.
                ShareTarget shareApp = (ShareTarget) parent.getItemAtPosition(position);
                if (shareApp != null) {
                    shareTo(shareApp);
                }
            }
        });
    }

    private void onCloseClicked() {
        Logger.debug(TAG, "onClickCloseBtn", "Close button is clicked, dismissing share picker");
        dismissSelf();
    }

    private void showAllApps() {

        // INVISIBLE keeps their layout space; the close button stays usable.
        View[] viewsToHide = new View[]{
                moreButton, recentButton1, recentButton2, recentButton3
        };

        for (View v : viewsToHide) {
            v.setVisibility(View.INVISIBLE);
        }

        appGrid.setVisibility(View.VISIBLE);
    }

    private boolean isDirectShareApp(String packegeName) {
        return "com.twitter.android".equals(packegeName)
                || "com.tencent.mm".equals(packegeName)
                || "com.google.android.apps.docs".equals(packegeName);
    }

    /**
     * Pairs with isDirectShareApp: for those packages this activity is keyed and tagged by package
     * name and the others by class name.
     */
    private boolean isSpecialActivity(String className) {
        return "com.twitter.android.composer.ComposerActivity".equals(className)
                || "com.tencent.mm.ui.tools.ShareImgUI".equals(className)
                || "com.google.android.apps.docs.app.SendTextToClipboardActivity".equals(className);
    }

    /**
     * Class name is set to the package name so the preference key and the recent-button tag both
     * use the package name.
     */
    private ShareTarget createTarget(int appId) {
        Drawable drawable = null;
        String packageName = null;
        String shareName = null;
        String className = "";

        switch(appId){
            case 1000:
                drawable = KakaoTalkShareTarget.getIcon();
                shareName = KakaoTalkShareTarget.getShareLabel();
                packageName = "com.kakao.talk";
                className = packageName;
                break;
            case 1001:
                drawable = TwitterShareHandler.getTwitterIcon();
                shareName = TwitterShareHandler.getTwitterLabel();
                packageName = "com.twitter.android";
                className = packageName;
                break;
            case 1002:
                drawable = LineShareTarget.getIcon();
                shareName = LineShareTarget.getShareLabel();
                packageName = "jp.naver.line.android";
                className = packageName;
                break;
            case 1004:
                drawable = FacebookShareTarget.getIcon();
                shareName = FacebookShareTarget.getShareLabel();
                packageName = "com.facebook.katana";
                className = packageName;
                break;
            case 1006:
                drawable = InstagramShareTarget.getIcon();
                shareName = InstagramShareTarget.getShareLabel();
                packageName = "com.instagram.android";
                className = packageName;
                break;
            default:
                break;
        }

        return new ShareTarget(appId, drawable, packageName, shareName, className, 0);
    }

    /**
     * Returns false when no ids are configured. For the package that packageForId maps to 1001,
     * only its composer activity matches, whatever the ids are; any other package matches,
     * ignoring case, when it equals the package of one of the ids.
     */
    private boolean isEnabledApp(String packageName, String className){
        int[] ids = MusicRadioFeature.getInstance().getFeatureIds();
        boolean isEnabledApp = false;

        if(ids == null || ids.length == 0){
            return isEnabledApp;
        }

        for(int id : ids){
            if(packageName.equalsIgnoreCase("com.twitter.android")) {
                if("com.twitter.android.composer.ComposerActivity".equalsIgnoreCase(className)){
                    isEnabledApp = true;
                    break;
                }
            }else{
                if(packageName.equalsIgnoreCase(packageForId(id))){
                    isEnabledApp = true;
                    break;
                }
            }
        }

        return isEnabledApp;
    }

    private String packageForId(int id){
        // Unknown ids yield the empty string, which no real package name equals.
        String packageName = "";

        switch(id){
            case 1004:
                packageName = "com.facebook.katana";
                break;
            case 1000:
                packageName = "com.kakao.talk";
                break;
            case 1001:
                packageName = "com.twitter.android";
                break;
            case 1002:
                packageName = "jp.naver.line.android";
                break;
            case 1006:
                packageName = "com.instagram.android";
                break;
        }

        return packageName;
    }

    /**
     * Returns silently when there is no share feature or the arguments lack either parcelable.
     * Otherwise it shows the spinner, starts a ShareRequest, whose constructor launches the
     * background shortening, and stamps the time under the class name that loadRecentApps reads.
     */
    private void shareTo(ShareTarget target) {
        if(shareFeature == null){
            return;
        }

        Bundle args = getArguments();
        if(args == null || !args.containsKey("SHARED_TRACK_KEY")
                || !args.containsKey("SHARED_STATION_KEY")){
            return;
        }
        Track track = args.getParcelable("SHARED_TRACK_KEY");
        Station station = args.getParcelable("SHARED_STATION_KEY");

        loadingView.setVisibility(View.VISIBLE);
        // The request is not kept; its running task holds it until the callback.
        new ShareRequest(target, station, track, this, shareFeature);
        PreferencesHelper.putLong2("com.samsung.radio.share.recents" + target.className,
            ServerTime.getAdjustedTimeMillis());
    }

    @Override
    public void onShareTargetSelected(ShareData shareData, ShareTarget target) {
        //check activity
        Activity activity = getActivity();
        if(activity == null){
            return;
        }

        // Runs from the request's onPostExecute on the main thread; index values match those set
        // in onAttach and createTarget.
        switch (target.index) {
            case 1000:
                KakaoTalkShareTarget kakaotalkShareTarget = new KakaoTalkShareTarget(activity);
                kakaotalkShareTarget.share(shareData);
                break;
            case 1004:
                FacebookShareTarget target1 = new FacebookShareTarget(activity);
                target1.share(shareData);
                break;
            case 1001:
                TwitterShareHandler shareHandler3 = new TwitterShareHandler(activity);
                shareHandler3.share(shareData);
                // ignore the back key for a short while
                suppressInput(500);
                break;
            case 1012:
            // Both open the exact stored activity through its package and class name.
            case 1005:
                GenericShareTarget shareHandler2 = new GenericShareTarget(activity);
                ComponentName componentName = new ComponentName(target.packageName, target.className);
                shareHandler2.shareToComponent(shareData, componentName);
                break;
            case 1006:
                InstagramShareTarget target2 = new InstagramShareTarget(activity);
                target2.share(shareData);
                break;
            case 1002:
                LineShareTarget shareHandler5 = new LineShareTarget(activity);
                shareHandler5.share(shareData);
                break;
            default:
                break;
        }

        // Reached for every index, including unknown ones, so the sheet always closes after a
        // callback.
        loadingView.setVisibility(View.GONE);
        dismissSelf();

    }

    /**
     * The Handler binds to the calling thread's looper, the main thread here, and clears the flag
     * once the delayed message arrives: 500 ms after a share with index 1001.
     */
    private void suppressInput(long delayMillis) {
        inputBlocked = true;
        new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                inputBlocked = false;
                return false;
            }
        }).sendEmptyMessageDelayed(0, delayMillis);
    }
}
