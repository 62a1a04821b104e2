/*
 * Declares an empty abstract class that has no fields, methods or constructors.
 */
package com.wellalia.fragment;

public abstract class AbstractNavFragment {
}
