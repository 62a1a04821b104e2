/*
 * Declares an empty abstract class with no members and no explicit superclass.
 */
package com.wellalia.fragment;

public abstract class BaseFragment2 {
}
