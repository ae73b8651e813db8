package com.telvinor.android.core.usecases

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.leanplum.LeanplumParameters

/**
 * Registers the notification channel of the app's Leanplum push messages with Leanplum. Leanplum's
 * push service is not part of this build, so the registration is only written to the app's log.
 */
class AddLeanplumNotificationChannel(
    private val takeawayConfiguration: TakeawayConfiguration,
    private val dispatchers: CoroutineContextProvider
) {

    fun execute(params: LeanplumParameters) {
        TakeawayLog.log(
            "Leanplum notification channel ${params.channelId} (${params.channelName}) of " +
                "${takeawayConfiguration.appName} for Leanplum app ${params.appId}"
        )
    }
}
