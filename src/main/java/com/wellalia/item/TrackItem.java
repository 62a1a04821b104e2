/*
 * Holds one song's fields. Only the URL and the file name can change after construction. equals is
 * not overridden, so two TrackItems are equal only when they are the same object;
 * BaseActivity.setPlayerSong relies on this, because its indexOf finds a song only when the very
 * instance held in the queue is passed.
 */
package com.wellalia.item;

import java.io.Serializable;

/**
 * A song.
 */
public class TrackItem implements Serializable {

    private String id;
    private String artist;
    private String url;
    private String image;
    private String title;
    private String description;
    private String lyrics;
    private String rate;
    private String views;
    private String downloads;
    /**
     * A boxed Boolean, so it can be null when the caller passes no value.
     */
    private Boolean favourite;
    /**
     * Not set by the constructor, so it stays null until setFileName is called.
     */
    private String fileName;

    /**
     * Eleven positional arguments, ten of them strings, in the order id, artist, url, image,
     * title, description, lyrics, rate, views, downloads and favourite; a misplaced string
     * compiles without warning.
     */
    public TrackItem(String id, String artist, String url, String image, String title, String description,
                     String lyrics, String rate, String views, String downloads, Boolean favourite) {
        this.id = id;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.title = title;
        this.description = description;
        this.lyrics = lyrics;
        this.rate = rate;
        this.views = views;
        this.downloads = downloads;
        this.favourite = favourite;
    }

    public String getId() {
        return id;
    }

    /** The artist text. */
    public String getArtist() {
        return artist;
    }

    /** The stream URL, or the local file path or content Uri. */
    public String getUrl() {
        return url;
    }

    /** Replaces the stream URL, e.g. with the downloaded file's path. */
    public void setUrl(String url) {
        this.url = url;
    }

    /** The image URL. */
    public String getImage() {
        return image;
    }

    /** The song title. */
    public String getTitle() {
        return title;
    }

    /** The description. */
    public String getDescription() {
        return description;
    }

    /** The lyrics. */
    public String getLyrics() {
        return lyrics;
    }

    /** The average rate, as text. */
    public String getAverageRate() {
        return rate;
    }

    /** The view count, as text. */
    public String getViews() {
        return views;
    }

    /** The download count, as text. */
    public String getDownloads() {
        return downloads;
    }

    /** The downloaded file's name. */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
