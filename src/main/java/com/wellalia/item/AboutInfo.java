/*
 * Holds the about-screen fields set once by the constructor. Every field except description is
 * read-only afterwards; setDescription can replace the text after construction, for example once
 * it has been prepared for display.
 */
package com.wellalia.item;

/**
 * The app details shown on the about screen.
 */
public class AboutInfo {

    private String name;
    private String logo;
    private String description;
    private String version;
    private String author;
    private String contact;
    private String email;
    private String website;

    /**
     * The arguments are all strings and are matched by position only, so swapping two of them,
     * such as email and website, still compiles but shows the wrong text.
     */
    public AboutInfo(String name, String logo, String description, String version, String author, String contact,
                     String email, String website) {
        this.name = name;
        this.logo = logo;
        this.description = description;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    /** The company name. */
    public String getAuthor() {
        return author;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

}
