/*
 * Immutable ordering window compared by value: windows with the same three strings are equal and
 * hash alike in hash-based collections.
 */
package com.telvinor.android.deprecateddata;

import java.io.Serializable;

/**
 * One window in which a product can be ordered: the weekday as Calendar.DAY_OF_WEEK (Sunday is
 * "1") and start and end times as "HH:mm".
 */
public class DeliveryWindow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String weekday;
    private final String startTime;
    private final String endTime;

    public DeliveryWindow(String weekday, String startTime, String endTime) {
        this.weekday = weekday;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance never equals a plain DeliveryWindow,
        // even with equal fields.
        if (o == null || getClass() != o.getClass()) return false;

        DeliveryWindow that = (DeliveryWindow) o;

        // Null matches only null, so two windows without a weekday can still be equal.
        if (weekday != null ? !weekday.equals(that.weekday) : that.weekday != null) return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null) return false;
        return endTime != null ? endTime.equals(that.endTime) : that.endTime == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, null counting as 0, so equal windows always hash
        // alike; change both together.
        int result = weekday != null ? weekday.hashCode() : 0;
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        return result;
    }
}
