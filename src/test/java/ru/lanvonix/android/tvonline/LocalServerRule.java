package ru.lanvonix.android.tvonline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.rules.ExternalResource;

import localserver.LocalServer;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.tls.HandshakeCertificates;
import okio.Buffer;
import ru.lanvonix.android.tvonline.models.TVModel;

/**
 * Starts the local server ({@link LocalServer}, files under stubs/server/files/&lt;host&gt;/&lt;path&gt;),
 * points this JVM at it and stops it, restoring what it changed. The code's URLs stay as they
 * are: http goes through the server as a proxy (http.proxyHost/Port), https through its CONNECT
 * tunnel (https.proxyHost/Port) with a certificate that the JVM trusts while the rule runs (the
 * default trust store for OkHttp, the default socket factory for HttpURLConnection); it issues
 * each https host's certificate. The fixed channels' config URLs ({@link TVRepository}) are
 * answered with stubs/server/files/player.example/channels/&lt;the URL's first folder&gt;.json.
 * <pre>
 * &#64;Rule public final LocalServerRule server = new LocalServerRule();
 * server.answer("http://tvapi.example/showtw.php", new MockResponse().setResponseCode(500));
 * assertTrue(server.requests().contains("GET http://tvapi.example/showtw.php"));
 * </pre>
 */
public class LocalServerRule extends ExternalResource {
    /**
     * These are all the properties before() sets; after() puts back each one's earlier value.
     */
    private static final String[] PROPERTIES = {"http.proxyHost", "http.proxyPort",
            "https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
            "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"};
    /**
     * This is only the password of the temporary trust store the rule writes.
     */
    private static final String PASSWORD = "local";

    private final LocalServer server = new LocalServer();
    private final Map<String, String> saved = new HashMap<>();
    private SSLSocketFactory savedFactory;
    private File trustStore;

    /** "METHOD url" of every request the server had, oldest first, e.g. "GET http://a.example/b?c=1". */
    public List<String> requests() {
        return server.requests();
    }

    /** Answers {@code url}'s host and path (any query) with {@code response} instead of a file. */
    public void answer(String url, MockResponse response) {
        server.answer(url, response);
    }

    @Override
    protected void before() throws IOException, GeneralSecurityException {
        server.start();
        // Each fixed channel's config URL is answered from a file. A stream path of "/a/b.json" is
        // answered with channels/a.json. The path is relative to the working directory.
        for (TVModel channel : new TVRepository().getListTVOnline()) {
            String config = "stubs/server/files/player.example/channels/"
                    + HttpUrl.get(channel.getStream()).pathSegments().get(0) + ".json";
            answer(channel.getStream(), new MockResponse().setBody(
                    new Buffer().write(Files.readAllBytes(Paths.get(config)))));
        }
        // Values are saved before anything is changed. A null is kept, so after() knows to clear
        // that property.
        for (String name : PROPERTIES) {
            saved.put(name, System.getProperty(name));
        }
        trustStore = File.createTempFile("localserver", ".p12");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty key store.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("localserver", server.certificate());
        try (OutputStream out = new FileOutputStream(trustStore)) {
            keyStore.store(out, PASSWORD.toCharArray());
        }
        // These are set only after start(), because the ports are known only then.
        System.setProperty("http.proxyHost", server.hostName());
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
        System.setProperty("https.proxyHost", server.hostName());
        System.setProperty("https.proxyPort", String.valueOf(server.httpsPort()));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        // The current default factory is kept so after() can put it back.
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(server.certificate()).build().sslSocketFactory());
    }

    @Override
    protected void after() {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        for (Map.Entry<String, String> property : saved.entrySet()) {
            // A property that was unset before is cleared, not set to an empty value.
            if (property.getValue() == null) {
                System.clearProperty(property.getKey());
            } else {
                System.setProperty(property.getKey(), property.getValue());
            }
        }
        // The result of delete() is not checked.
        trustStore.delete();
        try {
            server.shutdown();
        } catch (IOException e) {
            // after() cannot throw checked exceptions, so the failure is wrapped.
            throw new RuntimeException(e);
        }
    }
}
