/*
 * Tests each video getter that VideoGetter.getVideoGetter picks, by serving a page in that site's
 * markup from a local MockWebServer and checking the models its listener reports. setUp installs a
 * dispatcher that answers any request whose request line contains a key of pages. It also points
 * the JVM's HTTP proxy properties at that server, so requests for fixed hosts land there too. For
 * https hosts, tlsTunnel starts a second server that accepts CONNECT and switches to TLS with a
 * self-made certificate the JVM is told to trust. run turns the asynchronous listener into a
 * blocking call, and tearDown stops both servers and clears every property set along the way.
 */
package com.quavavo.vg.getters;

import com.quavavo.vg.VideoGetter;
import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each getter against a page in its own markup, served on 127.0.0.1. The fixed hosts (Filmon's and
 * iQiyi's API, Vimeo's config over https) are reached through the JVM's proxy properties.
 */
@RunWith(RobolectricTestRunner.class)
public class GettersTest {
    /**
     * Serves the pages and also acts as the HTTP proxy. Through a proxy the request line carries
     * the absolute URL, so keys in pages may include a host name, as the iqiyi and filmon tests
     * use.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Stays null unless a test starts the TLS tunnel, which is why tearDown checks it before
     * shutting it down.
     */
    private MockWebServer tunnel;
    /** Path fragment -> body; any other path gets an empty page. */
    private final Map<String, String> pages = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Returns the first entry whose key occurs in the request line; HashMap order is
        // unspecified, so keys within one test must not overlap or the chosen body would vary.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, String> page : pages.entrySet()) {
                    if (request.getRequestLine().contains(page.getKey())) {
                        return new MockResponse().setBody(page.getValue());
                    }
                }
                // The fallback body with no video data, which pagesWithoutLinksFail relies on for
                // every getter.
                return new MockResponse().setBody("<html></html>");
            }
        });
        // Port 0 lets the OS pick a free port; binding to loopback keeps the server on the same
        // address that the proxy host property below names.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // From here on, clients that honour the JVM proxy properties send plain-http requests for
        // any host to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        if (tunnel != null) {
            tunnel.shutdown();
        }
        // Cleared after every test so later tests in the same JVM do not route through a stopped
        // server or trust the temporary key store.
        clearProxies();
    }

    /** Clears the proxy properties and what tlsTunnel sets. */
    public static void clearProxies() {
        // Takes in the three trust store properties that tlsTunnel sets, besides the four proxy
        // properties.
        for (String p : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
                "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            System.clearProperty(p);
        }
    }

    /** The models the getter reports for url, or null when it reports a failure. */
    @SuppressWarnings("unchecked")
    private List<GLVideoModel> run(IVideoGetter getter, String url) throws Exception {
        // Holds either the list from a success or the message from a failure; run tells them apart
        // by type.
        final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        getter.getVideoUrl(url, new IVideoGetter.VideoGetterListener() {
            @Override
            public void videoUrlComplete(List<GLVideoModel> list) {
                results.add(list);
            }

            @Override
            public void videoUrlGetFaild(String msg) {
                results.add(msg);
            }
        }, null);
        // Waits up to 20 seconds and reads only the first callback, so any later callback is
        // ignored.
        Object result = results.poll(20, TimeUnit.SECONDS);
        // A getter that never answers fails the test, rather than counting as a reported failure.
        assertTrue("no answer from " + url, result != null);
        // Maps a failure message to null, so tests check failures with assertNull.
        return result instanceof List ? (List<GLVideoModel>) result : null;
    }

    /**
     * Registers the body under the bare path and returns the absolute URL on the local server; the
     * path key matches whether the request arrives direct or through the proxy.
     */
    private String page(String path, String body) {
        pages.put(path, body);
        return server.url(path).toString();
    }

    private static void assertModel(GLVideoModel m, String name, String resolution, String realUrl, String extension) {
        // Compares the four fields as one joined string, so a mismatch shows all of them at once.
        assertEquals(name + "|" + resolution + "|" + realUrl + "|" + extension,
                m.name + "|" + m.resolution + "|" + m.realUrl + "|" + m.extension);
    }

    @Test
    public void youtube() throws Exception {
        IVideoGetter g = VideoGetter.getVideoGetter(null, "https://m.youtube.com/watch?v=abc");
        assertTrue(g.performIsVideoDetailPage("https://www.youtube.com/watch?v=abc-1"));
        assertTrue(!g.performIsVideoDetailPage("https://m.youtube.com/results?search_query=cat"));
        assertEquals("https://m.youtube.com", g.getRootUrl());
        // The title holds a semicolon and braces, so the JSON must be cut at its real end and not
        // at the first ";" or "}". The 720p format has only signatureCipher and no url, so it is
        // dropped and two models remain in source order. The mime type with a codecs parameter
        // still gives extension "mp4".
        List<GLVideoModel> list = run(g, page("/watch?v=abc", "<script>var ytInitialPlayerResponse = {\"videoDetails\":"
                + "{\"title\":\"Cat; {fun}\",\"thumbnail\":{\"thumbnails\":[{\"url\":\"http://i/c.jpg\"}]}},\"streamingData\":{\"formats\":["
                + "{\"url\":\"http://v/360.mp4\",\"qualityLabel\":\"360p\",\"mimeType\":\"video/mp4; codecs=\\\"avc1\\\"\"},"
                + "{\"signatureCipher\":\"s=1\",\"qualityLabel\":\"720p\",\"mimeType\":\"video/mp4\"},"
                + "{\"url\":\"http://v/w.webm\",\"qualityLabel\":\"480p\",\"mimeType\":\"video/webm\"}]}};var a = {};</script>"));
        assertEquals(2, list.size());
        assertModel(list.get(0), "Cat; {fun}", "360p", "http://v/360.mp4", "mp4");
        assertModel(list.get(1), "Cat; {fun}", "480p", "http://v/w.webm", "webm");
        assertEquals("http://i/c.jpg", list.get(0).picUrl);
    }

    @Test
    public void dailymotion() throws Exception {
        // The HLS entry under "720" is skipped and the mp4 one is taken; the quality key "720"
        // comes back as "720P".
        List<GLVideoModel> list = run(VideoGetter.getVideoGetter(null, "dailymotion"), page("/video/x1",
                "{\"video_title\":\"Dm\",\"qualities\":{\"720\":[{\"type\":\"application/x-mpegURL\",\"url\":\"http://v/h.m3u8\"},"
                        + "{\"type\":\"video/mp4\",\"url\":\"http://v/720.mp4\"}]}}"));
        assertModel(list.get(0), "Dm", "720P", "http://v/720.mp4", "mp4");
    }

    @Test
    public void vimeo() throws Exception {
        IVideoGetter g = VideoGetter.getVideoGetter(null, "https://vimeo.com/123456789");
        assertTrue(g.performIsVideoDetailPage("https://vimeo.com/123456789"));
        (tunnel = tlsTunnel()).enqueue(new MockResponse().setBody("{\"video\":{\"title\":\"Vm\",\"thumbs\":{\"640\":\"http://i/v.jpg\"}},"
                + "\"request\":{\"files\":{\"progressive\":[{\"url\":\"http://v/vm.mp4\",\"quality\":\"720p\",\"mime\":\"video/mp4\"}]}}}"));
        // The config is fetched over https through the tunnel. Its body is queued after the
        // CONNECT upgrade response that tlsTunnel enqueues first.
        assertModel(run(g, "https://vimeo.com/123456789").get(0), "Vm", "720p", "http://v/vm.mp4", "mp4");
        // The first recorded request is a CONNECT to the config host on port 443, which shows the
        // https proxy properties were used.
        assertEquals("CONNECT player.vimeo.com:443 HTTP/1.1", tunnel.takeRequest().getRequestLine());
        // The numeric id from the page URL becomes the config path.
        assertEquals("/video/123456789/config", tunnel.takeRequest().getPath());
        // Queued again to answer the CONNECT that the second run sends.
        tunnel.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        tunnel.enqueue(new MockResponse().setBody("{\"video\":{\"thumbs\":{}},\"request\":{\"files\":{\"progressive\":[]}}}"));
        // Query and fragment are left out of the id, as the same config path checked on the next
        // lines shows; the empty reply's result is not checked.
        run(g, "https://vimeo.com/123456789?share=copy#t=1");
        // Discards the CONNECT record.
        tunnel.takeRequest();
        assertEquals("/video/123456789/config", tunnel.takeRequest().getPath());
    }

    /** A proxy on 127.0.0.1 that tunnels https to itself, with a certificate the JVM is told to trust. */
    public static MockWebServer tlsTunnel() throws Exception {
        // keytool must create the store itself, so the empty temp file is deleted and only its
        // path is kept.
        File store = File.createTempFile("tunnel", ".p12");
        store.delete();
        // Generates a self-signed RSA key pair whose subject names cover the config host and the
        // Filmon host, valid for 2 days.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
                "-keyalg", "RSA", "-dname", "CN=player.vimeo.com", "-ext", "SAN=dns:player.vimeo.com,dns:www.filmon.com", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        // A non-zero keytool exit fails the test before any server starts.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given, since this side just presents the certificate; null picks
        // the default trust managers and random source.
        ssl.init(kmf.getKeyManagers(), null, null);
        // The same store doubles as the JVM trust store, so clients accept the self-signed
        // certificate; the JVM reads these properties when it first builds its default SSL
        // context.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        MockWebServer tunnel = new MockWebServer();
        // Passing true makes the server answer CONNECT in plain text and then continue in TLS, as
        // a tunnelling proxy does.
        tunnel.useHttps(ssl.getSocketFactory(), true);
        // This first response turns the socket into TLS after the CONNECT; callers enqueue their
        // own responses behind it.
        tunnel.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        tunnel.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getPort()));
        return tunnel;
    }

    @Test
    public void iqiyi() throws Exception {
        IVideoGetter g = VideoGetter.getVideoGetter(null, "http://m.iqiyi.com/v_1.html");
        assertTrue(g.performIsVideoDetailPage("http://m.iqiyi.com/v_19rr9x93h8.html"));
        // The API path is built from the page's tvid and videoid attributes. The vd 2 entry has
        // fileFormat H265 and is skipped, vd 4 gives 720p, and vd 0 is skipped, which leaves one
        // model.
        pages.put("cache.m.iqiyi.com/tmts/11/vv/", "{\"data\":{\"vidl\":[{\"vd\":2,\"fileFormat\":\"H265\",\"m3u\":\"http://v/x\"},"
                + "{\"vd\":4,\"m3u\":\"http://v/iq.m3u8\"},{\"vd\":0,\"m3u\":\"http://v/none\"}]}}");
        List<GLVideoModel> list = run(g, page("/v_1.html", "<title>Iq-Site</title><div data-player-tvid=\"11\" data-player-videoid=\"vv\">"));
        assertEquals(1, list.size());
        // The title "Iq-Site" is cut at the dash to "Iq". The extension is "mp4" even though the
        // link ends in .m3u8.
        assertModel(list.get(0), "Iq", "720p", "http://v/iq.m3u8", "mp4");
    }

    /** An error reply or non-JSON text from iQiyi's stream API gives a failure. */
    @Test
    public void iqiyiBadReplies() throws Exception {
        String url = page("/v_1.html", "<title>Iq</title><div data-player-tvid=\"11\" data-player-videoid=\"vv\">");
        // An error code, a data object without a stream list, and non-JSON text must each end in
        // the failure callback.
        for (String reply : new String[]{"{\"code\":\"A00001\"}", "{\"data\":{}}", "<html>busy</html>"}) {
            // The same key is overwritten each round, so only the current reply is served.
            pages.put("cache.m.iqiyi.com/tmts/", reply);
            assertNull(reply, run(VideoGetter.getVideoGetter(null, "iqiyi.com"), url));
        }
    }

    @Test
    public void xvideos() throws Exception {
        // The HLS link is ignored, and the low and high links give two models, with the high one
        // second.
        List<GLVideoModel> list = run(VideoGetter.getVideoGetter(null, "xvideos.com"), page("/video1/a",
                "html5player.setVideoTitle('Xv');html5player.setVideoUrlLow('http://v/l.mp4');"
                        + "html5player.setVideoUrlHigh('http://v/h.mp4');html5player.setVideoHLS('http://v/a.m3u8');"));
        assertEquals(2, list.size());
        assertModel(list.get(1), "Xv", "480p", "http://v/h.mp4", "mp4");
    }

    @Test
    public void ted() throws Exception {
        List<GLVideoModel> list = run(VideoGetter.getVideoGetter(null, "ted.com"), page("/talks/a",
                "<meta name=\"title\" content=\"Td\" />{\"media\":{\"internal\":{\"950k\":{\"uri\":\"http://v/t.mp4\",\"mime_type\":\"video/mp4\"},"
                        + "\"podcast\":{\"uri\":\"x\"}}}},\"x\":1}"));
        assertEquals(1, list.size());
        assertModel(list.get(0), "Td", "950k", "http://v/t.mp4", "mp4");
    }

    @Test
    public void filmon() throws Exception {
        IVideoGetter g = VideoGetter.getVideoGetter(null, "http://www.filmon.com/tv/bbc-one");
        // The channel name from the page URL becomes part of the API path, which the getter
        // reaches through the HTTP proxy.
        pages.put("www.filmon.com/api-v2/channel/bbc-one",
                "{\"data\":{\"title\":\"Fm\",\"streams\":[{\"url\":\"http://v/l.m3u8\"},{\"url\":\"http://v/h.m3u8\"}]}}");
        List<GLVideoModel> list = run(g, "http://www.filmon.com/tv/bbc-one");
        // The streams keep their order and become 240P and then 480P.
        assertModel(list.get(0), "Fm", "240P", "http://v/l.m3u8", "mp4");
        assertModel(list.get(1), "Fm", "480P", "http://v/h.m3u8", "mp4");
    }

    /** A movie reply without "response", then failed requests (the proxy gone), give Filmon's failure. */
    @Test
    public void filmonFailures() throws Exception {
        IVideoGetter g = VideoGetter.getVideoGetter(null, "filmon.com");
        (tunnel = tlsTunnel()).enqueue(new MockResponse().setBody("{\"error\":\"unknown id\"}"));
        // A reply without a "response" field gives the failure callback.
        assertNull(run(g, "https://www.filmon.com/vod/view/1"));
        // With the tunnel stopped, https requests can no longer connect.
        tunnel.shutdown();
        // Pointing the HTTP proxy at the same dead port makes plain-http requests fail as well.
        System.setProperty("http.proxyPort", System.getProperty("https.proxyPort"));
        assertNull(run(g, "https://www.filmon.com/vod/view/1"));
        assertNull(run(g, "http://www.filmon.com/tv/bbc-one"));
    }

    @Test
    public void youporn() throws Exception {
        // The escaped slashes in the JSON come back as a plain URL.
        List<GLVideoModel> list = run(VideoGetter.getVideoGetter(null, "youporn.com"), page("/watch/1/a",
                "<meta property=\"og:title\" content=\"Yp\"> mediaDefinition = [{\"quality\":\"720\",\"videoUrl\":\"http:\\/\\/v\\/y.mp4\"}];"));
        assertModel(list.get(0), "Yp", "720P", "http://v/y.mp4", "mp4");
    }

    @Test
    public void vporn() throws Exception {
        // The source's 480 quality comes back as "480P".
        List<GLVideoModel> list = run(VideoGetter.getVideoGetter(null, "vporn.com"), page("/a/b/1",
                "<title>Vp</title><source src=\"http://v/vp.mp4\" type=\"video/mp4\" label=\"480p\" res=\"480\"/>"));
        assertModel(list.get(0), "Vp", "480P", "http://v/vp.mp4", "mp4");
    }

    @Test
    public void porn() throws Exception {
        // Reads a script object with unquoted keys; the id "720" is kept as is, with no suffix.
        List<GLVideoModel> list = run(VideoGetter.getVideoGetter(null, "porn.com"), page("/videos/a",
                "<h1>Pc</h1><script>var p = {streams:[{id:\"720\",url:\"http://v/p.mp4\",active:true}]};</script>"));
        assertModel(list.get(0), "Pc", "720", "http://v/p.mp4", "mp4");
    }

    @Test
    public void pornhd() throws Exception {
        // Both sources are kept in page order, so the 720p one is second.
        List<GLVideoModel> list = run(VideoGetter.getVideoGetter(null, "pornhd.com"), page("/videos/1",
                "<meta name=\"og:title\" content=\"Ph\"> sources: {\"360p\":\"http://v/3.mp4\",\"720p\":\"http://v/7.mp4\"}"));
        assertEquals(2, list.size());
        assertModel(list.get(1), "Ph", "720P", "http://v/7.mp4", "mp4");
    }

    @Test
    public void sunporno() throws Exception {
        // The page gives no quality, so the model gets the default "360p".
        List<GLVideoModel> list = run(VideoGetter.getVideoGetter(null, "sunporno.com"), page("/videos/1",
                "<title>Sp</title><video src=\"http://v/s.mp4\" poster:\"p\">"));
        assertModel(list.get(0), "Sp", "360p", "http://v/s.mp4", "mp4");
    }

    @Test
    public void instagram() throws Exception {
        IVideoGetter g = VideoGetter.getVideoGetter(null, "https://www.instagram.com/p/x");
        assertEquals("instagram.com", g.getRootUrl());
        List<GLVideoModel> list = run(g, page("/p/x", "<title>Ig</title><meta property=\"og:video\" content=\"http://v/i.mp4\" />"));
        assertModel(list.get(0), "Ig", "360p", "http://v/i.mp4", "mp4");
    }

    @Test
    public void xhamster() throws Exception {
        // Entries under "download" are ignored and only the "mp4" sources become models.
        List<GLVideoModel> list = run(VideoGetter.getVideoGetter(null, "xhamster.com"), page("/videos/a", "<script>window.initials = "
                + "{\"videoModel\":{\"title\":\"Xh\",\"sources\":{\"download\":{\"480p\":\"d\"},\"mp4\":{\"480p\":\"http:\\/\\/v\\/x.mp4\"}}}};</script>"));
        assertEquals(1, list.size());
        assertModel(list.get(0), "Xh", "480p", "http://v/x.mp4", "mp4");
    }

    /** A page without links gives each getter's failure. */
    @Test
    public void pagesWithoutLinksFail() throws Exception {
        // Each getter gets the fallback empty page at /empty and must report a failure.
        String[] sites = {"https://m.youtube.com/watch?v=a", "dailymotion", "iqiyi.com", "xvideos.com", "ted.com", "youporn.com",
                "vporn.com", "porn.com", "pornhd.com", "sunporno.com", "instagram.com", "xhamster.com"};
        for (String site : sites) {
            assertNull(site, run(VideoGetter.getVideoGetter(null, site), server.url("/empty").toString()));
        }
        // The channel API request falls to the dispatcher's empty HTML fallback.
        assertNull(run(VideoGetter.getVideoGetter(null, "filmon.com"), "http://www.filmon.com/tv/none"));
        (tunnel = tlsTunnel()).enqueue(new MockResponse().setBody("<html></html>"));
        // The config request is answered with HTML through the tunnel, which must also give a
        // failure.
        assertNull(run(VideoGetter.getVideoGetter(null, "vimeo.com"), "https://vimeo.com/123456789"));
    }
}
