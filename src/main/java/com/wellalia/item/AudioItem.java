/*
 * Holds four strings set once by the constructor and read through three getters; nothing can
 * change them afterwards.
 */
package com.wellalia.item;

/**
 * An artist.
 */
public class AudioItem {

    private String id;
    private String name;
    private String image;
    private String extra;

    /**
     * The order is id, name, image and then a fourth string; all are strings, so a swapped
     * argument is not caught by the compiler.
     */
    public AudioItem(String id, String name, String image, String extra) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.extra = extra;
    }

    /** The artist id. */
    public String getId() {
        return id;
    }

    /** The artist name. */
    public String getName() {
        return name;
    }

    /** The image URL. */
    public String getImage() {
        return image;
    }

}
