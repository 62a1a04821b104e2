/*
 * Holds a server playlist's fields, fixed at construction. It is Serializable so it can be passed
 * between screens in an Intent, and it exposes id, name and image through getters.
 */
package com.wellalia.item;

import java.io.Serializable;

/**
 * A server playlist.
 */
public class ServerPlaylistItem implements Serializable {

    private String id;
    private String name;
    private String image;
    private String totalSongs;

    /**
     * The arguments are four positional strings; the fourth is the song total, kept as text.
     */
    public ServerPlaylistItem(String id, String name, String image, String totalSongs) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.totalSongs = totalSongs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

}
