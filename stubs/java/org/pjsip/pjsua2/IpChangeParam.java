// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): parameters of Endpoint.handleIpChange.
package org.pjsip.pjsua2;

public class IpChangeParam {
}
