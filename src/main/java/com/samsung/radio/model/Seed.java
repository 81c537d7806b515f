/*
 * Describes a seed change: an action (1 for add, 0 for delete), a type, an id, a name and an extra
 * string. Seeds come from the constructors, from a Parcel, or from a JSON object through parse.
 * writeJson writes one back out as a JSON object, turning the action into a type of "add" or
 * "delete". The Parcel constructor reads the five values in the order writeToParcel writes them.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

public class Seed implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Same as the five-argument constructor; the action is stored as given, with no check that it
     * is 1 or 0.
     */
    public static Seed create( int actionType, String seedType, String seedId, String seedName, String seedExtra) {
        return new Seed( actionType, seedType, seedId, seedName, seedExtra );
    }

    public Seed( int actionType, String seedType, String seedId, String seedName, String seedExtra) {
    	this.action = actionType;
        this.seedType = seedType;
        this.seedId = seedId;
        this.seedName = seedName;
        this.seedExtra = seedExtra;
    }
    
    public Seed() {}
    
    public Seed( Parcel in ) {
        this.action = in.readInt();
        this.seedType = in.readString();
        this.seedId = in.readString();
        this.seedName = in.readString();
        this.seedExtra = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt( this.action);
        dest.writeString(this.seedType);
        dest.writeString(this.seedId);
        dest.writeString(this.seedName);
        dest.writeString(this.seedExtra);
    }
    
    // 1: add, 0: delete
    private int action;
    
    private String seedType;
    
    private String seedId;
    
    private String seedName;
    
    private String seedExtra;

    public static final Parcelable.Creator<Seed> CREATOR = new Parcelable.Creator<Seed>() {
        public Seed createFromParcel(Parcel in) {
            return new Seed(in);
        }

        public Seed[] newArray(int size) {
            return new Seed[size];
        }
    };

    /**
     * Get server seed id
     * @return
     */
    public String getSeedId() {
        return this.seedId;
    }
    /**
     * Get seedExtra
     * 
     * @return
     */
    public String getSeedExtra() {
        return this.seedExtra;
    }
    
    public void setSeedExtra(String seedExtra) {
        this.seedExtra = seedExtra;
    }
    
    /**
     * Parse a seed from a json reader; the action is set to add.
     * 
     * @param reader
     * @return
     */
    public static Seed parse (JsonReader reader) {
        Seed item = new Seed();
        // Set before reading, so even a parse that fails partway through yields action 1.
        item.action = 1;

        try {
            reader.beginObject();
            while( reader.hasNext()) {
                String name = reader.nextName();
                if( name.equals( "seedType")) {
                    item.seedType = reader.nextString();
                } else if( name.equals( "seedId")) {
                    item.seedId = reader.nextString();
                } else if( name.equals( "seedName")) {
                    item.seedName = reader.nextString();
                } else {
                    // seedExtra has no JSON key, so it stays null on parsed seeds until
                    // setSeedExtra is called; an IOException is only logged and the partly read
                    // seed is returned.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch( IOException e) {
            e.printStackTrace();
        }
        return item;
    }
    
    public void setAction(int action) {
        this.action = action;
    }
    
    public int getAction() {
        return this.action;
    }
    
    public String getSeedName() {
        return this.seedName;
    }
    
    public void setSeedType(String seedType) {
    	this.seedType = seedType;
    }
    
    public String getSeedType() {
    	return this.seedType;
    }
    
    public void writeJson( JsonWriter out ) throws IOException {
        out.beginObject();
        // Any action other than 1 or 0 writes no type name at all, so the object then carries only
        // the three seed fields.
        if( this.action == 1) {
            out.name( "type").value( "add");
        } else if( this.action == 0) {
            out.name( "type").value( "delete");
        }
        // seedExtra goes only into a Parcel, never into JSON, and a null string here is written by
        // JsonWriter as a JSON null literal.
        out.name( "seedType").value( this.seedType );
        out.name( "seedId").value( this.seedId );
        out.name("seedName").value(this.seedName);
        out.endObject();
    }
    
    @Override
    public String toString() {
        // Returns seedName as is, so a seed without a name gives null rather than a string.
        return getSeedName();
    }
    
}
