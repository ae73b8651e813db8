/*
 * Bundles the restaurant converted from a legacy menu result, which may be null, with its
 * converted menu as a serializable RequestResult.
 */
package com.telvinor.android.repositories.menu.datasources

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.restaurant.model.Restaurant
import java.io.Serializable

class MenuResponse(val restaurant: Restaurant?, val menu: Menu) : RequestResult(), Serializable {

}
