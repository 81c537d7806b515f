/*
 * Bridges a paired accessory peer and the phone's radio playback and account services: peers
 * connect as sockets, send JSON requests that are parsed and answered here, and receive JSON
 * indications when playback, volume, stations, genres, playlists or account state change locally.
 * Requests and music actions that arrive before both remote services are bound are queued and
 * replayed from onServiceConnected. Outgoing messages go to every connection held in a static map
 * keyed by a per-connection id. An update-check result and a version-comparison result are
 * combined in pingSendUpdateStatusInd before an update status is sent. When no connection remains,
 * a timer stops the service after 30 seconds.
 */
package com.samsung.radio.saproviders;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.radio.AppUpdateChecker;
import com.samsung.radio.AppUpdateChecker.AppUpdateListener;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.SAPStatusData;
import com.samsung.radio.model.ServiceInfo;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.StationGroup;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.AccountResponse;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.AlbumArtRequest;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.AlbumArtResponse;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.ClosePopupMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.ClosePopupRequest;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.DormancyTimerMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.DownloadedStationsMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.ErrorReportMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.ExitMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.FavoriteRequest;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.GenreVisibilityMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.NetworkMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.PlaylistChangeMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.PrefetchResponse;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.RemoteControlRequest;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.SignoutMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.StartupRequest;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.StartupResponse;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.StationChangeMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.StationDeleteMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.StatusMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.SupportedFeatureMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.UpdateStatusMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.VolumeMessage;
import com.samsung.radio.saproviders.SAMusicRadioJsonDataModel.VolumeRequest;
import com.samsung.radio.saproviders.SAMusicRadioRequestMessage.MandatoryFieldNotFoundException;
import com.samsung.radio.saproviders.apps.AppProvider;
import com.samsung.radio.saproviders.apps.AppProvider.ResolveCallback;
import com.samsung.radio.saproviders.apps.DefaultAppProvider;
import com.samsung.radio.saproviders.apps.StoreLauncher;
import com.samsung.radio.saproviders.apps.ThreadedAppProvider;
import com.samsung.radio.service.aidl.IMusicRadioRemoteService;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.service.playback.IPlaybackService;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.util.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The constructor hands SAMusicProviderConnection to SAAgent as the socket class, so sockets
 * delivered to onServiceConnectionResponse are instances of that inner class. The service is also
 * the ServiceConnection for both remote services bound in onCreate.
 */
public class SAMusicRadioProviderImpl extends SAAgent implements ServiceConnection {

	private static final String LOG_TAG = "[MILK]" + SAMusicRadioProviderImpl.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance of the agent; every access path except the
	 * self-stop timer, send, secureSend and hasConnection goes through a synchronized block on
	 * this map.
	 */
	@SuppressLint("UseSparseArrays")
	private static final HashMap<Integer, ConnectionChannel> mConnectionsMap = new HashMap<Integer, ConnectionChannel>();

	private IPlaybackService mPlaybackService = null;
	private IMusicRadioRemoteService mMusicRadioService = null;

	private HandlerThread mSelfStopHandlerThread = null;
	private Handler mSelfStopHandler = null;

	/**
	 * Last start id seen in onStartCommand; stopSelfResult with it stops the service only if no
	 * newer start request arrived since.
	 */
	private int mStartId = -1;
	/**
	 * Zero until updateStatusInd sets a code; pingSendUpdateStatusInd sends nothing while it is
	 * zero, and launchUpdateApp picks its action from it.
	 */
	private int mResultCode = 0;
	
	/**
	 * Peer model, platform, app id and app version from the last startup request, reused by the
	 * update check and by launchUpdateApp's product-detail call.
	 */
	private String mGearModelName;
    private String mGearPlatformVersion;
    private String mGearAppId;
    private String mGearAppVer;


	/**
	 * Delay in milliseconds before the self-stop timer fires; the timer still checks the
	 * connection count again when it runs.
	 */
	private static final int SELF_STOP_TIMEOUT = 30000;

	/**
	 * Filled only while a service reference is null; both lists are drained and cleared in
	 * onServiceConnected under their own locks.
	 */
	private final ArrayList<PendingRequest> mPendingRequest = new ArrayList<PendingRequest>();
	private final ArrayList<String> mPendingAction = new ArrayList<String>();

	private Collection<Station> mAllStations = new ArrayList<Station>();

	/**
	 * Baseline for onGenreVisibleChanged; set from prefetchResponse and replaced whenever a change
	 * is detected, so a change is reported once.
	 */
	private ArrayList<String> mLastVisibleGenre = new ArrayList<String>();

	/**
	 * Every outgoing message, plain or secure, is written on this channel id.
	 */
	private static final int MUSICRADIO_CHANNEL_ID = 200;

	/**
	 * Only this result with a non-null socket leads to registering the connection.
	 */
	private static final int SERVICE_CONNECTION_RESULT_OK = 0;

	/**
	 * The local scanner's package name decides whether incoming requests must wait for service
	 * binding, and it names the app that the sign-in and launch requests start; the server scanner
	 * resolves the package to install.
	 */
	private AppProvider mLocalPackageScanner = new DefaultAppProvider();
	private AppProvider mServerPackageScanner = new ThreadedAppProvider();

	/**
	 * Keeps the last 3 played stations
	 */
	private final LinkedHashMap<String, Station> mLastPlayedStation = new LinkedHashMap<String, Station>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Station> entry) {
			// The map keeps insertion order, so after stations A, B, C and D are played A is
			// evicted; playing A again while it is still present keeps its old position.
			return size() > 3;
		};
	};

	/**
	 * Registered in onCreate with its own intent filter and permission and unregistered first in
	 * onDestroy; it passes music status broadcasts to onMusicStatusChanged.
	 */
	private SAMusicRadioReceiver mPlaybackInterfaceReceiver = new SAMusicRadioReceiver(this);

	private final IBinder mBinder = new LocalBinder();

    // bit 0x01: update check finished, bit 0x10: provider update exists
    private int mProviderUpdateFlag = 0;

	/**
	 * Message codes for mObserverHandler; each content observer posts its code after a delay, so
	 * bursts of database changes collapse into one reload.
	 */
	private static final int MSG_GENRE_CHANGED = 1;
	private static final int MSG_MYSTATION_CHANGED = 2;
	private static final int MSG_STATION_CHANGED = 3;
	private static final int MSG_PLAYLIST_CHANGED = 4;
	/**
	 * Runs the actual reload and send for each debounced observer message on the thread that
	 * created this handler.
	 */
	private Handler mObserverHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GENRE_CHANGED:
				onGenreVisibleChanged();
				break;
			case MSG_MYSTATION_CHANGED:
				onMyStationChanged();
				break;
			case MSG_STATION_CHANGED:
				onStationChanged();
				break;
			case MSG_PLAYLIST_CHANGED:
				onPlaylistChanged();
				break;
			}
		};
	};

	private ContentObserver mPlaylistChangeObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Logger.info(LOG_TAG, "onChange", "playlist changed.");

			// Dropping the pending message before posting a new one restarts the one-second
			// window, so ten changes 200 ms apart produce a single playlist reload one second
			// after the last change.
			mObserverHandler.removeMessages(MSG_PLAYLIST_CHANGED);
			mObserverHandler.sendEmptyMessageDelayed(MSG_PLAYLIST_CHANGED, 1000L);
		}
	};

	private ContentObserver mStationChangeObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Logger.info(LOG_TAG, "onChange", "station changed.");

			mObserverHandler.removeMessages(MSG_STATION_CHANGED);
			mObserverHandler.sendEmptyMessageDelayed(MSG_STATION_CHANGED, 1000L);
		}
	};

	private ContentObserver mGenreChangeObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Logger.info(LOG_TAG, "onChange", "genre changed.");

			mObserverHandler.removeMessages(MSG_GENRE_CHANGED);
			mObserverHandler.sendEmptyMessageDelayed(MSG_GENRE_CHANGED, 1000L);
		}
	};

	/**
	 * Unlike the other three observers, this one calls onMyStationChanged at once on every change,
	 * with no debounce.
	 */
	private ContentObserver mPersnalStationChangeObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Logger.info(LOG_TAG, "onChange", "my station changed.");

			onMyStationChanged();
		}
	};

	/**
	 * Passing the socket class lets the accessory framework create SAMusicProviderConnection
	 * objects for new peer connections.
	 */
	public SAMusicRadioProviderImpl() {
		super(LOG_TAG, SAMusicProviderConnection.class);
	}

	/**
	 * Returns the local binder, so an in-process client can get this instance through
	 * LocalBinder.getService.
	 */
	@Override
	public IBinder onBind(Intent i) {
		return mBinder;
	}

	/**
	 * Binding starts first so that the services may already be connected when the first peer
	 * request or broadcast arrives; until then both are queued.
	 */
	@Override
	public void onCreate() {
		Logger.debug(LOG_TAG, "onCreate", "");
		super.onCreate();
		bindService();

		getContentResolver().registerContentObserver(ProviderLoader.GENRE_URI, false, mGenreChangeObserver);
		getContentResolver().registerContentObserver(ProviderLoader.MY_STATION_URI, false, mPersnalStationChangeObserver);
		getContentResolver().registerContentObserver(ProviderLoader.STATION_ONLY_URI, false, mStationChangeObserver);
		getContentResolver().registerContentObserver(ProviderLoader.PLAYLIST_URI, false, mPlaylistChangeObserver);
		// Only senders holding the receiver's bind permission can deliver broadcasts to it.
		registerReceiver(mPlaybackInterfaceReceiver, mPlaybackInterfaceReceiver.createIntentFilter(), mPlaybackInterfaceReceiver.getBindPermission(), null);
	}

	/**
	 * The receiver is unregistered before the self-stop thread is quit and the services are
	 * unbound, so no broadcast reaches onMusicStatusChanged during teardown.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(mPlaybackInterfaceReceiver);

		if (mSelfStopHandlerThread != null) {
			mSelfStopHandlerThread.quit();
			mSelfStopHandlerThread = null;
		}
		unbindService();
		Logger.debug(LOG_TAG, "onDestroy", "");
		getContentResolver().unregisterContentObserver(mGenreChangeObserver);
		getContentResolver().unregisterContentObserver(mPersnalStationChangeObserver);
		getContentResolver().unregisterContentObserver(mStationChangeObserver);
		getContentResolver().unregisterContentObserver(mPlaylistChangeObserver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent means the system restarted the service; it returns without touching
		// mStartId or the timer.
		if (intent == null) {
			return START_STICKY_COMPATIBILITY;
		}

		String action = intent.getAction();
		Logger.debug(LOG_TAG, "onStartCommand()", " : " + action + ", startId - " + startId);

		mStartId = startId;

		// Each of the three recognised actions arms the self-stop timer, so a start that never
		// leads to a peer connection ends after 30 seconds; only the boot action also returns
		// START_NOT_STICKY instead of the superclass result.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			scheduleSelfStop();

			return START_NOT_STICKY;
		} else if ("android.accessory.device.action.REGISTER_AFTER_INSTALL".equals(action)) {
			scheduleSelfStop();
		} else if ("com.samsung.radio.service.system_state_changed".equals(action)) {
			onSystemStatusChanged(intent);
			scheduleSelfStop();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onError(String peerAgent, int errorCode) {
		Logger.error(LOG_TAG, "onError() error : " + peerAgent, ", errorCode : " + errorCode);
	}

	/**
	 * True when at least one peer socket is registered; the size is read without locking the map.
	 */
	protected boolean hasConnection() {
		return mConnectionsMap.size() > 0;
	}

	@Override
	protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
		// A null peer is ignored and the result code is not examined; any non-null peer gets a
		// connection request.
		if (peerAgent != null) {
			Logger.info(LOG_TAG, "onFindPeerAgentResponse", "Peer Agent Available");
			establishConnection(peerAgent);
		}
	}

	@Override
	@SuppressLint("UseSparseArrays")
	protected void onServiceConnectionResponse(SASocket socket, int result) {
		Logger.info(LOG_TAG, "onServiceConnectionResponse", "result - " + result);
		// The cast relies on the socket class passed in the constructor.
		if (result == SERVICE_CONNECTION_RESULT_OK) {
			if (socket != null) {
				registerDataConnection((SAMusicProviderConnection) socket);
			}
		}
	}

	/**
	 * Assigns the id and stores the channel under it while holding the map lock, so send and
	 * unregister see a consistent entry.
	 */
	public void registerDataConnection(final ConnectionChannel musicConnectionProviderChannel) {
		synchronized (mConnectionsMap) {
			// The id is the low eight bits of the current time in milliseconds, so it lies in 0 to
			// 255; for example a time ending in 0x1A3 gives id 163.
			int consumerId = (int) (System.currentTimeMillis() & 0xFFL);
			musicConnectionProviderChannel.setConnectionId(consumerId);
			mConnectionsMap.put(musicConnectionProviderChannel.getConnectionId(), musicConnectionProviderChannel);
			Logger.info(LOG_TAG, "registerDataConnection", "registered connection for ConsumerId :"
					+ musicConnectionProviderChannel.getConnectionId() + ", size - " + mConnectionsMap.size());
		}
	}

	/**
	 * Closes the channel before removing it; an id not in the map only leads to the log line.
	 */
	public void unregisterDataConnection(final int connectionId) {
		synchronized (mConnectionsMap) {
			if (mConnectionsMap.containsKey(connectionId)) {
				ConnectionChannel channel = mConnectionsMap.get(connectionId);
				if (channel != null) {
					channel.close();
				}
				mConnectionsMap.remove(connectionId);
			}

			Logger.info(LOG_TAG, "unregisterConnectionChannel", "unregistered connection for ConsumerId :" + connectionId
					+ ", size - " + mConnectionsMap.size());
		}
	}

	/**
	 * Entry point for every peer request: the payload's message id selects one handler, unknown
	 * ids are ignored, and JSON or missing-field errors are printed and swallowed.
	 */
	public void onDataAvailableonChannel(String appName, final int channel, final String data) {
		if (data == null) {
			Logger.warn(LOG_TAG, "onDataAvailableonChannel", "data is null");
			return;
		}
		
		String msgId = null;
		// The local package is resolved again on every request, before the queueing decision
		// below.
		mLocalPackageScanner.resolvePackage(this, true, null);

		// Requests are queued only when the local package is found and either service is still
		// unbound; when the package is not found they are handled at once, and startUpResponse
		// then answers with result code 1001.
		if (mLocalPackageScanner.getPackageName() != null) {
			synchronized (mPendingRequest) {
				if (mPlaybackService == null || mMusicRadioService == null) {
					mPendingRequest.add(PendingRequest.create(appName, channel, data));
					Logger.info(LOG_TAG, "onDataAvailableonChannel", "not connected yet.");
					return;
				}
			}
		}

		// Replayed requests from onServiceConnected enter here again with both services set, so
		// they never re-enter the pending list while it is being iterated.
		try {
			msgId = SAMusicRadioJsonDataModel.getMessageId(data);
			Logger.debug(LOG_TAG, "onDataAvailableonChannel", " msgId : " + msgId);
            Logger.debug(LOG_TAG, "onDataAvailableonChannel", " data : " + data);
			if ("startup-req".equals(msgId)) {
				startUpResponse(data);
			} else if ("account-req".equals(msgId)) {
				accountResponse();
			} else if ("prefetch-req".equals(msgId)) {
				prefetchResponse();
			} else if ("albumart-req".equals(msgId)) {
				albumArtResponse(data);
			} else if ("remote-control-req".equals(msgId)) {
				remoteControlResponse(data);
			} else if ("favorite-req".equals(msgId)) {
				favoriteResponse(data);
			} else if ("volume-req".equals(msgId)) {
				volumeReponse(data);
			} else if ("install-req".equals(msgId)) {
				installResponse(data);
			} else if ("signin-req".equals(msgId)) {
				signinResponse(data);
			} else if ("launch-req".equals(msgId)) {
				launchResponse(data);
			} else if ("close-popup-req".equals(msgId)) {
				closePopupResponse(data);
			} else if ("update-req".equals(msgId)) {
				launchUpdateApp();
			} else if ("status-req".equals(msgId)) {
				statusInd();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MandatoryFieldNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both listener callbacks set bit 1 and then call pingSendUpdateStatusInd, so the status goes
	 * out whether the check succeeds or fails, provided mResultCode is already set.
	 */
	private void appUpdateCheck(String modelName, String platformVersion, String packageName, String appVersion) {
        AppUpdateChecker appUpdateChecker = new AppUpdateChecker(MusicRadioApp.getAppContext()
                .getApplicationContext(), packageName);
        appUpdateChecker.setPlatformInfo(modelName, platformVersion);
        appUpdateChecker.setListener(new AppUpdateListener() {
            
            @Override
            public void onCheckFailed() {
                mProviderUpdateFlag = mProviderUpdateFlag | 1;
                Logger.debug(LOG_TAG, "onFailed", " Update check is failed");
                pingSendUpdateStatusInd();
            }
            
            @Override
            public void onUpdateChecked(String _packageName, boolean hasUpdate, boolean mandatoryUpdate,
                    String message, int status) {
                Logger.debug(LOG_TAG, "onAppUpdateCheckComplete", "packageName: " + _packageName + ", hasUpdate: "
                        + hasUpdate + ", deploy: " + message);
                Logger.debug(LOG_TAG, "onAppUpdateCheckComplete", "getAppVersionName:"
                        + DeviceInfo2.getFirmware() + " getAppPackageName:"
                        + DeviceInfo2.getModel() + " getAppVersionCode:"
                        + DeviceInfo2.getCounter());

                // The update bit 0x10 is set only when the reported package is the one that was
                // checked and an update exists; the checked bit is set in every case.
                mProviderUpdateFlag = mProviderUpdateFlag | 1;
                if (packageName.equals(_packageName)) {
                    if (hasUpdate) {
                        mProviderUpdateFlag = mProviderUpdateFlag | 0x10;
                        Logger.debug(LOG_TAG, "onAppUpdateCheckComplete", " Update exist");
                    }
                }

                pingSendUpdateStatusInd();
            }
        });
        // The version code comes from getAppVersionCode, which throws on a version without two
        // dots.
        appUpdateChecker.checkUpdate(appVersion, getAppVersionCode(appVersion), "");
	}

	/**
	 * convert string version to appVersionCode.<br>
	 * Ex) 4.1.1 -> return 400100001
	 */
	private int getAppVersionCode(String appVersion) {
		// Major is the text before the first dot, minor lies between the first and last dot, and
		// the last field follows the last dot; "2.3.10" gives 2*100000000 + 3*100000 + 10 =
		// 200300010.
		StringBuilder version = new StringBuilder(appVersion);

		// With no dot indexOf returns -1 and substring throws; with a single dot the minor range
		// starts after its end and also throws, so the version must have at least three parts.
		String major = version.substring(0, version.indexOf("."));
		String minor = version.substring(version.indexOf(".") + 1, version.lastIndexOf("."));
		String bot = version.substring(version.lastIndexOf(".") + 1, version.length());

		// The minor and last fields are not bounded, so a last field of 100000 or more overlaps
		// the minor digits, and a major of 22 or more overflows int.
		return Integer.parseInt(major) * 100000000 + Integer.parseInt(minor) * 100000 + Integer.parseInt(bot);
	}

	/**
	 * Answers the peer's startup request: stores the peer's identity, then builds a response whose
	 * result code reflects bound services, account, current track and token, and sends it
	 * securely, followed by a network-down indication when offline.
	 */
	private void startUpResponse(String data) throws JSONException {

		StartupRequest request = new StartupRequest();
		request.parse(data);
		
		mGearModelName = request.getModelName();
        mGearPlatformVersion = request.getPlatformVersion();
        mGearAppId = request.getAppId();
        mGearAppVer = request.getAppVersion();
		Logger.info(LOG_TAG, "startUpResponse", "Gear Info - model:"+mGearModelName+", platform:"+
				mGearPlatformVersion+", App name:"+mGearAppId+", App ver:"+mGearAppVer);
		
		String emailId = null;
		String accessToken = null;
		Track track = null;
		StartupResponse response = new StartupResponse();

		// Both permission groups must be granted; otherwise no startup response is sent, only an
		// error report with number 3001.
		if (PermissionHelper.hasPermissions(this, PermissionHelper.PermissionGroups.phonePermissions)
				&& PermissionHelper.hasPermissions(this, PermissionHelper.PermissionGroups.accountPermissions)) {
			// Result code 1001 is sent when either service is unbound, and none of the account,
			// track or update logic below runs.
			if (mMusicRadioService == null || mPlaybackService == null) {
				response.setResultCode(1001);
				Logger.debug(LOG_TAG, "startUpResponse", " RESULT_CODE_APPLICATION_NOT_INSTALLED Service is null");
			} else {
				try {
					emailId = mMusicRadioService.getSamsungAccount();
					accessToken = mPlaybackService.getAccessToken();
					track = mPlaybackService.getCurrentTrack();

					// The mere presence of this file on external storage marks the response with
					// the test flag; its content is never read.
					String path = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/radio_easter_egg.json";
					File testFile = new File(path);
					if (testFile != null && testFile.exists()) {
						response.setTestYn("1");
						Logger.info(LOG_TAG, "startUpResponse", "Test user");
					}

					// User -1 is passed to the remote service; a null user leaves the subscription
					// field unset.
					UserInfo user = mMusicRadioService.getUser(-1);
					if (user != null) {
						if (user.isSubscribed()) {
							response.setSubscriptionUser("1");
							Logger.info(LOG_TAG, "startUpResponse", "Paid User");

						} else {
							Logger.info(LOG_TAG, "startUpResponse", "Free User");
						}
					}

					try {
						double version = mMusicRadioService.getAIDLVersion();
						Logger.info(LOG_TAG, "startUpResponse", "Version - " + version);
						// Service info, audio qualities and the supported-feature message are
						// added only when the remote interface reports version 1.2 or later; a
						// RemoteException here skips them but still lets the result code be set.
						if (version >= 1.2) {
							ServiceInfo serviceInfo = mMusicRadioService.getServiceInfo();
							if (serviceInfo != null) {
								response.setMcc(serviceInfo.getSecondaryCodeText());
								response.setMnc(serviceInfo.getPrimaryCodeText());
								response.setCountryCode(serviceInfo.getFeatureName());
								response.setRoaming(String.valueOf(NetworkUtils
										.getNetworkType(getApplicationContext())));
								response.setServerUrl(serviceInfo.getServiceUrl());
							}
							response.setAudioQualities(mPlaybackService.getSupportedAudioQualities());
							// The feature indication is posted 100 ms later on mObserverHandler
							// instead of being sent here.
							mObserverHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									supportFeatureInd();

								}
							}, 100);

						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// Checks run in order, so a missing account gives 1002 even when the track and
					// token are also missing; only when all three are present is the token
					// included with result 0 and the running broadcast sent.
					if (emailId == null) {
						response.setResultCode(1002);
						Logger.debug(LOG_TAG, "startUpResponse", " RESULT_CODE_NEEDS_SAMSUNG_ACCOUNT");
					} else if (track == null) {
						response.setResultCode(1003);
						Logger.debug(LOG_TAG, "startUpResponse", " RESULT_CODE_NEEDS_APP_INITIALIZE track is null");
					} else if (accessToken == null) {
						response.setResultCode(1004);
						Logger.debug(LOG_TAG, "startUpResponse", " RESULT_CODE_NEEDS_ACCESS_TOKEN token is null");
					} else {
						response.setToken(accessToken);
						response.setResultCode(0);
						Logger.debug(LOG_TAG, "startUpResponse", " RESULT_CODE_OK");
						Intent i_service = new Intent();
						i_service.setAction("com.samsung.radio.service.gear_is_running_now");
						getApplicationContext().sendBroadcast(i_service);
					}
					// Offline mode is queried after the result code; a RemoteException here or
					// earlier in this block skips the update check but the response built so far
					// is still sent below.
					response.setOfflineMode(mMusicRadioService.getOfflineMode());
					
					// Starts a fresh update check with the identity from this request; its result
					// reaches the peer through pingSendUpdateStatusInd.
					startUpdateCheck(mGearModelName, mGearPlatformVersion, mGearAppId, mGearAppVer);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} // end of if (mMusicRadioService == null || mPlaybackService == null)
			try {
				String json = response.toJson().toString();
				Logger.info(LOG_TAG, "startUpResponse", "start up send!");
				// Sent with the secure channel method and without logging, since the response may
				// carry the access token.
				secureSend(json, false);
			} catch (JSONException e) {
				Logger.errorWithThrowable(LOG_TAG, "startUpResponse", " JSONException", e);
			}
			
			// The network indication follows the startup response only when the phone has no
			// network connection.
			if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
				try {
					send(new NetworkMessage(false).toJson().toString(), true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else { // check permissions
			Logger.error(LOG_TAG, "startUpResponse", "Stop MILK : Permission is required");
			errorReportInd(3001);
		}
	}

	/**
	 * Sends the current user's features; a null service or null user sends nothing, which also
	 * covers a sign-in before binding completes.
	 */
	private void supportFeatureInd() {
		if (mMusicRadioService == null) {
			Logger.error(LOG_TAG, "supportFeatureInd", "null!!");
			return;
		}
		try {
			UserInfo user = mMusicRadioService.getUser(-1);
			if (user != null) {
				SupportedFeatureMessage response = new SupportedFeatureMessage(user);

				try {
					send(response.toJson().toString(), true);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Logger.error(LOG_TAG, "supportFeatureInd", "user null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renews the access token, then reads it back and returns it through the secure send path.
	 */
	private void accountResponse() {
		Logger.info(LOG_TAG, "accountResponse", "");
		AccountResponse response = new AccountResponse();
		// When either service is unbound the response is sent without a token.
		if (mMusicRadioService != null && mPlaybackService != null) {
			try {
				// The renew result is only logged; the token is read back whether or not renewal
				// succeeded.
				boolean refreshed = mMusicRadioService.renewAccessToken();
				Logger.debug(LOG_TAG, "accountResponse", " set access token. renew - " + refreshed);
				String accessToken = mPlaybackService.getAccessToken();
				if (accessToken != null) {
					response.setToken(accessToken);
					Logger.debug(LOG_TAG, "accountResponse", " set access token");
				} else {
					// A null token is replaced by the fixed text "dummy" so the token field is
					// still filled.
					response.setToken("dummy");
					Logger.debug(LOG_TAG, "accountResponse", " token is null!!");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		try {
			String json = response.toJson().toString();
			Logger.info(LOG_TAG, "accountResponse", " account rsp send!");
			secureSend(json, false);
		} catch (JSONException e) {
			Logger.errorWithThrowable(LOG_TAG, "accountResponse", " JSONException", e);
		}
	}

	/**
	 * Maps the interface version and two flags from the app-update broadcast to mResultCode: a
	 * lower version gives 2004 or 2000 by status, a higher one gives 2001, and an equal one gives
	 * 2002 for deploy without status, 2003 for neither, and 2004 otherwise.
	 */
	private void updateStatusInd(double version, boolean deploy, boolean status) {
	    // For example version 1.0 against a higher protocolVersion with status false sets 2000;
	    // the code may then be changed in pingSendUpdateStatusInd by the provider update flag.
	    if (version < SAMusicRadioJsonDataModel.protocolVersion) {
            if (status) {
                mResultCode = 2004;
            } else { 
                mResultCode = 2000;
            }
        } else if (version > SAMusicRadioJsonDataModel.protocolVersion) {
            mResultCode = 2001;
        } else {
            if (deploy && !status) {
                mResultCode = 2002;
            } else if (!deploy && !status) {
                mResultCode = 2003;
            } else {
                mResultCode = 2004;
            }
        }

		// Nothing is sent here unless the update check has already set bit 1; otherwise the
		// check's callback sends it later.
		pingSendUpdateStatusInd();
	}

	/**
	 * Sends the full initial data set in one message: genres, current status, visible genres,
	 * personal stations, playlists and downloaded stations.
	 */
	private void prefetchResponse() {
		try {
			Collection<StationGroup> genres = ProviderLoader.loadAllGenreList();
			SAPStatusData status = makeStatusData();
			ArrayList<String> visibleGenre = (ArrayList<String>) ProviderLoader.loadVisibleGenreList();
			// Recording the visible genres here gives onGenreVisibleChanged the baseline the peer
			// already has; a null list becomes empty.
			mLastVisibleGenre = visibleGenre != null ? visibleGenre : new ArrayList<String>();
			ArrayList<Station> stations = (ArrayList<Station>) ProviderLoader.loadAllMyStationList();
			ArrayList<Playlist> playlist = (ArrayList<Playlist>) ProviderLoader.loadAllPlayList();
			ArrayList<Station> downloadedStations = (ArrayList<Station>) ProviderLoader.loadOfflineStationList();
			PrefetchResponse response = new PrefetchResponse(genres, status, 
					stations, playlist, visibleGenre, downloadedStations);
			try {
				send(response.toJson().toString(), true);
			} catch (JSONException e) {
				Logger.errorWithThrowable(LOG_TAG, "prefetchResponse", " JSONException", e);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is sent when the playback service is unbound; otherwise the reply echoes the station
	 * and track ids with the cover art loaded for the track.
	 */
	private void albumArtResponse(String data) throws JSONException {
		if (mPlaybackService != null) {
			AlbumArtRequest request = new AlbumArtRequest();
			request.parse(data);

			String stationId = request.getStationId();
			String trackId = request.getTrackId();
			Logger.debug(LOG_TAG, "albumArtResponse", " trackId = " + trackId);
			AlbumArtResponse response = new AlbumArtResponse(stationId, trackId);
			response.setAlbumArt(ProviderLoader.loadCoverArt(this, trackId));

			try {
				send(response.toJson().toString(), true);
			} catch (JSONException e) {
				Logger.errorWithThrowable(LOG_TAG, "albumArtResponse", " JSONException", e);
			}
		} else {
			Logger.error(LOG_TAG, "albumArtResponse", "playback service is null!!");
		}
	}

	/**
	 * A true favorite flag adds the track for user -1, a false one deletes it; no reply message is
	 * sent either way.
	 */
	private void favoriteResponse(String data) throws JSONException {
		FavoriteRequest request = new FavoriteRequest();
		request.parse(data);

		IMusicRadioRemoteService service = mMusicRadioService;
		try {
			if (service != null) {
				if (request.getFavorite()) {
					mMusicRadioService.addFavoriteTracks(-1, request.getTrackId(), request.getStationId(), false);
				} else {
					mMusicRadioService.deleteFavoriteTracks(-1, request.getTrackId(), request.getStationId());
				}
				Logger.debug(LOG_TAG, "favoriteResponse", " done!!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the stream volume ends up unchanged the peer is sent the actual level, so its display
	 * matches the phone.
	 */
	private void volumeReponse(String data) throws JSONException {
		VolumeRequest request = new VolumeRequest();
		request.parse(data);
		Logger.debug(LOG_TAG, "volumeReponse", " volume = " + request.getVolume());

		boolean res = setVolume(request.getVolume());
		if (!res) {
			volumeInd();
		}
	}

	/**
	 * Parsing throws MandatoryFieldNotFoundException when a required field is missing, which
	 * onDataAvailableonChannel catches.
	 */
	private void remoteControlResponse(String data) throws MandatoryFieldNotFoundException, JSONException {
		RemoteControlRequest request = new RemoteControlRequest();
		request.parse(data);
		remoteControl(request);
	}

	/**
	 * The request payload is not read; installation starts only from the resolve callback, once
	 * the server scanner has a package name.
	 */
	private void installResponse(String data) {
		mServerPackageScanner.resolvePackage(this, false, new ResolveCallback() {

			@Override
			public void onResolved() {
				StoreLauncher.installApplication(SAMusicRadioProviderImpl.this, mServerPackageScanner.getPackageName());
			}
		});
	}

	/**
	 * With an account present the local app is launched; with none, or when the service is
	 * unbound, the add-account screen is opened instead.
	 */
	private void signinResponse(String data) {
		String email = null;
		if (mMusicRadioService != null) {
			try {
				email = mMusicRadioService.getSamsungAccount();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (email != null) {
			Logger.info(LOG_TAG, "signinResponse", "email not null. so launch MILK");
			StoreLauncher.launchRadioApp(this, mLocalPackageScanner.getPackageName());
		} else {
			Logger.info(LOG_TAG, "signinResponse", "email null. so launch SA");
			StoreLauncher.addSamsungAccount(this);
		}
	}

	private void launchResponse(String data) {
		StoreLauncher.launchRadioApp(this, mLocalPackageScanner.getPackageName());
	}

	/**
	 * Translates a remote-control request into PlaybackClient calls; the play mode is 2 for a
	 * personal station, 3 for station type "03" and 1 otherwise.
	 */
	private void remoteControl(RemoteControlRequest request) {
		Logger.info(LOG_TAG, "remoteControl", "control - " + request);

		String stationId = request.getStationId();
		String trackId = request.getTrackId();
		String playState = request.getPlayState();
		boolean isParsonal = request.isMyStation();
		request.getStationSubType();
		String stationType = request.getStationType();

		// The peer can send the text "null" for the track id; it is turned into a real null before
		// playback.
		if ("null".equals(trackId)) {
			trackId = null;
		}

		int playMode;
		if (isParsonal) {
			playMode = Integer.parseInt("02");
		} else {

			if ("03".equals(stationType)) {
				playMode = Integer.parseInt("03");

			} else {
				playMode = Integer.parseInt("01");
			}
		}

		// "play" and "pause" both go through playStation, with state 1 and 2 respectively, the
		// station id and the mode computed above.
		if ("play".equals(playState)) {
			PlaybackClient.getInstance(getApplicationContext()).playStation(stationId, trackId,
					1, playMode, null);
		} else if ("pause".equals(playState)) {
			PlaybackClient.getInstance(getApplicationContext()).playStation(stationId, trackId,
					2, playMode, null);
		} else if ("playpause".equals(playState)) {
			PlaybackClient.getInstance(getApplicationContext()).togglePlayback();
		} else if ("backward".equals(playState)) {
			PlaybackClient.getInstance(getApplicationContext()).onSystemVolumeChanged();
		} else if ("backward_force".equals(playState)) {
			// Replays the previous track within the given station and keeps the current state:
			// playing gives 1, anything else 2; with no previous track the track id is null.
			Track backTrack = PlaybackClient.getInstance(getApplicationContext()).getPrevTrack();
			int state = PlaybackClient.getInstance(getApplicationContext()).isPlaying() ? 1 : 2;
			String trackItemId = backTrack != null ? backTrack.getTrackId() : null;
			PlaybackClient.getInstance(getApplicationContext()).playStation(stationId, trackItemId, state, playMode, null);
		} else if ("forward".equals(playState)) {
			PlaybackClient.getInstance(getApplicationContext()).playNext(false);
		} else if ("fastforward".equals(playState)) {
			PlaybackClient.getInstance(getApplicationContext()).playNext(false);
		} else if ("rewind".equals(playState)) {
			PlaybackClient.getInstance(getApplicationContext()).onSystemVolumeChanged();
		}
	}

	/**
	 * Reports the current music stream level to every peer.
	 */
	private void volumeInd() {
		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		VolumeMessage message = new VolumeMessage(volume);
		try {
			send(message.toJson().toString(), true);
			Logger.debug(LOG_TAG, "volumeInd", " send volumeInd~!");
		} catch (JSONException e) {
			Logger.errorWithThrowable(LOG_TAG, "volumeInd", " JSONException", e);
		}
	}

	private void exitInd() {
		ExitMessage message = new ExitMessage();
		try {
			send(message.toJson().toString(), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void errorReportInd(int errorNo) {
		ErrorReportMessage message = new ErrorReportMessage(errorNo);
		try {
			send(message.toJson().toString(), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request is parsed only to validate its fields; the close itself is a broadcast with no
	 * payload.
	 */
	private void closePopupResponse(String data) throws MandatoryFieldNotFoundException, JSONException {
		Intent i_receiver = new Intent();
		ClosePopupRequest request = new ClosePopupRequest();
		request.parse(data);

		i_receiver.setAction("com.samsung.radio.service.request_close_error_dialog");
		getApplicationContext().sendBroadcast(i_receiver);
	}

	/**
	 * Forwards the error number from the close-dialog broadcast to the peer.
	 */
	private void closePopupInd(int errorNo) {
		ClosePopupMessage message = new ClosePopupMessage(errorNo);
		try {
			send(message.toJson().toString(), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the station is gone from the table, the peer gets a fresh status and then a delete
	 * indication; the station looked up after the exists check may be null, in which case only an
	 * error is logged.
	 */
	private boolean checkStationAvailable(String stationId) {
		boolean exist = true;
		if (!StationTable.getInstance().exists(stationId)) {
			statusInd();
			stationDeleteInd(StationTable.getInstance().getStation(stationId));
			exist = false;
		}

		return exist;
	}

	private void stationDeleteInd(Station station) {
		if (station == null) {
			Logger.error(LOG_TAG, "stationDeleteInd", "station is null!!");
		} else {
			StationDeleteMessage message = new StationDeleteMessage(station.getGenreId(), station.getStationId());
			try {
				send(message.toJson().toString(), true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only codes 2000, 2001 and 2005 trigger anything; for 2000 the server package is resolved and
	 * installed, for 2001 and 2005 the product page is opened with the phone and peer model data.
	 */
	private void launchUpdateApp() {
		switch (mResultCode) {
		case 2000:
			mServerPackageScanner.resolvePackage(this, false, new ResolveCallback() {

				@Override
				public void onResolved() {
					StoreLauncher.installApplication(SAMusicRadioProviderImpl.this,
							mServerPackageScanner.getPackageName());
				}
			});
			break;
		case 2001:
		case 2005:
			StoreLauncher.openProductDetail(this, "com.samsung.accessory.saproviders.samusicradio", Build.MODEL, mGearModelName, mGearPlatformVersion);
			break;
		}
	}

	private void dormancyTimerInd(boolean param) {
		DormancyTimerMessage message = new DormancyTimerMessage();
		try {
			send(message.toJson().toString(), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a volume command to the music stream and reports whether the reported level changed.
	 */
	private boolean setVolume(int volume) {
		Logger.debug(LOG_TAG, "setVolume", " volume = " + volume);

		boolean volumeChanged = true;
		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		int originVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = originVolume;
		// Any value other than -2 and -1 is treated as a level and set directly, with no UI flag.
		switch (volume) {
		case -2: // mute CMD
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			break;
		case -1: // mute off CMD
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			break;
		default: // unmute & volume control mode
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			break;
		}

		// ADJUST_SAME leaves the level as it is but shows the volume UI on the phone.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
				AudioManager.FLAG_SHOW_UI);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Requesting level 5 while at 5 returns false, and the caller then echoes level 5 back to
		// the peer.
		if (originVolume == currentVolume) {
			volumeChanged = false;
		} else {
			volumeChanged = true;
		}

		return volumeChanged;
	}

	/**
	 * Checks the recently played stations after a station-table change and tells the peer about
	 * each one that was deleted.
	 */
	protected void onStationChanged() {
		ArrayList<String> delIds = new ArrayList<String>();

		// Holding the lock keeps onMusicStatusChanged and onServiceConnected from adding stations
		// during the scan.
		synchronized (mLastPlayedStation) {
			if (mLastPlayedStation.size() > 0) {
				Logger.info(LOG_TAG, "onStationChanged", "played station size - " + mLastPlayedStation.size());
				Iterator<String> keysItr = mLastPlayedStation.keySet().iterator();

				Station station;

				while (keysItr.hasNext()) {

					String id = keysItr.next();
					station = mLastPlayedStation.get(id);
					if (station != null) {
						Logger.error(LOG_TAG, "onStationChanged", "station id - " + station.getStationId());
						boolean exist = StationTable.getInstance().exists(station.getStationId());
						// A station with status 1 is kept even when it is no longer in the table.
						boolean isDownloading = (station.getStatus() == 1);

						if (!exist && !isDownloading) {
							delIds.add(station.getStationId());
							stationDeleteInd(station);
						}
					} else {
						Logger.error(LOG_TAG, "onStationChanged", "station is null");
					}
				}

				// Removal waits until the key iteration is finished, since removing through the
				// map while iterating its key set would throw ConcurrentModificationException.
				if (delIds.size() > 0) {
					Iterator<String> it = delIds.iterator();
					while (it.hasNext()) {
						mLastPlayedStation.remove(it.next());
					}
				}
			} else {
				Logger.error(LOG_TAG, "onStationChanged", "no played station");
			}
		}
	}

	/**
	 * Sends the visible genre list when it differs from the last one sent: by count first, then by
	 * membership.
	 */
	protected void onGenreVisibleChanged() {
		boolean needSend = false;

		int visibleGenreCount = 0;
		ArrayList<String> goalGenreList = (ArrayList<String>) ProviderLoader.loadVisibleGenreList();

		if (goalGenreList != null) {
			visibleGenreCount = goalGenreList.size();
		}

		int lastCount = mLastVisibleGenre.size();
		// On a count change the new list becomes the baseline right away; a null list counts as
		// zero genres.
		if (lastCount != visibleGenreCount) {
			needSend = true;
			mLastVisibleGenre = goalGenreList;
		} else {
			// With equal counts, a genre that was not in the baseline means a change; for example
			// baseline [a, b] and new [a, c] sends because c is new, while any reordering sends
			// nothing.
			if (goalGenreList != null) {
				for (String genreId : goalGenreList) {
					if (!mLastVisibleGenre.contains(genreId)) {
						needSend = true;
						Logger.info(LOG_TAG, "onGenreVisibleChanged", "genre (" + genreId + ") is added");
						break;
					}
				}
			}
			Logger.debug(LOG_TAG, "onGenreVisibleChanged", "same count");
		}

		// The baseline can become null when the loaded list was null; it is reset to an empty list
		// so later size calls work.
		if (mLastVisibleGenre == null) {
			mLastVisibleGenre = new ArrayList<String>();
		}

		if (needSend) {
			Logger.info(LOG_TAG, "onGenreVisibleChanged", "visible genre - " + visibleGenreCount + ", last count - "
					+ lastCount);
			GenreVisibilityMessage message = new GenreVisibilityMessage(goalGenreList);
			try {
				send(message.toJson().toString(), true);
			} catch (JSONException e) {
				Logger.errorWithThrowable(LOG_TAG, "onGenreVisibleChanged", " JSONException", e);
			}
		} else {
			Logger.info(LOG_TAG, "onGenreVisibleChanged", "genre not changed.");
		}
	}

	/**
	 * Sends the complete personal station list on every change, with no comparison against earlier
	 * data.
	 */
	protected void onMyStationChanged() {
		ArrayList<Station> stations = (ArrayList<Station>) ProviderLoader.loadAllMyStationList();
		if (mLastVisibleGenre == null) {
			stations = new ArrayList<Station>();
		}

		Logger.info(LOG_TAG, "onMyStationChanged", "Station count is " + stations.size());
		StationChangeMessage message = new StationChangeMessage(stations);
		try {
			send(message.toJson().toString(), true);
		} catch (JSONException e) {
			Logger.errorWithThrowable(LOG_TAG, "onMyStationChanged", " JSONException", e);
		}
	}

	/**
	 * A null playlist load sends nothing; otherwise every playlist is sent.
	 */
	protected void onPlaylistChanged() {
		ArrayList<Playlist> playlists = (ArrayList<Playlist>) ProviderLoader.loadAllPlayList();
		if (playlists == null) {
			Logger.error(LOG_TAG, "onPlaylistChanged", "returns null");
			return;
		}

		Logger.info(LOG_TAG, "onPlaylistChanged", "playlist count is " + playlists.size());
		PlaylistChangeMessage message = new PlaylistChangeMessage(playlists);
		try {
			send(message.toJson().toString(), true);
		} catch (JSONException e) {
			Logger.errorWithThrowable(LOG_TAG, "onPlaylistChanged", " JSONException", e);
		}
	}

	protected void onSignIn() {
		supportFeatureInd();
	}

	protected void onSignOut() {
		sendSignOutInd();
	}

	/**
	 * Only the "network" type is handled; state 2 means unavailable and every other value,
	 * including the -1 default, means available.
	 */
	protected void onSystemStatusChanged(final Intent intent) {
		String type = intent.getStringExtra("ext_type");
		int state = intent.getIntExtra("ext_state", -1);

		Logger.info(LOG_TAG, "onSystemStatusChanged", "TYPE - " + type + " State - " + state);

		if ("network".equals(type)) {
			boolean isAvailable = true;
			switch (state) {
			case 2:
				isAvailable = false;
				break;
			}

			try {
				send(new NetworkMessage(isAvailable).toJson().toString(), true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * analysis music status changed intent
	 */
	public void onMusicStatusChanged(final Intent intent) throws RemoteException {
		// Maps a playback or account broadcast to the matching indication for the peers; without
		// any peer connection it returns before queuing or arming the self-stop timer.
		String action = intent.getAction();
		Logger.debug(LOG_TAG, "onMusicStatusChanged", " action : " + action);
		if (!hasConnection()) {
			Logger.error(LOG_TAG, "onMusicStatusChanged", "no connections");
			return;
		} 
		
		// The action alone is queued; replay in onServiceConnected builds a new Intent without
		// extras, so replayed error numbers become 0 and other extras take their defaults.
		if (mPlaybackService == null) {
			synchronized (mPendingAction) {
				mPendingAction.add(action);
				return;
			}
		}
		
		boolean sendStatus = false;

		// Track, state and source changes record the current station in the recent-station map and
		// are the only actions that end with a status indication.
		if ("com.samsung.radio.service.player.track_changed".equals(action)
				|| "com.samsung.radio.service.player.state_changed".equals(action)
				|| "com.samsung.radio.service.player.source_updated".equals(action)) {
			sendStatus = true;
			Logger.debug(LOG_TAG, "onMusicStatusChanged", "track changed. so load track info.");
			Station station = mPlaybackService.getCurrentStation();
			if (station != null) {
				synchronized (mLastPlayedStation) {
					mLastPlayedStation.put(station.getStationId(), station);
					Logger.info(LOG_TAG, "onMusicStatusChanged",
							"played station size - " + mLastPlayedStation.size());
				}
			}
		} else if ("com.samsung.radio.service.player.volume_changed".equals(action)) {
			volumeInd();
		} else if ("com.samsung.radio.service.prefetch.notify_prefetch_done".equals(action)) {
			sendStatus = false;
			modeChangedInd("mode-change-ind", "3");
		} else if ("com.samsung.radio.service.player.exit".equals(action)) {
			exitInd();
		} else if ("com.samsung.radio.service.player.error_report".equals(action)) {
			errorReportInd(intent.getIntExtra("ext_error_reportno", 0));
		} else if ("com.samsung.radio.service.error_report".equals(action) || "com.samsung.radio.service.playing.error_report".equals(action)) {
			Logger.error(LOG_TAG, "onMusicStatusChanged", "Error : " + action);
			errorReportInd(intent.getIntExtra("com.samsung.radio.service.errorNo", 0));
		} else if ("com.samsung.radio.service.player.dormancy_timer".equals(action)) {
			dormancyTimerInd(true);
		} else if ("com.samsung.radio.service.indicate_change_country".equals(action)) {
			exitInd();
		} else if ("com.samsung.radio.service.indicate_close_error_dialog".equals(action)) {
			closePopupInd(intent.getIntExtra("com.samsung.radio.service.errorNo", 0));
		} else if ("com.samsung.radio.service.indicate_app_update_check".equals(action)) {
			// Missing extras default to version 1.0, no forced update and noUpdate true.
			updateStatusInd(intent.getDoubleExtra("gearInterfaceVersion", 1.0d), intent.getBooleanExtra(
					"ForceUpdateStatus", false), intent.getBooleanExtra("noUpdate", true));
		} else if ("com.samsung.radio.service.system_state_changed".equals(action)) {
			onSystemStatusChanged(intent);
		} else if ("com.samsung.radio.account.ACTION_LOGIN_RESULT".equals(action)) {
			// State 2 is the fallback if reading the extra throws; a missing extra gives -1, which
			// matches no case.
			int state = 2;
			try {
				state = intent.getIntExtra("com.samsung.radio.account.EXTRA_STATE", -1);
				Logger.info(LOG_TAG, "onMusicStatusChanged", "state - " + state);
			} catch (Exception e) {
				state = 2;
				Logger.info(LOG_TAG, "onMusicStatusChanged", "Exception and  state - " + state);
				e.printStackTrace();
			}

			// State 1 signs in, state 3 signs out, and state 2 signs in only when the remote
			// service is bound and returns a user.
			switch (state) {
			case 1:
				onSignIn();
				break;
			case 2:
				if(mMusicRadioService != null) {
					if(mMusicRadioService.getUser(-1) != null) {
						Logger.info(LOG_TAG, "onMusicStatusChanged", "user is not null so sign in case");
						onSignIn();
					}
				}
				break;
			case 3:
				onSignOut();
				break;
			}
		} else if ("com.samsung.radio.offline.offline_mode_changed".equals(action)) {
			// A missing mode extra gives -1, which offlineModeChangeInd turns into the current
			// mode.
			int mode = intent.getIntExtra("com.samsung.radio.offline.MODE", -1);
			Logger.info(LOG_TAG, "onMusicStatusChanged", "Offline mode is changed. mode:" + mode);
			offlineModeChangeInd("mode-change-ind", mode);
		}

		if (sendStatus && !"com.samsung.radio.service.system_state_changed".equals(action)) {
			statusInd();
		}
		// Every handled broadcast rearms the timer, which only posts a stop while no peer is
		// connected.
		scheduleSelfStop();
	}

	private void sendSignOutInd() {
		SignoutMessage message = new SignoutMessage();
		try {
			send(message.toJson().toString(), true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends nothing when the status cannot be built, either because the playback service is
	 * unbound or because a remote call failed.
	 */
	private void statusInd() {
		SAPStatusData music = null;
		try {
			music = makeStatusData();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		if (music != null) {
			StatusMessage message = new StatusMessage(music);
			try {
				send(message.toJson().toString(), true);
			} catch (JSONException e) {
				Logger.errorWithThrowable(LOG_TAG, "onMusicStatusChanged", " JSONException", e);
			}
		}
	}

	/**
	 * Builds the status from the playback service: previous, current and next track, play state,
	 * station type and subtype, liked flag, back-skip ability, music volume and skip count.
	 */
	private SAPStatusData makeStatusData() throws RemoteException {
		SAPStatusData music = null;

		String subType = null;
		boolean isLiked = false;
		String stationType = null;
		int index = -1;

		if (mPlaybackService == null) {
			Logger.error(LOG_TAG, "makeStatusData", "service is null!");
			return null;
		}

		// Each track is wrapped in a new Track; those whose id is null are replaced by null below,
		// so the status carries only real tracks.
		Track prev = new Track(mPlaybackService.getPrevTrack());
		Track current = new Track(mPlaybackService.getCurrentTrack());
		Track next = new Track(mPlaybackService.getNextTrack());

		// When metadata is enabled back-skipping is always reported as off; otherwise the service
		// decides.
		boolean metadata = PlaybackClient.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
				.getMetadataEnabled();
		boolean isBackSkippable = true;
		if (metadata) {
			isBackSkippable = false;
		} else {
			isBackSkippable = mPlaybackService.isBackSkipable();
		}

		Station station = mPlaybackService.getCurrentStation();

		String genreId = null;
		if (station != null) {
			genreId = station.getGenreId();
			stationType = station.getStationType();
			subType = station.getSubType();
			// Liked means station status 1.
			isLiked = station.getStatus() == 1 ? true : false;
			// Without a subtype, a station of type "01" gets "2" when liked and "1" when not, and
			// every other type gets "0".
			if (subType == null) {
				subType = "0";
				if ("01".equals(stationType)) {
					subType = isLiked ? "2" : "1";
				}
			}
			// The skip count is read only when a station exists; otherwise index stays -1 and is
			// not set on the status.
			index = mPlaybackService.getSkipCount();

		}

		// The station's genre id is written into each kept track through setArtistNameRaw.
		if (prev != null) {
			Logger.debug(LOG_TAG, "makeStatusData", "previous track - " + prev);
			if (prev.getTrackId() != null) {
				prev.setArtistNameRaw(genreId);
			} else {
				prev = null;
			}
		}

		if (current != null) {
			Logger.debug(LOG_TAG, "makeStatusData", "current track - " + current);
			if (current.getTrackId() != null) {
				current.setArtistNameRaw(genreId);
			} else {
				current = null;
			}
		}

		if (next != null) {
			Logger.debug(LOG_TAG, "makeStatusData", "next track - " + next);
			if (next.getTrackId() != null) {
				next.setArtistNameRaw(genreId);
			} else {
				next = null;
			}
		}

		String play = "pause";
		if (mPlaybackService.isPlaying()) {
			play = "play";
		}

		int volume = 0;
		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		Logger.debug(LOG_TAG, "makeStatusData", "Play State - " + play);

		// The volume is the music stream level, read at the moment the status is built.
		music = SAPStatusData.create(volume, prev, current, next, play, stationType, subType, isLiked, isBackSkippable);

		if (index >= 0) {
			music.setIndex(index);
		}

		return music;
	}

	/**
	 * Returns whether a connection request was issued; the outcome arrives later in
	 * onServiceConnectionResponse.
	 */
	public boolean establishConnection(SAPeerAgent peer) {
		if (peer != null) {
			Logger.info(LOG_TAG, "establishConnection", "Making peer connection");
			requestServiceConnection(peer);
			return true;
		} else {
			return false;
		}
	}

	public void findPeers() {
		findPeerAgents();
	}

	/**
	 * Sends the message to every connected peer.
	 * 
	 * @param isSec
	 *            logs the message if true
	 */
	private boolean send(String message, boolean isSec) {
		// Writes the message to every registered connection; true means there was at least one
		// connection and a non-null message, even when individual writes failed with IOException.
		boolean ret = false;
		if (isSec) {
			Logger.info(LOG_TAG, "send", "msg - " + message);
		}

		if (!hasConnection()) {
			Logger.error(LOG_TAG, "send", "no connections");
		} else {
			if (message != null) {
				// Iterates over a copy of the ids so connections removed meanwhile do not break
				// the loop; a removed id yields null and is skipped.
				ArrayList<Integer> sppIds = new ArrayList<Integer>(mConnectionsMap.keySet());
				for (Integer sppId : sppIds) {
					ConnectionChannel connection = mConnectionsMap.get(sppId);
					if (connection != null) {
						try {
							connection.send(MUSICRADIO_CHANNEL_ID, message.getBytes());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * SecureSend
	 * 
	 * @param isSec
	 *            logs the message if true
	 */
	private boolean secureSend(String message, boolean isSec) {
		// Same fan-out as send but through each channel's secureSend; its two callers pass false,
		// so message contents are not logged.
		boolean ret = false;
		if (isSec) {
			Logger.info(LOG_TAG, "secureSend", "msg - " + message);
		}

		if (!hasConnection()) {
			Logger.error(LOG_TAG, "secureSend", "no connections");
		} else {
			if (message != null) {
				ArrayList<Integer> sppIds = new ArrayList<Integer>(mConnectionsMap.keySet());
				for (Integer sppId : sppIds) {
					ConnectionChannel connection = mConnectionsMap.get(sppId);
					if (connection != null) {
						try {
							// getBytes uses the platform default charset, matching the
							// default-charset decoding in onReceive.
							connection.secureSend(MUSICRADIO_CHANNEL_ID, message.getBytes());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Clears both update bits before starting a new check, so a result from an earlier check
	 * cannot be combined with the current mResultCode; the store data request is skipped when the
	 * service is unbound.
	 */
	public void startUpdateCheck(String modelName, String platformVersion, String appId, String version) {
		mProviderUpdateFlag = 0;
		appUpdateCheck(modelName, platformVersion, appId, version);
		try {
			if (mMusicRadioService != null) {
				mMusicRadioService.getStoreData(-1);
			} else {
			    Logger.error(LOG_TAG, "startUpdateCheck", "service is null. maybe not bound yet.");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the update status only after both inputs are present: a positive mResultCode from
	 * updateStatusInd and bit 1 from the update check.
	 */
	private void pingSendUpdateStatusInd() {
		Logger.info(LOG_TAG, "pingSendUpdateStatusInd", "result - " + mResultCode + ", update flag - "
				+ mProviderUpdateFlag);

		if (mResultCode > 0) {
			if ((mProviderUpdateFlag & 1) == 1) {
				
				// A provider update always forces 2001; without one, a 2001 from a higher
				// interface version becomes 2004, so 2001 is sent only when the provider has an
				// update. For example code 2003 with flag 0x11 sends 2001.
				if ((mProviderUpdateFlag & 0x10) == 0x10) {
					Logger.info(LOG_TAG, "pingSendUpdateStatusInd", "provider update exist");
					mResultCode = 2001;
				} else {
					if(mResultCode == 2001) {
						mResultCode = 2004;
					}
				}

				UpdateStatusMessage message = new UpdateStatusMessage(mResultCode);
				try {
					send(message.toJson().toString(), true);
				} catch (JSONException e) {
					Logger.errorWithThrowable(LOG_TAG, "pingSendUpdateStatusInd", " JSONException", e);
				}
			}
		}
	}

	/**
	 * Lazily starts the handler thread, then cancels any pending stop and posts a new one only if
	 * no peer is connected, so each call restarts the full 30-second wait.
	 */
	private void scheduleSelfStop() {
		if (mSelfStopHandlerThread == null) {
			mSelfStopHandlerThread = new HandlerThread("MusicRadioHandlerThread");
			mSelfStopHandlerThread.start();
		}
		if (mSelfStopHandler == null) {
			mSelfStopHandler = new Handler(mSelfStopHandlerThread.getLooper());
		}

		mSelfStopHandler.removeCallbacks(mSelfStopTimer);
		if (mConnectionsMap.size() == 0) {
			mSelfStopHandler.postDelayed(mSelfStopTimer, SELF_STOP_TIMEOUT);
		}
	}

	private final Runnable mSelfStopTimer = new Runnable() {

		@Override
		public void run() {
			// The count is checked again when the timer fires, so a peer that connected during the
			// wait keeps the service running.
			int connectionSize = mConnectionsMap.size();
			Logger.info(LOG_TAG, "run", "stop self timer invoked!!. size - " + connectionSize);
			if (connectionSize == 0) {
				SAMusicRadioProviderImpl.this.stopSelfResult(mStartId);
			}
		}
	};

	/**
	 * Socket for one peer: incoming bytes go to onDataAvailableonChannel with this connection's id
	 * as the source, and a lost connection is unregistered before the self-stop timer is armed.
	 */
	public class SAMusicProviderConnection extends SASocket implements ConnectionChannel {
		private static final String LOG_TAG = "SAMusicProviderConnection";
		private int mConnectionId;

		public SAMusicProviderConnection() {
			super(SAMusicProviderConnection.class.getName());
		}

		@Override
		public void onReceive(final int channel, final byte[] data) {
			// Decoded with the platform default charset, as send encodes.
			String dataString = new String(data);
			SAMusicRadioProviderImpl.this.onDataAvailableonChannel(String.valueOf(this.mConnectionId),
					channel, dataString);
		}

		@Override
		public void onError(final int channelId, final String errorString, final int error) {
			Logger.error(LOG_TAG, "Connection", " is not alive " + "ERROR: " + errorString + "  " + error);
		}

		@Override
		protected void onServiceConnectionLost(int reason) {
			Logger.error(LOG_TAG, "onServiceConectionLost", "  for peer = " + mConnectionId + "" + "error code ="
					+ reason);
			// Unregistering first means scheduleSelfStop sees the reduced count and can start the
			// stop timer when this was the last peer.
			SAMusicRadioProviderImpl.this.unregisterDataConnection(mConnectionId);
			scheduleSelfStop();
		}

		@Override
		public int getConnectionId() {
			return mConnectionId;
		}

		@Override
		public void setConnectionId(int id) {
			mConnectionId = id;
		}
	}

	/**
	 * Called once for each bound service; the component is identified by its short class name, and
	 * the queued work runs only after both references are set.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.info(LOG_TAG, "onServiceConnected", "service connected. component - " + name);

        // Any component whose short class name contains "Play" is taken as the playback service,
        // everything else as the radio service.
        if (name.getShortClassName().contains("Play")) {
            mPlaybackService = IPlaybackService.Stub.asInterface(service);
        } else {
            mMusicRadioService = IMusicRadioRemoteService.Stub.asInterface(service);
        }

		if (mPlaybackService == null || mMusicRadioService == null) {
			// do nothing
		} else {

			try {
				Track cuurent = new Track(mPlaybackService.getCurrentTrack());
				Logger.info(LOG_TAG, "onServiceConnected", "current track is " + cuurent);

				// The station playing at bind time seeds the recent-station map, so a later table
				// change can still report its deletion.
				Station station = mPlaybackService.getCurrentStation();
				if (station != null) {
					synchronized (mLastPlayedStation) {
						mLastPlayedStation.put(station.getStationId(), station);
						Logger.info(LOG_TAG, "onMusicStatusChanged",
								"played station size - " + mLastPlayedStation.size());
					}
				}

				synchronized (mPendingRequest) {
					Logger.info(LOG_TAG, "onServiceConnected", "pending request size - " + mPendingRequest.size());
					// Replay runs in the order requests arrived, on this callback's thread.
					for (PendingRequest request : mPendingRequest) {
						onDataAvailableonChannel(request.getSourceId(), request.getChannel(), request.getData());
					}

					mPendingRequest.clear();
				}

				synchronized (mPendingAction) {
					Logger.info(LOG_TAG, "onServiceConnected", "pending callback size - " + mPendingAction.size());
					for (String action : mPendingAction) {
						// Replayed actions still go through the connection check and may each arm
						// the self-stop timer.
						onMusicStatusChanged(new Intent(action));
					}

					mPendingAction.clear();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The exit indication goes to the peers before the matching reference is cleared; later
	 * requests then queue or fail the null checks.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.info(LOG_TAG, "onServiceDisconnected", "service disconnected. - " + name);

		exitInd();
		if (name.getShortClassName().contains("Play")) {
			mPlaybackService = null;
		} else {
			mMusicRadioService = null;
		}
	}

	/**
	 * Lets an in-process client reach this service instance after binding.
	 */
	public class LocalBinder extends Binder {
		public SAMusicRadioProviderImpl getService() {
			return SAMusicRadioProviderImpl.this;
		}
	}

	/**
	 * Both clients use this object as their ServiceConnection, so each binding ends in
	 * onServiceConnected.
	 */
	private void bindService() {

		Logger.debug(LOG_TAG, "bindService", "Bind PlaybackService & MusicRadioService");
		PlaybackClient.getInstance(this).bindService2(this);
		MusicRadioRemoteClient.getInstance(this).bindService2(this);

	}

	private void unbindService() {
		Logger.debug(LOG_TAG, "unbindService", "Unbind PlaybackService & MusicRadioService");
		PlaybackClient.getInstance(this).unbindService2(this);
		MusicRadioRemoteClient.getInstance(this).unbindService2(this);
	}

	/**
	 * Holds one deferred peer request: its source id, channel and raw JSON, as passed later to
	 * onDataAvailableonChannel.
	 */
	private static class PendingRequest {

		private String sourceId;
		private int channel;
		private String data;

		public static PendingRequest create(final String sourceId, final int channel, final String data) {
			PendingRequest request = new PendingRequest();
			request.sourceId = sourceId;
			request.channel = channel;
			request.data = data;

			return request;
		}

		public String getSourceId() {
			return sourceId;
		}

		public int getChannel() {
			return channel;
		}

		public String getData() {
			return data;
		}
	}

	/**
	 * Sends the offline mode and, for modes 1 and 2, the offline station list.
	 */
	private void offlineModeChangeInd(String action, int mode) {
		// Nothing is sent when the service is unbound or the remote interface reports a version
		// below 1.4; a failed version query counts as 1.0.
		if (mMusicRadioService != null) {
			double version = 1.0f;
			try {
				version = mMusicRadioService.getAIDLVersion();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Logger.info(LOG_TAG, "offlineModeChangeInd", "version - " + version);

			if (version >= 1.4) {
				Logger.info(LOG_TAG, "offlineModeChangeInd", "");

				try {
					String offlineMode = Integer.toString(mode);
					ArrayList<Station> stationList = null;

					// Mode 2 is dropped while the service reports online mode; mode 1, or mode 2
					// while offline, attaches the downloaded station list.
					if (mode == 1 || mode == 2) {
						if (mode == 2 && !mMusicRadioService.getOfflineMode()) {
							Logger.info(LOG_TAG, "offlineModeChangeInd",
									"Offline Station List is changed in onLine mode");
							return;
						}
						stationList = (ArrayList<Station>) ProviderLoader.loadOfflineStationList();
						offlineMode = Integer.toString(mode);
					} else if (mode == -1) {
						offlineMode = mMusicRadioService.getOfflineMode() ? "1" : "0";
					}

					DownloadedStationsMessage message = new DownloadedStationsMessage(action, offlineMode, stationList);

					try {
						send(message.toJson().toString(), true);
					} catch (JSONException e) {
						Logger.errorWithThrowable(LOG_TAG, "OfflineModeChangedInd", " JSONException", e);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends only a mode value with no station list; after prefetch completes it is called with
	 * mode "3".
	 */
	private void modeChangedInd(String action, String offlineMode) {
		DownloadedStationsMessage message = new DownloadedStationsMessage(action, offlineMode, null);

		try {
			send(message.toJson().toString(), true);
		} catch (JSONException e) {
			Logger.errorWithThrowable(LOG_TAG, "modeChangedInd", " JSONException", e);
		}
	}
}
