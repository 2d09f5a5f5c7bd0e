/*
 * Runs HttpDownloader and ProtectedHttpClient against a MockWebServer that serves HTTPS on
 * loopback, with a certificate built for each test. Before each test the default
 * HttpsURLConnection socket factory is replaced by one that trusts only that certificate, and
 * after it the saved factory is put back. The tests cover file downloads with progress, error
 * status and body, refused or unreachable URLs, query and gzip encoding, and the protected
 * client's replies.
 */
package io.privonor.core.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import io.privonor.protection.core.ProtectedHttpClient;
import io.privonor.protection.core.ProtectedHttpRequest;
import io.privonor.protection.core.ProtectedHttpResponse;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpDownloader and ProtectedHttpClient against an HTTPS server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * Captured when the test object is built, before startServer swaps it, so stopServer can
     * restore it for the other tests in the same JVM.
     */
    private final javax.net.ssl.SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void startServer() throws Exception {
        // One certificate, issued for localhost, is both the server's identity and the only
        // certificate the client side trusts.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        // The second argument false means the server does not act as a tunnelling proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }

    private HttpRequest request(String path) {
        return new HttpRequest(server.url(path).toString());
    }

    @Test
    public void downloadsFileFromLoopbackServer() throws Exception {
        // 70 000 bytes of the repeating pattern 0..255 make any dropped, repeated or shifted chunk
        // change the file comparison.
        byte[] content = new byte[70000];
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        List<int[]> progress = new ArrayList<>();
        // The target directory new/dir does not exist yet, so the download has to create it.
        File out = new File(folder.getRoot(), "new/dir");

        HttpResponse response = HttpDownloader.download(request("/file.bin"), out.getPath(), "file.bin",
                (done, total) -> progress.add(new int[]{done, total}));

        assertEquals(200, response.status);
        assertNull(response.exception);
        assertArrayEquals(content, Files.readAllBytes(new File(out, "file.bin").toPath()));
        // The last progress callback must report every byte done out of a known total of 70 000.
        assertArrayEquals(new int[]{content.length, content.length}, progress.get(progress.size() - 1));
        // takeRequest also confirms that the download reached the server with GET.
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void failedDownloadGivesStatusAndErrorTextAndNoFile() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("no such\nfile"));

        HttpResponse response = HttpDownloader.download(request("/missing"), folder.getRoot().getPath(), "missing", null);

        assertEquals(404, response.status);
        // The newline is gone from the expected text, so the error body is read line by line and
        // joined with nothing between the lines.
        assertEquals("no suchfile", response.exception.errorBody);
        // A failed download leaves no file behind.
        assertFalse(new File(folder.getRoot(), "missing").exists());
    }

    @Test
    public void unreachableOrPlainHttpUrlsGiveStatus998() throws Exception {
        // Plain http to the HTTPS port and an ftp URL must both give -998, from download and from
        // execute alike.
        String plain = "http://localhost:" + server.getPort() + "/file";
        String[] urls = {"ftp://localhost/file", plain};
        for (String url : urls) {
            HttpResponse download = HttpDownloader.download(new HttpRequest(url), folder.getRoot().getPath(), "f", null);
            HttpResponse execute = HttpDownloader.execute(new HttpRequest(url));
            assertEquals(url, -998, download.status);
            assertEquals(url, -998, execute.status);
        }
        // After shutdown the HTTPS URL is unreachable, which must also give -998.
        server.shutdown();
        assertEquals(-998, HttpDownloader.download(request("/gone"), folder.getRoot().getPath(), "f", null).status);
        // None of the failed downloads leaves a file in the folder.
        assertTrue(folder.getRoot().list().length == 0);
    }

    @Test
    public void executeSendsEncodedParamsAndGzipBodyAndUnzipsReply() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(gzip("line one\nline two")))
                .setHeader("Content-Encoding", "gzip"));
        HttpRequest request = request("/api");
        request.method = "POST";
        // A LinkedHashMap keeps q before n, and the expected query string depends on that order.
        request.params = new java.util.LinkedHashMap<>();
        request.params.put("q", "a b&c");
        request.params.put("n", "1");
        // This lowercase content-encoding header makes the client gzip the body, as the gunzipped
        // recorded body shows.
        request.headers.put("content-encoding", "gzip");
        request.body = "payload";

        HttpResponse response = HttpDownloader.execute(request);

        assertEquals(200, response.status);
        // The reply is unzipped and its lines are joined with nothing between them, as with error
        // bodies.
        assertEquals("line oneline two", response.body);
        okhttp3.mockwebserver.RecordedRequest recorded = server.takeRequest();
        // Parameters go into the URL even for POST, form-encoded: a space becomes + and & becomes
        // %26.
        assertEquals("/api?q=a+b%26c&n=1", recorded.getPath());
        assertEquals("POST", recorded.getMethod());
        assertEquals("payload", new String(gunzip(recorded.getBody().readByteArray())));
    }

    @Test
    public void protectedClientReadsReplyAndRejectsPlainHttp() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setBody("created"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("broken"));
        String url = server.url("/p").toString();

        // The two queued responses are used in order, 201 and then 500.
        ProtectedHttpResponse created = ProtectedHttpClient.execute(new ProtectedHttpRequest(url));
        ProtectedHttpResponse failed = ProtectedHttpClient.execute(new ProtectedHttpRequest(url));
        ProtectedHttpResponse plain = ProtectedHttpClient.execute(new ProtectedHttpRequest(url.replace("https:", "http:")));

        assertEquals("created", created.body);
        assertEquals(500, failed.status);
        assertEquals("broken", failed.exception.errorBody);
        // Plain http is refused with status -998 and an IllegalStateException as the cause.
        assertEquals(-998, plain.status);
        assertTrue(plain.exception.getCause() instanceof IllegalStateException);
    }

    private static byte[] gzip(String text) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // try-with-resources closes the GZIP stream before the bytes are read, which writes the
        // gzip trailer.
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(bytes)) {
            // getBytes uses the default charset, the same one gunzip's caller uses with new
            // String.
            out.write(text.getBytes());
        }
        return bytes.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        // InputStream.readAllBytes needs Java 9 or later.
        return new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(data)).readAllBytes();
    }
}
