/*
 * Turns player command intents into calls on the playback service stub, and runs each one on the
 * main thread in the order it was posted. postIntent copies the intent into a message for a
 * handler on the main looper. That handler's handleMessage matches the action string and calls the
 * matching stub method, passing extras such as the station id and the show-toast flag. After most
 * commands, resetDormancyIfNeeded asks PlaybackService to reset dormancy when no activity is
 * resumed and the DormancyCount feature is on. detach clears the shared stub reference, and after
 * that, queued commands only log an error.
 */
package com.samsung.radio.service.playback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;

public class PlaybackCommandHandler {
    private final static String TAG = PlaybackCommandHandler.class.getSimpleName();

    /**
     * Service
     */
    private PlaybackServiceStub service = null;

    /**
     * Command handler
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so commands are handled one at a time in post order; a message
        // whose obj is not an Intent is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
	
	        if(msg.obj instanceof Intent) {
		        Intent intent = (Intent) msg.obj;
                final String action = intent.getAction();
		        // A command still queued after detach finds the service field null and is dropped
		        // with an error log instead of being run.
		        final PlaybackServiceStub stub = service;

                if(PlaybackCommandHandler.this.service != null) {

                    if (action == null) {
                        Logger.error(TAG, "handleIntent", "service or action is null");
                    } else {
	                    // The toast flag defaults to true when the sender leaves it out, and is
	                    // passed on to each command that takes one.
	                    final boolean showToast = intent.getBooleanExtra("param_show_toast", true);
                        if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAYSTATION".equals(action)) {
                            final String stationId = intent.getStringExtra("param_station_id");
                            // Missing extras fall back to play type 1 and play station type -1.
                            final int intType = intent.getIntExtra("param_play_type", 1);
                            final int playStationType = intent.getIntExtra("param_play_station_type", -1);
                            if(stationId != null) {
                                stub.playStation2(stationId, null, intType, playStationType, null, showToast);

                                // The analytics record is built from what the stub reports after
                                // playStation2 has returned. A null current station or any other
                                // exception thrown here is caught and printed, so a logging
                                // failure never reaches the play request, which has already been
                                // made.
                                try {
                                    Intent submitIntent = new Intent("com.samsung.radio.submitlog.START_PLAY_STATION");
                                    Station station = stub.getCurrentStation2(); 
                                    submitIntent.putExtra("GenreID", station.getGenreId());
                                    submitIntent.putExtra("GenreName", station.getGenreName());
                                    submitIntent.putExtra("StationID", station.getStationId());
                                    submitIntent.putExtra("StationName", station.getStationTitle());
                                    submitIntent.putExtra("StationType", station.getStationType());

                                    Track track = stub.getCurrentTrack2();
                                    // Track fields are optional: with no current track, the record
                                    // carries only the station fields.
                                    if(track != null) {
                                        submitIntent.putExtra("TrackID", track.getTrackId());
                                        submitIntent.putExtra("TrackName", track.getTrackTitle());
                                        submitIntent.putExtra("TrackAlbumID", track.getAlbumId());
                                        submitIntent.putExtra("TrackAlbumName", track.getAlbumTitle());
                                        submitIntent.putExtra("TrackArtistID", track.getFirstArtistId());
                                        submitIntent.putExtra("TrackArtistName", track.getReadableArtists());
                                    }

                                    AnalyticsLogger.getInstance(stub.service).logTrackIntent(submitIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Logger.error(TAG, "handleIntent", "stationId is null!!");
                            }

                            // Runs even when stationId is null and nothing was played.
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAY".equals(action)) {
                            stub.resumePlayback(showToast);
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE".equals(action)) {
                            stub.pauseInternal(true, true);
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV".equals(action)) {
                            // The first argument is fixed to true, and param_force_move defaults
                            // to false when absent.
                            stub.schedulePrev(true, intent.getBooleanExtra("param_force_move", false),
                                    showToast);
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT".equals(action)) {
                            stub.next2(false, true, showToast);
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_EXIT".equals(action)) {
                            // Exit is handed straight to the service and is not followed by a
                            // dormancy reset.
                            stub.getService().exit();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_STOP".equals(action)) {
                            stub.stopAndRelease();
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_TOGGLE_PLAY".equals(action)) {
                            // Picks pause or resume from the stub's current playing state, using
                            // the same pause arguments as the PAUSE command.
                            if (stub.isPlaying2()) {
                                stub.pauseInternal(true, true);
                            } else {
                                stub.resumePlayback(showToast);
                            }
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT_STATION".equals(action)) {
                            stub.nextStation2(showToast);
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV_STATION".equals(action)) {
                            stub.prevStation2(showToast);
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT_GENRE".equals(action)) {
                            stub.nextGenre2(showToast);
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV_GENRE".equals(action)) {
                            stub.prevGenre2(showToast);
                            resetDormancyIfNeeded();
                        }  else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_RESET_DORMANCY".equals(action)) {
                        	// resetDormancyIfNeeded is not called here, because that method itself
                        	// sends this action, so calling it would issue the reset again.
                        	stub.resetDormancy();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NOTIFY_META_AGAIN".equals(action)) {
                            stub.refreshRemoteControl();;
                            resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NOTIFY_BAN_SONG".equals(action)) {
                        	stub.notifyBanSong();
                        	resetDormancyIfNeeded();
                        } else if ("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NOTIFY_DORMANCY_EXPIRED".equals(action)) {
                            // Expiry is passed on without resetting dormancy. An action that
                            // matches no branch falls through and has no effect.
                            stub.notifyDormancyTimerExpired();
                        }
                    }
                } else {
                    Logger.error(TAG, "handleIntent", "WeakReference<PlaybackService> is null");
                }
	        }
        }
    };

    public PlaybackCommandHandler(PlaybackServiceStub service) {
        this.service = service;
    }

    /**
     * Asks PlaybackService, through startService with the RESET_DORMANCY action, to reset
     * dormancy. It does so only when no activity of the app is resumed and the DormancyCount
     * feature is supported, and it returns at once after detach.
     */
    private void resetDormancyIfNeeded() {
        final PlaybackServiceStub stub = service;
        if (stub == null) {
            return;
        }
        boolean isAppAvail = false;
        try {
            // A failed cast or call here is caught below and treated as the app not being resumed,
            // so the reset is still sent.
            MusicRadioApp app = (MusicRadioApp) stub.getService().getApplicationContext();
            isAppAvail = MusicRadioApp.isActivityResumed();
        } catch (Exception e) {
            e.printStackTrace();
            isAppAvail = false;
        }
        if (!isAppAvail) {
	        if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DormancyCount)) {
		        Intent intent = new Intent(stub.getService(), PlaybackService.class);
		        intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_RESET_DORMANCY");
		        stub.getService().startService(intent);
	        }
        }
    }

	/**
	 * Queues a copy of the intent for the main-thread handler and returns true. It returns false,
	 * with an error log, when the intent is null or the service has been detached. The copy keeps
	 * later changes the caller makes to its own intent out of the queued command.
	 */
	public boolean postIntent(Intent intent) {
		if (intent == null) {
			Logger.error(TAG, "handleIntent", "intent is null!!");
		} else {
			final String action = intent.getAction();
			// RESET_DORMANCY is left out of the info log, since resetDormancyIfNeeded can send it
			// after most commands.
			if(!"com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_RESET_DORMANCY".equals(action)) {
				Logger.info(TAG, "handleIntent", "action - " + action);
			}

			if (service == null) {
				Logger.error(TAG, "handleIntent", "service reference is null");
			} else {
				Message msg = Message.obtain();
				msg.obj = intent.clone();
				handler.sendMessage(msg);
				return true;
			}
		}
		return false;
	}

	/**
	 * Just clear service reference
	 *
	 * Posted messages will be processed as no-op since the stub is already detached.
	 */
	public void detach() {
		// Only the reference is cleared; messages already queued stay in the handler and reach the
		// null check in handleMessage.
		this.service = null;
	}
}
