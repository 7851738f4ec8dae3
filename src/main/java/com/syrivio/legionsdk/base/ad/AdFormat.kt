/*
 * Plain string constants that identify ad formats by name.
 */
package com.syrivio.legionsdk.base.ad

object AdFormat {
    const val AD_FORMAT_REWARD = "reward"
    const val AD_FORMAT_BANNER = "banner"
    const val AD_FORMAT_INTERSTITIAL = "interstitial"
    const val AD_FORMAT_OPEN = "open"
}
