/*
 * Empty abstract class that declares no fields or methods of its own.
 */
package com.wellalia.fragment;

public abstract class BaseFragment {
}
