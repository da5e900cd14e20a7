/*
 * Finds direct video links for YouTube watch pages. getVideoUrl downloads the page asynchronously
 * with OkHttp; parseRawPage then finds the ytInitialPlayerResponse assignment, reads that JSON
 * object and builds one model for each format that has a plain url, giving each model the title
 * and first thumbnail. The listener gets either the list or a failure message on OkHttp's callback
 * thread, and a failed request also ends as a failure. needPageFinish returns false, so callers
 * use getVideoUrl.
 */
package com.quavavo.vg.getters.youtube;

import android.content.Context;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fetches a watch page and reads the player JSON embedded in it: one model per entry of
 * streamingData.formats that carries a direct url.
 */
public class YoutubeGetter extends IVideoGetter {

    private final String regDetailUrl = "https?://(m|www)\\.youtube\\.com/watch\\?(.*&)?v=[\\w-]+";
    /**
     * Finds where the player JSON starts; the object itself is read with a JSONTokener, which
     * stops at its closing brace.
     */
    private final String regPlayerJson = "ytInitialPlayerResponse\\s*=\\s*\\{";
    /**
     * Takes the container from mimeType: "video/mp4; codecs=..." gives "mp4", and "video/webm"
     * gives "webm".
     */
    private final String regMime = "video/(\\w+)";

    private OkHttpClient mOkHttpClient = null;

    public YoutubeGetter(String site) {
        super(site);
    }

    @Override
    public void getVideoUrl(final String rawUrl, final VideoGetterListener listener, Context context) {
        // A new client with a 20 s connect timeout and a 60 s read timeout is built for each
        // request and replaces the field.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
        Request request = new Request.Builder()
                .url(rawUrl)
                .build();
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
                // The whole body is read as one string and parsed on the callback thread.
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    private void parseRawPage(String rawUrl, VideoGetterListener listener, String htmlStr) {
        List<GLVideoModel> modelList = new ArrayList<>();
        Matcher jsonMatcher = Pattern.compile(regPlayerJson).matcher(htmlStr);
        if (jsonMatcher.find()) {
            try {
                // end() - 1 is the index of the matched '{', so the tokener starts at the object
                // and stops at its matching brace, and the script text after it is ignored.
                JSONObject rootObj = (JSONObject) new JSONTokener(htmlStr.substring(jsonMatcher.end() - 1)).nextValue();
                String title = "";
                String pic = "";
                // The opt calls give null or "" for missing keys, so a page without videoDetails
                // still yields links, with an empty title and picture.
                JSONObject detailsObj = rootObj.optJSONObject("videoDetails");
                if (detailsObj != null) {
                    title = detailsObj.optString("title");
                    JSONObject thumbObj = detailsObj.optJSONObject("thumbnail");
                    JSONArray thumbArray = thumbObj == null ? null : thumbObj.optJSONArray("thumbnails");
                    if (thumbArray != null && thumbArray.length() > 0) {
                        pic = thumbArray.getJSONObject(0).optString("url");
                    }
                }
                JSONObject streamingObj = rootObj.optJSONObject("streamingData");
                JSONArray formats = streamingObj == null ? null : streamingObj.optJSONArray("formats");
                if (formats != null) {
                    for (int i = 0; i < formats.length(); i++) {
                        JSONObject format = formats.getJSONObject(i);
                        String url = format.optString("url");
                        // Formats with only a signatureCipher have no direct url and are skipped.
                        if (url.isEmpty()) {
                            continue;
                        }
                        GLVideoModel model = new GLVideoModel();
                        model.name = title;
                        model.picUrl = pic;
                        model.resolution = format.optString("qualityLabel");
                        model.realUrl = url;
                        model.rawUrl = rawUrl;
                        Matcher mimeMatcher = Pattern.compile(regMime).matcher(format.optString("mimeType"));
                        // When mimeType has no video/ part, the extension falls back to "mp4".
                        model.extension = mimeMatcher.find() ? mimeMatcher.group(1) : "mp4";
                        modelList.add(model);
                    }
                }
            } catch (Exception e) {
                // A parse error ends the loop, but models already added are kept and still
                // delivered.
                e.printStackTrace();
            }
        }
        if (listener != null) {
            // No match, no formats, only cipher-only formats, or an error before the first model
            // all end in the failure message.
            if (modelList.isEmpty()) {
                listener.videoUrlGetFaild(String.format("[%s] can't get realurl , videomodellist empty", rawUrl));
            } else {
                listener.videoUrlComplete(modelList);
            }
        }
    }

    @Override
    public String getRootUrl() {
        return "https://m.youtube.com";
    }

    @Override
    public boolean performIsVideoDetailPage(String url) {
        return Pattern.compile(regDetailUrl).matcher(url).find();
    }

    @Override
    public String getSearchUrl(String keyword) {
        String searchUrl = "";
        try {
            // URLEncoder turns spaces into '+', so "cat videos" gives
            // ".../results?search_query=cat+videos"; an encoding error leaves "".
            searchUrl = "https://m.youtube.com/results?search_query=" + URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return searchUrl;
    }

    @Override
    public String getSite() {
        return "youtube.com";
    }

    @Override
    public boolean needPageFinish() {
        return false;
    }

    @Override
    public void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context) {

    }
}
