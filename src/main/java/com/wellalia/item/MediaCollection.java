package com.wellalia.item;

import java.util.ArrayList;

/**
 * A home or search section: its title, its type and the items of that type.
 */
public class MediaCollection {

    private String id;
    private String title;
    private String type;
    private ArrayList<TrackItem> videos = new ArrayList<>();
    private ArrayList<AudioItem> artists = new ArrayList<>();
    private ArrayList<SongItem> albums = new ArrayList<>();
    private ArrayList<CategoryItem> genres = new ArrayList<>();
    private ArrayList<ServerPlaylistItem> photos = new ArrayList<>();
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
    public String getName() {
        return title;
    }

    /** The section type, e.g. "songs" or "slider". */
    public String getUrl() {
        return type;
    }

    /** The songs. */
    public ArrayList<TrackItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<TrackItem> videos) {
        this.videos = videos;
    }

    public ArrayList<AudioItem> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<AudioItem> artists) {
        this.artists = artists;
    }

    public ArrayList<SongItem> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<SongItem> albums) {
        this.albums = albums;
    }

    /** The categories. */
    public ArrayList<CategoryItem> getGenres() {
        return genres;
    }

    public void setGenres(ArrayList<CategoryItem> genres) {
        this.genres = genres;
    }

    /** The playlists. */
    public ArrayList<ServerPlaylistItem> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<ServerPlaylistItem> photos) {
        this.photos = photos;
    }

    /** The banners. */
    public ArrayList<BannerItem> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<BannerItem> banners) {
        this.banners = banners;
    }

}
