/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.wellalia.adapter;

public abstract class AbstractSongBase {
}
