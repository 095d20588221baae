package localserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stands in for every HTTP server the app and its SDKs call (test code, it does not ship).
 * Two MockWebServers on loopback: a plain-http proxy, and an https proxy that takes a CONNECT
 * tunnel and then speaks TLS. Both answer {@code stubs/server/files/<host>/<path>} (the query is
 * ignored; relative to the working directory, the project root), 404 when there is no such file,
 * and log every request as "METHOD url".
 */
public class LocalServer {
    /** The data folder, one folder per host. */
    private static final File FILES = new File("stubs/server/files");
    /**
     * Names every host folder, so an https host needs one. Made once per class loader, so a client
     * built in an earlier test (a singleton) still trusts a later server.
     */
    private static final HeldCertificate CERTIFICATE = certificateForHosts();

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
                    return new MockResponse();
                }
                return answer(request, "https");
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build()
                .sslSocketFactory(), true);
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

    /** The certificate the https proxy shows; the client must trust it. */
    public X509Certificate certificate() {
        return CERTIFICATE.certificate();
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

    private static HeldCertificate certificateForHosts() {
        HeldCertificate.Builder builder = new HeldCertificate.Builder();
        for (String host : FILES.list()) {
            builder.addSubjectAlternativeName(host);
        }
        return builder.build();
    }
}
