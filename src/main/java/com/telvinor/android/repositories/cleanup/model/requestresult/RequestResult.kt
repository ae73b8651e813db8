package com.telvinor.android.repositories.cleanup.model.requestresult

import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorLegacy
import org.simpleframework.xml.Element
import java.io.Serializable

/**
 * Base of every XML answer: an error found in place of the answer, and the emergency message that
 * any answer may carry in an "em" element.
 */
open class RequestResult : Serializable {

    @Transient
    var requestError: RequestErrorLegacy? = null

    @field:Element(name = "em", required = false)
    var emergencyMessage: EmergencyMessageLegacy? = null
}
