/*
 * onError carries the failing position, the exception and two request codes, one for files and one
 * for media.
 */
package com.wellalia.interfaces;

/**
 * Reports taps, an emptied list and failed deletes of an offline song list.
 */
public interface ProgressListener {

    void onBegin();

    void onProgress(int position);

    void onError(int position, Exception error, int requestCodeFile, int requestCodeMedia);

}
