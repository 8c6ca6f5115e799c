package com.obmenia.demo.eventbus;

/**
 * A year and a month, posted by SelectPayRecordDialog to the recharge records.
 */
public class EventDoubleInt {
    private int year;
    private int month;

    public EventDoubleInt(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
