/*
 * onResult carries only a success flag and a raw list, with no status or message.
 */
package com.wellalia.interfaces;

import java.util.ArrayList;

/**
 * Receives the search sections.
 */
public interface NamedListListener {

    void onStart();

    void onResult(String success, ArrayList list);

}
