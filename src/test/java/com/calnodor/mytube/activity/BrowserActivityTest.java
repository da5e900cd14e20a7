/*
 * Tests BrowserActivity under Robolectric: URL loading and the action bar title, the search
 * toolbar, the back key, and the video download button, which asks a getter for a page's links. A
 * MockWebServer on the loopback address replaces the network. The http proxy system properties
 * send plain-http requests to it, and its dispatcher serves a watch page whose embedded player
 * response lists one 360p link back to the server. A latch holds the video body until a test
 * releases it. tearDown releases the latch, stops all downloads and shuts the server down.
 */
package com.calnodor.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calnodor.R;
import com.quavavo.vg.getters.GettersTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import unnamed.AppPaths;
import unnamed.DownloadHelper;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * The page URL most tests open; the dispatcher recognises it by "/watch?v=abc".
     */
    private static final String WATCH = "https://m.youtube.com/watch?v=abc";
    private final MockWebServer server = new MockWebServer();
    /**
     * 64 KiB of zeros served as the video; the last test compares the saved file's length with it.
     */
    private final byte[] video = new byte[64 * 1024];
    /** Holds the served video back until the test has seen the download counted. */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // contains matches whether the request line holds a plain path or the absolute URL
                // of a proxied request.
                String line = request.getRequestLine();
                if (line.contains("/watch?v=abc")) {
                    // The title "Cat/Dog" contains a slash so the test can check the saved name
                    // "Cat_Dog.mp4"; the format URL is this server's /v.mp4, so the download also
                    // comes back here.
                    return new MockResponse().setBody("<script>var ytInitialPlayerResponse = {\"videoDetails\":{\"title\":\"Cat/Dog\"},"
                            + "\"streamingData\":{\"formats\":[{\"url\":\"" + server.url("/v.mp4")
                            + "\",\"qualityLabel\":\"360p\",\"mimeType\":\"video/mp4\"}]}};</script>");
                }
                if (line.contains("/v.mp4")) {
                    // Blocks the server thread, not the test, for up to 20 s; if the wait times
                    // out, the body is sent anyway.
                    release.await(20, TimeUnit.SECONDS);
                    return new MockResponse().setBody(new Buffer().write(video));
                }
                // Any other request, such as the "none" watch page or a results page, gets an
                // empty HTML page.
                return new MockResponse().setBody("<html></html>");
            }
        });
        // Port 0 lets the system choose a free port, which getPort then reports.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The getter's request for the m.youtube.com page goes to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Only the http.* properties are set; https requests use separate proxy properties and are
        // not routed here.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, so any connectivity check the app makes finds one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        // Releases any download still held in the dispatcher first, so the server thread is not
        // left blocked at shutdown.
        release.countDown();
        DownloadHelper.stopAll();
        // Runs callbacks posted by the stopped downloads before the server goes away.
        ShadowLooper.idleMainLooper();
        server.shutdown();
        GettersTest.clearProxies();
    }

    private static BrowserActivity open(Intent intent) {
        // setClass points the intent at BrowserActivity and keeps its extras, action and data;
        // setup drives create through resume.
        return Robolectric.buildActivity(BrowserActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), BrowserActivity.class))
                .setup().get();
    }

    private static ShadowWebView web(BrowserActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view));
    }

    private static String text(BrowserActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 20 s of wall time, advancing the main looper between tries so that results
     * posted from background threads are delivered.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the clock too: the engine spaces its notifications 800 ms apart.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The real sleep lets the server, getter and download threads make progress.
            Thread.sleep(20);
        }
    }

    @Test
    public void opensTheUrlInTheWebViewWithItsSiteAsTitle() {
        BrowserActivity a = open(new Intent().putExtra("url", WATCH));
        assertEquals(WATCH, web(a).getLastLoadedUrl());
        assertEquals(WATCH, text(a, R.id.url_tv));
        assertEquals(WATCH, text(a, R.id.search_edt));
        // The title shows only the site part of the URL: with the extra it has no trailing slash,
        // while for the VIEW intent below it ends in one.
        assertEquals("https://m.youtube.com", a.getSupportActionBar().getTitle());

        // This time the URL arrives as ACTION_VIEW data instead of the "url" extra.
        a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ted.com/talks/a")));
        assertEquals("http://www.ted.com/talks/a", web(a).getLastLoadedUrl());
        assertEquals("http://www.ted.com/", a.getSupportActionBar().getTitle());
    }

    @Test
    public void toolbarSearchesClearsHidesAndOpensDownloads() {
        BrowserActivity a = open(new Intent().putExtra("url", WATCH));
        View searchBar = a.findViewById(R.id.search_rl);
        EditText edit = (EditText) a.findViewById(R.id.search_edt);
        // Opening search shows the search bar in place of the normal bar, with an empty field
        // rather than the current URL.
        a.findViewById(R.id.search_ll).performClick();
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.nomal_layout_rl).getVisibility());
        assertEquals("", edit.getText().toString());
        edit.setText("cat video");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query is URL-encoded into a mobile results URL, so the space becomes "+", and the
        // search bar closes after submitting.
        assertEquals("https://m.youtube.com/results?search_query=cat+video", web(a).getLastLoadedUrl());
        assertEquals(View.GONE, searchBar.getVisibility());

        a.findViewById(R.id.search_ll).performClick();
        edit.setText("x");
        // The delete button only empties the field; menu_back is what closes the bar.
        a.findViewById(R.id.search_del_btn).performClick();
        assertEquals("", edit.getText().toString());
        a.findViewById(R.id.menu_back).performClick();
        assertEquals(View.GONE, searchBar.getVisibility());

        a.findViewById(R.id.download_iv).performClick();
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.home_iv).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backLeavesFullscreenThenGoesBackThenCloses() {
        BrowserActivity a = open(new Intent().putExtra("url", WATCH));
        final boolean[] hidden = {false};
        // A custom view puts the page into fullscreen, so the first back must leave fullscreen
        // through the callback instead of navigating.
        web(a).getWebChromeClient().onShowCustomView(new View(a), new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A true result means the key was consumed.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(hidden[0]);
        assertEquals(View.GONE, a.findViewById(R.id.fullscreen_container).getVisibility());
        // With history available, back navigates the page once and the activity stays; once
        // history is empty, back finishes the activity.
        web(a).setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        web(a).setCanGoBack(false);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void anEmptyResultShowsTheFailureToast() throws Exception {
        // Vimeo's player config answers 403: its getter reports success with no link.
        MockWebServer tunnel = GettersTest.tlsTunnel();
        // This single queued 403 answers the player config request that goes through the tunnel.
        tunnel.enqueue(new MockResponse().setResponseCode(403).setBody("<html>Forbidden</html>"));
        BrowserActivity a = open(new Intent().putExtra("url", "https://vimeo.com/123456789"));
        // The shadow WebView loads nothing, so the finished-page callback is called directly to
        // give the activity its current URL.
        web(a).getWebViewClient().onPageFinished((WebView) a.findViewById(R.id.web_view), "https://vimeo.com/123456789");
        a.findViewById(R.id.video_download_btn).performClick();
        // The getter runs off the main thread, so waitUntil idles the looper until the toast is
        // posted.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.browser_video_failed), ShadowToast.getTextOfLatestToast());
        tunnel.shutdown();
    }

    @Test
    public void videoPageOffersItsLinksAndTheChoiceIsDownloaded() throws Exception {
        final BrowserActivity a = open(new Intent().putExtra("url", "https://m.youtube.com"));
        final View button = a.findViewById(R.id.video_download_btn);
        // On a non-video page the button is hidden; it appears once a watch URL finishes loading.
        assertEquals(View.GONE, button.getVisibility());
        WebView webView = (WebView) a.findViewById(R.id.web_view);
        // The "none" page gets the dispatcher's empty HTML, so no links are found and the failure
        // toast appears.
        web(a).getWebViewClient().onPageFinished(webView, "http://m.youtube.com/watch?v=none");
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("http://m.youtube.com/watch?v=none", text(a, R.id.url_tv));
        button.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.browser_video_failed), ShadowToast.getTextOfLatestToast());

        // The history update changes the current URL, so the next click fetches the abc page,
        // which offers one link.
        web(a).getWebViewClient().doUpdateVisitedHistory(webView, "http://m.youtube.com/watch?v=abc", false);
        button.performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each item reads quality label, two spaces, then title.
        assertEquals("360p  Cat/Dog", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        // The download is now held on the latch, so the counter stays at 1 and visible until the
        // latch is released.
        waitUntil(() -> "1".equals(text(a, R.id.download_num_tv)) && a.findViewById(R.id.download_num_tv).isShown());
        release.countDown();
        final File file = new File(AppPaths.videoDirectory, "Cat_Dog.mp4");
        // After the release, the full 64 KiB reaches the file under its cleaned-up name and the
        // counter is hidden again.
        waitUntil(() -> file.length() == video.length && a.findViewById(R.id.download_num_tv).getVisibility() == View.GONE);

        // A results page is not a video page, so the button hides again.
        web(a).getWebViewClient().onPageFinished(webView, "https://m.youtube.com/results?search_query=cat");
        assertEquals(View.GONE, button.getVisibility());
    }
}
