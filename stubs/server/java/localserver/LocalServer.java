package localserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509ExtendedKeyManager;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stands in for every HTTP server the app and its SDKs call (test code, it does not ship).
 * Two MockWebServers on loopback: a plain-http proxy, and an https proxy that takes a CONNECT
 * tunnel and then speaks TLS, showing a certificate for the host the tunnel names, issued by one
 * root. Both answer {@code stubs/server/files/<host>/<path>} (the query is
 * ignored; relative to the working directory, the project root), 404 when there is no such file,
 * and log every request as "METHOD url".
 */
public class LocalServer {
    /** The data folder, one folder per host. */
    private static final File FILES = new File("stubs/server/files");
    /**
     * Issues the hosts' certificates. Made once per class loader, so a client built in an earlier
     * test (a singleton) still trusts a later server.
     */
    private static final HeldCertificate ROOT = new HeldCertificate.Builder().certificateAuthority(0).build();
    /** Each host's certificate, by its name. */
    private static final Map<String, HeldCertificate> HOSTS = new ConcurrentHashMap<>();
    /** The host of the CONNECT request whose tunnel this server thread turns to TLS. */
    private static final ThreadLocal<String> TUNNEL_HOST = new ThreadLocal<>();

    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    public LocalServer() {
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request, "http");
            }
        });
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    TUNNEL_HOST.set(request.getRequestLine().split(" ")[1].split(":")[0]);
                    return new MockResponse();
                }
                return answer(request, "https");
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(new KeyManager[] {new HostKeyManager()}, null, null);
            https.useHttps(context.getSocketFactory(), true);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
    }

    public void start() throws IOException {
        http.start();
        https.start();
    }

    public void shutdown() throws IOException {
        http.shutdown();
        https.shutdown();
    }

    /** The loopback name both proxies listen on. */
    public String hostName() {
        return http.getHostName();
    }

    public int httpPort() {
        return http.getPort();
    }

    public int httpsPort() {
        return https.getPort();
    }

    /** The root of the certificates the https proxy shows; the client must trust it. */
    public X509Certificate certificate() {
        return ROOT.certificate();
    }

    /** "METHOD url" of every request so far, oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Answers {@code url}'s host and path with {@code response} instead of a file. */
    public void answer(String url, MockResponse response) {
        HttpUrl parsed = HttpUrl.get(url);
        answers.put(parsed.host() + parsed.encodedPath(), response);
    }

    private MockResponse answer(RecordedRequest request, String scheme) {
        // a proxy request names the whole URL; a tunnelled one only the path, the host in Host
        String target = request.getRequestLine().split(" ")[1];
        HttpUrl url = HttpUrl.get(target.startsWith("/")
                ? scheme + "://" + request.getHeader("Host") + target : target);
        requests.add(request.getMethod() + " " + url);
        String key = url.host() + url.encodedPath();
        MockResponse response = answers.get(key);
        if (response != null) {
            return response;
        }
        File file = new File(FILES, key);
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Picks the certificate of the host the tunnel was asked for, made on first use. */
    private static class HostKeyManager extends X509ExtendedKeyManager {
        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return TUNNEL_HOST.get();
        }

        @Override
        public X509Certificate[] getCertificateChain(String host) {
            return new X509Certificate[] {certificate(host).certificate(), ROOT.certificate()};
        }

        @Override
        public PrivateKey getPrivateKey(String host) {
            return certificate(host).keyPair().getPrivate();
        }

        private HeldCertificate certificate(String host) {
            return HOSTS.computeIfAbsent(host, name -> new HeldCertificate.Builder()
                    .addSubjectAlternativeName(name).signedBy(ROOT).build());
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            return null;
        }
    }
}
