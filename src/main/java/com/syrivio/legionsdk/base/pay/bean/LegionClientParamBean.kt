/*
 * Carries three nullable strings, each defaulting to empty, with a toString listing all three.
 */
package com.syrivio.legionsdk.base.pay.bean

data class LegionClientParamBean(
    var busOrderId: String? = "",
    var uid: String? = "",
    var attach: String? = ""
) {
    override fun toString(): String {
        return "GearClientParamBean(busOrderId=$busOrderId, uid=$uid, attach=$attach)"
    }
}
