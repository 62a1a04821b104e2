/*
 * Event that pairs a public success flag with a message, both set at construction.
 */
package com.wellalia.eventbus;

public class StatusEvent {

    public String message;
    public Boolean success;

    public StatusEvent(Boolean success, String message) {
        this.message = message;
        this.success = success;
    }

}
