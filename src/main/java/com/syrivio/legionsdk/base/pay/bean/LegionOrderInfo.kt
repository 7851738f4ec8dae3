/*
 * Wraps an OrderInfo record, fills it once from a Builder at construction, and exposes its order
 * fields as read-only properties that read through to that record. Callers set values on Builder
 * with chained add methods, then call build(), which passes the builder into the constructor's
 * init block. Because orderInfo is a public mutable field, replacing or editing it later changes
 * what every getter and isPaid return.
 */
package com.syrivio.legionsdk.base.pay.bean

import com.syrivio.legionsdk.room.OrderInfo
import com.one.test.pay_base.base.OrderStatus

/**
 * A null builder leaves every copied field null except busOrderId, which becomes an empty string.
 */
class LegionOrderInfo(builder: Builder? = null) {
    @JvmField
    var orderInfo: OrderInfo = OrderInfo()

    init {
        orderInfo.productId = builder?.productId
        orderInfo.productType = builder?.productType
        orderInfo.name = builder?.name
        orderInfo.desc = builder?.desc
        orderInfo.amount = builder?.amount
        orderInfo.formattedPrice = builder?.formattedPrice
        orderInfo.unit = builder?.unit
        orderInfo.offerToken = builder?.offerToken
        // busOrderId is never left null: a missing builder falls back to an empty string.
        orderInfo.busOrderId = builder?.busOrderId ?: ""
        orderInfo.uid = builder?.uid
        orderInfo.attach = builder?.attach
    }

    /**
     * Reads payStatus, which init never sets, so the result depends on whatever updates orderInfo
     * after construction.
     */
    fun isPaid(): Boolean {
        return orderInfo.payStatus == OrderStatus.ServerCheckEnd.status
    }

    val productId: String?
        get() = orderInfo.productId

    val productType: String?
        get() = orderInfo.productType

    val name: String?
        get() = orderInfo.name

    val desc: String?
        get() = orderInfo.desc

    val amount: String?
        get() = orderInfo.amount

    val formatterPrice: String?
        get() = orderInfo.formattedPrice

    val unit: String?
        get() = orderInfo.unit


    val busOrderId: String?
        get() = orderInfo.busOrderId

    val uid: String?
        get() = orderInfo.uid

    val attach: String?
        get() = orderInfo.attach

    override fun toString(): String {
        return "GameOrderInfo(productId=$productId productType=$productType busOrderId =$busOrderId uid = $uid attach = $attach name=$name desc=$desc amount=$amount,formatPrice=$formatterPrice,unit=$unit)"
    }

    /**
     * Every field starts as an empty string, so build() with no add calls yields empty values
     * rather than nulls; each add method returns this for chaining.
     */
    class Builder {
        var productId: String? = ""
        var productType: String? = ""
        var name: String? = ""
        var desc: String? = ""
        var amount: String? = ""
        var formattedPrice: String? = ""
        var unit: String? = ""

        var offerToken: String? = ""

        /**
         * Non-null, unlike its siblings, so addBusOrderId only accepts a String.
         */
        var busOrderId: String = ""
        var uid: String? = ""
        var attach: String? = ""

        fun addProductId(productId: String?) = apply {
            this.productId = productId
        }

        fun addProductType(productType: String?) = apply {
            this.productType = productType
        }

        fun addName(name: String?) = apply {
            this.name = name
        }

        fun addDesc(desc: String?) = apply {
            this.desc = desc
        }

        fun addAmount(amount: String?) = apply {
            this.amount = amount
        }

        fun addFormatPrice(formatPrice: String?) = apply {
            this.formattedPrice = formatPrice
        }

        fun addUnit(unit: String?) = apply {
            this.unit = unit
        }

        fun addOfferToken(offerToken: String?) = apply {
            this.offerToken = offerToken
        }

        fun addBusOrderId(busOrderId: String) = apply {
            this.busOrderId = busOrderId
        }

        fun addUid(uid: String?) = apply {
            this.uid = uid
        }

        fun addAttach(attach: String?) = apply {
            this.attach = attach
        }

        fun build() = LegionOrderInfo(this)
    }
}
