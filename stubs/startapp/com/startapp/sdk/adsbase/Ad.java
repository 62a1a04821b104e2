// Stand-in for StartApp (Start.io) SDK: Ad, the base type handed to StartApp listeners.
package com.startapp.sdk.adsbase;

public abstract class Ad {
}
