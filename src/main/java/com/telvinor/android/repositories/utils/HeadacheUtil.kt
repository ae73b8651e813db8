package com.telvinor.android.repositories.utils

import java.util.Calendar

object HeadacheUtil {

    /**
     * The web service numbers weekdays from Monday = 1 to Sunday = 7 (0 is read as Sunday too);
     * Calendar numbers them from Sunday = 1 to Saturday = 7. For example 1 gives Calendar.MONDAY
     * and 7 gives Calendar.SUNDAY.
     */
    @JvmStatic
    fun getCalendarByWS(wsWeekday: Int): Int = wsWeekday % 7 + Calendar.SUNDAY
}
