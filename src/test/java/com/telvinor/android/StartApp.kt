package com.telvinor.android

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.Splash
import com.telvinor.android.testing.nextStartedActivity
import com.telvinor.android.testing.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README), not a test of the suite: does the host's part only. It launches
 * Splash through the manifest's application against the server named by -Dtelvinor.server, runs
 * until the restaurant list shows, prints the texts on screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // The user allows the location prompt the list asks for.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        Robolectric.buildActivity(Splash::class.java).setup()
        val list = Robolectric.buildActivity(RestaurantListActivity::class.java, nextStartedActivity()).setup().get()
        val settle = System.currentTimeMillis() + 3_000
        waitFor { System.currentTimeMillis() > settle }

        val root = list.window.decorView
        println("Screen: " + list.javaClass.simpleName)
        texts(root).forEach { println("  " + it) }

        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        val bitmap = Bitmap.createBitmap(root.measuredWidth, root.measuredHeight, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot", "target/screenshot.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
