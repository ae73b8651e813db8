package com.telvinor.android.testing

import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.service.ServerSetting
import org.junit.rules.ExternalResource
import standin.StandInServer
import java.nio.file.Files
import java.nio.file.Path
import java.time.Clock
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Calendar

/**
 * Runs the stand-in server in-process and points the app's server setting at it; its clock (for
 * opening times) is clock.
 */
class StandInServerRule(private val clock: Clock = Clock.systemUTC()) : ExternalResource() {

    lateinit var server: StandInServer

    override fun before() = start()

    /** Starts a fresh server (e.g. after a test stopped the first) on the data and clock and points the app at it. */
    fun start(data: Path = StandInServer.defaultData(), clock: Clock = this.clock) {
        server = StandInServer(0, data, clock).start()
        System.setProperty(ServerSetting.PROPERTY, server.url())
    }

    override fun after() {
        server.stop()
        System.clearProperty(ServerSetting.PROPERTY)
    }
}

fun testConfiguration(country: String = "nl") = TakeawayConfiguration(
    appVersion = "35;6.16.4",
    brand = "Telvinor",
    isTablet = false,
    country = country,
    isBubbleEnabled = false,
    version = "6.16.4",
    model = "robolectric",
    appId = "com.telvinor.android"
)

/** A Monday (2026-12-14) at the given time of day, in the device's time zone. */
fun monday(hour: Int, minute: Int): Calendar = Calendar.getInstance().apply {
    clear()
    set(2026, Calendar.DECEMBER, 14, hour, minute)
}

/** A Monday (2026-12-14) at the given time of day in Amsterdam, as the server's clock. */
fun mondayInAmsterdam(hour: Int, minute: Int): Clock =
    Clock.fixed(ZonedDateTime.of(2026, 12, 14, hour, minute, 0, 0, ZoneId.of("Europe/Amsterdam")).toInstant(), ZoneId.of("UTC"))

/** A copy of the stand-in's data, changed by edit (given the copy's folder). */
fun copyOfData(edit: (Path) -> Unit): Path {
    val source = StandInServer.defaultData()
    val copy = Files.createTempDirectory("standin")
    source.toFile().walk().filter { it.isFile }.forEach { file ->
        val target = copy.resolve(source.relativize(file.toPath()).toString())
        Files.createDirectories(target.parent)
        Files.copy(file.toPath(), target)
    }
    edit(copy)
    return copy
}

/**
 * The stand-in's data with Pizzeria Roma's discount (the second pizza half price, in both modes)
 * on every weekday, so that today is a discount day for the app and the server alike: the app
 * takes the day from the Date header, which the server always sends with the real time.
 */
fun dataWithRomasDiscountDaily(): Path = copyOfData { data ->
    val menu = data.resolve("restaurants/1001.xml")
    val text = String(Files.readAllBytes(menu))
    val discount = Regex("<di>.*</di>").find(text)!!.value
    val daily = (1..7).joinToString("") { day -> discount.replace("<id>d1</id>", "<id>d$day</id>").replace(Regex("<wd>\\d</wd>"), "<wd>$day</wd>") }
    Files.write(menu, text.replace(discount, daily).toByteArray())
}
