/*
 * Holds one find's fields, with its id fixed at construction and everything else set afterwards.
 */
package com.evvivan.gofind.database;

/**
 * One recorded find, as a row of the item table holds it.
 */
public class Item {

    private final Long itemID;
    private String description;
    private String notes;
    /**
     * Boxed, so latitude and longitude can be null as well as a number.
     */
    private Double latitude;
    private Double longitude;
    /** Epoch milliseconds. */
    private long findDate;
    private MLCategory category;

    /**
     * The id is final, so a saved item keeps the id it was built with.
     */
    public Item(Long itemID) {
        this.itemID = itemID;
    }

    public Long getItemID() {
        return itemID;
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

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public long getFindDate() {
        return findDate;
    }

    public void setFindDate(long findDate) {
        this.findDate = findDate;
    }

    public void setCategory(MLCategory category) {
        this.category = category;
    }
}
