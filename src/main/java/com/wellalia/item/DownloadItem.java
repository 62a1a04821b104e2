/*
 * Holds one plan's fields from the constructor, plus an expiry date that only setLabel fills in.
 * The price can be replaced later through setPath, for example with a formatted string, while
 * every other plan field stays fixed.
 */
package com.wellalia.item;

import java.io.Serializable;

/**
 * A subscription plan. Several getter names differ from what they return; each getter says which value it gives.
 */
public class DownloadItem implements Serializable {

    private String planId;
    private String planName;
    private String price;
    private String duration;
    /**
     * Kept as an int, unlike the string fields, so callers can compare it numerically.
     */
    private int deviceLimit;
    private boolean adsOn;
    private boolean downloadOn;
    private String currency;
    /**
     * Not part of the constructor, so it stays null until setLabel is called.
     */
    private String expiredOn;

    /**
     * The arguments are positional: id, name, price and duration as strings, then the device
     * limit, the ads flag, the download flag and the currency; expiredOn is not set here.
     */
    public DownloadItem(String planId, String planName, String price, String duration, int deviceLimit,
                        boolean adsOn, boolean downloadOn, String currency) {
        this.planId = planId;
        this.planName = planName;
        this.price = price;
        this.duration = duration;
        this.deviceLimit = deviceLimit;
        this.adsOn = adsOn;
        this.downloadOn = downloadOn;
        this.currency = currency;
    }

    /** The plan id. */
    public String getId() {
        return planId;
    }

    /** The plan name. */
    public String getTitle() {
        return planName;
    }

    /** The price, as text. */
    public String getPath() {
        return price;
    }

    public void setPath(String price) {
        this.price = price;
    }

    /** The plan duration. */
    public String getUrl() {
        return duration;
    }

    /** The device limit. */
    public int getCount() {
        return deviceLimit;
    }

    /** Whether the plan shows ads. */
    public boolean isSelected() {
        return adsOn;
    }

    /** Whether the plan allows downloads. */
    public boolean isEnabled() {
        return downloadOn;
    }

    /** The currency code. */
    public String getThumbnail() {
        return currency;
    }

    /** The expiry date. */
    public String getLabel() {
        return expiredOn;
    }

    public void setLabel(String expiredOn) {
        this.expiredOn = expiredOn;
    }

}
