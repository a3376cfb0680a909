package com.dravozo.aike.rn.event;

/**
 * JS 外呼（RNNative.callTell 发出，RNActivity 交给 TellCallUtil.tellCall），data 为 CallPhoneBean 的 json
 */
public class TellCallEvent {
    private final String data;

    public TellCallEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
