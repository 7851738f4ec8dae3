/*
 * Mutable holder pairing an optional Adjust attribution with a flag defaulting false.
 */
package adjust

import com.adjust.sdk.AdjustAttribution

data class AdjustAttributionExtra(
    var attribution: AdjustAttribution? = null,
    var hasCall: Boolean = false
)
