/*
 * Event holding a single public text message set at construction.
 */
package com.wellalia.eventbus;

public class MessageEvent {

    public String message;

    public MessageEvent(String message) {
        this.message = message;
    }

}
