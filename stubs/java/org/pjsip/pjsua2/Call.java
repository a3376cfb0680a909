// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a call object bound to a call the library knows (by id). answer() and hangup() send the
// responses to the caller; their state changes are called back inside them.
package org.pjsip.pjsua2;

public class Call {
    private final int id;
    private final CallSession session;
    private volatile boolean deleted;

    public Call(Account acc, int callId) {
        id = callId;
        Endpoint ep = Endpoint.current;
        session = ep == null ? null : ep.call(callId);
        if (session != null) session.call = this;
    }

    public int getId() {
        return id;
    }

    private CallSession session() throws Exception {
        if (deleted || session == null) throw new Exception("invalid call id " + id);
        return session;
    }

    public boolean isActive() {
        return !deleted && session != null && session.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    public void answer(CallOpParam prm) throws Exception {
        CallSession s = session();
        if (s.state >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            throw new Exception("answer: invalid operation in state " + pjsip_inv_state.text(s.state));
        }
        int code = prm.getStatusCode() == 0 ? pjsip_status_code.PJSIP_SC_OK : prm.getStatusCode();
        String reason = pjsip_status_code.reason(code);
        if (code < 200) {
            s.responses.add(code);
            s.enter(pjsip_inv_state.PJSIP_INV_STATE_EARLY, code, reason);
        } else if (code < 300) {
            s.responses.add(code);
            s.enter(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, code, reason);
            s.enter(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 0, null);
        } else {
            s.end(code);
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        CallSession s = session();
        if (s.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) throw new Exception("hangup: call already disconnected");
        s.end(prm.getStatusCode());
    }

    /** Frees the call object; a call still going is hung up, with no more callbacks to this object. */
    public void delete() {
        if (deleted) return;
        deleted = true;
        if (session != null && session.call == this) {
            session.call = null;
            if (session.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) session.end(0);
        }
    }

    public CallInfo getInfo() throws Exception {
        return new CallInfo(session());
    }

    public Media getMedia(long medIdx) {
        CallSession s = session;
        return !deleted && s != null && medIdx == 0 && s.mediaActive ? s.media : null;
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }
}
