// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): a SIP account. create() registers it with its registrar (the answer arrives in
// onRegState on the worker thread); a registered account receives the calls SipHost rings.
package org.pjsip.pjsua2;

public class Account {
    AccountConfig config;
    volatile boolean registered;
    volatile boolean isShutdown;
    private Endpoint ep;
    private int id = -1;

    public void create(AccountConfig cfg) throws Exception {
        Endpoint ep = Endpoint.started();
        SipHost.parseUri(cfg.getIdUri());
        if (!cfg.getRegConfig().getRegistrarUri().isEmpty()) SipHost.parseUri(cfg.getRegConfig().getRegistrarUri());
        this.ep = ep;
        config = cfg;
        id = ep.addAccount(this);
        ep.register(this);
    }

    public int getId() {
        return id;
    }

    public void shutdown() {
        isShutdown = true;
        registered = false;
        if (ep != null) ep.removeAccount(this);
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }
}
