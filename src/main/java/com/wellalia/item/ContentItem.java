/*
 * Holds a page's id, title and body, fixed at construction. It is Serializable, so an instance can
 * be put into an Intent or Bundle as an extra and read back on another screen.
 */
package com.wellalia.item;

import java.io.Serializable;

/**
 * A text page shown in the app, e.g. terms or bank transfer details.
 */
public class ContentItem implements Serializable {

    private String id;
    private String title;
    private String content;

    /**
     * The order is id, title and content; the content is kept exactly as passed.
     */
    public ContentItem(String id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The page body, as HTML. */
    public String getContent() {
        return content;
    }

}
