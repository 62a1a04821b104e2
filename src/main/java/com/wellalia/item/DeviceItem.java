/*
 * Holds one login session's fields, fixed at construction with no setters; the getter names do not
 * match the fields, so each getter's comment says which value it returns.
 */
package com.wellalia.item;

/**
 * Another device logged in to the user's account.
 */
public class DeviceItem {

    private String userId;
    private String deviceName;
    private String sessionName;
    private String dateTime;

    /**
     * The constructor order is user id, device name, session name and date; map each argument by
     * this order, not by the getter names.
     */
    public DeviceItem(String userId, String deviceName, String sessionName, String dateTime) {
        this.userId = userId;
        this.deviceName = deviceName;
        this.sessionName = sessionName;
        this.dateTime = dateTime;
    }

    /** The device name. */
    public String getName() {
        return deviceName;
    }

    /** The login date and time. */
    public String getDate() {
        return dateTime;
    }

    /** The device's session name (sent as user_session_name to log it out). */
    public String getUid() {
        return sessionName;
    }

    /** The user id (sent as user_id to log the device out). */
    public String getDeviceId() {
        return userId;
    }

}
