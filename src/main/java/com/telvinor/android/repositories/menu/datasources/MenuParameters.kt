/*
 * Carries the restaurant id and language that select which menu the remote request fetches.
 */
package com.telvinor.android.repositories.menu.datasources

import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.service.AbstractRequestParameters

data class MenuParameters(val restaurantId: String, val language: Language) : AbstractRequestParameters()
