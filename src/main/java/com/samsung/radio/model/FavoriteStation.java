/*
 * Describes one favorite group through public fields: its sort order, its stations, a name and a
 * pinned flag. It is passed between components as a Parcel, and writing and reading follow the
 * same order: int, typed Station array, string, byte.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 즐겨찾기 스테이션 정보.
 */
public class FavoriteStation implements Parcelable {
    /** 순서 */
    public int sortOrder;
    /** 스테이션 목록 */
    public List<Station> stations;
    /** 이름 */
    public String name;
    /** 고정 유무 */
    public boolean pinned;

    /**
     * constructor
     */
    public FavoriteStation() {

    }

    /**
     * constructor
     * @param in parcel
     */
    FavoriteStation(Parcel in) {
        sortOrder = in.readInt();

        // A null array and an empty array both become an empty list here, so after a parcel round
        // trip stations is not null even if it was null when written.
        Station favoriteStations[];
        favoriteStations = in.createTypedArray(Station.CREATOR);
        stations = new ArrayList<Station>();
        if(favoriteStations != null && favoriteStations.length > 0) {
            for(Station tunes : favoriteStations) {
                stations.add(tunes);
            }
        }

        name = in.readString();
        // Only the byte value 1 reads as pinned, matching writeToParcel, which writes 1 or 0.
        pinned = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sortOrder);
        // When stations is null, a null array is written. The no-arg
        // constructor leaves it null.
        dest.writeTypedArray(stations == null ? null : stations.toArray(new Station[stations.size()]), flags);
        dest.writeString(name);
        dest.writeByte((byte) (pinned ? 1 : 0));
    }


    /**
     * {@link Creator}.
     */
    public static final Parcelable.Creator<FavoriteStation> CREATOR = new Parcelable.Creator() {
        @Override
        public FavoriteStation createFromParcel(Parcel source) {
            return readFromParcel(source);
        }
        @Override
        public FavoriteStation[] newArray(int size) {
            return createArray(size);
        }
        public FavoriteStation readFromParcel(Parcel in) {
            return new FavoriteStation(in);
        }
        public FavoriteStation[] createArray(int size) {
            return new FavoriteStation[size];
        }
    };
}
