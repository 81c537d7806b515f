/*
 * Gives fragments a shared base that binds to the remote radio client and the playback client when
 * attached, and registers the subclass's service callback once the radio service reports a
 * connection. Both bindings are undone when the fragment is detached. Subclasses supply the
 * callback through getServiceResult, which is called again on detach, and whatever it returns then
 * is what gets unregistered. The ID returned by registration stays in mMusicServiceAppID until
 * detach resets it to -1. Page-view analytics are logged on start, resume and pause, and loading
 * display is passed to the host activity only when that host is a MusicRadioMainActivity.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;

/**
 * Base class for fragments to handle music service callbacks
 *
 */
public abstract class MusicRadioBaseFragment extends Fragment implements ServiceConnection, ProgressDisplay {

	private static final String LOG_TAG = "MusicRadioBaseFragment";
	protected PlaybackClient mPlaybackServiceHelper = null;
	protected MusicRadioRemoteClient mMusicRadioServiceHelper = null;
	/**
	 * Holds the ID returned by registerCallback; -1 means no callback is registered, as before a
	 * connection or after detach.
	 */
	protected int mMusicServiceAppID = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both clients are bound with this fragment as the ServiceConnection, so
		// onServiceConnected below can be called for each of them.
		mMusicRadioServiceHelper = MusicRadioRemoteClient.getInstance(getActivity());
		mMusicRadioServiceHelper.bindService2(this);
		mPlaybackServiceHelper = PlaybackClient.getInstance(getActivity());
		mPlaybackServiceHelper.bindService2(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsLogger.getInstance(getActivity().getApplicationContext()).logPageView(this, "1");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsLogger.getInstance(getActivity().getApplicationContext()).logViewEnd(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsLogger.getInstance(getActivity().getApplicationContext()).logViewStart(this);
	}

	@Override
	public void onDetach() {
		// The callback is unregistered before the radio client is unbound, and the app ID is then
		// reset so the field no longer reports a registration.
		mPlaybackServiceHelper.unbindService2(this);
		IMusicRadioRemoteServiceCallback callback = getServiceResult();
		if (callback != null) {
			mMusicRadioServiceHelper.unregisterCallback(callback);
		}
		mMusicRadioServiceHelper.unbindService2(this);
		mMusicServiceAppID = -1;
		super.onDetach();
	}

	/**
	 * Get {@link IMusicRadioRemoteServiceCallback} instance which shall be
	 * registered to {@link MusicRadioService} after it is connected.
	 *
	 * @return {@link IMusicRadioRemoteServiceCallback}
	 */
	protected abstract IMusicRadioRemoteServiceCallback getServiceResult();

	@Override
	public void onServiceConnected(ComponentName component, IBinder service) {
		Logger.info(LOG_TAG, "onServiceConnected", "component - " + component);

		// Protect Callback Call
		if ((component != null) && (component.getClassName().equals(MusicRadioService.class.getName()) ||
				component.getClassName().equals((MusicRadioRemoteClient.class).getName()))) {
			// Reached only when the component is non-null and its class name is MusicRadioService
			// or MusicRadioRemoteClient; any other connection registers nothing.
			IMusicRadioRemoteServiceCallback serviceResult = getServiceResult();
			if (serviceResult != null) {
				// The ID returned here is stored for subclasses to use with later requests.
				mMusicServiceAppID = mMusicRadioServiceHelper.registerCallback(serviceResult);
				Logger.info(LOG_TAG, "onServiceConnected", "Register Callback (" + mMusicServiceAppID + ")"
						+ component.getClassName());
			} else {
				Logger.info(LOG_TAG, "onServiceConnected", "Callback is null " + component.getClassName());
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.info(LOG_TAG, "onServiceDisconnected", "");
	}

	@Override
	public void showLoading(boolean shouldShow) {
		// Loading is passed on only when the host is MusicRadioMainActivity; any other host, or no
		// host (null fails instanceof), does nothing.
		Activity activity = getActivity();
		if (activity instanceof MusicRadioMainActivity) {
			((MusicRadioMainActivity) activity).showLoading(shouldShow);
		}
	}

	/**
	 * Delayed variant that passes shouldShow and timeout to showLoadingDelayed, under the same
	 * host check.
	 */
	public void showLoading(boolean shouldShow, long timeout) {
		Activity activity = getActivity();
		if (activity instanceof MusicRadioMainActivity) {
			((MusicRadioMainActivity) activity).showLoadingDelayed(shouldShow, timeout);
		}
	}

	@Override
	public boolean isWaitingForStationPlayback() {
		// Default for subclasses; this base never reports waiting for station playback.
		return false;
	}

	/**
	 * Start timeout counter
	 *
	 * @param waitForData
	 */
	@Override
	public void startTimeoutCounter(boolean waitForData) {
		// do nothing
	}
}
