package com.dravozo.aike.rn.event;

/**
 * JS 公外接入（RNNative.callPublicTell 发出，RNActivity 交给 TellCallUtil.tellCallPublic），data 为 CallPhoneBean 的 json
 */
public class TellCallPublicEvent {
    private final String data;

    public TellCallPublicEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
