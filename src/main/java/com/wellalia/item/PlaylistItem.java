/*
 * Holds a local playlist's id, name and thumbnail list, set once at construction. It is
 * Serializable, so it can travel in an Intent extra. The thumbnail list is kept by reference, so
 * changes made by the caller after construction show through.
 */
package com.wellalia.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist stored on the device; also posted as the "queue changed" event.
 */
public class PlaylistItem implements Serializable {

    private String id;
    private String name;
    private ArrayList<String> thumbnails;

    public PlaylistItem(String id, String name, ArrayList<String> thumbnails) {
        this.id = id;
        this.name = name;
        this.thumbnails = thumbnails;
    }

    public String getId() {
        return id;
    }

    /** The playlist name. */
    public String getTitle() {
        return name;
    }

    /** The image URLs of the playlist's first songs. */
    public ArrayList<String> getItems() {
        return thumbnails;
    }

}
