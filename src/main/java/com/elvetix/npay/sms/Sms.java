package com.elvetix.npay.sms;

/**
 * One SMS of the device: who sent it (or to whom it went) and its text.
 */
public class Sms {

    private final String address;
    private final String msg;

    public Sms(String address, String msg) {
        this.address = address;
        this.msg = msg;
    }

    public String getAddress() {
        return address;
    }

    public String getMsg() {
        return msg;
    }
}
