/*
 * Holds an optional PurchaseInfo and reads its product id, type and expiry time, each null while
 * no purchase is set.
 */
package com.syrivio.legionsdk.base.pay.bean

import com.one.test.pay_base.base.PurchaseInfo

class LegionPurchaseInfo {

    @JvmField
    var purchaseInfo: PurchaseInfo? = null

    val productId: String?
        get() = purchaseInfo?.productId

    val productType: String?
        get() = purchaseInfo?.productType

    val expireTime: Long?
        get() = purchaseInfo?.expiryTimeMillis

    /**
     * Returns false when purchaseInfo is null.
     */
    fun isValid(): Boolean {
        return purchaseInfo?.isValid() ?: false
    }

    override fun toString(): String {
        return "PurchaseInfo(purchase=$purchaseInfo)"
    }
}
