// Stand-in for Vungle SDK 6 (com.vungle.warren): AdConfig, the play options of an ad (none are used).
package com.vungle.warren;

public class AdConfig {
}
