package com.obmenia.demo.eventbus;

/**
 * A payment's outcome, posted to the pay dialog: 10 paid, 11 failed or unknown, 33 cancelled.
 */
public class PayResultEvent {
    private int payCode;
    private String msg;

    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getMsg() {
        return msg;
    }
}
