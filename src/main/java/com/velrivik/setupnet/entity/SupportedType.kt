/*
 * Groups product codes under a device type name and answers whether a TBProduct's code appears in
 * that group.
 */
package com.velrivik.setupnet.entity

import com.velrivik.tsmart.cloud.entity.TBProduct

class SupportedType {
    /**
     * 设备类型
     */
    var typeName: String? = null

    /**
     * 设备类型下的产品
     */
    var productList: List<SupportedProduct>? = null

    /**
     * 产品是否在支持的列表里
     */
    fun isSupportedProduct(product: TBProduct): Boolean {
        productList?.let {
            for (supportedProduct in it) {
                // A null entry code never matches, even when the product's own code is also null.
                if (supportedProduct.productCode != null &&
                    supportedProduct.productCode == product.productCode)
                    return true
            }
        }

        // A null or empty productList means no product is supported.
        return false
    }
}
