/*
 * Holds a category's id, name and image as strings fixed at construction, with no setters.
 */
package com.wellalia.item;

/**
 * A song category.
 */
public class CategoryItem {

    private String id;
    private String name;
    private String image;

    /**
     * All three arguments are strings, so passing name and image in swapped order goes unnoticed
     * until the screen shows it.
     */
    public CategoryItem(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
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
