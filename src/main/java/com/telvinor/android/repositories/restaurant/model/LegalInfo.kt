package com.telvinor.android.repositories.restaurant.model

import com.telvinor.android.deprecateddata.MenuViewType
import java.io.Serializable

/**
 * The restaurant's legal notice (impressum), also shown as the last row of the menu.
 */
class LegalInfo : Serializable, MenuViewType {
    var info: String = ""
}
