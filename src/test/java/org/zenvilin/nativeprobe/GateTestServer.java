/*
 * Runs a TLS server on a free local port and records each request on a queue that take() polls.
 * The handler answers with the status and body set by reply() for the path, held back while the
 * hold latch is closed. The constructor swaps in process-wide client trust and the API property,
 * and close() undoes both, so every instance must be closed. keyPair and certificate also give
 * other tests signing keys and app certificates.
 */
package org.zenvilin.nativeprobe;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Local HTTPS server on 127.0.0.1 with a self-signed key made here. It stands in for the game's
 * server: the nativeprobe.api setting and the default HttpsURLConnection trust point at it while
 * it is open. Each request is recorded; replies are set per path (200 and no body otherwise).
 */
final class GateTestServer implements AutoCloseable {
    /**
     * Snapshot of one request, taken before any reply is sent.
     */
    static final class Request {
        final String path; final String authorization; final String contentType; final byte[] body;
        Request(HttpExchange e, byte[] body) {
            path = e.getRequestURI().getPath();
            authorization = e.getRequestHeaders().getFirst("Authorization");
            contentType = e.getRequestHeaders().getFirst("Content-Type");
            this.body = body;
        }
    }

    final String base;
    final String pin;
    final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    /**
     * Maps a path to {Integer status, byte[] body}; the server's threads read it while tests write
     * it, hence a concurrent map.
     */
    final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    /** When set, replies wait until it opens. */
    volatile CountDownLatch hold;
    private final HttpsServer server;
    /**
     * Read when the object is built, before the constructor replaces it, so close() can put the
     * earlier factory back.
     */
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();

    GateTestServer() throws Exception {
        KeyPair pair = keyPair("EC");
        X509Certificate certificate = certificate(pair, "CN=127.0.0.1", true);
        // The pin is the Base64 SHA-256 of the public key's X.509 encoding, the value handed to
        // gatePost.
        pin = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(pair.getPublic().getEncoded()));
        char[] password = "test".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", pair.getPrivate(), password, new Certificate[] { certificate });
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        // The client trusts only this one certificate.
        trusted.setCertificateEntry("server", certificate);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        // Process-wide: every HttpsURLConnection made from here until close() uses this trust.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        System.setProperty("nativeprobe.api", base);
    }

    void reply(String path, int status, byte[] body) {
        replies.put(path, new Object[] { status, body });
    }

    Request take() throws InterruptedException {
        // Returns null if nothing arrives within ten seconds.
        return requests.poll(10, TimeUnit.SECONDS);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        // Recorded before waiting on hold, so a test can see the request while its reply is still
        // held.
        requests.add(new Request(exchange, exchange.getRequestBody().readAllBytes()));
        try {
            // Waits at most ten seconds; an interrupt just ends the wait.
            if (hold != null) hold.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) { }
        Object[] reply = replies.getOrDefault(exchange.getRequestURI().getPath(),
                new Object[] { 200, new byte[0] });
        byte[] body = (byte[]) reply[1];
        // -1 tells HttpExchange there is no body; any other value is the exact length, such as
        // 16,385 for GatePostTest's oversized reply.
        exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override public void close() {
        // Opens a held latch so handlers waiting on it do not sit out their ten seconds.
        if (hold != null) hold.countDown();
        server.stop(0);
        System.clearProperty("nativeprobe.api");
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
    }

    static KeyPair keyPair(String algorithm) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        // 256 bits for EC, 2048 for any other algorithm, such as RSA.
        generator.initialize("EC".equals(algorithm) ? 256 : 2048);
        return generator.generateKeyPair();
    }

    /** A self-signed certificate over pair, naming 127.0.0.1 when server is set. */
    static X509Certificate certificate(KeyPair pair, String subject, boolean server)
            throws Exception {
        X500Name name = new X500Name(subject);
        Date now = new Date();
        // Serial 1, issuer equal to subject, valid from one minute ago to one day ahead.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now.getTime() - 60_000), new Date(now.getTime() + 86_400_000),
                name, pair.getPublic());
        if (server) {
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        }
        // Picks the signature algorithm that fits the key: ECDSA for EC, RSA otherwise.
        String algorithm = "EC".equals(pair.getPublic().getAlgorithm())
                ? "SHA256withECDSA" : "SHA256withRSA";
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder(algorithm).build(pair.getPrivate())));
    }
}
