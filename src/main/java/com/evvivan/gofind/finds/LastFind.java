package com.evvivan.gofind.finds;

import java.io.Serializable;
import java.util.List;

/**
 * The find being recorded, handed from Home to OtherFind as a serializable extra: what it is, where
 * and when it was found, notes and photo paths.
 */
public class LastFind implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private String notes;
    /** Epoch milliseconds. */
    private long dt;
    private final Double lat;
    private final Double lon;
    private List<String> images;

    /**
     * description may be null (no text yet); lat and lon are where the find was made.
     */
    public LastFind(String description, Double lat, Double lon) {
        this.description = description;
        this.lat = lat;
        this.lon = lon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
