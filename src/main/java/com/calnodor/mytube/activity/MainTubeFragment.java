/*
 * Runs a browser page around a WebView and offers downloads from it. Each finished load or history
 * change goes through onPageChanged, which keeps the getter for the site being shown, shows the
 * download button only on that getter's video pages and copies the address into a
 * BrowserActivity's search text. A tap on the button asks the getter for links: either the getter
 * fetches currentUrl itself, or it is given the HTML the WebView has rendered when it needs the
 * finished page. The getter's listener posts back to the main thread, a dialog lists the links,
 * and the chosen one becomes a download task. A full-screen video view from the WebChromeClient is
 * held in customView and customViewCallback until exitCustomView hides it.
 */
package com.calnodor.mytube.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calnodor.R;
import com.calnodor.interfaces.AbsFragment;
import com.quavavo.vg.VideoGetter;
import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;

import org.json.JSONException;
import org.json.JSONTokener;

import java.util.List;

import unnamed.AppPaths;
import unnamed.DownloadHelper;
import unnamed.DownloadTask;

/**
 * The browser page: a WebView that shows a download button on the pages its site's getter takes
 * for video pages, and turns the chosen link into a download task.
 */
public class MainTubeFragment extends AbsFragment {

    /**
     * Null from onDestroyView until the next onCreateView; loadUrl and canWebViewGoBack check for
     * that.
     */
    private WebView webView;
    private Button downloadButton;
    private FrameLayout fullscreenContainer;
    /**
     * Non-null exactly while a full-screen video view sits in fullscreenContainer; its callback is
     * kept beside it and both are cleared together.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * The last address seen. onCreateView loads it once the view exists, and findVideos fetches it
     * when the getter does not need the finished page.
     */
    private String currentUrl;
    /**
     * Only ever set to a non-null getter, so after one known site has been visited it stays set on
     * pages no getter knows.
     */
    private IVideoGetter videoGetter;
    /**
     * The getters call back on OkHttp's thread; the UI work is posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MainTubeFragment newInstance() {
        return new MainTubeFragment();
    }

    /**
     * Sets the page to open; loads it at once when the view is already there, else when it is
     * created.
     */
    public static void withUrl(MainTubeFragment fragment, String url) {
        fragment.loadUrl(url);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_tube, container, false);
        webView = (WebView) root.findViewById(R.id.web_view);
        downloadButton = (Button) root.findViewById(R.id.video_download_btn);
        fullscreenContainer = (FrameLayout) root.findViewById(R.id.fullscreen_container);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished and doUpdateVisitedHistory can both report the same address;
                // running onPageChanged twice only sets the same state again.
                onPageChanged(url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Single-page sites (m.youtube.com) change the address without loading a page.
                super.doUpdateVisitedHistory(view, url, isReload);
                onPageChanged(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second view while one is shown is refused at once, so the container holds at
                // most one view and the stored callback belongs to it.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;
                fullscreenContainer.addView(view);
                fullscreenContainer.setVisibility(View.VISIBLE);
                // The flag set here is cleared in exitCustomView; isFullscreen checks both the
                // flag and customView.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onHideCustomView() {
                exitCustomView();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findVideos();
            }
        });

        // When withUrl ran before the view existed, only currentUrl was set, so the page is loaded
        // here.
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is released and the field nulled, so a later loadUrl only records the
        // address until a new view exists.
        webView.destroy();
        webView = null;
    }

    public IVideoGetter getVideoGetter() {
        return videoGetter;
    }

    public void loadUrl(String url) {
        // updateUrl runs first, so currentUrl and the getter are up to date even when there is no
        // view to load into.
        updateUrl(url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public boolean isFullscreen() {
        // False when the fragment has no activity, and false when the window lost FLAG_FULLSCREEN
        // while a custom view is still shown.
        return customView != null && getActivity() != null
                && (getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    /**
     * Does nothing when no view is shown. The view and flag are removed before the fields are
     * cleared and the callback is told, so a later onShowCustomView is accepted again.
     */
    public void exitCustomView() {
        if (customView == null) {
            return;
        }
        fullscreenContainer.removeView(customView);
        fullscreenContainer.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    public boolean canWebViewGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBackInWebView() {
        // Needs the view to exist; callers ask canWebViewGoBack first.
        webView.goBack();
    }

    /**
     * Keeps the getter of the site being shown; an address no getter knows keeps the last one.
     */
    private void updateUrl(String url) {
        currentUrl = url;
        // A null or empty address only updates currentUrl and keeps the current getter.
        if (!TextUtils.isEmpty(url)) {
            IVideoGetter getter = VideoGetter.getVideoGetter(null, url);
            if (getter != null) {
                videoGetter = getter;
            }
        }
    }

    private void onPageChanged(String url) {
        updateUrl(url);
        boolean videoPage = videoGetter != null && videoGetter.performIsVideoDetailPage(url);
        downloadButton.setVisibility(videoPage ? View.VISIBLE : View.GONE);
        if (getActivity() instanceof BrowserActivity) {
            ((BrowserActivity) getActivity()).setSearchText(url);
        }
    }

    private void findVideos() {
        // The getter is taken now, so the reply is handled by the getter that was asked even if
        // the page changes meanwhile.
        final IVideoGetter getter = videoGetter;
        final IVideoGetter.VideoGetterListener listener = new IVideoGetter.VideoGetterListener() {
            @Override
            public void videoUrlComplete(final List<GLVideoModel> list) {
                // An empty list is passed on as a failure, so the user gets the same toast as for
                // an error; that path posts to the main thread itself.
                if (list.isEmpty()) {
                    videoUrlGetFaild("no video link");
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showChoices(list);
                    }
                });
            }

            @Override
            public void videoUrlGetFaild(final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the fragment has left its activity, and
                        // getString and getActivity need it attached. The toast uses a fixed
                        // string, not msg.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.browser_video_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        // A getter that needs the finished page parses the HTML as the WebView shows it; any other
        // getter downloads currentUrl itself.
        if (getter.needPageFinish()) {
            // The result is the page's HTML as a JSON string literal.
            webView.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    try {
                        // nextValue turns the quoted literal back into plain text; a string that
                        // is not valid JSON goes to the failure path with the parser's message.
                        getter.getVideoUrlByFinish((String) new JSONTokener(value).nextValue(), listener, getActivity());
                    } catch (JSONException e) {
                        listener.videoUrlGetFaild(e.getMessage());
                    }
                }
            });
        } else {
            getter.getVideoUrl(currentUrl, listener, getActivity());
        }
    }

    private void showChoices(final List<GLVideoModel> list) {
        if (!isAdded()) {
            return;
        }
        // Each row is the resolution, two spaces and the title, for example "720p  My clip". The
        // rows follow the list's order, so which is also the index of the chosen model.
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.get(i).resolution + "  " + list.get(i).name;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.browser_choose_video)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(list.get(which));
                    }
                })
                .show();
    }

    private void download(GLVideoModel model) {
        // A title may hold characters a file name cannot.
        String name = TextUtils.isEmpty(model.name) ? "video" : model.name.replaceAll("[\\\\/:*?\"<>|]", "_");
        DownloadTask task = new DownloadTask(model.realUrl, AppPaths.videoDirectory, name + "." + model.extension, model.name);
        DownloadHelper.addTask(getActivity(), task, true);
    }
}
