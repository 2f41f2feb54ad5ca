/*
 * Holds one product code entry that SupportedType matches products against.
 */
package com.velrivik.setupnet.entity

class SupportedProduct {
    /**
     * 产品编码
     */
    var productCode: String? = null
}
