/*
 * Holds an album's id, name, image and count as strings set once by the constructor, with no
 * setters, so a posted event carries a fixed snapshot.
 */
package com.wellalia.item;

/**
 * An album; also posted as the "now playing changed" event.
 */
public class SongItem {

    private String id;
    private String name;
    private String image;
    private String count;

    /**
     * The order is id, name, image and count; the count is text, so parse it before doing any
     * arithmetic.
     */
    public SongItem(String id, String name, String image, String count) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.count = count;
    }

    /** The album id. */
    public String getId() {
        return id;
    }

    /** The album name. */
    public String getName() {
        return name;
    }

    /** The image URL. */
    public String getImage() {
        return image;
    }

    /** The fourth constructor value (song count). */
    public String getCount() {
        return count;
    }

}
