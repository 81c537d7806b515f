package com.samsung.radio.net.request2;

import android.content.Context;
import android.database.Cursor;

import com.samsung.radio.model.Station;
import com.samsung.radio.model.TrackPlay;
import com.samsung.radio.provider.RadioContract.OfflineQueue;
import com.samsung.radio.provider.database.OfflineQueueTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.service.manager.SyncOperations;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * Class to send all pending offline requests.
 */
public class PendingSyncManager {
	private static final String TAG = PendingSyncManager.class.getSimpleName();

	private OfflineQueueTable database;
	private SyncOperations syncManager;
	private Context context;
	
	/**
	 * Marked volatile so the double-checked locking in getInstance publishes a fully built
	 * instance to other threads.
	 */
	private static volatile PendingSyncManager instance;
	private PendingSyncManager(Context context) {
		this.context = context;
		database = OfflineQueueTable.getInstance();		
	}
	
	public static PendingSyncManager getInstance(Context context) {
		if (instance == null) {
			synchronized (PendingSyncManager.class) {
				if (instance == null) {
					// Only the Context from the first call is kept. Contexts passed on later calls
					// are ignored.
					instance = new PendingSyncManager(context);
				}
			}
		}			
		return instance;
	}
	
	/**
	 * Must be called before sendAllRequests. The send methods use syncManager without a null
	 * check.
	 */
	public void setSyncManager(SyncOperations syncManager) { 
		this.syncManager = syncManager;
	}
	
	
	/**
	 * Save pending updates from syncOperations etc...
	 * @param type
	 * @param trackId
	 * @param stationId
	 * @param operation
	 * @return
	 */
	public boolean dispatch(final int type, final String trackId, final String stationId, final int operation) { 
		return dispatch(type, trackId, stationId, operation, null, null);
	}
	
	/**
	 * Save pending updates from syncOperations etc...
	 * @param type
	 * @param trackID
	 * @param stationID
	 * @param operation
	 * @param trackPlayJson
	 * @param adjustmentJson
	 * @return
	 */
	public boolean dispatch(int type, String trackID, String stationID, int operation, String trackPlayJson, String adjustmentJson) {
		// Type 1 is favourite tracks, with operation 1 meaning add and 2 meaning remove. Type 2 is
		// track bans queued per station, and type 3 is track plays and adjustments. Any other type
		// or operation stores nothing, yet the method still returns true.
		switch(type) {
		case 1:
			if(operation == 1)
				database.addFavoriteTrack(trackID);
			else if(operation == 2) {
				database.removeFavoriteTrack(trackID);
			}
			break;
		case 2:
			database.queueTrackPlays(stationID, trackID);
			break;
		case 3:
			database.queueAdjustment(stationID, trackID, trackPlayJson, adjustmentJson);
			break;
		}			
		return true;
	}

	

	/**
 	 * Send all pending requests to the server.
	 * @return
	 */
	public boolean sendAllRequests(){
		// The steps run in a fixed order: track adds, track removes, station updates, then play
		// history. Each step reads and deletes only its own type of queued row.
		Logger.debug(TAG, "sendAllRequest", "sendAllRequest called");
		// Send all the stored pending track adds
		sendPendingAdds();
		// Send all the stored pending track removes
		sendPendingRemoves();
		// Send all the station add/sync/reports
		sendStationUpdates();
		// Send all the track play/adjustment updates
		sendPlayHistory();
		return true;
	}

	
	/**
	 * Send all pending track adds
	 * @return
	 */
	private boolean sendPendingAdds() {
		Cursor tp;
		ArrayList<String> audioIds = null;

        tp = context.getContentResolver().query(OfflineQueue.getUri(),
                                                null,
                                                "type = 1 and operation = 1",
                                                null, null);

		
		if(tp != null) {
			if(tp.getCount() != 0 ) {
				audioIds = new ArrayList<String>();
				tp.moveToFirst();
				do {
					audioIds.add(tp.getString(tp.getColumnIndex("track_Id")));
						
				} while (tp.moveToNext());
			}	
			tp.close();
		}
		
		// Stays null when nothing is queued, so the sync call and the delete happen only when at
		// least one row was read.
		if(audioIds != null) {
			syncManager.addFavoriteTracksByIds(audioIds);
			// Rows are deleted right after being handed to the sync manager, without waiting for
			// any result.
			database.deleteTracks(audioIds);
		}
		
		return true;
	}
	
	/**
	 * Send all pending track removes
	 * @return
	 */
	private boolean sendPendingRemoves(){
		Cursor tp;
		ArrayList<String> audioIds = null;
		
		tp = context.getContentResolver().query(OfflineQueue.getUri(),
				null,
				"type = 1 and operation = 2",
				null, null);
		
		if(tp != null) {
			if(tp.getCount() != 0 ) {
				audioIds = new ArrayList<String>();
				tp.moveToFirst();
				do {
					audioIds.add(tp.getString(tp.getColumnIndex("track_Id")));
					
				} while (tp.moveToNext());
			}	
			tp.close();
		}
		
		if(audioIds != null) {
			syncManager.removeFavoriteTracksByIds(audioIds);
			database.deleteTracks(audioIds);			
		}
		
		return true;
	}
	
	/**
	 * Send all queued station updates
	 * @return
	 */
	private boolean sendStationUpdates() {
        Station s;
        ArrayList<Station> addStation, removeStation;
        ArrayList<String> stations;
        Cursor tp;
        
        // Get all the station ids that we have pending updates for
        stations = queryStationIds(2);
        
        if((stations != null) && (stations.size() > 0)) {
                addStation = new ArrayList<Station>();
                removeStation = new ArrayList<Station>();
                
                for(String station_id : stations) {
                        // A station that has since been removed from StationTable makes s null
                        // here, and it is skipped.
                        s = StationTable.getInstance().getStation(station_id);
                        if(s == null)
                                continue;
                        // Get all the track ban requests for this station id
                        tp = context.getContentResolver().query(OfflineQueue.getUri(),
                                        null,
                                        "type = 2 and station_Id = ?",
                                        new String[] { station_id }, null);
                        
                        if(tp != null) {
                                if(tp.getCount() > 0) {
                                        tp.moveToFirst();
                                        do {
                                                s.addBanTrack(tp.getString(tp.getColumnIndex("track_Id")));
                                                
                                        } while (tp.moveToNext());
                                }
                                tp.close();
                        }
                        // Type02 stations are sent as personal station updates and all others as
                        // favorite station updates.
                        if(s.isType02()) {
                                addStation.add(s);
                        } else {
                                removeStation.add(s);
                        }
                }
                if(addStation.size() > 0) {
                        syncManager.updatePersonalStations(addStation);
                }
                if(removeStation.size() > 0) {
                        syncManager.updateFavoriteStations(removeStation);
                }
                // The queued rows for every listed station are deleted once both lists have been
                // handed over.
                database.deleteStations(stations);
                return true;
        }
        return false;
	}
	
	/**
	 * Send all new track plays and adjustments to the server
	 * @return
	 */
	private boolean sendPlayHistory() {
		ArrayList<String> stations;
		
		// Get all the station ids that we have pending updates for
		stations = queryStationIds(3);

		if((stations != null) && (stations.size() > 0)) {
			
			Cursor tp;	
			for(String station_id : stations) {
				// send all the pending track play/adjustment updates to the server
				tp = context.getContentResolver().query(OfflineQueue.getUri(),
						null,
						"type = 3 and station_Id = ?",
						new String[] { station_id }, null);
			
				if(tp != null) {
					if(tp.getCount() > 0) {
						ArrayList<TrackPlay> trackPlays = new ArrayList<TrackPlay>();
						tp.moveToFirst();
						do {			
							trackPlays.add(TrackPlay.fromJson(tp.getString(tp.getColumnIndex("track_plays"))));
								
						} while (tp.moveToNext());
																					
						if(trackPlays != null && trackPlays.size() > 0) {
							// Sent with targetId 0, no listener and the fixed user id "01". With
							// no network, the plays are re-queued through queueUninitialized.
							RadioApiClient.getInstance().reportTrackPlays(0, null, "01", trackPlays);
						}
		
					}
					tp.close();
				}
				
				// A station's adjustments are deleted even when its cursor came back null or
				// empty.
				database.deleteAdjustments(station_id);				
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Get all the station IDs with pending updates
	 * @param type
	 * @return
	 */
	private ArrayList<String> queryStationIds(int type) {
		Cursor tp; 
		ArrayList<String> stations = null;
		
		tp = context.getContentResolver().query(OfflineQueue.getUri(),
												null,
												"type = " + type  + " GROUP BY station_Id",
												null, null);
		
        if(tp != null) {
        	if(tp.getCount() > 0) {
        		stations = new ArrayList<String>();
				tp.moveToFirst();
				do {			
					stations.add(tp.getString(tp.getColumnIndex("station_Id")));
						
				} while (tp.moveToNext());
			}
        	tp.close();
        }
        
        // Returns null, not an empty list, when no rows match. Callers check for both.
        return stations;
	}

}
