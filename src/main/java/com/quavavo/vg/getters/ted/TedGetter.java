/*
 * Turns a talk or playlist page URL into playable video entries. getVideoUrl downloads the page
 * with OkHttp without blocking and passes the HTML to parseRawPage. That method reads the title
 * and image from meta tags and builds one GLVideoModel per bitrate key in an embedded media JSON
 * block. When that gives nothing, it falls back to a single file entry. The listener gets the
 * reversed list or a failure message on OkHttp's callback thread.
 */
package com.quavavo.vg.getters.ted;

import android.content.Context;
import android.text.TextUtils;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TedGetter extends IVideoGetter {

    public TedGetter(String site) {
        super(site);
    }

    private String mRootUrl = "http://www.ted.com/";
    /**
     * 播放页面详情regexp
     */
    private String regDetailPage = "https?://www.ted.com/talks/[\\w|/|-|_|=|\\?|-]+";
    /**
     * Only a numeric id followed by one name segment of word characters passes, so
     * 'playlists/42/best_of' matches but a trailing slash does not, because
     * performIsVideoDetailPage needs the whole URL to match.
     */
    private String regDetailPage1 = "https?://www.ted.com/playlists/\\d+/[\\w_]+";

    /**
     * A new client is stored here on every getVideoUrl call, so the field only keeps the most
     * recent one.
     */
    private OkHttpClient mOkHttpClient = null;

    /**
     * request-direct-url
     */
    private String regPlayUrl = "\"media\":(\\{.*\\}\\}\\}),";
    /**
     * Fallback pattern: it captures the file value of an object that has exactly a bitrate and
     * then a file, with no spaces or other keys between them.
     */
    private String regPlayUrl1 = "\\{\"bitrate\":\\d+,\"file\":\"(.*?)\"\\}";
    /**
     * Both meta patterns need this exact attribute order and the space before '/>'. A page that
     * differs leaves the title or picUrl as an empty string.
     */
    private String regTitle = "<meta name=\"title\" content=\"(.*?)\" />";
    private String regPicUrl = "<meta property=\"og:image\" content=\"(.*?)\" />";

    @Override
    public void getVideoUrl(final String rawUrl, final VideoGetterListener listener, Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
        Request request = new Request.Builder()
                .url(rawUrl)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once. One of the two callbacks later runs on an OkHttp worker thread,
        // so the listener is not called on the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.videoUrlGetFaild(String.format("[%s] onFailure %s", rawUrl, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so an error page is parsed like any other page
                // and usually ends in the 'list empty' failure.
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    private void parseRawPage(String rawUrl, VideoGetterListener listener, String htmlStr) {
        Pattern titleP = Pattern.compile(regTitle);
        Matcher titleMatcher = titleP.matcher(htmlStr);
        String title = "";
        if (titleMatcher.find()) {
            title = titleMatcher.group(1);
        }
        Pattern picUrlP = Pattern.compile(regPicUrl);
        Matcher picUrlMatcher = picUrlP.matcher(htmlStr);
        String picUrl = "";
        if (picUrlMatcher.find()) {
            picUrl = picUrlMatcher.group(1);
        }
        List<GLVideoModel> modelList = new ArrayList<>();
        // The greedy pattern has no DOTALL flag. It captures from the first '{' after "media": up
        // to the last '}}},' on the same line.
        Pattern jsonStrP = Pattern.compile(regPlayUrl);
        Matcher jsonStrMatcher = jsonStrP.matcher(htmlStr);
        String jsonStr = "";
        if (jsonStrMatcher.find()) {
            jsonStr = jsonStrMatcher.group(1);
        }
        if (!TextUtils.isEmpty(jsonStr) && !TextUtils.equals("{}", jsonStr)) {
            try {
                JSONObject rootObj = new JSONObject(jsonStr);
                JSONObject internalObj = rootObj.optJSONObject("internal");
                if (internalObj != null) {
                    Iterator<String> keys = internalObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Only bitrate-shaped keys such as '180k' or '1500k' make entries. A value
                        // with mime_type 'video/mp4' gives extension 'mp4', and the key itself
                        // becomes the resolution.
                        if (key.matches("\\d+k")) {
                            JSONObject obj = internalObj.optJSONObject(key);
                            String playUrl = obj.optString("uri");
                            String extension = obj.optString("mime_type").replace("video/", "");
                            GLVideoModel vm = new GLVideoModel();
                            vm.name = title;
                            vm.picUrl = picUrl;
                            vm.extension = extension;
                            vm.resolution = key;
                            vm.realUrl = playUrl;
                            vm.rawUrl = rawUrl;
                            modelList.add(vm);
                        }
                    }
                }
            } catch (JSONException e) {
                // Here only the JSONObject constructor throws JSONException. It is logged, and the
                // list stays empty, which sends control to the fallback.
                e.printStackTrace();
            }
        }
        // The fallback adds at most one entry, taken from the first file match and labelled '360P'
        // and 'mp4' whatever bitrate the page gives.
        if (modelList.isEmpty()) {
            Pattern jsonStrP1 = Pattern.compile(regPlayUrl1);
            Matcher jsonStrMatcher1 = jsonStrP1.matcher(htmlStr);
            if (jsonStrMatcher1.find()) {
                String playUrl = jsonStrMatcher1.group(1);
                String extension = "mp4";
                GLVideoModel vm = new GLVideoModel();
                vm.name = title;
                vm.picUrl = picUrl;
                vm.extension = extension;
                vm.resolution = "360P";
                vm.realUrl = playUrl;
                vm.rawUrl = rawUrl;
                modelList.add(vm);
            }
        }
        if (listener != null) {
            if (!modelList.isEmpty()) {
                // Reversing puts the last-added entry first.
                Collections.reverse(modelList);
                listener.videoUrlComplete(modelList);
            } else {
                listener.videoUrlGetFaild("list empty");
            }
        }
    }

    @Override
    public String getRootUrl() {
        return mRootUrl;
    }

    @Override
    public boolean needPageFinish() {
        return false;
    }

    @Override
    public void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context) {
    }

    @Override
    public boolean performIsVideoDetailPage(String url) {
        // Both patterns must match the entire URL. A talk URL may carry '?' and '=' because the
        // character class includes them, but a '#' or '&' makes it fail.
        Pattern pageP = Pattern.compile(regDetailPage);
        Matcher pageMatcher = pageP.matcher(url);
        Pattern pageP1 = Pattern.compile(regDetailPage1);
        Matcher pageMatcher1 = pageP1.matcher(url);
        return pageMatcher.matches() || pageMatcher1.matches();
    }

    /**
     * @param keyword keyword
     * @return searchUrl
     */
    @Override
    public String getSearchUrl(String keyword) {
        String searchUrl = "";
        try {
            // 'deep sea' is encoded as 'deep+sea'. UTF-8 is always supported, so the catch does
            // not run in practice.
            searchUrl = String.format("http://www.ted.com/search?q=%s", URLEncoder.encode(keyword, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return searchUrl;
    }

    @Override
    public String getSite() {
        return "ted.com";
    }
}
