package com.obmenia.demo.eventbus;

/**
 * A year and a month, posted by SelectPayRecordDialog to the recharge records.
 */
public class EventDoubleInt {
    private int year;
    private int moon;

    public EventDoubleInt(int year, int moon) {
        this.year = year;
        this.moon = moon;
    }

    public int getYear() {
        return year;
    }

    public int getMoon() {
        return moon;
    }
}
