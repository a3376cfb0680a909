// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): not part of pjsua2: the host side of the stand-in, i.e. the SIP server the app
// talks to, driven by tests.
// Registrar rule (for an account whose registrar is sip:<domain> and whose id is sip:<user>@<domain>):
//   no user added for <domain>               -> 408 Request Timeout (no registrar answers there)
//   <user> not added for <domain>            -> 404 Not Found
//   no credential for <user> (realm * or <domain>) -> 401 Unauthorized
//   credential password differs              -> 403 Forbidden
//   otherwise                                -> 200 OK, expiring after the account's reg timeout
// ring() delivers an INVITE to the account registered as the target; hangup() ends the call from
// the caller's side (CANCEL before it is answered, BYE after).
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SipHost {
    private static final Map<String, Map<String, String>> users = new HashMap<>();

    private SipHost() {
    }

    public static synchronized void addUser(String domain, String user, String password) {
        Map<String, String> m = users.get(domain);
        if (m == null) users.put(domain, m = new HashMap<>());
        m.put(user, password);
    }

    public static synchronized void reset() {
        users.clear();
    }

    static synchronized int registrarAnswer(String domain, String user, AuthCredInfoVector creds) {
        Map<String, String> m = users.get(domain);
        if (m == null) return pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT;
        if (!m.containsKey(user)) return pjsip_status_code.PJSIP_SC_NOT_FOUND;
        for (AuthCredInfo c : creds) {
            if (user.equals(c.getUsername()) && ("*".equals(c.getRealm()) || domain.equals(c.getRealm()))) {
                return m.get(user).equals(c.getData()) ? pjsip_status_code.PJSIP_SC_OK : pjsip_status_code.PJSIP_SC_FORBIDDEN;
            }
        }
        return pjsip_status_code.PJSIP_SC_UNAUTHORIZED;
    }

    /** Returns {user, host} of a sip: URI (user is "" when absent); throws on anything else. */
    static String[] parseUri(String uri) throws Exception {
        String u = uri == null ? "" : uri.trim();
        int lt = u.indexOf('<');
        if (lt >= 0 && u.endsWith(">")) u = u.substring(lt + 1, u.length() - 1);
        if (!u.startsWith("sip:") || u.length() == 4) throw new Exception("Invalid URI: " + uri);
        u = u.substring(4);
        int semi = u.indexOf(';');
        if (semi >= 0) u = u.substring(0, semi);
        int at = u.indexOf('@');
        String user = at < 0 ? "" : u.substring(0, at);
        String host = u.substring(at + 1);
        int colon = host.indexOf(':');
        if (colon >= 0) host = host.substring(0, colon);
        if (host.isEmpty() || (at >= 0 && user.isEmpty())) throw new Exception("Invalid URI: " + uri);
        return new String[]{user, host};
    }

    /**
     * The caller fromUri rings toUri (sip:user@domain). Returns the call id, or -1 when no account is
     * registered as toUri (the caller would get 480 Temporarily Unavailable).
     */
    public static int ring(String fromUri, String toUri) throws Exception {
        Endpoint ep = Endpoint.started();
        String[] to = parseUri(toUri);
        Account target = null;
        synchronized (ep) {
            for (Account acc : ep.accounts) {
                String[] id = parseUri(acc.config.getIdUri());
                if (acc.registered && id[0].equals(to[0]) && id[1].equals(to[1])) target = acc;
            }
        }
        if (target == null) return -1;
        CallSession s = ep.newCall(target, fromUri);
        Account acc = target;
        ep.post(() -> acc.onIncomingCall(new OnIncomingCallParam(s.id,
                new SipRxData("INVITE " + toUri + " SIP/2.0\r\nFrom: <" + fromUri + ">\r\nTo: <" + toUri + ">\r\nCall-ID: " + s.callIdString + "\r\n\r\n", "127.0.0.1:5060"))));
        return s.id;
    }

    /** The caller ends the call: CANCEL (487) before it is answered, BYE after. */
    public static void hangup(int callId) throws Exception {
        Endpoint ep = Endpoint.started();
        CallSession s = ep.call(callId);
        if (s == null) throw new Exception("no call " + callId);
        ep.post(() -> {
            if (s.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return;
            if (s.state < pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                s.enter(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED, "Request Terminated");
            } else {
                s.enter(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_OK, "Normal call clearing");
            }
        });
    }

    /** The call's INVITE state (pjsip_inv_state). */
    public static int getState(int callId) throws Exception {
        CallSession s = Endpoint.started().call(callId);
        if (s == null) throw new Exception("no call " + callId);
        return s.state;
    }

    /** The status codes the app answered the call's INVITE with, in order. */
    public static List<Integer> getResponses(int callId) throws Exception {
        CallSession s = Endpoint.started().call(callId);
        if (s == null) throw new Exception("no call " + callId);
        return new ArrayList<>(s.responses);
    }

    /** Whether the sound device's capture port transmits to the call's audio port (microphone heard). */
    public static boolean isCaptureTransmittingTo(int callId) throws Exception {
        Endpoint ep = Endpoint.started();
        CallSession s = ep.call(callId);
        return s != null && ep.audDevManager().getCaptureDevMedia().sinks.contains(s.media);
    }

    /** Waits until the endpoint's worker thread has run every callback queued so far. */
    public static void awaitIdle() throws Exception {
        Endpoint.started().awaitIdle();
    }
}
