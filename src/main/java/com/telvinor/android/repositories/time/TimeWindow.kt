package com.telvinor.android.repositories.time

import java.io.Serializable
import java.util.Calendar

/**
 * One opening window. Only the time of day of startTime and endTime counts; TimeUtils places it
 * on the day asked about.
 */
data class TimeWindow(
    val startTime: Calendar,
    val endTime: Calendar
) : Serializable
