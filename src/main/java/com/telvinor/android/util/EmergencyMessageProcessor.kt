package com.telvinor.android.util

import com.telvinor.android.deprecateddata.EmergencyMessage
import com.telvinor.android.repositories.enums.Language

/**
 * Decides whether a server notice is shown and with which texts. The texts are those of the
 * current language, or the English ones when the notice has none in that language. A notice with
 * an id is shown once while the app runs, since every answer of the servers may carry it again.
 */
object EmergencyMessageProcessor {

    private val shownIds = mutableSetOf<String>()

    data class Result(val showDialog: Boolean, val title: String, val message: String)

    @JvmStatic
    @Synchronized
    fun process(emergencyMessage: EmergencyMessage, language: Language): Result {
        val title = emergencyMessage.getTitle(language.iso) ?: emergencyMessage.getTitle(Language.EN.iso) ?: ""
        val message = emergencyMessage.getMessage(language.iso) ?: emergencyMessage.getMessage(Language.EN.iso) ?: ""
        val id = emergencyMessage.id.orEmpty()

        if (message.isBlank() || (id.isNotEmpty() && id in shownIds)) {
            return Result(false, title, message)
        }
        if (id.isNotEmpty()) {
            shownIds.add(id)
        }
        return Result(true, title, message)
    }
}
