/*
 * Builds the help-and-support drawer screen. onCreateView inflates the layout and hands it to
 * init. init finds the rows, lets hideFunctions and setGenreEditorFragment hide or reveal optional
 * sections by feature flag, country code and access token, and wires click handlers. Those
 * handlers open sub-screens in the drawer, a log-report dialog, a support page or the introduction
 * activity. When the genre editor row is shown, a background task downloads text, and on
 * completion it either passes that text to the single GenreEditorFragment created for the row or
 * tells that fragment the load failed.
 */
package com.samsung.radio.fragment;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioIntroductionActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.SendErrorReportDialog;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.SupportLauncher;
import com.samsung.radio.view.collapse.ExpandToggleListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Help and support sub fragment class
 */
public class HelpAndSupportFragment extends SpawnableDrawerFragment
{
    private static final String LOG_TAG = "HelpAndSupportFragment";
    private static final String ANNOUNCEMENT_FRAGMENT_TAG = "ANNOUNCEMENT_FRAGMENT_TAG";
    private static final String GENRE_EDITOR_FRAGMENT_TAG = "GENRE_EDITOR_FRAGMENT_TAG";
    private static final String TIPS_PAGE_FRAGMENT_TAG = "TIPS_PAGE_FRAGMENT_TAG";
    private LinearLayout tipsView, appInfoView, mSendLogBtn;
    private TextView titleText, customerSupportAndFAQ;
    private LinearLayout mAnnouncements;
    private String mExpandableDescription;
    private GenreEditorFragment mGenreEditorFrag = null;
    private TextView deviceIdTitle;
    private TextView deviceID;
    private ImageView deviceIDExpandButton;
    private View deviceIDViewContainer;
    /**
     * Filled by the genre editor task on its worker thread and read in onPostExecute. Each
     * download creates a fresh buffer, so text from an earlier run is never appended to.
     */
    private StringBuffer genreEditorStr = null;

    /**
     * Both limits are in milliseconds: 15 * 1000 gives 15 seconds to open the connection and 15
     * seconds for each read from the response stream.
     */
    private static final int READ_TIMEOUT = 15 * 1000;
    private static final int CONNECTION_TIMEOUT = 15 * 1000;
    /**
     * Status codes returned by the genre editor task's doInBackground and tested in its
     * onPostExecute; their values only need to differ from each other.
     */
    private static final int RESULT_SUCCESS = 1001;
    private static final int RESULT_ERROR = 1002;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        // With no container the method returns null without inflating, so init and all its
        // listeners never run and every view field stays null.
        if (container == null) {
            return view;
        }
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.mr_fragment_help_and_support, container, false);
        init(view);
        return view;
    }

    /**
     * Binds view fields and listeners in a fixed order and always returns true, a value
     * onCreateView does not read. It must run after inflation and while the fragment is attached,
     * since it calls getActivity() and getResources().
     */
    private boolean init(View view)
    {
        Logger.debug(LOG_TAG, "init", "init is started");
        titleText = (TextView) view.findViewById(R.id.mr_help_header);

        tipsView = (LinearLayout) view.findViewById(R.id.mr_help_tips_layout);
        customerSupportAndFAQ = (TextView) view.findViewById(R.id.mr_help_customer_support_faq);
        mSendLogBtn = (LinearLayout) view.findViewById(R.id.mr_send_log_button);

        mAnnouncements = (LinearLayout)view.findViewById(R.id.mr_help_announcements_layout);

        // mAnnouncements must already be assigned at this point, because hideFunctions hides it
        // through the field rather than looking it up again.
        hideFunctions(view);

        // The comparison ignores case, so "kr" and "KR" both enable the genre editor row; any
        // other country leaves that row as the layout declares it.
        if (MusicRadioFeature.getInstance().getCountryCode().equalsIgnoreCase("KR")) {
            setGenreEditorFragment(view);
        }

        // The introduction row and its divider are made visible only when an intro URL exists. The
        // title is the introduction string formatted with the app name resource chosen by
        // mapResourceId.
        if (MusicRadioIntroductionActivity.getIntroUrl() != null) {
            TextView textview =
                    (TextView) view.findViewById(R.id.mr_help_introduction_title);
            textview.setText(String.format(
                            getResources().getString(R.string.mr_help_introduction_page),
                            getResources().getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name))));
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.mr_help_introduction_layout);
            layout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.mr_help_section_divider_line1).setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent introIntent = new Intent(getActivity().getApplicationContext(),MusicRadioIntroductionActivity.class);
                    startActivity(introIntent);
                }
            });

        }
        // Each tap creates a new AnnouncementsFragment and shows it in the drawer under a fixed
        // tag.
        mAnnouncements.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnnouncementsFragment frag = new AnnouncementsFragment();
                showFragmentInDrawer(frag, ANNOUNCEMENT_FRAGMENT_TAG);
            }
        });
        mSendLogBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String errorReportDialogTag = "SendErrorReportDialog";
                Logger.debug(LOG_TAG, "onClick", "Get dumpstate log");
                // The dialog is looked up by tag first, so repeated taps while one is already
                // added do not stack a second report dialog.
                DialogFragment sendErrorReportDialog = (DialogFragment) getFragmentManager().findFragmentByTag(errorReportDialogTag);
                if( sendErrorReportDialog == null) { // check it is already working

                    sendErrorReportDialog = new SendErrorReportDialog();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.add(sendErrorReportDialog, errorReportDialogTag);
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, at the cost that this addition can be lost if the activity
                    // is later restored.
                    ft.commitAllowingStateLoss();
                }
            }
        });

        tipsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                TipsPageFragment tipsPageholder = new TipsPageFragment();
                showFragmentInDrawer(tipsPageholder, TIPS_PAGE_FRAGMENT_TAG);
            }
        });

        // OR-ing the underline flag into the current paint flags keeps whatever flags were already
        // set while adding the underline.
        customerSupportAndFAQ.setPaintFlags(customerSupportAndFAQ.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        customerSupportAndFAQ.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                 // Opens the support page selected by the value 2, using the application context
                 // rather than the activity.
                 SupportLauncher.openPage(getActivity().getApplicationContext(), 2);
            }

        });

        // Accessibility suffix holding two comma-separated hints. Appended to the device ID
        // title's content description, it gives the form "<device id label>, <expandable hint>,
        // <double-tap hint>".
        mExpandableDescription = ", " + getActivity().getApplicationContext().getString(R.string.mr_accessibility_expandable_list) + ", "
                    + getActivity().getApplicationContext().getString(R.string.mr_accessibility_double_tap_list);

        deviceIdTitle = (TextView) view.findViewById(R.id.mr_device_id_title);
        deviceIdTitle.setContentDescription(getActivity().getApplicationContext().getString(R.string.mr_device_id_only) + mExpandableDescription);
        deviceID = (TextView) view.findViewById(R.id.mr_device_id);
        // Shows the value returned by MusicRadioApp.getUniqueId() in the collapsible device ID
        // field.
        deviceID.setText(MusicRadioApp.getUniqueId());

        deviceIDExpandButton = (ImageView)view.findViewById(R.id.mr_device_id_expand_button);
        deviceIDViewContainer = view.findViewById(R.id.mr_device_id_container);
        // Taps anywhere on the container, not only on the arrow image, go to the toggle listener,
        // which is given both the ID text and the arrow image.
        ExpandToggleListener deviceIdExpandBtnListener = new ExpandToggleListener(getActivity().getApplicationContext(), deviceID, deviceIDExpandButton);
        deviceIDViewContainer.setOnClickListener(deviceIdExpandBtnListener);

        return true;
    }

    private void hideFunctions(View view)
    {
        MusicRadioFeature feature = MusicRadioFeature.getInstance();
        if (!feature.isFeatureSupported(MusicRadioFeature.RadioFeature.Announcement)) {
            mAnnouncements.setVisibility(View.GONE);
            view.findViewById(R.id.mr_help_section_divider_line2).setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when an access token exists, and TextUtils.isEmpty treats both null and "" as
     * missing. Without a token the row stays as laid out and no download starts.
     */
    private void setGenreEditorFragment(View view)
    {
        if (!TextUtils.isEmpty(MusicRadioApp.getAccessToken())) {
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.mr_help_genre_editor_layout);
            layout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.mr_help_section_divider_line5).setVisibility(View.VISIBLE);
            // One fragment instance is created per call and reused by every tap, so the task's
            // result and each click reach the same object.
            mGenreEditorFrag = new GenreEditorFragment();
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showFragmentInDrawer(mGenreEditorFrag, GENRE_EDITOR_FRAGMENT_TAG);
                }
            });

            // Fetches text off the main thread. doInBackground only reports a status code and
            // leaves the text in genreEditorStr; onPostExecute then runs on the main thread and
            // forwards that text to mGenreEditorFrag.
            new AsyncTask<String, Void, Integer>() {
                @Override
                protected Integer doInBackground(String... params) {
                    int result = RESULT_SUCCESS;
                    HttpURLConnection urlConnection = null;
                    BufferedReader buffreader = null;
                    try {
                        // The URL comes from the single execute argument. A malformed value throws
                        // here and is turned into RESULT_ERROR by the catch below.
                        URL url = new URL(params[0]);
                        urlConnection = (HttpURLConnection)url.openConnection();
                        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                        urlConnection.setReadTimeout(READ_TIMEOUT);
                        urlConnection.connect();

                        InputStream inputStream = urlConnection.getInputStream();
                        buffreader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        // The buffer is created only after the connection and input stream were
                        // obtained, so a RESULT_SUCCESS status always comes with a non-null
                        // genreEditorStr for onPostExecute.
                        genreEditorStr = new StringBuffer();
                        while ((line = buffreader.readLine()) != null) {
                            // Each line is trimmed and appended with no separator, so the lines "
                            // [a," and "  b]  " become "[a,b]". Line breaks and surrounding spaces
                            // are lost.
                            genreEditorStr.append(line.trim());
                        }
                    }
                    catch (Exception e) {
                        // Any failure, including timeouts, bad URLs and HTTP error statuses that
                        // make getInputStream throw, turns the result into RESULT_ERROR.
                        e.printStackTrace();
                        result = RESULT_ERROR;
                    } finally {
                        // Cleanup runs on both paths: the reader is closed before the connection
                        // is disconnected, and each step is skipped if the failure happened before
                        // that object was created.
                        if (buffreader != null) {
                            try {
                                buffreader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                    return result;
                }
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // On success the joined text goes to setList; on failure the error is logged
                    // and onLoadFailed is called, so the editor is told the outcome either way.
                    if (result == RESULT_SUCCESS) {
                        mGenreEditorFrag.setList(genreEditorStr.toString());
                    } else {
                        Logger.error(LOG_TAG, "genreEidtorThread", "error occur while getting genre editor");
                        mGenreEditorFrag.onLoadFailed();
                    }
                }
            }.execute(MusicRadioApp.getAccessToken());
        }
    }
}
