package com.telvinor.android.repositories.personalinformation.datasources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper

/**
 * The server calls for the personal information of the user's account. The screens that show it
 * are not part of this build yet.
 */
class PersonalInformationDataSource(private val requestHelper: RequestHelper)
