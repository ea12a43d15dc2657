/*
 * Stand-in for the app's backend, written for this project: the TLS key and the front relay.
 *
 * Key: made at start by the JDK's keytool (RSA, CN notice.example, a SAN for each of the app's
 * backend hosts in NAMES, PKCS12) in a temp folder; its certificate is also written as a PKCS12 trust store (for javax.net.ssl.trustStore)
 * and as PEM (for curl --cacert).
 *
 * Front relay: the one loopback port clients use as their proxy. A connection that starts with
 * "CONNECT host:443" gets "200 Connection established" and is piped to the local HttpsServer;
 * any other connection (a plain proxy request such as "GET http://host/api/..") is piped as it
 * is to the local HttpServer, which refuses it (Api answers over TLS only). Both servers listen on loopback only.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class TlsRelay {

    static final String HOST = "notice.example";
    /** Every host name the app's https:// URLs use. */
    static final String[] NAMES = {HOST, "www.health-app.example", "www.app-server.example",
            "www.health.example", "www.healthrecord.example", "www.records.example",
            "www.record-api.example", "cd.test.medicine-api.example"};
    private static final String ALIAS = "stand-in";

    final Path keyStore;
    final Path trustStore;
    final Path certificatePem;
    final String password;

    private TlsRelay(Path keyStore, Path trustStore, Path certificatePem, String password) {
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.certificatePem = certificatePem;
        this.password = password;
    }

    /** JVM-wide record of the key made first, shared by servers of other class loaders. */
    private static final String MADE = "backend.standin.tls";

    /**
     * The key of this JVM: made once (keytool; key store, trust store and PEM certificate) and
     * reused afterwards, also by a server loaded by another class loader (e.g. a second
     * Robolectric sandbox), because the JVM's default SSLContext keeps the first trust store.
     */
    static TlsRelay create() throws IOException, GeneralSecurityException, InterruptedException {
        synchronized (System.getProperties()) { // a lock shared by all class loaders
            String made = System.getProperty(MADE);
            if (made != null) {
                String[] f = made.split("\n");
                if (f.length == 4 && Files.isRegularFile(Paths.get(f[0]))) {
                    return new TlsRelay(Paths.get(f[0]), Paths.get(f[1]), Paths.get(f[2]), f[3]);
                }
            }
            TlsRelay tls = make();
            System.setProperty(MADE, tls.keyStore + "\n" + tls.trustStore + "\n"
                    + tls.certificatePem + "\n" + tls.password);
            return tls;
        }
    }

    /** Runs keytool and writes the key store, the trust store and the PEM certificate. */
    private static TlsRelay make() throws IOException, GeneralSecurityException, InterruptedException {
        Path dir = Files.createTempDirectory("stand-in-tls");
        Path keyStore = dir.resolve("server.p12");
        Path trustStore = dir.resolve("trust.p12");
        Path pem = dir.resolve("notice.example.pem");
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        String password = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);

        Path keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool");
        List<String> cmd = new ArrayList<String>();
        cmd.add(Files.isExecutable(keytool) ? keytool.toString() : "keytool");
        String[] args = {"-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "san=dns:" + String.join(",dns:", NAMES),
                "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                "-storepass", password, "-keypass", password};
        for (String a : args) {
            cmd.add(a);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        Certificate cert = ks.getCertificate(ALIAS);
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry(HOST, cert);
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            ts.store(out, password.toCharArray());
        }
        String base64 = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert.getEncoded());
        Files.write(pem, ("-----BEGIN CERTIFICATE-----\n" + base64 + "\n-----END CERTIFICATE-----\n")
                .getBytes(StandardCharsets.US_ASCII));
        for (Path f : new Path[] {dir, keyStore, trustStore, pem}) {
            f.toFile().deleteOnExit(); // deleted in reverse order: files, then the folder
        }
        return new TlsRelay(keyStore, trustStore, pem, password);
    }

    /** The server side context for the HttpsServer. */
    SSLContext serverContext() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the front relay ----

    /** Accepts on the proxy port and pipes each connection to the HTTP or the HTTPS server. */
    static final class Front implements Runnable {
        private final ServerSocket socket;
        private final int httpPort;
        private final int httpsPort;
        private final ExecutorService pool;

        Front(int port, int httpPort, int httpsPort, ExecutorService pool) throws IOException {
            this.socket = new ServerSocket();
            this.socket.setReuseAddress(true);
            this.socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            this.httpPort = httpPort;
            this.httpsPort = httpsPort;
            this.pool = pool;
        }

        int port() {
            return socket.getLocalPort();
        }

        @Override
        public void run() {
            while (!socket.isClosed()) {
                try {
                    final Socket client = socket.accept();
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            serve(client);
                        }
                    });
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void serve(Socket client) {
            Socket upstream = null;
            try {
                InputStream in = client.getInputStream();
                byte[] firstLine = readLine(in);
                if (firstLine == null) {
                    client.close();
                    return;
                }
                String line = new String(firstLine, StandardCharsets.ISO_8859_1).trim();
                InetAddress loopback = InetAddress.getLoopbackAddress();
                if (line.startsWith("CONNECT ")) {
                    // the rest of the CONNECT request, up to the blank line
                    for (byte[] h = readLine(in); h != null && h.length > 2; h = readLine(in)) {
                        // headers (Host, Proxy-Connection, User-Agent) are not needed
                    }
                    String[] parts = line.split(" ");
                    OutputStream out = client.getOutputStream();
                    if (parts.length < 2 || !parts[1].endsWith(":443")) {
                        out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n"
                                .getBytes(StandardCharsets.ISO_8859_1));
                        client.close();
                        return;
                    }
                    upstream = new Socket(loopback, httpsPort);
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                } else {
                    upstream = new Socket(loopback, httpPort);
                    upstream.getOutputStream().write(firstLine);
                }
                final Socket a = client;
                final Socket b = upstream;
                final AtomicInteger open = new AtomicInteger(2);
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        pipe(b, a, open);
                    }
                });
                pipe(a, b, open);
            } catch (IOException e) {
                closeQuietly(client);
                closeQuietly(upstream);
            }
        }

        /** One line including its line end, or null at end of stream; at most 16 KiB. */
        private static byte[] readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c; (c = in.read()) != -1; ) {
                line.write(c);
                if (c == '\n') {
                    return line.toByteArray();
                }
                if (line.size() > 16384) {
                    throw new IOException("request line too long");
                }
            }
            return line.size() == 0 ? null : line.toByteArray();
        }

        /** Copies from one socket to the other; the last of the two pipes closes both. */
        private static void pipe(Socket from, Socket to, AtomicInteger open) {
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
                to.shutdownOutput();
            } catch (IOException e) {
                closeQuietly(from);
                closeQuietly(to);
            } finally {
                if (open.decrementAndGet() == 0) {
                    closeQuietly(from);
                    closeQuietly(to);
                }
            }
        }

        private static void closeQuietly(Socket s) {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }
    }
}
