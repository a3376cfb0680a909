// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): SIP status codes as int constants, the values of RFC 3261.
package org.pjsip.pjsua2;

/**
 * Declares only ten codes, while the real pjsua2 class lists many more, such as 486, which
 * reason() names but no constant here holds.
 */
public final class pjsip_status_code {
    public final static int PJSIP_SC_TRYING = 100;
    public final static int PJSIP_SC_RINGING = 180;
    public final static int PJSIP_SC_OK = 200;
    public final static int PJSIP_SC_UNAUTHORIZED = 401;
    public final static int PJSIP_SC_FORBIDDEN = 403;
    public final static int PJSIP_SC_NOT_FOUND = 404;
    public final static int PJSIP_SC_REQUEST_TIMEOUT = 408;
    public final static int PJSIP_SC_TEMPORARILY_UNAVAILABLE = 480;
    public final static int PJSIP_SC_REQUEST_TERMINATED = 487;
    public final static int PJSIP_SC_DECLINE = 603;

    static String reason(int code) {
        switch (code) {
            case 100: return "Trying";
            case 180: return "Ringing";
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 408: return "Request Timeout";
            case 480: return "Temporarily Unavailable";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 603: return "Decline";
            default: return code / 100 == 2 ? "OK" : "Status " + code;
        }
    }
}
