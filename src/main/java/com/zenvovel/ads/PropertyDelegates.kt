package com.zenvovel.ads

/**
 * Creates a property delegate that ignores any failure of the given getter or setter
 */
internal inline fun <T, U> delegate(
    noinline getter: (T) -> (() -> U),
    noinline setter: (T) -> ((U) -> Any?)
): ResultDelegate<T, U> = ResultDelegate(getter, setter)
