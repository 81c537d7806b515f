package com.samsung.radio.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A StationGroup is used to group {@link Station}s in the user interface.
 */
public class StationGroup {

    private String id;
    private String title;
    private String imageUrl;
    private String subtitle;
    private String displayName;
    private boolean selected;
    private int count = 0;

    private Collection<Station> stations = new ArrayList<Station>();

    /**
     * Create a station group from a given id, title, and image.
     * 
     * @param id the id of the station group
     * @param title the title of the station group
     * @param imageUrl the image URL of the station group
     */
    protected StationGroup(String id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        selected = false;
    }

    /**
     * @see StationGroup#StationGroup(String, String, String)
     */
    public static StationGroup create(String id, String title, String imageUrl) {
        return new StationGroup(id, title, imageUrl);
    }

    /**
     * @return the id of the station group
     */
    public String getId() {
        return id;
    }

    /**
     * @return the title of the station group
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the display name of the station group
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return indicates whether or not the station group is selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param displayName the display name of the station group
     */
    public void setDisplayName(String displayName) {
        // A null display name is ignored, keeping the previous one; other values are stored in
        // upper case using the default locale.
        if (displayName != null) {
            this.displayName = displayName.toUpperCase();
        }
    }

    /**
     * @return the number of {@link Station}s in the group
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the number of {@link Station}s in the group
     * 
     * @param count the new number of {@link Station}s in the group
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return the subtitle or text to go underneath this group when displayed in the UI
     */
    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Marks the group as selected.
     * 
     * @param selected the new selection state
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return the URL of the associated image
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setStations(Collection<Station> stations) {
        this.stations = stations;
    }

    public Collection<Station> getStations() {
        return stations;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Groups with the same non-null id are equal. When the ids differ, or this id is null,
        // equality falls back to identity.
        if (o == this) {
            return true;
        }
        if (o instanceof StationGroup) {
            if (id != null && id.equals(((StationGroup) o).getId())) {
                return true;
            }
        }
        return super.equals(o);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Depends only on id, so that it matches equals. Any null-id group hashes to 17 * 31 =
        // 527.
        int result = (id == null) ? 0 : id.hashCode();
        result = 17 * 31 + result;
        return result;
    }
}
