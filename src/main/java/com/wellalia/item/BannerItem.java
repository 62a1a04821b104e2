/*
 * Holds a banner's strings, set once by the constructor and never changed afterwards.
 */
package com.wellalia.item;

/**
 * A home slider banner.
 */
public class BannerItem {

    private String id;
    private String title;
    private String image;
    private String info;

    /**
     * The arguments are positional strings, id, title, image and then a fourth, so their order
     * must match the call site.
     */
    public BannerItem(String id, String title, String image, String info) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

}
