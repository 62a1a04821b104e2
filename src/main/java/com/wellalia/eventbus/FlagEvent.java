/*
 * Serializable event holding one boolean flag set at construction.
 */
package com.wellalia.eventbus;

import java.io.Serializable;

public class FlagEvent implements Serializable {

    boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

}
