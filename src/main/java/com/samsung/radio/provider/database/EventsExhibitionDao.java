/*
 * Maps EventModel objects to rows of the events_exhibition table and back, as a singleton that
 * registers its contract path when the class loads. createTable, toContentValues and fromCursor
 * share the ten event columns, so a renamed column must change in all three. onUpgrade creates the
 * table only when an upgrade passes version 64; the view and trigger hooks are empty and
 * getViewName reuses the table name. getWhereClause picks rows by station id together with event
 * id.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.EventModel;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

/**
 *  Table of exhibited events.
 */
public class EventsExhibitionDao extends BaseTable<EventModel>
{
    private final static String tag = EventsExhibitionDao.class.getSimpleName();
    private final static Uri[] uris = new Uri[] {RadioContract.EventsExhibition.getUri()};
    /**
     * Built at class load, so the constructor's registration runs exactly once.
     */
    private static EventsExhibitionDao instance = new EventsExhibitionDao();

    public static EventsExhibitionDao getInstance()
    {
        return instance;
    }

    private EventsExhibitionDao()
    {
        // Registers the provider authority with this table's contract path through the base class.
        notifyChangeFor("com.samsung.radio.provider", RadioContract.EventsExhibition.getPath());
    }

    @Override
    public void createTable(SQLiteDatabase database, boolean ifNotExist)
    {
         // 'IF NOT EXISTS ' is inserted only when ifNotExist is true; the plain form fails if the
         // table exists, while the upgrade step passes true so an existing table is kept.
         database.execSQL(String.format("CREATE TABLE %sevents_exhibition (_id INTEGER PRIMARY KEY AUTOINCREMENT, events_ordinal INTEGER, events_event_type TEXT, events_event_id TEXT, events_station_id TEXT, events_station_title TEXT, events_image_url TEXT, events_summary TEXT, events_description TEXT, events_link_url TEXT, events_link_type TEXT)",
            ifNotExist ? "IF NOT EXISTS " : ""
         ));
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
    }

    @Override
    public void onPostCreate(SQLiteDatabase database)
    {

    }

    @Override
    public void onPreUpgrade(SQLiteDatabase database)
    {

    }

    @Override
    public void onPostUpgrade(SQLiteDatabase database)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Example: old 63, new 69 visits 64 to 69 and creates the table at 64; old 50 also passes
        // 64 and creates it; old 64 or later starts past 64 and does nothing.
        int version = oldVersion + 1;
        for (; version <= newVersion; version++)
        {
            switch (version)
            {
            case 64:
                createTable(database, true);
                Logger.info(tag, "updateTable", "updating version(" + version + ") is applied. ");
                break;
            default:
                break;
            }
        }
    }

    @Override
    public String getTableName()
    {
        return "events_exhibition";
    }

    @Override
    public String getViewName()
    {
        return "events_exhibition";
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public Uri[] getNotifyUris()
    {
        // Returns the shared one-element array built once at class load.
        return uris;
    }

    @Override
    protected ContentValues toContentValues(EventModel model)
    {
        ContentValues contentValues = new ContentValues();

        // _id is not written, so SQLite assigns it on insert; values are keyed by column name, so
        // the order of puts does not matter.
        contentValues.put("events_ordinal", model.getOrdinal());
        contentValues.put("events_event_type", model.getEventType());
        contentValues.put("events_event_id", model.getEventId());
        contentValues.put("events_station_id", model.getStationId());
        contentValues.put("events_station_title", model.getStationTitle());
        contentValues.put("events_image_url", model.getImageUrl());
        contentValues.put("events_summary", model.getSummary());
        contentValues.put("events_description", model.getDescription());
        contentValues.put("events_link_url", model.getLinkUrl());
        contentValues.put("events_link_type", model.getLinkType());

        return contentValues;
    }

    @Override
    protected EventModel fromCursor(Cursor cursor)
    {
        // The cursor must include all ten event columns, since getColumnIndex gives -1 for a
        // missing one; _id is not read into the model.
        int ordinal = cursor.getInt(cursor.getColumnIndex("events_ordinal"));
        String eventType = cursor.getString(cursor.getColumnIndex("events_event_type"));
        String eventId = cursor.getString(cursor.getColumnIndex("events_event_id"));
        String stationId = cursor.getString(cursor.getColumnIndex("events_station_id"));
        String stationTitle = cursor.getString(cursor.getColumnIndex("events_station_title"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("events_image_url"));
        String summary = cursor.getString(cursor.getColumnIndex("events_summary"));
        String description = cursor.getString(cursor.getColumnIndex("events_description"));
        String linkUrl = cursor.getString(cursor.getColumnIndex("events_link_url"));
        String linkType = cursor.getString(cursor.getColumnIndex("events_link_type"));

        return new EventModel(ordinal, eventType, eventId, stationId, stationTitle, imageUrl,
                              summary, description, linkUrl, linkType);
    }

    /**
     * Rows are matched by station id and event id, so each event on a station has its own
     * clause. A null model yields a null clause; a null id becomes the text "null".
     */
    @Override
    public String getWhereClause(EventModel model)
    {
        if (model == null)
        {
            Logger.error(tag, "generateWhereClauseFromModel", "model null!!");
            return null;
        }
        // quotes in the id are doubled so the literal stays intact
        return String.format("events_station_id='%s' AND events_event_id='%s'",
                             String.valueOf(model.getStationId()).replace("'", "''"),
                             String.valueOf(model.getEventId()).replace("'", "''"));
    }
}
