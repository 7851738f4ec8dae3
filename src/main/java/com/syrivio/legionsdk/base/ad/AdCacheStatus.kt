/*
 * String labels marking whether an ad is cached or not.
 */
package com.syrivio.legionsdk.base.ad

object AdCacheStatus {
    const val HAS_CACHE = "has_cache"
    const val NO_CACHE = "no_cache"
}
