/*
 * pjsua2 invokes these overrides, and each one relays to the static MyApp.observer. MyApp.init
 * must therefore have set the observer, or a NullPointerException follows. cfg keeps the config
 * passed at construction.
 */
package com.dravozo.aike.sip;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

/**
 * A registered SIP account: passes registration states and incoming calls to MyApp's observer.
 */
public class MyAccount extends Account {
    public AccountConfig cfg;

    MyAccount(AccountConfig config) {
        super();
        cfg = config;
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        MyApp.observer.notifyRegState(this, prm);
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        // Each incoming call gets a new MyCall that wraps the library's call id before it is
        // handed to the observer.
        MyCall call = new MyCall(this, prm.getCallId());
        MyApp.observer.notifyIncomingCall(call);
    }
}
