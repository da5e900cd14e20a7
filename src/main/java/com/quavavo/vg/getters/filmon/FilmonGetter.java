/*
 * Turns a filmon page URL into playable stream URLs. A channel slug is looked up through the
 * channel API, and a numeric id through the movie API. getVideoUrl tries the channel path first
 * and falls back to the on-demand path only when no slug was found. Each path builds its own
 * OkHttp client, queues one request and calls the listener from OkHttp's callback thread.
 * performIsVideoDetailPage applies the same two patterns in the same order, and no request state
 * is kept in fields.
 */
package com.quavavo.vg.getters.filmon;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resolves live channels through the api-v2 channel endpoint and on-demand titles through the vod
 * movie endpoint. Results arrive asynchronously through the listener.
 */
public class FilmonGetter extends IVideoGetter {
    /**
     * Captures the channel slug (lowercase letters, digits, hyphens) after /tv/ or /channel/.
     */
    private final String regDetailTv = "https?://(?:www\\.)?filmon\\.com/(?:tv|channel)/([a-z0-9-]+)";
    /**
     * Captures a numeric id from a /vod/view/ URL or the "filmon:" shorthand, e.g. "filmon:123"
     * gives "123".
     */
    private final String regDetailVod = "(?:https?://(?:www\\.)?filmon\\.com/vod/view/|filmon:)(\\d+)";
    /**
     * The site string is only handed to the superclass; nothing in this class reads it back.
     */
    public FilmonGetter(String site) {
        super(site);
    }

    @Override
    public void getVideoUrl(String rawUrl, final VideoGetterListener listener, Context context) {
        // The VOD path runs only when no channel slug matched. If neither pattern matches, the
        // listener is never called.
        if (!getTv(rawUrl, listener)){
            getVod(rawUrl, listener);
        }
    }

    /**
     * Returns true once a request is queued, not when streams are found.
     */
    private boolean getTv(final String rawUrl, final VideoGetterListener listener){
        boolean result = false;
        String id = "";
        Pattern pageP = Pattern.compile(regDetailTv);
        Matcher pageMatcher = pageP.matcher(rawUrl);
        if (pageMatcher.find()){
            id = pageMatcher.group(1);
        }
        // An empty id means the pattern did not match, so nothing is queued and result stays
        // false, which lets getVideoUrl try the VOD pattern instead.
        if (!TextUtils.isEmpty(id)){
            // The slug goes into the path unencoded over plain http; the pattern already limits it
            // to letters, digits and hyphens.
            String url = String.format("http://www.filmon.com/api-v2/channel/%s", id);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            // Each call builds its own client with a 20-second connect and 60-second read timeout,
            // held only in this local variable.
            OkHttpClient mOkHttpClient = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null){
                        // The IOException message is passed on as is, without the raw URL, and it
                        // can be null.
                        listener.videoUrlGetFaild(e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is parsed whatever the HTTP status. A non-JSON body ends in the
                    // catch below.
                    String body = response.body().string();
                    List<GLVideoModel> modelList = new ArrayList<>();
                    try{
                        // Expected shape: {"data":{"title":...,"streams":[{"url":...},...]}}. A
                        // missing data or streams key is not an error; it only leaves modelList
                        // empty.
                        JSONObject rootObj = new JSONObject(body);
                        JSONObject dataObj = rootObj.optJSONObject("data");
                        if (dataObj != null){
                            String name = dataObj.optString("title");
                            JSONArray streamArray = dataObj.optJSONArray("streams");
                            if (streamArray != null){
                                int length = streamArray.length();
                                // Quality is set by position alone: stream 0 is labelled 240P and
                                // stream 1 480P. Any further streams are ignored.
                                if (length > 0){
                                    // optString yields an empty string when the url key is absent,
                                    // so a stream object without a url still produces a model,
                                    // with an empty realUrl.
                                    String lowurl = streamArray.getJSONObject(0).optString("url");
                                    GLVideoModel lgvm = new GLVideoModel();
                                    lgvm.name = name;
                                    lgvm.realUrl = lowurl;
                                    lgvm.resolution = "240P";
                                    lgvm.extension = "mp4";
                                    modelList.add(lgvm);
                                }
                                if (length > 1){
                                    String highurl = streamArray.getJSONObject(1).optString("url");
                                    GLVideoModel hgvm = new GLVideoModel();
                                    hgvm.name = name;
                                    hgvm.realUrl = highurl;
                                    hgvm.resolution = "480P";
                                    hgvm.extension = "mp4";
                                    modelList.add(hgvm);
                                }
                            }
                        }
                        if (listener != null) {
                            if (modelList.isEmpty()) {
                                // Reached when data or streams is missing and also when streams is
                                // an empty array.
                                listener.videoUrlGetFaild("empty");
                            } else {
                                listener.videoUrlComplete(modelList);
                            }
                        }
                    }catch (Exception e){
                        // Catches the JSONException from a non-JSON body and also the one from
                        // getJSONObject when an array element is not an object.
                        e.printStackTrace();
                        if (listener != null){
                            listener.videoUrlGetFaild(e.getMessage());
                        }
                    }
                }
            });
            // Set as soon as the request is queued, so a later network or parse failure does not
            // make getVideoUrl fall back to the VOD path.
            result = true;
        }
        return result;
    }

    /**
     * Follows the same steps as getTv but with a numeric id and a different response shape.
     * getVideoUrl does not use its return value.
     */
    private boolean getVod(final String rawUrl, final VideoGetterListener listener){
        boolean result = false;
        String id = "";
        Pattern pageP1 = Pattern.compile(regDetailVod);
        Matcher pageMatcher1 = pageP1.matcher(rawUrl);
        if (pageMatcher1.find()){
            id = pageMatcher1.group(1);
        }
        if (!TextUtils.isEmpty(id)){
            // Unlike the channel request, this one goes over https and passes the id as a query
            // parameter.
            String url = String.format("https://www.filmon.com/api/vod/movie?id=%s", id);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            OkHttpClient mOkHttpClient = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null){
                        listener.videoUrlGetFaild(e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    List<GLVideoModel> modelList = new ArrayList<>();
                    try{
                        JSONObject rootObj = new JSONObject(body);
                        // Expected shape:
                        // {"response":{"title":...,"streams":{"hight":{"url":...},"low":{"url":...}}}}.
                        // Each quality is optional, so a result can hold one model or two.
                        JSONObject responseObj = rootObj.optJSONObject("response");
                        if (responseObj != null) {
                            String name = responseObj.optString("title");
                            JSONObject streamObj = responseObj.optJSONObject("streams");
                            if (streamObj != null){
                                // The "hight" object is added first as 480P, then "low" as 240P.
                                // This is the reverse of the channel order.
                                JSONObject highObj = streamObj.optJSONObject("hight");
                                if (highObj != null){
                                    String url = highObj.optString("url");
                                    GLVideoModel model = new GLVideoModel();
                                    model.name = name;
                                    model.realUrl = url;
                                    model.resolution = "480P";
                                    model.extension = "mp4";
                                    modelList.add(model);
                                }
                                JSONObject lowObj = streamObj.optJSONObject("low");
                                if (lowObj != null){
                                    String url = lowObj.optString("url");
                                    GLVideoModel model = new GLVideoModel();
                                    model.name = name;
                                    model.realUrl = url;
                                    model.resolution = "240P";
                                    model.extension = "mp4";
                                    modelList.add(model);
                                }
                            }
                        }
                        if (listener != null) {
                            if (modelList.isEmpty()) {
                                listener.videoUrlGetFaild("empty");
                            } else {
                                listener.videoUrlComplete(modelList);
                            }
                        }
                    }catch (Exception e){
                        // Any parse error, including a body that is not JSON, is reported through
                        // the listener with the exception's message.
                        if (listener != null){
                            listener.videoUrlGetFaild(e.getMessage());
                        }
                    }
                }
            });
            result = true;
        }
        return result;
    }

    @Override
    public String getRootUrl() {
        // Returns the bare domain without a scheme, unlike getSite, which returns null.
        return "filmon.com";
    }

    @Override
    public boolean performIsVideoDetailPage(String url) {
        // Tries the channel pattern first and then the VOD pattern, the same order getVideoUrl
        // uses. find() matches anywhere in the URL.
        Pattern pageP = Pattern.compile(regDetailTv);
        Matcher pageMatcher = pageP.matcher(url);
        boolean r = pageMatcher.find();
        if (!r){
            Pattern pageP1 = Pattern.compile(regDetailVod);
            Matcher pageMatcher1 = pageP1.matcher(url);
            r = pageMatcher1.find();
        }
        return r;
    }

    @Override
    public String getSearchUrl(String keyword) {
        // No search URL is offered, so callers must handle null.
        return null;
    }

    @Override
    public String getSite() {
        // Returns null while getRootUrl gives the domain; callers of getSite must handle null.
        return null;
    }

    @Override
    public boolean needPageFinish() {
        return false;
    }

    @Override
    public void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context) {

    }
}
