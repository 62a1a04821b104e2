/*
 * The ApiService is built by newService on first access and then reused.
 */
package com.zenvovel.ads

internal object ServicesHolder {
    internal val services: ApiService by lazy { newService() }
}
