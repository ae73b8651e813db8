package com.telvinor.android.testing

import android.content.Intent
import android.os.Looper
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app builds its Dagger graph and opens its databases once per process, as Android runs one
 * Application per process; Robolectric makes a new Application (and data folder) for each test, so
 * the graph and the open databases are dropped after each test.
 */
class AppGraphReset : ExternalResource() {
    override fun after() {
        listOf("component", "featureComponent", "orderFlowComponent", "instance").forEach { name ->
            TakeawayApplication::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        listOf(TakeawayDatabase::class.java, LocationHistoryDatabase::class.java).forEach { database ->
            database.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}

/** Runs the main looper until the condition holds, while background work goes on. */
fun waitFor(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The next activity the app starts, waiting for it. */
fun nextStartedActivity(): Intent {
    var intent: Intent? = null
    waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
    return intent!!
}
