package com.dravozo.aike.rn.event;

/**
 * 手机通话状态变化，整体转成 json 以 dialState 发给 JS。
 * state 为 TelephonyManager.CALL_STATE_*（0 空闲，1 响铃，2 摘机），number 为对方号码
 */
public class PhoneStatusEvent {
    private final int state;
    private final String number;

    public PhoneStatusEvent(int state, String number) {
        this.state = state;
        this.number = number;
    }

    public int getState() {
        return state;
    }

    public String getNumber() {
        return number;
    }
}
