/*
 * Turns a video page URL into direct progressive-download entries. getVideoUrl takes the id from
 * the last path segment and builds a player URL. startParse takes the id back out of that URL and
 * requests the player's JSON config with browser-like headers. parseRawPage then reads the title,
 * one thumbnail and every progressive stream from that config. Results and failures reach the
 * listener from OkHttp's callback thread.
 */
package com.quavavo.vg.getters.vimeo;

import android.content.Context;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VimeoGetter extends IVideoGetter {

    public VimeoGetter(String site) {
        super(site);
    }

    private static final String VIMEO_CONFIG_URL = "https://player.vimeo.com/video/%s/config";
    private static final String VIMEO_URL = "https://vimeo.com/%s";
    /**
     * The pattern is used with find(), so it may appear anywhere in the URL and only needs nine
     * digits in a row at its end. '.../channels/staff/123456789' passes. A ten-digit id passes
     * too, because (\\w|/)* takes its first digit.
     */
    private static final String regDetailUrl = "https?://(www\\.)?vimeo.com/(\\w|/)*\\d{9}";
    /**
     * Each startParse call overwrites this field.
     */
    private OkHttpClient mOkHttpClient = null;

    @Override
    public void getVideoUrl(String rawUrl, VideoGetterListener listener, Context context) {
        // The id is the last path segment, before any query or fragment. split drops trailing
        // empty strings, so ".../123456789/" still gives "123456789". startParse splits again and
        // gets the same id.
        String[] itemList = rawUrl.replaceAll("[?#].*", "").split("/");
        String vid = itemList[itemList.length - 1];
        String playerUrl = "https://player.vimeo.com/video/" + vid;
        startParse(playerUrl, listener);
    }

    @Override
    public String getRootUrl() {
        return null;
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
        Pattern pageP = Pattern.compile(regDetailUrl);
        Matcher pageMatcher = pageP.matcher(url);
        return pageMatcher.find();
    }

    @Override
    public String getSearchUrl(String keyword) {
        // Stays null only if encoding fails, which cannot happen with UTF-8. The keyword 'a b'
        // gives 'q=a+b'.
        String searchUrl = null;
        try {
            searchUrl = String.format("https://vimeo.com/search?q=%s", URLEncoder.encode(keyword, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return searchUrl;
    }

    @Override
    public String getSite() {
        return "vimeo.com";
    }

    /**
     * Splitting '.../video/123456789' on '/' gives '123456789'. Only a string made of slashes
     * alone splits into zero parts, and then the empty string is returned.
     */
    private String getExtractedIdentifier(String url) {
        String[] urlParts = url.split("/");
        if (urlParts.length == 0) return "";
        return urlParts[urlParts.length - 1];
    }

    private void startParse(String rawUrl, final VideoGetterListener listener) {
        // 将爬虫url进行按照/进行分割，并得到Vimeo的真实ID
        String identifier = getExtractedIdentifier(rawUrl);
        // 拼装爬取地址
        String url = String.format(VIMEO_CONFIG_URL, identifier);
        // The Referer is the public page URL for the same id. It is sent together with a desktop
        // browser User-Agent and a JSON Content-Type.
        String referrer = String.format(VIMEO_URL, identifier);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        // Timeouts are 30 s to connect and 60 s to read. OkHttp may retry a failed connection
        // before onFailure runs.
        builder.retryOnConnectionFailure(true);
        mOkHttpClient = builder.build();
        Request request = new Request.Builder()
                .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36")
                .url(url)
                .header("Content-Type", "application/json")
                .header("Referer", referrer)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    // rawUrl here is the player URL built in getVideoUrl, not the page URL the
                    // caller passed. Failure messages and each model's rawUrl therefore show the
                    // player form.
                    listener.videoUrlGetFaild(String.format("[%s] onFailure %s", rawUrl, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is not checked. A non-JSON body ends as a failure call.
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    private void parseRawPage(String rawUrl, VideoGetterListener listener, String htmlStr) {
        ArrayList<GLVideoModel> mVideoModelList = new ArrayList<>();
        try {
            JSONObject requestJson = new JSONObject(htmlStr);
            JSONObject videoInfo = requestJson.optJSONObject("video");
            String title = videoInfo.optString("title");
            String pic = "";
            JSONObject thumbsInfo = videoInfo.optJSONObject("thumbs");
            // pic takes the value under whichever key keys() yields first, with no choice by size.
            // An empty thumbs object leaves it as an empty string.
            Iterator<String> iterator = thumbsInfo.keys();
            if (iterator.hasNext()) {
                String key = iterator.next();
                pic = thumbsInfo.getString(key);
            }
            // Only progressive streams are read, one model per entry in array order. For example,
            // quality '720p' with mime 'video/mp4' gives resolution '720p' and extension 'mp4'. A
            // non-object entry makes optJSONObject return null, and the next line then throws into
            // the catch.
            JSONArray streamArray = requestJson.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            for (int streamIndex = 0; streamIndex < streamArray.length(); streamIndex++) {
                JSONObject stream = streamArray.optJSONObject(streamIndex);
                String url = stream.optString("url");
                String quality = stream.optString("quality");
                String mime = stream.optString("mime");
                GLVideoModel gm = new GLVideoModel();
                gm.name = title;
                gm.picUrl = pic;
                gm.rawUrl = rawUrl;
                gm.resolution = quality;
                gm.extension = mime.replace("video/", "");
                gm.realUrl = url;
                mVideoModelList.add(gm);
            }
        } catch (Exception e) {
            // Includes a missing "video", "thumbs" or "files" object.
            if (listener != null) {
                // On any error, the entries already built are dropped and only the failure is
                // reported.
                listener.videoUrlGetFaild(String.format("[%s] parse faild %s", rawUrl, e.getMessage()));
            }
            return;
        }
        if (listener != null) {
            // An empty progressive array still reaches videoUrlComplete, as an empty list.
            listener.videoUrlComplete(mVideoModelList);
        }
    }
}
