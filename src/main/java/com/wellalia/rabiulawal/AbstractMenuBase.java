/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.wellalia.rabiulawal;

public abstract class AbstractMenuBase {
}
