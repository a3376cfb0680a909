// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): the library instance (one per process). No SIP stack, network or sound device runs:
// accounts register with SipHost's registrar, calls come from SipHost. As in PJSUA, events from the
// network side (registration results, incoming calls, remote hang-ups) are called back on the
// endpoint's worker thread; the state changes of the app's own operations (answer, hang-up) are
// called back inside those operations.
package org.pjsip.pjsua2;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Endpoint {
    static volatile Endpoint current;

    private ExecutorService worker;
    private EpConfig config;
    private boolean started;
    private int transportCount;
    private int nextAccId;
    private int nextCallId;
    private final AudDevManager audDevManager = new AudDevManager();
    final List<Account> accounts = new ArrayList<>();
    final Map<Integer, CallSession> calls = new HashMap<>();
    final List<AudioMedia> ports = new ArrayList<>();

    public Endpoint() {
        ports.add(audDevManager.getCaptureDevMedia());
        ports.add(audDevManager.getPlaybackDevMedia());
    }

    public static Endpoint instance() throws Exception {
        if (current == null) throw new Exception("instance: library not created");
        return current;
    }

    public void libCreate() throws Exception {
        synchronized (Endpoint.class) {
            if (current != null) throw new Exception("libCreate: library already created");
            current = this;
        }
        worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "pjsua-worker"));
    }

    public void libInit(EpConfig cfg) throws Exception {
        if (current != this) throw new Exception("libInit: library not created");
        config = cfg;
        log(4, "pjsua initialized, user agent: " + cfg.getUaConfig().getUserAgent());
    }

    /**
     * Opens no socket, so it cannot fail on a busy port as PJSIP can; it only logs and hands out
     * ids counting up from 0.
     */
    public int transportCreate(int type, TransportConfig cfg) throws Exception {
        if (config == null) throw new Exception("transportCreate: library not initialized");
        log(4, (type == pjsip_transport_type_e.PJSIP_TRANSPORT_TCP ? "TCP" : "UDP") + " transport created, port " + cfg.getPort());
        return transportCount++;
    }

    public void libStart() throws Exception {
        if (config == null) throw new Exception("libStart: library not initialized");
        started = true;
        log(4, "pjsua started");
    }

    public void libDestroy() {
        synchronized (Endpoint.class) {
            if (current != this) return;
            current = null;
        }
        worker.shutdownNow();
        synchronized (this) {
            accounts.clear();
            calls.clear();
        }
        started = false;
        log(4, "pjsua destroyed");
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    /** The device's IP address changed: every account registers again. */
    public void handleIpChange(IpChangeParam prm) throws Exception {
        // PJSIP also restarts transports and may renew calls on an IP change, but this stub only
        // queues a REGISTER for each account.
        if (!started) throw new Exception("handleIpChange: library not started");
        log(4, "IP address change: registering again");
        List<Account> list;
        synchronized (this) {
            list = new ArrayList<>(accounts);
        }
        for (Account acc : list) register(acc);
    }

    static Endpoint started() throws Exception {
        Endpoint ep = current;
        if (ep == null || !ep.started) throw new Exception("library not started");
        return ep;
    }

    synchronized int addAccount(Account acc) {
        accounts.add(acc);
        return nextAccId++;
    }

    synchronized void removeAccount(Account acc) {
        accounts.remove(acc);
    }

    /** Sends a REGISTER to the account's registrar; the answer comes on the worker thread. */
    void register(Account acc) {
        AccountConfig cfg = acc.config;
        if (cfg.getRegConfig().getRegistrarUri().isEmpty()) return;
        post(() -> {
            String[] aor = SipHost.parseUri(cfg.getIdUri());
            String registrar = SipHost.parseUri(cfg.getRegConfig().getRegistrarUri())[1];
            int code = SipHost.registrarAnswer(registrar, aor[0], cfg.getSipConfig().getAuthCreds());
            long expires = code / 100 == 2 ? cfg.getRegConfig().getTimeoutSec() : 0;
            acc.registered = code / 100 == 2;
            String reason = pjsip_status_code.reason(code);
            OnRegStateParam prm = new OnRegStateParam();
            prm.setCode(code);
            prm.setReason(reason);
            prm.setExpiration(expires);
            // A 408 gets empty message text, as no answer arrived; any other code gets a made-up
            // reply with only status, To and Expires lines, sent from port 5060.
            prm.setRdata(code == pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT ? new SipRxData("", "")
                    : new SipRxData("SIP/2.0 " + code + " " + reason + "\r\nTo: <" + cfg.getIdUri() + ">\r\nExpires: " + expires + "\r\n\r\n", registrar + ":5060"));
            log(4, "registration of " + cfg.getIdUri() + ": " + code + " " + reason);
            if (!acc.isShutdown) acc.onRegState(prm);
        });
    }

    synchronized CallSession newCall(Account acc, String from) {
        CallSession s = new CallSession(nextCallId++, acc, from);
        calls.put(s.id, s);
        AudioMedia media = new AudioMedia();
        s.media = media;
        ports.add(media);
        return s;
    }

    synchronized CallSession call(int id) {
        return calls.get(id);
    }

    synchronized void removePort(AudioMedia media) {
        ports.remove(media);
        for (AudioMedia p : ports) p.sinks.remove(media);
        media.sinks.clear();
        media.removed = true;
    }

    interface Task {
        void run() throws Exception;
    }

    void post(Task task) {
        worker.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                log(1, "callback failed: " + e);
            }
        });
    }

    void awaitIdle() throws Exception {
        worker.submit(() -> { }).get();
    }

    void log(int level, String msg) {
        LogConfig lc = config == null ? null : config.getLogConfig();
        if (lc == null || level > lc.getLevel()) return;
        if (lc.getWriter() != null) lc.getWriter().write(new LogEntry(level, msg));
        if (!lc.getFilename().isEmpty()) {
            try (FileWriter out = new FileWriter(lc.getFilename(), true)) {
                out.write(msg + "\n");
            } catch (Exception ignored) {
            }
        }
    }
}
