package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.menu.model.products.AdditionGroup
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * A side dish group of a size: &lt;gr&gt;&lt;nm/&gt;&lt;lt/&gt;&lt;ai&gt;&lt;id&gt;side dish id&lt;/id&gt;...&lt;/ai&gt;&lt;/gr&gt;,
 * layout type (lt) 1 or 3 a choice of one (spinner), 2 any number (checkboxes).
 */
@Root(name = "gr", strict = false)
class AdditionGroupLegacy : Serializable {

    @field:Element(name = "nm", required = false)
    var name: String? = null

    @field:Element(name = "lt", required = false)
    var _layoutType: Int = 0

    @field:ElementList(name = "ai", entry = "id", required = false)
    var additionIds: ArrayList<String>? = null

    /**
     * Null for an unknown layout type.
     */
    fun getLayoutType(): AdditionGroup.LayoutType? = when (_layoutType) {
        1, 3 -> AdditionGroup.LayoutType.SPINNER
        2 -> AdditionGroup.LayoutType.CHECKBOX
        else -> null
    }

    /**
     * The id the group gets in the menu (AdditionGroup.uniqueId): layout type followed by the side
     * dish ids. Null when the layout type or the side dishes are missing.
     */
    fun getUniqueId(): String? {
        val layoutType = getLayoutType() ?: return null
        val ids = additionIds ?: return null
        return layoutType.type.toString() + ids.joinToString("")
    }
}
