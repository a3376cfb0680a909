/*
 * init must run before the other methods: it creates, configures and starts the endpoint, and
 * deinit shuts down the listed accounts and destroys it. ep and observer are static, so one
 * endpoint and one observer serve the whole process, and MyAccount reads observer from here.
 * regAccount refers to the most recently added account.
 */
package com.dravozo.aike.sip;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import java.util.ArrayList;

/**
 * The SIP engine: one pjsua2 Endpoint for the process, with UDP and TCP transports, the log writer,
 * and the accounts added by SipManager. Callbacks go to {@link #observer}.
 */
public class MyApp {
    public static Endpoint ep = null;
    public static MyAppObserver observer;
    public ArrayList<MyAccount> accList = new ArrayList<MyAccount>();
    public MyAccount regAccount = null;

    private MyLogWriter logWriter;

    private final int SIP_PORT = 6000;
    private final int LOG_LEVEL = 4;

    public void init(MyAppObserver obs, String app_dir) {
        observer = obs;
        ep = new Endpoint();
        try {
            // libCreate must come before any other Endpoint call; if it fails, the rest of the
            // setup is skipped.
            ep.libCreate();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        EpConfig epConfig = new EpConfig();
        LogConfig logCfg = epConfig.getLogConfig();
        logWriter = new MyLogWriter();
        // Log output goes both to MyLogWriter and to pjsip.log in app_dir, at level 4.
        logCfg.setWriter(logWriter);
        logCfg.setLevel(LOG_LEVEL);
        logCfg.setFilename(app_dir + "/pjsip.log");
        epConfig.getUaConfig().setUserAgent("aike Android");
        TransportConfig sipTpConfig = new TransportConfig();
        // Both transports share this config, so UDP and TCP both listen on port 6000.
        sipTpConfig.setPort(SIP_PORT);
        try {
            ep.libInit(epConfig);
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
            // Any step that throws skips the later ones. For example, a busy UDP port leaves TCP
            // uncreated and the library unstarted.
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, sipTpConfig);
            ep.libStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Creates and registers the account; null when the library refuses its config. */
    public MyAccount addAcc(AccountConfig cfg) {
        MyAccount acc = new MyAccount(cfg);
        // regAccount is set before create and cleared again if create throws.
        regAccount = acc;
        try {
            acc.create(cfg);
        } catch (Exception e) {
            e.printStackTrace();
            regAccount = null;
            return null;
        }
        return acc;
    }

    public void handleNetworkChange() {
        try {
            // Tells pjsua2 that the device's IP address changed.
            ep.handleIpChange(new IpChangeParam());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deinit() {
        // Only accounts in accList are shut down, and this happens before the endpoint is
        // destroyed.
        for (MyAccount acc : accList) {
            acc.shutdown();
        }
        accList.clear();
        regAccount = null;
        Runtime.getRuntime().gc();
        ep.libDestroy();
        // With ep nulled, init has to run again before handleNetworkChange can be used.
        ep = null;
    }
}
