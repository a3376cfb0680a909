// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): the library's record of one call (an INVITE session), behind Call objects.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class CallSession {
    final int id;
    final Account account;
    final String remoteUri;
    final String callIdString = UUID.randomUUID().toString();
    final long createdAt = System.currentTimeMillis();
    final List<Integer> responses = new ArrayList<>();
    volatile int state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
    volatile int lastStatusCode;
    volatile String lastReason = "";
    volatile long confirmedAt;
    volatile boolean mediaActive;
    volatile Call call;
    AudioMedia media;

    CallSession(int id, Account account, String remoteUri) {
        this.id = id;
        this.account = account;
        this.remoteUri = remoteUri;
    }

    /** Moves to a state and calls back the Call bound to this session, on the current thread. */
    void enter(int newState, int code, String reason) {
        state = newState;
        if (code != 0) {
            lastStatusCode = code;
            lastReason = reason;
        }
        if (newState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            confirmedAt = System.currentTimeMillis();
            mediaActive = true;
            Call c = call;
            if (c != null) c.onCallMediaState(new OnCallMediaStateParam());
        }
        if (newState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED && mediaActive) {
            mediaActive = false;
            Endpoint ep = Endpoint.current;
            if (ep != null) ep.removePort(media);
        }
        Call c = call;
        if (c != null) c.onCallState(new OnCallStateParam());
    }

    /** Ends the call from this side: a final response before it is confirmed, a BYE after. */
    void end(int code) {
        if (state < pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            int sc = code == 0 ? pjsip_status_code.PJSIP_SC_DECLINE : code;
            responses.add(sc);
            enter(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, sc, pjsip_status_code.reason(sc));
        } else {
            enter(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_OK, "Normal call clearing");
        }
    }
}
