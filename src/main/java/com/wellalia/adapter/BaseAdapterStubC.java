/*
 * Declares an empty abstract class with a public no-argument constructor.
 */
package com.wellalia.adapter;

public abstract class BaseAdapterStubC {
    public BaseAdapterStubC() {
    }
}
