package com.samsung.radio.service.playback.event;

import com.samsung.radio.model.PlayHistoryItem;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class contains play events.
 */
public class PlayEventLog {

    /** The Constant TAG. */
    private static final String TAG = PlayEventLog.class.getSimpleName();

    /** Singleton instance. */
    private static PlayEventLog instance = new PlayEventLog();

    /** Current events by player per stations. */
    private final HashMap<String, ArrayList<PlayHistoryItem>> eventsByStation = new HashMap<String, ArrayList<PlayHistoryItem>>();

    /**
     * Instantiates a new play event log.
     */
    private PlayEventLog() {
    }

    /**
     * get the instance of the playbacklog
     * 
     * @return the instance
     */
    public static PlayEventLog getInstance() {
        return instance;
    }

    /**
     * Add recall event log to logger.
     * 
     * @param stationId
     *            the station id
     * @param trackToken
     *            the track token
     */
    public void logRecall(String stationId, String trackToken) {
        // A recall is logged only when both ids are present; it is stored with type "R".
        if (stationId == null) {
            Logger.error(TAG, "dummyEvent", "station id is null");
        } else if (trackToken == null) {
            Logger.error(TAG, "dummyEvent", "track id is null");
        } else {
            Logger.info(TAG, "dummyEvent", "add Recall event");
            logEvent(PlayHistoryItem.create(stationId, trackToken, "R"));
        }
    }

    /**
     * Add play event log to logger.
     * 
     * @param state
     *            the playback state
     */
    public void logPlay(PlaybackState state) {
        if (state == null) {
            Logger.error(TAG, "play", "event is null");
        } else {
            // Play, pause, skip, complete and banned events differ only in their code: "PL", "PA",
            // "S", "C" and "B".
            PlayHistoryItem item = PlayHistoryItem.fromPlayback(state, "PL");
            logEvent(item);
        }
    }

    /**
     * Add pause event log to logger.
     * 
     * @param state
     *            the playback state
     */
    public void logPause(PlaybackState state) {
        if (state == null) {
            Logger.error(TAG, "pause", "event is null");
        } else {
            PlayHistoryItem item = PlayHistoryItem.fromPlayback(state, "PA");
            logEvent(item);
        }
    }

    /**
     * Add skip event log to logger.
     * 
     * @param state
     *            the playback state
     */
    public void logSkip(PlaybackState state) {
        if (state == null) {
            Logger.error(TAG, "skip", "event is null");
        } else {
            PlayHistoryItem item = PlayHistoryItem.fromPlayback(state, "S");
            logEvent(item);
        }
    }

    /**
     * Add complete event log to logger.
     * 
     * @param state
     *            the playback state
     */
    public void logComplete(PlaybackState state) {
        if (state == null) {
            Logger.error(TAG, "complete", "event is null");
        } else {
            PlayHistoryItem item = PlayHistoryItem.fromPlayback(state, "C");
            logEvent(item);
        }
    }

    /**
     * Add banned event log to logger.
     * 
     * @param state
     *            the playback state
     */
    public void logBanned(PlaybackState state) {
        if (state == null) {
            Logger.error(TAG, "banned", "event is null");
        } else {
            PlayHistoryItem item = PlayHistoryItem.fromPlayback(state, "B");
            logEvent(item);
        }
    }

    /**
     * log event
     * 
     * @param item
     *            the event
     */
    public void logEvent(PlayHistoryItem item) {
        // Events are grouped by item id. An item without an id or a type is dropped here.
        if (item.getItemId() == null || item.getItemType() == null) {
            Logger.error(TAG, "logPlayEvent", "track or station is null");
            return;
        }

        synchronized (eventsByStation) {
            // A station's list is created the first time it gets an event.
            if (!eventsByStation.containsKey(item.getItemId())) {
                eventsByStation.put(item.getItemId(), new ArrayList<PlayHistoryItem>());
            }

            eventsByStation.get(item.getItemId()).add(item);
        }
    }

    /**
     * remove all events older than one minute
     */
    public void clearOldEvents() {
        // The cutoff is one minute before adjusted server time: 1 * 60 * 1000 = 60000 ms earlier.
        long release_time = ServerTime.getAdjustedTimeMillis() - 1 * 60 * 1000;
        removeEventsBefore(release_time);
    }

    /**
     * Release events before time
     * 
     * @param time
     *            the time
     */
    private void removeEventsBefore(long time) {
        synchronized (eventsByStation) {
            // Empty stations are collected first and removed after the loop, because removing
            // entries while iterating the entry set would fail.
            ArrayList<String> emptyStations = new ArrayList<String>();
            for (Map.Entry<String, ArrayList<PlayHistoryItem>> entry : eventsByStation.entrySet()) {
                ArrayList<PlayHistoryItem> items = entry.getValue();
                int removed = removeExpiredEvents(items, time);
                Logger.debug(TAG, "clearOldEvent", "station - " + entry.getKey() + ", " + removed + " items are removed.");
                // A station whose events have all expired is dropped from the map entirely.
                if (items != null && items.size() <= 0) {
                    emptyStations.add(entry.getKey());
                }
            }

            if (emptyStations.size() > 0) {
                for (String stationId : emptyStations) {
                    eventsByStation.remove(stationId);
                }
                Logger.info(TAG, "clearOldEvent", emptyStations.size() + " stations are removed. remain - " + eventsByStation.size());
            }
        }
    }

    /**
     * remove expired events from playback event list
     * 
     * @param events
     *            the events
     * @param time
     *            the time
     * @return the number of removed events
     */
    private int removeExpiredEvents(ArrayList<PlayHistoryItem> events, long time) {
        int removed = 0;
        if (events != null) {
            ArrayList<PlayHistoryItem> expiredItems = new ArrayList<PlayHistoryItem>();
            for (PlayHistoryItem item : events) {
                // The boundary is inclusive: an event stamped exactly at the cutoff is removed.
                if (item.getTimestamp() <= time) {
                    expiredItems.add(item);
                }
            }

            events.removeAll(expiredItems);
            removed = expiredItems.size();
        }

        return removed;
    }

    /**
     * Gets the events list.
     * 
     * @param time
     *            the time
     * @return the event list
     */
    public ArrayList<PlayHistoryItem> getEventList(String stationId, long time) {
        ArrayList<PlayHistoryItem> events = getEvents(stationId);
        // Only the returned copy is pruned; the stored events for the station stay as they are.
        removeExpiredEvents(events, time);

        if (events == null) {
            Logger.error(TAG, "getEventList", "no event. - " + stationId + ", time - " + time);
        }

        return events;
    }

    /**
     * Get play events on specific station.
     * 
     * @param stationId
     *            the station id
     * @return the play events
     */
    public ArrayList<PlayHistoryItem> getEvents(String stationId) {
        synchronized (eventsByStation) {
            ArrayList<PlayHistoryItem> output = null;
            if (eventsByStation.containsKey(stationId)) {
                // The clone is a shallow copy. The caller's list is separate, but its items are
                // the same objects.
                output = (ArrayList<PlayHistoryItem>) (eventsByStation.get(stationId).clone());
            }

            return output;
        }
    }

    /**
     * Gets the event for track.
     * 
     * @param stationId
     *            the station id
     * @param trackId
     *            the track id
     * @return the event for track
     */
    public ArrayList<PlayHistoryItem> getEventsForTrack(String stationId, String trackId) {
        ArrayList<PlayHistoryItem> output = new ArrayList<PlayHistoryItem>();
        synchronized (eventsByStation) {
            // getEvents takes the same lock again; Java monitors are reentrant, so this does not
            // block.
            ArrayList<PlayHistoryItem> list = getEvents(stationId);
            if (list != null) {
                for (PlayHistoryItem item : list) {
                    // Track matching compares the item type, not the item id, with the given track
                    // id.
                    if (item.getItemType().equals(trackId)) {
                        output.add(item);
                    }
                }
            }
            return output;
        }
    }

    /**
     * print the event log
     */
    public void printEvents() {
        // Level 3 gates this dump so the copying and logging are skipped when debug output is off.
        if (!Logger.isLoggable(3)) {
            return;
        }

        synchronized (eventsByStation) {
            Iterator<Map.Entry<String, ArrayList<PlayHistoryItem>>> iterator = eventsByStation.entrySet().iterator();

            Logger.debug(TAG, "printEvents", "map size - " + eventsByStation.size());
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<PlayHistoryItem>> byStation = iterator.next();
                String stationId = byStation.getKey();
                ArrayList<PlayHistoryItem> events = (ArrayList<PlayHistoryItem>) byStation.getValue().clone();

                Logger.debug(TAG, "printEvents", "station id - " + stationId);
                for (PlayHistoryItem item : events) {
                    Logger.debug(TAG, "printEvents", "event : " + item);
                }
            }
        }
    }
}
