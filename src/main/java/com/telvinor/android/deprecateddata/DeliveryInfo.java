/*
 * Serializable holder of two status strings, a meal preparation time and today's and tomorrow's
 * lists of delivery windows. Both window setters sort the given list by start time before storing
 * it, so the getters return windows in chronological order.
 */
package com.telvinor.android.deprecateddata;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class DeliveryInfo implements Serializable {
    private String orderAhead;
    private String openClosed;
    private int mealPrepTime;
    private ArrayList<DeliveryWindow> times_today = null;
    private ArrayList<DeliveryWindow> times_tomorrow = null;

    public ArrayList<DeliveryWindow> getTimes_today() {
        return times_today;
    }

    public void setTimes_tomorrow(ArrayList<DeliveryWindow> times_tomorrow) {
        this.times_tomorrow = sortTimes(times_tomorrow);
    }

    public String getOpenClosed() {
        return openClosed;
    }

    public void setOpenClosed(String openClosed) {
        this.openClosed = openClosed;
    }

    public String getOrderAhead() {
        return orderAhead;
    }

    public void setOrderAhead(String orderAhead) {
        this.orderAhead = orderAhead;
    }

    public void setTimes_today(ArrayList<DeliveryWindow> times_today) {
        this.times_today = sortTimes(times_today);
    }

    public ArrayList<DeliveryWindow> getTimes_tomorrow() {
        return times_tomorrow;
    }

    public int getMealPrepTime() {
        return mealPrepTime;
    }

    public void setMealPrepTime(int mealPrepTime) {
        this.mealPrepTime = mealPrepTime;
    }

    /**
     * Start times are parsed with the pattern yyyy-MM-dd HH:mm:ss and the dates compared, so on
     * the same day a window at 18:30 sorts before one at 19:00. A start time that fails to parse
     * makes that comparison return 0, ranking the pair as equal. The list is sorted in place and
     * returned, so it must be non-null and the caller's list is the one stored.
     */
    private ArrayList<DeliveryWindow> sortTimes(ArrayList<DeliveryWindow> times) {
        final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Collections.sort(times, (DeliveryWindow d1, DeliveryWindow d2) -> {
            try {
                return formatter.parse(d1.getStartTime()).compareTo(formatter.parse(d2.getStartTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        });
        return times;
    }
}
