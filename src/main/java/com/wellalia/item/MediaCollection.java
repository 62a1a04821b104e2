/*
 * Holds one section's id, title, type and six item lists. Every list starts out empty rather than
 * null, and the type decides which list a caller fills and reads. Getters hand out the live list,
 * not a copy, so adding to a returned list changes the section itself.
 */
package com.wellalia.item;

import java.util.ArrayList;

/**
 * A home or search section: its title, its type and the items of that type.
 */
public class MediaCollection {

    private String id;
    private String title;
    private String type;
    /**
     * The lists are created empty, so a getter on an unused list returns an empty list instead of
     * null, unless a setter has stored null.
     */
    private ArrayList<TrackItem> songs = new ArrayList<>();
    private ArrayList<AudioItem> artists = new ArrayList<>();
    private ArrayList<SongItem> albums = new ArrayList<>();
    private ArrayList<CategoryItem> categories = new ArrayList<>();
    private ArrayList<ServerPlaylistItem> playlists = new ArrayList<>();
    private ArrayList<BannerItem> banners = new ArrayList<>();

    public MediaCollection(String id, String title, String type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    /** The section title. */
    public String getTitle() {
        return title;
    }

    /** The section type, e.g. "songs" or "slider". */
    public String getType() {
        return type;
    }

    /** The songs. */
    public ArrayList<TrackItem> getSongs() {
        return songs;
    }

    /**
     * The setters store the given reference without copying it, so later changes made by the
     * caller show through this section.
     */
    public void setSongs(ArrayList<TrackItem> songs) {
        this.songs = songs;
    }

    /**
     * Returns the live artist list; an AudioItem section fills this one.
     */
    public ArrayList<AudioItem> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<AudioItem> artists) {
        this.artists = artists;
    }

    /**
     * Albums are held as SongItem objects, so read them through SongItem's getters.
     */
    public ArrayList<SongItem> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<SongItem> albums) {
        this.albums = albums;
    }

    /** The categories. */
    public ArrayList<CategoryItem> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<CategoryItem> categories) {
        this.categories = categories;
    }

    /** The playlists. */
    public ArrayList<ServerPlaylistItem> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<ServerPlaylistItem> playlists) {
        this.playlists = playlists;
    }

    /** The banners. */
    public ArrayList<BannerItem> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<BannerItem> banners) {
        this.banners = banners;
    }

}
