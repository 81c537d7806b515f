/*
 * Fans playback metadata out to registered RemoteControlObserver instances from a single
 * process-wide instance. Callers post events through the notify methods, and each event becomes a
 * delayed Message on the handler built by init, where a newer message of the same kind replaces a
 * pending one. The handler takes a fresh TrackInfo from the service's active stub, compares it
 * with lastMetaInfo to drop unforced repeats, and passes it to each observer under the observers
 * lock. init must run first; before it, requested messages are not sent.
 */
package com.samsung.radio.service.playback.remote.control;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.playback.PlaybackStub;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.TopActivityChecker;
import com.samsung.radio.view.cocktail.CockTailListProvider;

import java.util.Hashtable;

public class MetadataNotifier implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * These are the message codes for the handler, and requestMetaUpdate keeps at most one pending
	 * message per code.
	 */
	private static final int EVENT_UPDATE_META = 2000;
	private static final int EVENT_FORCE_RESTORE_META = 2001;
	private static final int EVENT_UPDATE_COVER = 2002;
	private static final int EVENT_UPDATE_PLAY_STATE = 2003;

	private final static String TAG = MetadataNotifier.class.getSimpleName();
	private static MetadataNotifier instance = null;

	/**
	 * Keyed by the observer's simple class name, so at most one observer per class is held.
	 * Registering a second instance of a class replaces the first, and unregistering removes
	 * whichever instance of that class is stored.
	 */
	private final Hashtable<String, RemoteControlObserver> observers = new Hashtable<String, RemoteControlObserver>();
	private Handler handler = null;

	private PlaybackService playbackService = null;
	private TrackInfo lastMetaInfo = null;
	/**
	 * When false, observers whose hasPhoneDeviceUI returns true are skipped by
	 * invokeMetaChangeCallback.
	 */
	private boolean deviceUiEnabled = true;

	/**
	 * Runs once, through getInstance with the application context. It sends APPWIDGET_UPDATE
	 * carrying every HomeScreenWidgetObserver widget id, sends the cocktail register broadcast
	 * when that feature is supported, and registers coverReceiver on the application context.
	 */
	private MetadataNotifier(Context context) {
		Logger.debug(TAG, "MetadataUpdater", "created");

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		i.setClass(context, HomeScreenWidgetObserver.class);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds((new ComponentName(context, HomeScreenWidgetObserver.class))));
		context.sendBroadcast(i);
		if(MusicRadioFeature.getInstance().isCockTailSupported()){
			context.sendBroadcast(new Intent(CockTailListProvider.ACTION_COCKTAIL_REGISTER_OPSERVER));
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.samsung.radio.cover_download_done");
		context.getApplicationContext().registerReceiver(coverReceiver, intentFilter);
	}

	/**
	 * get the singleton instance
	 *
	 * @return MetadataNotifier
	 */
	public synchronized static MetadataNotifier getInstance() {
		if (instance == null) {
			Context appContext = MusicRadioApp.getAppContext();
			instance = new MetadataNotifier(appContext);
		}
		return instance;
	}

	/**
	 * register remote control or something else that want to get updated meta
	 * info
	 *
	 * @param observer
	 */
	public void registerObserver(RemoteControlObserver observer) {
		if(observer == null) {
			Logger.error(TAG, "registerObserver", "o is null");
			return;
		}

		synchronized (observers) {
			observers.put(observer.getClass().getSimpleName(), observer);
		}
	}

	/**
	 * unregister callback->meta changed
	 *
	 * @param observer
	 */
	public synchronized void unregisterObserver(RemoteControlObserver observer) {
		if (observer == null) {
			Logger.error(TAG, "unregisterObserver", "o is null");
			return;
		}

		synchronized (observers) {
			observers.remove(observer.getClass().getSimpleName());
		}
	}

	/**
	 * Network state goes to every observer, with no deviceUiEnabled check.
	 */
	public void notifyNetworkStateChanged(NetworkInfo networkInfo, NetworkInfo.State state) {

		synchronized (observers) {
			int count = observers.size();
			Logger.info(
					TAG,
					"notifyNetworkStateChanged",
					"observer count - " + count + ", thread - "
							+ Thread.currentThread().getName());

			for (RemoteControlObserver ob : observers.values()) {
				ob.onNetworkStateChanged(networkInfo, state);
			}
		}
	}

	@SuppressWarnings("unused")
	public void forceMetaUpdate() {
		enqueueMetaUpdate(EVENT_FORCE_RESTORE_META, true, true, true);
	}

	/**
	 * A META message that is already pending is left in place rather than replaced, so it keeps
	 * its own force and lazy flags and its timing. Otherwise this posts an unforced META with a 50
	 * ms delay.
	 */
	public void notifySkipableStateChanged() {
		if(!hasPendingMessage(EVENT_UPDATE_META)) {
			postMetaUpdate(EVENT_UPDATE_META, true, true);
		}
		else {
			Logger.info(TAG, "notifySkipableStateChanged", "skip this message because some message already pending");
		}
	}

	/**
	 * @param isForce
	 * @param isStationChanged
	 */
	public void notifyMetaUpdated(boolean isForce, boolean isStationChanged) {
		Logger.info(TAG, "notifyMetaUpdated", "station change - " + isStationChanged);
		// isStationChanged is inverted into isUpdateButton, so a station change while the app is
		// on top waits 1000 ms and anything else waits 50 ms; the lazy flag is always set.
		enqueueMetaUpdate(EVENT_UPDATE_META, isForce, !isStationChanged, true);
	}

	public void notifyPlayStateChanged() {
		// The flags given here do not affect handling, because the handler runs play-state events
		// forced and with isGroupChanged false.
		postMetaUpdate(EVENT_UPDATE_PLAY_STATE, true, true);
	}

	/**
	 * instead of constructor..
	 */
	public void init(final PlaybackService service, Looper looper) {
		playbackService = service;
		// All metadata work below runs on the given Looper's thread.
		handler = new Handler(looper) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					case EVENT_UPDATE_COVER:
						String url = (String) msg.obj;
						int result = msg.arg1;

						// A cover result counts only if its URL matches the extra of the last
						// stored metadata, so results for an older track are dropped. Any result
						// other than 1 leaves things unchanged.
						if (lastMetaInfo == null
								|| url.equals(lastMetaInfo.getExtra()) == false) {
							Logger
									.info(TAG, "handleMessage",
											"different meta info - "
													+ lastMetaInfo);
							return;
						}

						if (result == 1) {
							Logger.info(TAG, "handleMessage",
									"success. so update again.");
							handleMetaUpdated(EVENT_UPDATE_COVER, true, true);
						}
						break;

					case EVENT_UPDATE_META:
						// arg1 carries the force flag, and arg2 carries the lazy flag that becomes
						// isGroupChanged.
						handleMetaUpdated(EVENT_UPDATE_META, msg.arg1 == 1, msg.arg2 == 1);
						break;

					case EVENT_FORCE_RESTORE_META:
						// A forced restore replaces any pending ordinary update.
						cancelPendingMessage(EVENT_UPDATE_META);
						handleMetaUpdated(EVENT_FORCE_RESTORE_META, true, true);
						break;

					case EVENT_UPDATE_PLAY_STATE:
						handleMetaUpdated(EVENT_UPDATE_PLAY_STATE, true, false);
						break;
				}
			}
		};
	}

	public PlaybackService getPlaybackService(){
		return playbackService;
	}

	/**
	 * Cancels pending META and FORCE messages, then runs a forced update at once on the caller's
	 * thread with isGroupChanged false. Pending cover and play-state messages stay queued.
	 */
	public void stop() {
		Logger.info(TAG, "stop", "called");
		cancelPendingMessage(EVENT_UPDATE_META);
		cancelPendingMessage(EVENT_FORCE_RESTORE_META);
		handleMetaUpdated(EVENT_FORCE_RESTORE_META, true, false);
	}

	/**
	 * Reads playbackService, which init sets; with no active stub, nothing is sent.
	 */
	private void handleMetaUpdated(int event, boolean isForce, boolean isGroupChanged) {
		PlaybackStub playbackStub = playbackService.getActiveStub();

		if (playbackStub == null) {
			Logger.error(TAG, "handleMetaUpdated", "active client is null!!");
			return;
		}

		TrackInfo metaInfo = TrackInfo.create(playbackStub);

		// Without a track id, except for play-state events, observers get the last stored info
		// with only its playing flag refreshed, or null if none was stored. lastMetaInfo is not
		// replaced in this case.
		if (metaInfo.getTrackId() == null && event != EVENT_UPDATE_PLAY_STATE) {
			Logger.error(TAG, "handleMetaUpdated", "track is null!! use last meta info. " + lastMetaInfo);
			// use last metadata
			if (lastMetaInfo != null) {
				lastMetaInfo.setPlaying(metaInfo.isPlaying());
			}

			invokeMetaChangeCallback(event, playbackStub, lastMetaInfo, isGroupChanged);
			return;
		}

		// equals compares only the playing and skip flags and the station and track ids, so an
		// unforced update that changes only the title or the cover URL is dropped here.
		if (isForce == false && lastMetaInfo != null
				&& lastMetaInfo.equals(metaInfo)) {
			Logger.error(TAG, "handleMetaUpdated",
					"same meta data!! or force update - " + isForce);
			return;
		}

		Logger.debug(TAG, "handleMetaUpdated", "meta info - " + metaInfo);

		// Cover events do not replace the stored info. Other events store a copy, so a later
		// setPlaying on lastMetaInfo leaves the object handed to observers unchanged.
		if (event != EVENT_UPDATE_COVER){
			lastMetaInfo = metaInfo.copy();
		}

		invokeMetaChangeCallback(event, playbackStub, metaInfo, isGroupChanged);
	}

	/**
	 * @param event
	 * @param client
	 * @param info
	 * @param isGroupChanged
	 */
	private void invokeMetaChangeCallback(final int event, PlaybackStub client, TrackInfo info, boolean isGroupChanged) {
		// Observers are called while the lock is held, so registration from another thread waits
		// until every callback returns.
		synchronized (observers) {
			int count = observers.size();
			Logger.info(TAG, "invokeMetaChangeCallback", "observer count - " + count + ", thread - "
							+ Thread.currentThread().getName() + ", lazy update - " + isGroupChanged);

			for (RemoteControlObserver observer : observers.values()) {

				if (deviceUiEnabled == false && observer.hasPhoneDeviceUI()) {
					continue;
				}

				Logger.info(TAG, "invokeMetaChangeCallback", "ob - " + observer.getClass().getSimpleName());
				// Below LOLLIPOP, observers always get isGroupChanged false.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
					isGroupChanged = false;
				}
				// EVENT_UPDATE_PLAY_STATE reaches observers as a metadata change.
				switch (event) {
					case EVENT_UPDATE_META:
					case EVENT_UPDATE_PLAY_STATE:
					case EVENT_FORCE_RESTORE_META:
						observer.onMetadataChanged(client, info, isGroupChanged);
						break;

					case EVENT_UPDATE_COVER:
						observer.onCoverArtChanged(client, info);
						break;
				}
			}
		}
	}

	private void postMetaUpdate(int event, boolean isGroupChanged, boolean isUpdateButton) {
		// The second and third arguments land in isUpdateButton and isLazyUpdate, and the update
		// is never forced.
		enqueueMetaUpdate(event, false, isGroupChanged, isUpdateButton);
	}

	/**
	 * @param message
	 * @param delayTime
	 */
	private void requestMetaUpdate(Message message, long delayTime) {
		Logger.debug(TAG, "requestMetaUpdate", "delayTime - " + delayTime + ", what - " + message.what);
		// Removing pending messages with the same code first collapses a burst into one update,
		// handled delayTime after the last request. For example, three requests 20 ms apart with a
		// 50 ms delay yield one update 50 ms after the third.
		cancelPendingMessage(message.what);
		if(handler != null){
			handler.sendMessageDelayed(message, delayTime);
		}
	}

	/**
	 * @param event
	 * @param isForce
	 * @param isUpdateButton
	 * @param isLazyUpdate
	 */
	private void enqueueMetaUpdate(int event, boolean isForce, boolean isUpdateButton, boolean isLazyUpdate) {
		// The delay is 1000 ms only when no button update is asked for and the app is on top;
		// otherwise it is 50 ms.
		long delayTime = (!isUpdateButton && TopActivityChecker.isAppOnTop(MusicRadioApp.getAppContext())) ? 1000 : 50;
		Message message = Message.obtain();
		message.what = event;
		message.arg1 = isForce ? 1 : 0;
		message.arg2 = isLazyUpdate ? 1 : 0;
		requestMetaUpdate(message, delayTime);
	}

	private boolean hasPendingMessage(int event) {
		if(handler != null){
			return handler.hasMessages(event);
		}
		return false;
	}

	/**
	 * @param event
	 */
	private void cancelPendingMessage(int event) {
		if(handler != null){
			handler.removeMessages(event);
		}
	}

	/**
	 * Forwards only to observers that also implement OnAudioFocusChangeListener, such as
	 * LockScreenController, whatever deviceUiEnabled is.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		synchronized (observers) {
			for (RemoteControlObserver observer : observers.values()) {
				if (observer instanceof AudioManager.OnAudioFocusChangeListener) {
					((AudioManager.OnAudioFocusChangeListener) observer).onAudioFocusChange(focusChange);
				}
			}
		}
	}

	private BroadcastReceiver coverReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra_success reads as 2, which the handler does not treat as success. The
			// result is posted after 500 ms and replaces any pending cover message.
			int result = intent.getIntExtra("extra_success", 2);

			String url = intent.getStringExtra("extra_url");
			Logger.debug(TAG, "onReceive", "cover url - " + url);
			Logger.info(TAG, "onReceive", "result - " + result);
			Message msg = Message.obtain();
			msg.what = EVENT_UPDATE_COVER;
			msg.arg1 = result;
			msg.obj = url;
			requestMetaUpdate(msg,
					500L);
		}
	};

	/**
	 *
	 * @param enable
	 */
	public void setEnableDeviceUIUpdate(boolean enable){
		// The update is forced only when the setting actually flips. Enabling posts a
		// station-change update, while disabling posts nothing and only skips device UI observers
		// from the next callback on.
		boolean isForce = false;
		if(deviceUiEnabled != enable){
			isForce = true;
		}

		deviceUiEnabled = enable;

		Logger.info(TAG, "setEnableDeviceUIUpdate", "enable - " + enable + ", force - " + isForce);

		if(deviceUiEnabled){
			notifyMetaUpdated(isForce, true);
		}
	}
}
