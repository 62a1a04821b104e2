package com.wellalia.item;

import java.io.Serializable;

/**
 * A server playlist.
 */
public class PlaylistItem2 implements Serializable {

    private String id;
    private String name;
    private String image;
    private String totalSongs;

    public PlaylistItem2(String id, String name, String image, String totalSongs) {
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
