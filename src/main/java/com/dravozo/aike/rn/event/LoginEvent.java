package com.dravozo.aike.rn.event;

/**
 * 登录结果事件（EventBus）：登录成功时 isLogin 为 true，RNNative 收到后通知 JS（RNLogin）
 */
public class LoginEvent {
    private final boolean isLogin;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
