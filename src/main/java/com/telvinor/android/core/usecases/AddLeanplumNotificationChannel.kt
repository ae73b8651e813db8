// Stand-in for Leanplum's channel registration, which can't be reached here: it goes to the app's log.
package com.telvinor.android.core.usecases

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.leanplum.LeanplumParameters

/**
 * Registers the notification channel of the app's Leanplum push messages with Leanplum; the app
 * runs it when it starts. It stands in for that registration: it is only written to the app's log.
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
