package com.telvinor.android.repositories.deliveryarea

import java.io.Serializable

/**
 * One area a restaurant delivers to. postcode holds the postcode of a postcode area, or the id of
 * a polygon area, whose outline is then in polygonString.
 */
class Area : Serializable {
    var postcode: String? = null
    var polygonString: String? = null
}
