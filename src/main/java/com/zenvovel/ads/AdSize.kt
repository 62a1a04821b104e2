/*
 * Lists the fixed banner heights a publisher can choose from.
 */
package com.zenvovel.ads

/** The height of a banner in dp; a banner takes the width its parent gives it. */
enum class AdSize(val height: Int) {
    HEIGHT_50(50)
}
