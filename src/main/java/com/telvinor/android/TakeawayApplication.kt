/*
 * Starts the app's shared services when the process starts, and keeps the dependency graph where
 * other code can reach it. onCreate sets up crash reporting and preferences, then builds a
 * TakeawayConfiguration. It uses that configuration to create the app component, then makes the
 * order-flow and feature subcomponents from it. After that it starts Leanplum, runs the
 * location-history migration and sets the push icon. The companion object holds the components and
 * the instance in static fields that only this class can set.
 */
package com.telvinor.android

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.leanplum.Leanplum
import com.leanplum.LeanplumActivityHelper
import com.leanplum.LeanplumPushNotificationCustomizer
import com.leanplum.LeanplumPushService
import com.leanplum.annotations.Parser
import com.telvinor.android.activity.Splash
import com.telvinor.android.common.logs.CrashlyticsLog
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.core.usecases.AddLeanplumNotificationChannel
import com.telvinor.android.database.MigrationLocationHistory
import com.telvinor.android.di.components.AppComponent
import com.telvinor.android.di.components.DaggerAppComponent
import com.telvinor.android.di.components.FeatureComponent
import com.telvinor.android.di.components.OrderFlowComponent
import com.telvinor.android.di.modules.app.ApplicationModule
import com.telvinor.android.ext.isTablet
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase
import com.telvinor.android.repositories.leanplum.LeanplumParameters
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository
import com.telvinor.android.repositories.sharedprefs.Preference
import com.telvinor.android.repositories.sharedprefs.Prefs
import com.telvinor.android.repositories.sharedprefs.SharedPreferenceProvider
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.UserRepository
import io.fabric.sdk.android.Fabric
import javax.inject.Inject

@SuppressLint("Registered")
open class TakeawayApplication : MultiDexApplication() {

    /**
     * The lateinit fields are filled only by localComponent.inject(this) in onCreate, so any code
     * reading them must run after that call.
     */
    @Inject
    protected lateinit var clientIdsRepository: ClientIdsRepository

    @Inject
    protected lateinit var userRepository: UserRepository

    @Inject
    protected lateinit var configRepository: ConfigRepository

    @Inject
    protected lateinit var addLeanplumNotificationChannel: AddLeanplumNotificationChannel

    /**
     * Built from the SDK level, the fixed version name and optional suffixes. For example, SDK 28
     * with the preinstall flag set gives "28;6.16.4;preinstall".
     */
    open val systemVersion: String
        get() {
            var version = "" + Build.VERSION.SDK_INT + ";6.16.4"

            if (Preference.get<Boolean>(Prefs.App.preInstall)) {
                version += ";preinstall"
            }
            if ("de.lieferservice.android" == "ch.foodarena.android") {
                version += ";foodarena"
            }

            return version
        }

    /**
     * Stays null until loadConfiguration succeeds. Outside code can read it but not replace it.
     */
    var takeawayConfiguration: TakeawayConfiguration? = null
        private set

    /**
     * The order matters: the configuration must exist before the component is built, and injection
     * must happen before setupLeanplum, which uses addLeanplumNotificationChannel.
     */
    override fun onCreate() {
        super.onCreate()

        Fabric.with(this, Crashlytics())

        Prefs.init(this)
        instance = this

        loadConfiguration()

        // The null checks mean each component is built at most once per process and kept in the
        // companion fields.
        if (TakeawayApplication.component == null) {
            val localComponent = DaggerAppComponent.builder()
                    .application(this)
                    .applicationModule(ApplicationModule(this, takeawayConfiguration!!, applicationContext))
                    .build()

            localComponent.inject(this)
            TakeawayApplication.component = localComponent
        }

        // The subcomponents come from the app component's builders. The safe calls leave them null
        // if the app component is null.
        if (orderFlowComponent == null) {
            orderFlowComponent = component?.orderFlowComponentBuilder()?.build()
        }

        if (featureComponent == null) {
            featureComponent = component?.featureComponentBuilder()?.build()
        }

        TakeawayLog.subscribe(CrashlyticsLog())
        setupLeanplum()

        // Once the Leanplum work is set up, the location history is moved into the
        // LocationHistoryDatabase-backed repository.
        SharedPreferenceProvider.init(this)

        MigrationLocationHistory(
                CoroutineContextProvider(),
                LocationHistoryRepository(LocationHistoryDatabase.getInstance(this))
        ).startMigration()
        setupCustomLeanplumPushNotification()
    }

    /**
     * On API 22 and lower, permissions are granted at install, so the check passes at once. On
     * newer versions both coarse and fine must be granted. For example, API 23 with only coarse
     * granted returns false.
     */
    open fun hasLocationPermission(): Boolean {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
                (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Leanplum needs the context, parsed variables, lifecycle callbacks, app id and deferral rules
     * in place before Leanplum.start is called.
     */
    private fun setupLeanplum() {
        Leanplum.setApplicationContext(this)
        Parser.parseVariables(this)
        LeanplumActivityHelper.enableLifecycleCallbacks(this)

        val prodAppId = "YOUR_LEANPLUM_APP_ID"
        val prodKey = "YOUR_LEANPLUM_PRODUCTION_KEY"
        val devKey = "YOUR_LEANPLUM_DEVELOPMENT_KEY"

        Leanplum.setAppIdForProductionMode(prodAppId, prodKey)

        // Leanplum messages are held back while Splash is showing.
        LeanplumActivityHelper.deferMessagesForActivities(Splash::class.java)
        Leanplum.start(this)

        addLeanplumNotification(prodAppId, devKey)
    }

    private fun addLeanplumNotification(appId: String, key: String) {
        // Runs only when a configuration was loaded. Inside run, getString still resolves to this
        // Application's resources.
        takeawayConfiguration?.run {
            val name = getString(R.string.leanplum_channel_name)
            val params = LeanplumParameters(
                    appId = appId,
                    devKey = key,
                    channelId = "LEANPLUM_NOTIFICATIONS_CHANNEL",
                    channelName = name
            )
            addLeanplumNotificationChannel.execute(params)
        }
    }

    /**
     * Only PackageManager.NameNotFoundException is caught. Any other exception from the build
     * propagates out of onCreate.
     */
    private fun loadConfiguration() {
        try {
            takeawayConfiguration = TakeawayConfiguration(
                    appVersion = systemVersion,
                    brand = getString(R.string.full_name),
                    isTablet = isTablet(this@TakeawayApplication),
                    country = getString(R.string.defaultCountryLocal),
                    isBubbleEnabled = false,
                    version = "6.16.4",
                    model = Build.MODEL,
                    appId = "de.lieferservice.android"
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    private fun setupCustomLeanplumPushNotification() {
        // The customizer is set globally, so it affects every Leanplum push built after onCreate.
        LeanplumPushService.setCustomizer(object : LeanplumPushNotificationCustomizer {
            override fun customize(builder: NotificationCompat.Builder?, notificationPayload: Bundle?) {
                // A null compat builder is skipped by the safe call.
                builder?.setSmallIcon(R.drawable.ta_notificationicon)
            }

            override fun customize(builder: Notification.Builder?, notificationPayload: Bundle?, style: Notification.Style?) {
            }
        })
    }

    companion object {
        @JvmStatic
        var component: AppComponent? = null
            private set
        @JvmStatic
        var featureComponent: FeatureComponent? = null
            private set
        @JvmStatic
        var orderFlowComponent: OrderFlowComponent? = null
            private set
        @JvmStatic
        var instance: TakeawayApplication? = null
            private set

        fun log(toLog: String) {
        }
    }
}
