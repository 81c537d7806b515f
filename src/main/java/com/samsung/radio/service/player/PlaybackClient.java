/*
 * Process-wide client for PlaybackService built on BoundService. Once the binding connects it
 * keeps the IPlaybackService interface and forwards each playback command or query to it; before
 * that, or after onUnbound, calls only log, and queries return a fallback of false, -1, null or 0.
 * A RemoteException is printed and yields the same fallback, so the return value cannot tell a
 * failed call from an unbound client. Callers must call bindService2 and wait for the connection
 * before any call takes effect.
 */
package com.samsung.radio.service.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.playback.IPlaybackService;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.util.Logger;

/**
 * [ 역할 ] PlaybackClient 서비스 접속을 제공한다.
 *
 */

public class PlaybackClient extends BoundService {
    private static final  String logTag = PlaybackClient.class.getSimpleName();

    /**
     * Read without a lock but created under the class lock in getInstance.
     */
    private static volatile PlaybackClient instance = null;

    protected Context appContext = null;
    private ComponentName serviceName = null;

    private IPlaybackService playbackService;
    private boolean metadataEnabled = false;

    private PlaybackClient(Context context) {
        // Keeps the application context, so the singleton does not hold on to the Activity or
        // Service passed in.
        this.appContext = context.getApplicationContext();
        // Returned by getComponentName and passed to listeners that bind after the connection is
        // up.
        serviceName = new ComponentName(context, PlaybackService.class.getName());
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public synchronized static PlaybackClient getInstance(Context context) {
        if(instance == null) {
            instance = new PlaybackClient(context);
        }
        return instance;
    }

    @Override
    protected Context getContext2() {
        return appContext;
    }

    @Override
    protected void onUnbound() {
        // Clearing the interface makes isBound false and sends every later call down the logged
        // no-op path.
        playbackService = null;
    }

    @Override
    protected void onBound(IBinder binder) {
        // asInterface returns the service's own object when it lives in this process and a proxy
        // otherwise.
        playbackService = IPlaybackService.Stub.asInterface(binder);
    }

    @Override
    public boolean isBound() {
        // BoundService uses this to decide whether a late bindService2 caller gets an immediate
        // onServiceConnected.
        return playbackService != null;
    }

    @Override
    protected ComponentName getComponentName() {
        return serviceName;
    }

    @Override
    protected Intent createBindIntent(Context context) {
        // Used for startService and, copied, for bindService in BoundService.
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("com.samsung.radio.service.player.BIND_SERVICE");
        return intent;
    }

    /**
     * Forwards all six arguments unchanged; unlike playStation it also passes resumeAt.
     */
    public void playStationDelayed(String stationId, String seed, int seedType, int repeatLevel,
            int resumeAt, String trackId) {
        if (playbackService != null) {
            try {
                playbackService.playStationDelayed(stationId, seed, seedType, repeatLevel, resumeAt,
                        trackId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(logTag, "playStationDelayed", "mService is null!!");
        }
    }

    /**
     * Same as playStationDelayed without resumeAt; when unbound the request is dropped after
     * logging, not queued.
     */
    public void playStation(String stationId, String seed, int seedType, int repeatLevel, String trackId) {
    	if(playbackService != null) {
			try {
				playbackService.playStation(stationId, seed, seedType, repeatLevel, trackId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.error(logTag, "playStation", "mService is null!!");
		}
    }

    public void onSystemVolumeChanged() {
    	if(playbackService != null) {
			try {
				playbackService.prev();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.error(logTag, "prev", "mService is null!!");
		}
    }

    /**
     * The play flag is passed straight to next.
     */
    public void playNext(boolean play) {
    	if(playbackService != null) {
			try {
				playbackService.next(play);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.error(logTag, "next", "mService is null!!");
		}
    }

    /**
     * Dropped with a log when unbound, like every command here.
     */
    public void playNextStation() {
    	if(playbackService != null) {
			try {
				playbackService.nextStation();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Logger.error(logTag, "nextStation", "mService is null!!");
		}
    }

    public void togglePlayback() {
        if (playbackService != null) {
            try {
                // The state query and the pause or resume are separate remote calls in one try, so
                // a failure on the query skips the action.
                boolean isPlaying = playbackService.isPlaying();
                if (isPlaying) {
                    playbackService.pause();
                } else {
                    playbackService.resume();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(logTag, "togglePlay", "mService is null!!");
        }
    }

    /**
     * Pauses unconditionally, unlike togglePlayback, which asks the service for state first.
     */
    public void pause() {
        if (playbackService != null) {
            try {
                playbackService.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(logTag, "pause", "mService is null!!");
        }
    }

    /**
     * A RemoteException or IllegalStateException falls through to the same error log and false as
     * the unbound case.
     */
    public boolean isPlaying() {
        if (playbackService != null) {
            try {
                return playbackService.isPlaying();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "isPlaying", "mService is null!!");
        return false;
    }

    /**
     * Same fallbacks as isPlaying.
     */
    public boolean isBuffering() {
        if (playbackService != null) {
            try {
                return playbackService.isBuffering();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "isBuffering", "mService is null!!");
        return false;
    }

    /**
     * Only RemoteException is caught here; any other exception from the call propagates to the
     * caller.
     */
    public boolean isPauseable() {
        if (playbackService != null) {
            try {
                return playbackService.isPauseable();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "isPauseable", "mService is null!!");
        return false;
    }

    public boolean isSkipable() {
        if (playbackService != null) {
            try {
                return playbackService.isSkipable();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "isSkipable", "mService is null!!");
        return false;
    }

    /**
     * Separate from isSkipable; each query asks the service on every call and nothing is cached
     * here.
     */
    public boolean isBackSkipable() {
        if (playbackService != null) {
            try {
                return playbackService.isBackSkipable();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "isBackSkipable", "mService is null!!");
        return false;
    }

    public boolean isSupportPrevious() {
        if (playbackService != null) {
            try {
                return playbackService.isSupportPrevious();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "isSupportPrevious", "mService is null!!");

        return false;
    }

    /**
     * Returns -1 rather than 0 when unbound or the call fails.
     */
    public int getSkipCount() {
        if(playbackService != null) {
			try {
				return playbackService.getSkipCount();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		Logger.error(logTag, "getSkipCount", "mService is null!!");
		return -1;
    }

    /**
     * null when unbound or the remote call fails.
     */
    public String getStationName() {
        if(playbackService != null) {
            try {
                return playbackService.getStationName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "getStationName", "mService is null!!");
        return null;
    }

    /**
     * -1 when unbound or the call fails.
     */
    public int getStationOrdinal() {
        if(playbackService != null) {
            try {
                return playbackService.getStationOrdinal();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "getStationOrdinal", "mService is null!!");
        return -1;
    }

    public String getStationType() {
        if(playbackService != null) {
            try {
                return playbackService.getStationType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "getStationType", "mService is null!!");
        return null;
    }

    public String getStationId() {
        if (playbackService != null) {
            try {
                return playbackService.getStationId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "getStationId", "mService is null!!");
        return null;
    }

    public String getTrackId() {
        if (playbackService != null) {
            try {
                return playbackService.getTrackId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "getTrackId", "mService is null!!");
        return null;
    }

    /**
     * null covers an unbound client, a failed call and a null from the service itself.
     */
    public Track getCurrentTrack3() {
        if (playbackService != null) {
            try {
                return playbackService.getCurrentTrack();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "getCurrentTrack", "mService is null!!");
        return null;
    }

    public Track getNextTrack2() {
        if(playbackService != null) {
            try {
                return playbackService.getNextTrack();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "getNextTrack", "mService is null!!");
        return null;
    }

    public Track getPrevTrack() {
        if(playbackService != null) {
            try {
                return playbackService.getPrevTrack();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "getPrevTrack", "mService is null!!");
        return null;
    }

    /**
     * The Station object comes from the service; null when unbound or the call fails.
     */
    public Station getCurrentStation3() {
        if (playbackService != null) {
            try {
                return playbackService.getCurrentStation();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.error(logTag, "getCurrentStation", "mService is null!!");
        return null;
    }

    /**
     * Sends the setting to the service; the local metadataEnabled flag is not touched.
     */
    public void setEnableMetadataUpdate(boolean enable) {
        if (playbackService != null) {
            try {
                playbackService.setEnableMetadataUpdate(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(logTag, "setEnableMetadataUpdate", "mService is null!!");
        }
    }

    /**
     * The logged and returned positions come from two separate remote calls; unbound or failure
     * returns 0 without the error log other queries write.
     */
    public int getCurrentPosition() {
        if(playbackService != null) {
            try {
                Logger.debug(logTag, "getCurPosition", "postion:" + playbackService.getCurrentPosition());
                return playbackService.getCurrentPosition();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Local flag only, never sent to the service; setEnableMetadataUpdate is the remote
     * counterpart.
     */
    public void setMetadataEnabled(boolean metadataEnabled) {
        this.metadataEnabled = metadataEnabled;
    }

    public boolean getMetadataEnabled() {
        return metadataEnabled;
    }
}
