/*
 * Receives events from the SIP layer: registration state, incoming call, call state, buddy state,
 * call media state and network change.
 */
package com.dravozo.aike.sip;

import org.pjsip.pjsua2.OnRegStateParam;

interface MyAppObserver {
        void notifyRegState(MyAccount acc, OnRegStateParam prm);
        void notifyIncomingCall(MyCall call);
        void notifyCallState(MyCall call);
        void notifyBuddyState(MyBuddy buddy);
        void notifyCallMediaState(MyCall call);
        void notifyChangeNetwork();
    };
