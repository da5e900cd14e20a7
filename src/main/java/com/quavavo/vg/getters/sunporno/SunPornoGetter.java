/*
 * Fetches a video page and builds at most one GLVideoModel from it. getVideoUrl queues an
 * asynchronous OkHttp GET, and parseRawPage then reads the page title, a poster URL and the src of
 * the first video tag. The outcome goes to VideoGetterListener on OkHttp's callback thread.
 * needPageFinish returns false, and getVideoUrlByFinish does nothing.
 */
package com.quavavo.vg.getters.sunporno;

import android.content.Context;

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

public class SunPornoGetter extends IVideoGetter {

    private OkHttpClient mOkHttpClient;

    /**
     * Only the first tag written exactly as <video src="..."> is used; a tag with other attributes
     * before src, or any later video tag, is not matched.
     */
    private final String regPlayUrl = "<video src=\"(.*?)\"";
    private final String regTitle = "<title>(.*?)</title>";
    private final String regPic = "poster:\"(.*?)\"";

    public SunPornoGetter(String site) {
        super(site);
    }

    @Override
    public void getVideoUrl(final String rawUrl, final VideoGetterListener listener, Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        // A new client with a 20 second connect and a 60 second read timeout is stored in
        // mOkHttpClient on every request.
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
                // The body is read fully and parsed whatever the HTTP status, so an error page
                // simply yields no match.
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
            // The resolution is a fixed label and is not read from the page.
            String resolution = "360p";
            String playUrl = playUrlMatcher.group(1);
            GLVideoModel model = new GLVideoModel();
            model.name =title;
            model.picUrl = picUrl;
            model.resolution = resolution;
            model.realUrl = playUrl;
            model.rawUrl = rawUrl;
            model.extension = "mp4";
            modelList.add(model);
        }
        // "empty!" is reported when no video tag matched; otherwise the single-model list is
        // delivered.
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
        return "sunporno.com";
    }

    @Override
    public boolean performIsVideoDetailPage(String url) {
        // Only https URLs on the m. host under /videos count, so http or www forms of the same
        // page return false.
        return url.startsWith("https://m.sunporno.com/videos");
    }

    @Override
    public String getSearchUrl(String keyword) {
        // Returns the template with its %s placeholder unfilled; the keyword argument is not used.
        return "https://www.sunporno.com/videos/search?q=%s";
    }

    @Override
    public String getSite() {
        return "sunporno.com";
    }

    @Override
    public boolean needPageFinish() {
        return false;
    }

    @Override
    public void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context) {

    }
}
