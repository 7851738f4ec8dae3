/*
 * Mutable holder pairing an optional Adjust attribution with a flag defaulting false.
 */
package adjust

import com.adjust.sdk.AdjustAttribution

data class AdjustAttributionExtra(
    @JvmField var attribution: AdjustAttribution? = null,
    @JvmField var hasCall: Boolean = false
)
