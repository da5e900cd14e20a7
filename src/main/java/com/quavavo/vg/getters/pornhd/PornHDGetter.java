/*
 * Fetches a video page and scrapes it into one GLVideoModel per available quality. getVideoUrl
 * queues an asynchronous OkHttp GET, and the response body goes to parseRawPage. parseRawPage
 * reads the og:title meta tag, the poster URL and a script sources object whose keys name
 * resolutions. Only the 360p, 480p and 720p keys become models. Results reach the caller through
 * VideoGetterListener on OkHttp's callback thread. performIsVideoDetailPage recognises detail
 * pages by matching the whole URL against regDetail.
 */
package com.quavavo.vg.getters.pornhd;

import android.content.Context;
import android.text.TextUtils;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;

import java.io.IOException;
import java.util.ArrayList;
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

public class PornHDGetter extends IVideoGetter {

    private OkHttpClient mOkHttpClient;

    /**
     * Matches sources, an optional quote, then ':' or '=', and lazily captures from '{' to the
     * first '}'. For example, sources = {"360p":"a","720p":"b"} yields the braced part, and a
     * nested object would be cut at its first '}'.
     */
    private final String regPlayUrl = "sources'?\\s*[:=]\\s*(\\{.+?\\})";
    /**
     * The meta tag must appear exactly in this form: name before content, with single whitespace
     * characters between attributes.
     */
    private final String regTitle = "<meta\\sname=\"og:title\"\\scontent=\"(.*?)\">";
    private final String regPic = "poster:\"(.*?)\"";
    private final String regDetail = "https?://(?:www\\.)?pornhd\\.com/(?:[a-z]{2,4}/)?videos/(\\d+)(?:/(.+))?";

    public PornHDGetter(String site) {
        super(site);
    }

    @Override
    public void getVideoUrl(final String rawUrl, final VideoGetterListener listener, Context context) {
        // A new client is built and stored in mOkHttpClient per request, with a 20 second connect
        // and a 60 second read timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
        final Request request = new Request.Builder().url(rawUrl).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.videoUrlGetFaild(String.format("[%s] onFailure %s", rawUrl, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into memory and parsed whatever the HTTP status.
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    private void parseRawPage(String rawUrl, VideoGetterListener listener, String htmlStr) {
        List<GLVideoModel> modelList = new ArrayList<>();
        Pattern titleP = Pattern.compile(regTitle);
        Matcher titleMatcher = titleP.matcher(htmlStr);
        String title = "";
        if (titleMatcher.find()) {
            title = titleMatcher.group(1);
        }

        Pattern picUrlP = Pattern.compile(regPic);
        Matcher picUrlMatcher = picUrlP.matcher(htmlStr);
        String picUrl = "";
        if (picUrlMatcher.find()) {
            picUrl = picUrlMatcher.group(1);
        }

        Pattern playUrlP = Pattern.compile(regPlayUrl);
        Matcher playUrlMatcher = playUrlP.matcher(htmlStr);
        if (playUrlMatcher.find()) {
            String rawJson = playUrlMatcher.group(1);
            try {
                // Keys are checked in the fixed order 360p, 480p, 720p, so the list runs from low
                // to high quality; any other key is ignored, and a missing or empty value skips
                // that size.
                JSONObject rootObj = new JSONObject(rawJson);
                String str360 = rootObj.optString("360p");
                if (!TextUtils.isEmpty(str360)) {
                    // Labels use an upper-case P, such as "360P", not the key's own spelling.
                    String resolution = "360P";
                    GLVideoModel model = new GLVideoModel();
                    model.name =title;
                    model.picUrl = picUrl;
                    model.resolution = resolution;
                    model.realUrl = str360;
                    model.rawUrl = rawUrl;
                    model.extension = "mp4";
                    modelList.add(model);
                }

                String str480 = rootObj.optString("480p");
                if (!TextUtils.isEmpty(str480)) {
                    String resolution = "480P";
                    GLVideoModel model = new GLVideoModel();
                    model.name =title;
                    model.picUrl = picUrl;
                    model.resolution = resolution;
                    model.realUrl = str480;
                    model.rawUrl = rawUrl;
                    model.extension = "mp4";
                    modelList.add(model);
                }

                String str720 = rootObj.optString("720p");
                if (!TextUtils.isEmpty(str720)) {
                    String resolution = "720P";
                    GLVideoModel model = new GLVideoModel();
                    model.name =title;
                    model.picUrl = picUrl;
                    model.resolution = resolution;
                    model.realUrl = str720;
                    model.rawUrl = rawUrl;
                    model.extension = "mp4";
                    modelList.add(model);
                }
            } catch (JSONException e) {
                // The failure is the only callback for this request.
                e.printStackTrace();
                if (listener != null) {
                    listener.videoUrlGetFaild(e.getMessage());
                }
                return;
            }
        }

        // With no sources match at all, or none of the three keys present, the listener receives
        // "empty!".
        if (listener != null) {
            if (modelList.isEmpty()) {
                listener.videoUrlGetFaild("empty!");
            } else {
                listener.videoUrlComplete(modelList);
            }
        }
    }

    @Override
    public String getRootUrl() {
        return "porn.com";
    }

    @Override
    public boolean performIsVideoDetailPage(String url) {
        // matches() needs the whole URL to fit: .../en/videos/123/clip passes, while
        // .../videos/123/ fails because the slug after the slash needs at least one character. The
        // pattern is compiled again on each call.
        Pattern detailP = Pattern.compile(regDetail);
        Matcher detailMatcher = detailP.matcher(url);
        return detailMatcher.matches();
    }

    @Override
    public String getSearchUrl(String keyword) {
        // Returns the template with its %s placeholder unfilled; keyword is not applied here.
        return "https://www.porn.com/videos/search?q=%s";
    }

    @Override
    public String getSite() {
        return "porn.com";
    }

    @Override
    public boolean needPageFinish() {
        return false;
    }

    @Override
    public void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context) {

    }
}
