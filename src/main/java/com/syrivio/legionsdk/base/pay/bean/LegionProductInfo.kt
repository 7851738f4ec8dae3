/*
 * Wraps a ProductInfo record that is filled once from a Builder and exposes its product fields as
 * read-only properties reading through to it. Builder fields can only be set through its chained
 * add methods; build() hands the builder to the constructor, whose init copies each value across.
 */
package com.syrivio.legionsdk.base.pay.bean

import com.one.test.pay_base.base.ProductInfo

/**
 * Passing no builder leaves every ProductInfo field set here null.
 */
class LegionProductInfo(builder: Builder? = null) {

    @JvmField
    var productInfo: ProductInfo = ProductInfo()

    init {
        productInfo.productId = builder?.productId
        productInfo.productType = builder?.productType
        productInfo.name = builder?.name
        productInfo.desc = builder?.desc
        productInfo.amount = builder?.amount
        productInfo.unit = builder?.unit
        productInfo.formattedPrice = builder?.formatterPrice
        productInfo.offerToken = builder?.offerToken
    }

    val productId: String?
        get() = productInfo.productId

    val productType: String?
        get() = productInfo.productType

    val name: String?
        get() = productInfo.name

    val desc: String?
        get() = productInfo.desc

    val amount: String?
        get() = productInfo.amount

    /**
     * Named formatterPrice here but backed by productInfo.formattedPrice, which comes from
     * Builder.addFormatPrice.
     */
    val formatterPrice: String?
        get() = productInfo.formattedPrice

    val unit: String?
        get() = productInfo.unit

    val offerToken: String?
        get() = productInfo.offerToken

    override fun toString(): String {
        return "GameProductInfo(productId=$productId productType=$productType name=$name desc=$desc amount=$amount,formatPrice=$formatterPrice,unit=$unit)"
    }

    /**
     * Each field starts as an empty string, so unset values reach productInfo as empty strings,
     * not null; the private setters keep changes going through the add methods.
     */
    class Builder {
        var productId: String? = ""
            private set
        var productType: String? = ""
            private set
        var name: String? = ""
            private set
        var desc: String? = ""
            private set
        var amount: String? = ""
            private set
        /**
         * Kept private and read back through formatterPrice, which init copies into
         * productInfo.formattedPrice.
         */
        private var formattedPrice: String? = ""
        var unit: String? = ""
            private set

        var offerToken: String? = ""
            private set

        val formatterPrice: String?
            get() = formattedPrice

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

        fun build() = LegionProductInfo(this)

    }
}
