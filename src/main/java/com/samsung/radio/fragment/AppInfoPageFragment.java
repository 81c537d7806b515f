/*
 * Sets up the app info page in the drawer: onCreateView inflates the layout, and init fills in and
 * wires up its widgets. The header and version text are formatted from string resources, and a
 * content license line and divider are shown only for the CN country code. The privacy policy and
 * terms links are underlined and made clickable only when their URLs are non-empty. A stored
 * preference picks whether the latest-version label or the tappable update label is shown, and the
 * licenses link opens a further page in the drawer.
 */
package com.samsung.radio.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.AppMarketLauncher;
import com.samsung.radio.util.ToastHelper;

public class AppInfoPageFragment extends SpawnableDrawerFragment {
    /**
     * Tag under which showFragmentInDrawer places the licenses page.
     */
    private static final String LICENSES_PAGE_FRAGMENT_TAG = "LICENSES_PAGE_FRAGMENT_TAG";

    private TextView versionName;

    private TextView latestVersion;

    private TextView privacyPolicyLink;

    private TextView termsAndConditionsLink;

    private TextView licensesLink;

    private TextView updateVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.mr_fragment_app_info_page, container, false);
        if (!init(view)) {
        }
        return view;
    }

    /**
     * Returns false only for a null view; otherwise it wires every widget and returns true.
     */
    private boolean init(View view) {
        if (view == null) {
            return false;
        }

        // The returned id is passed to getString below, so it must name a string resource.
        int appName = MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name);
        // Set app info header
        String appInfo = String.format(getString(R.string.mr_help_app_info), getString(appName));
        TextView tvAppHeader = (TextView) view.findViewById(R.id.mr_app_info_header);
        tvAppHeader.setText(appInfo);

        versionName = (TextView) view.findViewById(R.id.mr_help_version_name);

        // only one of latestVersion and updateVersion is shown
        latestVersion = (TextView) view.findViewById(R.id.mr_help_latest_version);
        updateVersion = (TextView) view.findViewById(R.id.mr_help_update_version);
        privacyPolicyLink = (TextView) view.findViewById(R.id.mr_help_privacy_policy_link);
        termsAndConditionsLink = (TextView) view.findViewById(R.id.mr_help_terms_conditions);
        licensesLink = (TextView) view.findViewById(R.id.mr_help_licenses);

        // Custom for China
        if ("CN".equalsIgnoreCase(MusicRadioFeature.getInstance().getCountryCode())) {
            TextView contentLicence = (TextView) view.findViewById(R.id.mr_help_content_license);
            contentLicence.setText(getString(R.string.mr_help_license_ultimate));
            contentLicence.setVisibility(View.VISIBLE);
            // show divider if content license content is visible.
            view.findViewById(R.id.mr_help_section_divider_line2).setVisibility(View.VISIBLE);
        }
        // end of custom for China

        final String privacyPolicyUrl = MusicRadioFeature.getInstance().getPrivacyPolicyUrlAlt();
        // With a null or empty URL the link keeps its plain look and gets no click handler.
        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
            // ORing in the underline flag keeps any paint flags the view already has.
            privacyPolicyLink.setPaintFlags(privacyPolicyLink.getPaintFlags()
                                                | Paint.UNDERLINE_TEXT_FLAG);

            privacyPolicyLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToastHelper.openInBrowser(getActivity(), privacyPolicyUrl);
                }
            });
        }

        // Same rule as the privacy link: the terms link only becomes active when its URL is
        // non-empty.
        final String termsConditionsUrl = MusicRadioFeature.getInstance().getTermsUrl();
        if (!TextUtils.isEmpty(termsConditionsUrl)) {
            termsAndConditionsLink.setPaintFlags(termsAndConditionsLink.getPaintFlags()
                                                     | Paint.UNDERLINE_TEXT_FLAG);

            termsAndConditionsLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToastHelper.openInBrowser(getActivity(), termsConditionsUrl);
                }
            });
        }

        String version = DeviceInfo2.getVersionName();
        // For example, the device version name is substituted into the mr_version_name format
        // string.
        String versionNameStr = String.format(getString(R.string.mr_version_name), version);

        versionName.setText(versionNameStr);

        // Any non-null stored value counts as an available update; only an absent key (null
        // default) shows the latest-version label.
        String lastVersion = PreferencesHelper.getString("com.samsung.radio.app_update.last_radio_app_version", null);
        if (lastVersion != null) {
            // update available

            latestVersion.setVisibility(View.GONE);

            updateVersion.setVisibility(View.VISIBLE);
            updateVersion.setPaintFlags(updateVersion.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            updateVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package name is read at click time from the application context, so the
                    // activity must still be attached when the label is tapped.
                    String packageName = getActivity().getApplicationContext()
                                                      .getPackageName();
                    AppMarketLauncher.showUpdatePrompt(getActivity(), packageName,
                                                       false);
                }
            });
        } else {
            updateVersion.setVisibility(View.GONE);

            latestVersion.setVisibility(View.VISIBLE);
        }

        licensesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new licenses fragment is created on each tap and shown with the fixed tag.
                LicensesPageFragment nextFragment = new LicensesPageFragment();
                showFragmentInDrawer(nextFragment, LICENSES_PAGE_FRAGMENT_TAG);
            }
        });

        return true;
    }

}
