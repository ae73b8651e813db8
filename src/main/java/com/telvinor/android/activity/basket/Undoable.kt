package com.telvinor.android.activity.basket

import com.telvinor.android.deprecateddata.Product

/**
 * Class containing the deletion of a product and its position
 */
data class Undoable(val product: Product, val position: Int, val quantity: Int)
