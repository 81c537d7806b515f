/*
 * Turns playback changes into broadcast intents, sent from a handler bound to the looper given to
 * the constructor. Each post method queues a message code, first removing pending messages of the
 * kinds it replaces, so a burst of changes collapses into fewer broadcasts. When a message is
 * handled, dispatchChange reads the current track and station from the stub, along with the
 * buffers in any attached ChangeRequest. It then fills the intent's extras, updates
 * MetadataNotifier and, on a track change, records the previous track with the song manager. A
 * broadcast built while the stub is null is kept as pendingIntent until sendPendingIntent sends
 * it; error reports skip the queue and go out at once.
 */
package com.samsung.radio.service.playback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.service.manager.ManagerRegistry;
import com.samsung.radio.service.playback.buffer.PlaybackBuffer;
import com.samsung.radio.service.playback.remote.control.MetadataNotifier;
import com.samsung.radio.util.Logger;

public class PlaybackNotifier {
    private final static String TAG = PlaybackNotifier.class.getSimpleName();

    /**
     * Parent playback service stub
     */
    private PlaybackServiceStub service = null;
    
    /**
     * Pending current station id
     */
    private String pendingStation = null;

    /**
     * Pending intent, sent by sendPendingIntent if exists.
     */
    private Intent pendingIntent = null;

    /**
     * Message container 
     */
    private static class ChangeRequest {
        private PlaybackBuffer prevBuffer;
        private PlaybackBuffer currentBuffer;
        /**
         * Error-report requests reuse this field for the report number; postTrackChanged sets it
         * to 0.
         */
        private long position;
        private String errorMessage;
        
        public static ChangeRequest create(PlaybackBuffer prevBuffer, PlaybackBuffer currentBuffer, long position, String errorMessage) {
            ChangeRequest request = new ChangeRequest();
            request.prevBuffer = prevBuffer;
            request.currentBuffer = currentBuffer;
            request.position = position;
            request.errorMessage = errorMessage;
            return request;
        }
    }

    /**
     * Main internal playback handler
     */
    private Handler handler = null;

    PlaybackNotifier(PlaybackServiceStub service, Looper looper) {
        this.service = service;
        // Because the handler is bound to the caller's looper, every dispatchChange and its
        // broadcast run on that looper's thread.
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ChangeRequest request = null;
                // Messages from postStateChanged and postSourceUpdated carry no request, so
                // request stays null and dispatchChange works from the stub's state alone.
                if(msg.obj instanceof ChangeRequest) {
                    request = (ChangeRequest) msg.obj;
                }
                // Codes 101 to 106 map to the state, source, track, station, error and next-track
                // broadcasts; any other code is ignored.
                switch(msg.what) {
                    case 101:
                        dispatchChange(request, "com.samsung.radio.service.player.state_changed");
                        break;
                    case 102:
                        dispatchChange(request, "com.samsung.radio.service.player.source_updated");
                        break;
                    case 103:
                        dispatchChange(request, "com.samsung.radio.service.player.track_changed");
                        break;
                    case 104:
                        dispatchChange(request, "com.samsung.radio.service.player.station_changed");
                        break;
                    case 105:
                        dispatchChange(request, "com.samsung.radio.service.player.error_report");
                        break;
                    case 106:
                        dispatchChange(request, "com.samsung.radio.service.player.next_track_updated");
                        break;
                }
            };
          };
    }

    public void setPendingStation(String stationId) {
        pendingStation = stationId;
        Logger.info(TAG, "setPendingCurrentStation", "pending station - " + stationId);
    }

    /**
     * Send pending intent if exists.
     */
    public void sendPendingIntent() {
        // The field is cleared before sending, so each pending intent goes out at most once; if
        // the stub is null at this point, the intent is dropped, not kept.
        if(pendingIntent != null) {
            Intent send = pendingIntent;
            pendingIntent = null;
            if(service != null) {
                BroadcastHelper.sendWithFlags(service.getService(), send);
            }
            Logger.info(TAG, "sendPendingIntent", "send pending intent");
        }
    }

    /**
     * Remove all pending messages
     */
    public void cancelPendingMessages() {
        // Removes every message code this class posts, so no queued broadcast is sent afterwards.
        // Messages already handled and a stored pendingIntent are not affected.
        handler.removeMessages(102);
        handler.removeMessages(101);
        handler.removeMessages(103);
        handler.removeMessages(104);
        handler.removeMessages(105);
        handler.removeMessages(106);
    }

    /**
     * Replaces any pending state message, so several calls within the delay produce a single state
     * broadcast, timed from the last call.
     */
    public void postStateChanged(long delay) {
        enqueueMessage(101, null, delay, 
                101);
    }

    /**
     * A track change removes pending state, station and source messages, because the track
     * broadcast also carries the station and playing state. Pending track changes are not removed,
     * so each one is dispatched with its own pair of buffers. Example: postStateChanged(500)
     * followed by postTrackChanged(a, b, 0) leaves only the track-changed message queued.
     */
    public void postTrackChanged(PlaybackBuffer prevBuffer, PlaybackBuffer curBuffer, long delay) {
        enqueueMessage(103, ChangeRequest.create(prevBuffer, curBuffer, 0, null), delay, 
                101,
                104,
                102);
    }

    /**
     * Posts a source message and a next-track message with the same delay; each replaces only a
     * pending message of its own kind.
     */
    public void postSourceUpdated(long delay) {
        enqueueMessage(102, null, delay,
                102);
        enqueueMessage(106, null, delay, 
                106);
    }
    
    /**
     * Send error report broadcast right away; the delay is not used.
     */
    public void sendErrorReport(int errorReportno, String errorMessage, long delay) {
        // Built and sent on the calling thread, bypassing the handler, so cancelPendingMessages
        // cannot stop it, and nothing is stored as pending when the stub is null.
        Intent intent = new Intent("com.samsung.radio.service.player.error_report");
        intent.putExtra("ext_error_reportno", errorReportno);
        intent.putExtra("ext_error_msg", errorMessage);
        Logger.info(TAG, "handleRadioServerAPIError", "ErrorCode : " + errorReportno);
        
        if(service != null) {
            BroadcastHelper.sendWithFlags(service.getService(), intent);
        }
    }

    /**
     * Removes each listed code before posting, so the new message is the only one of those kinds
     * still queued; the delay counts in milliseconds from now.
     */
    private void enqueueMessage(int what, ChangeRequest request, long delay, int... cancel) {
        if(cancel != null) {
            for(int remove : cancel) {
                handler.removeMessages(remove);
            }
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = request;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Builds and sends the intent for one handled message. Reading the stub and buffers happens
     * inside synchronized(this), and the send reads the service field again after the block.
     */
    private void dispatchChange(ChangeRequest request, String action) {
        Intent intent = new Intent(action);
        synchronized (this) {
            // Returning here skips the send entirely, so pendingIntent is set only if the field
            // turns null after this check.
            if(service == null) {
                Logger.error(TAG, "run", "notifyChangeInternal");
                return;
            } else {

                //-- Prepare data from request
                PlaybackBuffer beforeBuffer = null;
                PlaybackBuffer currBuffer = null;
                int position = -1;
                String errorMsg = null;

                if(request != null) {
                    beforeBuffer = request.prevBuffer;
                    currBuffer = request.currentBuffer;
                    // The long is narrowed to int; only the error-report branch reads it.
                    position = (int) request.position;
                    errorMsg = request.errorMessage;
                } else {
                    Logger.error(TAG, "run", "request is null!!");
                }

                if ("com.samsung.radio.service.player.state_changed".equals(action)) {
                    Logger.debug(TAG, "notifyChangeInternal", "playing state is changed");
                    MetadataNotifier.getInstance().forceMetaUpdate();

                    Track currTrack = service.getCurrentTrack2();
                    Station station = service.getCurrentStation2();
                    // Extras are added only when both a current track and a current station exist;
                    // otherwise the state broadcast goes out with the action alone. The station id
                    // is taken from the track, not from the station.
                    if(currTrack != null && station != null) {
                        intent.putExtra("ext_cur_track_id", currTrack.getTrackId()); //Current Track Id
                        intent.putExtra("ext_cur_station_id", currTrack.getStationId()); //Current Station Id
                        intent.putExtra("ext_cur_station_name", station.getStationTitle()); //Station Title
                        intent.putExtra("ext_cur_station_number", station.getStationNumber()); //Station Number
                        intent.putExtra("ext_cur_title_name", currTrack.getTrackTitle()); //Current Track Name
                        intent.putExtra("ext_cur_artist_name", currTrack.getReadableArtists()); // Artist Name
                        intent.putExtra("ext_cur_album_name", currTrack.getAlbumTitle()); // Album Name
                        intent.putExtra("ext_prev_track_type", currTrack.getTrackType());
                        intent.putExtra("ext_is_playing", service.isPlaying2());
                    }
                } else if("com.samsung.radio.service.player.source_updated".equals(action)) {
                    //If source updated, just notify updated message. 
                    Logger.debug(TAG, "notifyChangeInternal", "skipable is updated");
                    MetadataNotifier.getInstance().notifySkipableStateChanged();
                } else if("com.samsung.radio.service.player.next_track_updated".equals(action)) {
                    //Next track is ready, just notify
                    Logger.debug(TAG, "notifyChangeInternal", "next track is ready");

                    // The next track's details are sent under the same ext_cur_ keys used for the
                    // current track; only the action differs.
                    Track nextTrack = service.getNextTrack();
                    if(nextTrack != null) {
                        intent.putExtra("ext_cur_track_id", nextTrack.getTrackId()); //Current Track Id
                        intent.putExtra("ext_cur_station_id", nextTrack.getStationId()); //Current Station Id
                        intent.putExtra("ext_cur_title_name", nextTrack.getTrackTitle()); //Current Track Name
                        intent.putExtra("ext_cur_artist_name", nextTrack.getReadableArtists()); // Artist Name
                        intent.putExtra("ext_cur_album_name", nextTrack.getAlbumTitle()); // Album Name
                        intent.putExtra("ext_prev_track_type", nextTrack.getTrackType());
                    }
                } else if ("com.samsung.radio.service.player.track_changed".equals(action)) {
                    Logger.debug(TAG, "notifyChangeInternal", "track is changed");

                    Station station = service.getCurrentStation2();
                    Track currentTrack = null;
                    boolean stationChanged = false;
                    // Current-track extras and the metadata update happen only when the current
                    // buffer holds a track. Otherwise currentTrack stays null and is passed to
                    // replaceTrack as null below.
                    if(currBuffer != null && currBuffer.getTrack() != null) {
                        currentTrack = currBuffer.getTrack();

                        String curStationId = currentTrack.getStationId();
                        String prevStationId = null;

                        if(beforeBuffer != null && beforeBuffer.getTrack() != null) {
                            prevStationId = beforeBuffer.getTrack().getStationId();
                        }
                        Logger.debug(TAG, "notifyChangeInternal", "currentTrack is " + currentTrack);

                        if(pendingStation != null && !pendingStation.equals(curStationId)) {
                        }

                        // stationChanged is true when either station id is missing, the ids differ
                        // ignoring case, or the stub has no current station. Example: previous
                        // "abc" and current "ABC" with a station set gives false, while a track
                        // with no previous buffer gives true.
                        if(curStationId == null || prevStationId == null || 
                                !curStationId.equalsIgnoreCase(prevStationId) || service.getCurrentStation2() == null) {

                            stationChanged = true;
                        }

                        intent.putExtra("ext_cur_track_id", currentTrack.getTrackId()); //Current Track Id
                        intent.putExtra("ext_cur_station_id", currentTrack.getStationId()); //Current Station Id
                        // Without a current station in the stub, the title and number come from
                        // the station table, looked up by the track's station id; if that also
                        // finds nothing, both extras are left out.
                        if(station == null) {
                            station = StationTable.getInstance().getStation(curStationId);
                        } 
                        if(station != null) {
                            intent.putExtra("ext_cur_station_name", station.getStationTitle()); //Station Title
                            intent.putExtra("ext_cur_station_number", station.getStationNumber()); // Station Number
                        }

                        intent.putExtra("ext_cur_title_name", currentTrack.getTrackTitle()); //Current Track Name
                        intent.putExtra("ext_cur_artist_name", currentTrack.getReadableArtists()); // Artist Name
                        intent.putExtra("ext_cur_album_name", currentTrack.getAlbumTitle()); // Album Name
                        intent.putExtra("ext_prev_track_type", currentTrack.getTrackType());
                        intent.putExtra("ext_is_playing", service.isPlaying2());
                        MetadataNotifier.getInstance().notifyMetaUpdated(false, stationChanged);
                    }

                    if(beforeBuffer != null && beforeBuffer.getTrack() != null) {
                        Track beforeTrack = beforeBuffer.getTrack();

                        Logger.debug(TAG, "notifyChangeInternal", "prevTrack is " + beforeTrack);

                        // The previous buffer's position is sent as the playing time and is also
                        // passed to saveTrack and replaceTrack.
                        int playingTime = beforeBuffer.getPosition();
                        beforeTrack.getStationId();

                        intent.putExtra("ext_prev_track_id", beforeTrack.getTrackId()); //Previous Track Id
                        intent.putExtra("ext_prev_station_id", beforeTrack.getStationId()); //Previous Station Id
                        intent.putExtra("ext_prev_title_name", beforeTrack.getTrackTitle()); //Previous Track Name
                        intent.putExtra("ext_prev_artist_name", beforeTrack.getReadableArtists()); // Previous Artist Name
                        intent.putExtra("ext_prev_album_name", beforeTrack.getAlbumTitle()); // Previous Album Name
                        intent.putExtra("ext_prev_playing_time", playingTime);
                        // This overwrites ext_prev_track_type, which a present current track has
                        // already set to its own type, so the intent ends up with the previous
                        // track's type.
                        intent.putExtra("ext_prev_track_type", beforeTrack.getTrackType()); // Previous Track Type

                        // The recently-played and replace steps run only when the two buffers
                        // differ by equals, so a repeat notice for the same buffer does not record
                        // the track twice. Under the usual equals contract, a null currBuffer
                        // counts as different.
                        if(!beforeBuffer.equals(currBuffer)) {
                            //Track types "1" and "2" are not added to recently played
                            if(!beforeTrack.getTrackType().equals("1") && !beforeTrack.getTrackType().equals("2")) {
                                Logger.info(TAG, "notifyChangeInternal", "addToRecentlyPlayed is called");
                                ManagerRegistry.getSongManager().saveTrack(beforeTrack, playingTime);
                            }
                            // The previous track's offset is narrowed to int, and the offline flag
                            // comes from the previous buffer.
                            ManagerRegistry.getSongManager().replaceTrack(beforeTrack, currentTrack, 
                                    (int) beforeTrack.getOffset(), playingTime, beforeBuffer.isOffline());
                        } else {
                            Logger.info(TAG, "notifyChangeInternal", "same buffer. so do not call recently or adjustment");
                        }
                    } else {
                        Logger.error(TAG, "notifyChangeInternal", "prev null!");
                    }
                } else if ("com.samsung.radio.service.player.station_changed".equals(action)) {
                    Logger.debug(TAG, "notifyChangeInternal", "Station is changed");

                    // Station-change broadcasts carry only the previous and current station ids,
                    // each added only when its buffer holds a track.
                    if(beforeBuffer != null && beforeBuffer.getTrack() != null) {
                        intent.putExtra("ext_prev_station_id", beforeBuffer.getTrack().getStationId());
                    }

                    if(currBuffer != null && currBuffer.getTrack() != null) {
                        intent.putExtra("ext_cur_station_id", currBuffer.getTrack().getStationId());
                    }
                } else if ("com.samsung.radio.service.player.error_report".equals(action)) {
                    // The report number was narrowed to int at the top of this method; errorMsg
                    // stays null when no request was attached.
                    intent.putExtra("ext_error_reportno", position);
                    intent.putExtra("ext_error_msg", errorMsg);
                }
            }
        }
        // The stub is read again here, outside the lock; if it has become null, the intent is
        // stored for sendPendingIntent, replacing any earlier pending one.
        if(service != null) {
            BroadcastHelper.sendWithFlags(service.getService(), intent);            
        } else {
            pendingIntent = intent;
            Logger.info(TAG, "notifyChangeInternal", "put pending intent.");
        }
    }
}
