package com.samsung.radio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.radio.MusicRadioMainUIActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.model.Announcements;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * This fragment will show the list of Announcements
 */
public class AnnouncementsFragment extends MusicRadioBaseFragment {

    private static final String LOG_TAG = "AnnouncementsFragment";

    private ListView mListView;

    private View mLoading;

    private Activity mActivity;

    private AnnouncementsAdapter mAdapter = null; // Announcements List Adapter

    private ArrayList<Announcements> mAnnouncementsData; // Announcements list

    private TextView mTVEmpty;

    // Deep linking
    private String mDeepLinkViewDetailItemId;

    /**
     * The stub forwards every service callback to onServiceResult, which ignores all events except
     * 11.
     */
    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {
        @Override
        public void onMusicServiceResult(int appID, int serviceEventId, Intent resultIntent) {
            onServiceResult(appID, serviceEventId, resultIntent);
        }
    };

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to have the fragment instantiate its user interface .
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // We have different layouts, and in one of them this fragment's
            return null; // containing frame doesn't exist. The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed. Note this is not needed -- we could
            // just run the code below, where we would create and return
            // the view hierarchy; it would just never be used.
        }

        View v = inflater.inflate(R.layout.mr_fragment_announcements, container, false);

        mActivity = getActivity();
        mListView = (ListView)v.findViewById(R.id.mr_inform_list);
        mTVEmpty = (TextView) v.findViewById(R.id.mr_empty);
        // The adapter constructor also assigns mActivity from the outer fragment, so this field is
        // set twice with the same activity.
        mAdapter = new AnnouncementsAdapter(getActivity(),inflater);

        // Deep linking
        mDeepLinkViewDetailItemId = null;
        // This listener is replaced by the one set below before any click can reach it, so it
        // never runs.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            }
        });

        mListView.setAdapter(mAdapter);

        // Show Detail Announcements item
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getItem returns null for a position past the loaded list, so the null check
                // below covers taps that land while the list is empty or being replaced.
                Announcements informData = (Announcements) mAdapter.getItem(position);
                if (informData != null) {
                    String informId = informData.getUrl();
                    ((MusicRadioMainUIActivity) mActivity).showAnnouncements(informId);
                }
            }
        });

        // Set Loading progress
        mLoading = v.findViewById(R.id.mr_loading_progress);
        // Hides the list until the service answers; the mLoading null check in showLoading is
        // passed because mLoading was just looked up.
        showLoading(true);

        // Load Announcements information from Server
        mMusicRadioServiceHelper.requestInformation(mMusicServiceAppID);

        // Deep link to announcement information detail
        Bundle extra = getArguments();
        if(extra != null) {
            // Only stored here; the detail id is read from the "detail_id" argument, and a missing
            // bundle leaves it null.
            mDeepLinkViewDetailItemId = extra.getString("detail_id");
        }

        return v;
    }

    /**
     * Called when the view previously created by onCreateView has been detached from the fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return mMusicServiceResult;
    }

    /**
     * show/hide loading progress
     * 
     * @return void
     */
    @Override
    public void showLoading(boolean isLoading) {
        if (mLoading != null) {
            if (isLoading) {
                mListView.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
            }
        }
    }

    public void onServiceResult(int appId, int serviceEvent, Intent resultIntent) {

        // Only event 11 with a non-null intent is handled; any other event, or a null intent,
        // leaves the loading view as it is.
        if (serviceEvent == 11 && resultIntent != null) {
            int responseType = resultIntent.getIntExtra("responseType", -1);
            // Loading is hidden before the response type is checked, so both success and failure
            // end with the spinner gone.
            showLoading(false); // We got our response, so don't show loading.
            // Success requires responseType 0 and a non-null "responseData" list; a missing extra
            // defaults to -1 and falls through to the error text.
            if (responseType == 0) {
                mAnnouncementsData = resultIntent.getParcelableArrayListExtra("responseData");
                if (mAnnouncementsData != null) {
                    // The adapter reads mAnnouncementsData directly, so replacing the field and
                    // then notifying is enough to refresh the rows.
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }

            // Handle failure cases.
            mListView.setVisibility(View.GONE);
            mTVEmpty.setText(mActivity.getApplicationContext().getString(R.string.mr_server_error_try_later));
            mTVEmpty.setVisibility(View.VISIBLE);
            // The Throwable is created only to record the call stack in the log; it is never
            // thrown.
            Logger.logException(LOG_TAG, "onServiceResult", "Fail to get the Announcements from server", new Throwable().fillInStackTrace());
        }
    }


    /**
     * Adapter class for wrapping a list of Announcements into the list view.
     */
    private class AnnouncementsAdapter extends BaseAdapter {

        /**
         * LayoutInflater for inflating new row objects in the list
         */
        private LayoutInflater mInflater;

        /**
         * Create an adapter for use with the announcements list, retaining the context and layout inflater
         * to be used when adding a row to the list view.
         * 
         * @param activity the current context
         * @param inflater a layout inflater for use in adding a row to the list view
         */
        private AnnouncementsAdapter(Activity activity, LayoutInflater inflater) {
            super();
            mActivity = activity;
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            // A null list, before the first successful response, counts as zero rows.
            return mAnnouncementsData != null ? mAnnouncementsData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing for a position at or past the end, which callers in
            // this file check for.
            return mAnnouncementsData != null && mAnnouncementsData.size() > position ? mAnnouncementsData
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell announcements apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Announcements mAnnounceInform = (Announcements) getItem(position);

            if (mAnnounceInform == null) {
                return null;
            }

            View rowView = convertView;

            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.mr_announce_item_layout, parent, false);
            }

            TextView mTxtInformDate = (TextView)rowView.findViewById(R.id.inform_list_date);
            TextView mTxtInformContents = (TextView)rowView.findViewById(R.id.inform_list_contents);

            if (mAnnounceInform.getMenuNoticeDate() != null) {
                // Turns a date such as "2014-03-05 10:20:00" into "2014/03/05 10:20:00", then
                // keeps only the part before the first space, "2014/03/05".
                String replaceDate = mAnnounceInform.getMenuNoticeDate().replace("-", "/");
                replaceDate = replaceDate.split(" ")[0];
                // When the date is null the text is not set, so a recycled row keeps the date it
                // showed before.
                mTxtInformDate.setText(replaceDate);
            }

            mTxtInformContents.setText(mAnnounceInform.getMenuNoticeTitle());

            return rowView;
        }
    }
}
