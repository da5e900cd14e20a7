/*
 * Fetches a video page and scrapes it with regular expressions into one GLVideoModel per stream
 * entry. getVideoUrl builds an OkHttp client, queues an asynchronous GET and, on a response,
 * passes the whole HTML body to parseRawPage. parseRawPage takes the title from the first h1, the
 * thumbnail from a thumbnailUrl field, and the streams from a script array that it rewrites into
 * JSON. Results and errors reach the caller only through VideoGetterListener, on OkHttp's callback
 * thread rather than the caller's. needPageFinish returns false, and getVideoUrlByFinish is empty.
 */
package com.quavavo.vg.getters.porn;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PornGetter extends IVideoGetter {

    private OkHttpClient mOkHttpClient;

    /**
     * Lazily captures text such as streams:[...] up to the first ']' after it; since '.' does not
     * cross line breaks, the array must sit on one line.
     */
    private final String regPlayUrl = "(streams\\s?:\\s?\\[.*?\\])";
    private final String regTitle = "<h1>(.*?)<";
    private final String regPic = "\"thumbnailUrl\":\"(.*?)\"";

    public PornGetter(String site) {
        super(site);
    }

    @Override
    public void getVideoUrl(final String rawUrl, final VideoGetterListener listener, Context context) {
        // A new client is built and stored in mOkHttpClient on every call, with a 20 second
        // connect and a 60 second read timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
        final Request request = new Request.Builder().url(rawUrl).build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once; OkHttp later runs exactly one of onFailure or onResponse on its
        // dispatcher thread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.videoUrlGetFaild(String.format("[%s] onFailure %s", rawUrl, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory; the HTTP status is never checked, so
                // an error page is parsed like any other page.
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    private void parseRawPage(String rawUrl, VideoGetterListener listener, String htmlStr) {
        List<GLVideoModel> modelList = new ArrayList<>();
        Pattern titleP = Pattern.compile(regTitle);
        Matcher titleMatcher = titleP.matcher(htmlStr);
        // Title and thumbnail fall back to empty strings when their patterns find nothing, and
        // models are still built with them.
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
            // Example: streams:[{id:"720p",url:"u",active:true}] becomes
            // {"streams":[{"id":"720p","url":"u","active":true}]} after the four replacements
            // below.
            String rawJson = "{" + playUrlMatcher.group(1) + "}";
            // Plain text replacement quotes the four known keys, and it also rewrites any
            // identical text that appears inside string values.
            rawJson = rawJson.replace("streams:", "\"streams\":");
            rawJson = rawJson.replace("id:", "\"id\":");
            rawJson = rawJson.replace("url:", "\"url\":");
            rawJson = rawJson.replace("active:", "\"active\":");
            try {
                JSONObject rootObj = new JSONObject(rawJson);
                JSONArray streamsArray = rootObj.optJSONArray("streams");
                int length = streamsArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = streamsArray.getJSONObject(i);
                    // optString returns an empty string for a missing key, so an entry without an
                    // id or url still produces a model.
                    String resolution = obj.optString("id");
                    String url = obj.optString("url");
                    GLVideoModel model = new GLVideoModel();
                    model.name =title;
                    model.picUrl = picUrl;
                    model.resolution = resolution;
                    model.realUrl = url;
                    model.rawUrl = rawUrl;
                    model.extension = "mp4";
                    modelList.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.videoUrlGetFaild(e.getMessage());
                }
            }
        }

        // When no stream pattern matches, modelList stays empty and the listener gets "empty!";
        // otherwise it gets every model in array order.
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
        return url.startsWith("https://www.porn.com/videos")
                || url.startsWith("http://www.porn.com/videos");
    }

    @Override
    public String getSearchUrl(String keyword) {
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
