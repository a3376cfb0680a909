// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a snapshot of a call's state.
package org.pjsip.pjsua2;

public class CallInfo {
    private final int id, accId, state, lastStatusCode;
    private final String stateText, lastReason, callIdString, localUri, remoteUri;
    private final TimeVal totalDuration, connectDuration;
    private final CallMediaInfoVector media = new CallMediaInfoVector();

    CallInfo(CallSession s) {
        long now = System.currentTimeMillis();
        id = s.id;
        accId = s.account.getId();
        state = s.state;
        stateText = pjsip_inv_state.text(state);
        lastStatusCode = s.lastStatusCode;
        lastReason = s.lastReason;
        callIdString = s.callIdString;
        localUri = s.account.config.getIdUri();
        remoteUri = s.remoteUri;
        totalDuration = new TimeVal(now - s.createdAt);
        connectDuration = new TimeVal(s.confirmedAt == 0 ? 0 : now - s.confirmedAt);
        media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO,
                s.mediaActive ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE : pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE));
    }

    public int getId() { return id; }
    public int getAccId() { return accId; }
    public int getState() { return state; }
    public String getStateText() { return stateText; }
    public int getLastStatusCode() { return lastStatusCode; }
    public String getLastReason() { return lastReason; }
    public String getCallIdString() { return callIdString; }
    public String getLocalUri() { return localUri; }
    public String getRemoteUri() { return remoteUri; }
    /**
     * Built from the remote URI in angle brackets, while PJSIP reports the caller's Contact
     * header.
     */
    public String getRemoteContact() { return "<" + remoteUri + ">"; }
    /** Calls here only come in, so this side is the UAS and the caller made the SDP offer. */
    public int getRole() { return pjsip_role_e.PJSIP_ROLE_UAS; }
    /**
     * Fixed values here, while PJSIP derives the offerer flag and the remote audio count from the
     * call's SDP.
     */
    public boolean getRemOfferer() { return true; }
    public long getRemAudioCount() { return 1; }
    public TimeVal getTotalDuration() { return totalDuration; }
    public TimeVal getConnectDuration() { return connectDuration; }
    public CallMediaInfoVector getMedia() { return media; }
    public CallSetting getSetting() { return new CallSetting(); }
}
