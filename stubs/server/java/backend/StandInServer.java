/*
 * Stand-in for the app's backend, written for this project. The real backend cannot be had, so
 * this small working server answers every call the app makes, on loopback
 * only, and the app reaches it without changing its URLs: the JVM proxy properties send its
 * https:// requests to the proxy port, where they arrive as CONNECT and are relayed to a local
 * HTTPS server whose certificate the JVM is told to trust. Plain http:// calls get 403.
 *
 * In a test:   StandInServer.start();            // once per JVM; sets the JVM properties
 *              StandInServer.log();              // "SMS to 13800000000: code 123456" lines
 *              StandInServer.lastCode(phone);    // the code of the last SMS to a phone
 *              StandInServer.reset();            // forget users, records, statuses, SMS
 * By hand:     java -cp target/test-classes backend.StandInServer 18080
 *              (prints the -D options a client JVM needs; runs until killed)
 */
package backend;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {

    private static StandInServer running;

    private final Store store;
    private final Api api;
    private final TlsRelay tls;
    private final TlsRelay.Front front;

    private StandInServer(int port, boolean verbose) throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        store = new Store(Store.findDataDir());
        api = new Api(store, verbose);
        tls = TlsRelay.create();
        InetAddress loopback = InetAddress.getLoopbackAddress();

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.createContext("/", api);
        http.setExecutor(pool);
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls.serverContext()));
        https.createContext("/", api);
        https.setExecutor(pool);
        https.start();

        front = new TlsRelay.Front(port, http.getAddress().getPort(), https.getAddress().getPort(), pool);
        Thread accept = new Thread(front, "stand-in-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Starts the server on a free loopback port, or returns the one already running, and sets
     * the proxy and trust store properties (call it before any TLS use in the JVM). One server
     * per class loader; the TLS key is made once per JVM and shared (see TlsRelay.create).
     */
    public static synchronized StandInServer start() {
        return start(0);
    }

    /** As start(), on the given port (0: a free one). A running server is returned as it is. */
    public static synchronized StandInServer start(int port) {
        return start(port, false);
    }

    private static synchronized StandInServer start(final int port, final boolean verbose) {
        if (running == null) {
            // Built on a daemon thread: the servers' dispatcher threads inherit it, so a running
            // server never keeps a test JVM alive.
            final Object[] outcome = new Object[1];
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        outcome[0] = new StandInServer(port, verbose);
                    } catch (Exception e) {
                        outcome[0] = e;
                    }
                }
            }, "stand-in-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("interrupted while starting", e);
            }
            if (!(outcome[0] instanceof StandInServer)) {
                throw new IllegalStateException("stand-in server did not start", (Throwable) outcome[0]);
            }
            running = (StandInServer) outcome[0];
        }
        // Set on every call: a server of another class loader may have pointed them elsewhere.
        for (Map.Entry<String, String> e : running.clientProperties().entrySet()) {
            System.setProperty(e.getKey(), e.getValue());
        }
        return running;
    }

    /** The proxy port (plain HTTP requests and CONNECT for HTTPS). */
    public int port() {
        return front.port();
    }

    /** The server certificate as PEM, e.g. for curl --cacert. */
    public Path certificate() {
        return tls.certificatePem;
    }

    /** The data folder the server reads (medicines.txt, ..., and the update package). */
    public Path dataDir() {
        return store.dataDir;
    }

    /** The system properties a client JVM needs: proxy for http and https, and the trust store. */
    public Map<String, String> clientProperties() {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("http.proxyHost", "127.0.0.1");
        p.put("http.proxyPort", String.valueOf(port()));
        p.put("https.proxyHost", "127.0.0.1");
        p.put("https.proxyPort", String.valueOf(port()));
        p.put("javax.net.ssl.trustStore", tls.trustStore.toString());
        p.put("javax.net.ssl.trustStorePassword", tls.password);
        p.put("javax.net.ssl.trustStoreType", "PKCS12");
        return p;
    }

    /** The calls served, "METHOD path (query|body)". */
    public List<String> paths() {
        return api.describe();
    }

    /** The SMS lines "sent" so far (since the last reset), oldest first. */
    public static List<String> log() {
        StandInServer s = current();
        if (s == null) {
            return Collections.emptyList();
        }
        synchronized (s.store) {
            return new ArrayList<String>(s.store.smsLog);
        }
    }

    /** The code of the last SMS sent to a phone, or null. */
    public static String lastCode(String phone) {
        String prefix = "SMS to " + phone + ": code ";
        List<String> lines = log();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                return lines.get(i).substring(prefix.length());
            }
        }
        return null;
    }

    /**
     * Forgets users, tokens, SMS codes and log, records, created medicines and reminder statuses,
     * drops a setLatestVersion override, and rereads the data files.
     */
    public static void reset() {
        StandInServer s = current();
        if (s != null) {
            try {
                s.store.reset();
            } catch (IOException e) {
                throw new IllegalStateException("data files unreadable", e);
            }
        }
    }

    /**
     * Replaces the latest version of version.properties until the next reset (the package file
     * name stays), e.g. to make an update available.
     */
    public static void setLatestVersion(int versionCode, String content) {
        StandInServer s = current();
        if (s == null) {
            throw new IllegalStateException("not started");
        }
        synchronized (s.store) {
            Store.Version v = new Store.Version();
            Store.Version base = s.store.version;
            v.code = versionCode;
            v.content = content;
            v.packageFile = base.packageFile;
            v.packageSizeKib = base.packageSizeKib;
            s.store.versionOverride = v;
        }
    }

    /** Replaces the reminder rules (lines as in reminders.txt) until the next reset. */
    public static void setReminderRules(String... lines) {
        StandInServer s = current();
        synchronized (s.store) {
            s.store.rules.clear();
            s.store.loadRules(java.util.Arrays.asList(lines));
        }
    }

    private static synchronized StandInServer current() {
        return running;
    }

    /** Usage: StandInServer [port [data-dir]]; prints the client options, runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        if (args.length > 1) {
            System.setProperty("standin.data", Paths.get(args[1]).toAbsolutePath().toString());
        }
        StandInServer s = start(port, true);
        StringBuilder options = new StringBuilder();
        for (Map.Entry<String, String> e : s.clientProperties().entrySet()) {
            options.append(options.length() > 0 ? " " : "").append("-D").append(e.getKey())
                    .append('=').append(e.getValue());
        }
        System.out.println("stand-in server on 127.0.0.1:" + s.port() + ", data " + s.dataDir());
        System.out.println("client JVM options: " + options);
        System.out.println("curl: curl -x http://127.0.0.1:" + s.port() + " --cacert " + s.certificate()
                + " 'https://notice.example/api/notice/list?&token=..&day=yyyy-MM-dd'");
        System.out.println("calls:");
        for (String path : s.paths()) {
            System.out.println("  " + path);
        }
        System.out.flush();
        Thread.currentThread().join();
    }
}
