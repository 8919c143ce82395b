/*
 * Keeps one shared set of coordinates and an address text, reached through a lazily created static
 * instance. Coordinates are strings, so code that needs numbers must parse them.
 */
package com.cydavio.bean;

import android.content.Context;

import java.io.Serializable;

/** The last known position of the phone (one per app); stored whole in the "location" SPManager. */
public class Location implements Serializable {
    /**
     * Static field with no reset method, so the same object lives for the life of the class loader
     * once created.
     */
    private static Location instance;

    private String longitude;
    private String latitude;
    private String location; // address text

    /**
     * Synchronized so that two threads arriving first at the same moment cannot each build an
     * instance; every later call returns that same object.
     */
    public static synchronized Location getInstance() {
        if (instance == null) {
            instance = new Location();
        }
        return instance;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Only the text is stored; the context argument is not read in this method.
     */
    public void setLocation(Context context, String location) {
        this.location = location;
    }
}
