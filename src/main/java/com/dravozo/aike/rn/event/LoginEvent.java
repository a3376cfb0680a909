package com.dravozo.aike.rn.event;

/**
 * 登录状态变化；登录成功时 RNNative 向 JS 发 RNLogin
 */
public class LoginEvent {
    private final boolean login;

    public LoginEvent(boolean login) {
        this.login = login;
    }

    public boolean isLogin() {
        return login;
    }
}
