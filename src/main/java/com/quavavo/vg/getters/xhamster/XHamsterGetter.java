/*
 * Fetches a video page over HTTP and pulls playable MP4 links out of the JSON the page assigns to
 * window.initials. getVideoUrl queues the request; the OkHttp callback hands the page text to
 * parseRawPage, which walks videoModel.sources and builds one GLVideoModel per quality entry.
 * Every outcome is reported through the listener: a network failure, a JSON error, an empty
 * result, or the finished list. The remaining overrides give fixed answers about the site, its
 * detail-page URLs and its search URL.
 */
package com.quavavo.vg.getters.xhamster;

import android.content.Context;
import android.text.TextUtils;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;

import java.io.IOException;
import java.util.ArrayList;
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

public class XHamsterGetter extends IVideoGetter {
    private OkHttpClient mOkHttpClient;
    private final String regPic = "<meta property=\"og:image\" content=\"(.*?)\"";
    /**
     * Captures from the first "{" up to the first "}" followed by optional spaces and ";", and
     * since "." skips newlines, the object must sit on one line of the page.
     */
    private final String regPlayUrl = "window\\.initials\\s*=\\s*(\\{.+?\\})\\s*;\\s*";
    private final String regTitle = "<meta property=\"og:title\" content=\"(.*?)\"";

    public XHamsterGetter(String site) {
        super(site);
    }

    @Override
    public void getVideoUrl(final String rawUrl, final VideoGetterListener listener, Context context) {
        //初始化OkHttp
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS);
        // A new client is built on each call and stored in the field, so the field always holds
        // the client of the latest request.
        mOkHttpClient = builder.build();

        Request request = new Request.Builder().url(rawUrl).build();
        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks on its own worker thread, so the listener is called off the
        // caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != listener) {
                    listener.videoUrlGetFaild(String.format("[%s] onFailure %s", rawUrl, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed whatever the HTTP status, so an error page without the
                // initials object ends as "empty!".
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    /**
     * Calls the listener exactly once, with either the model list or a failure message, and leaves
     * a missing pattern or missing objects as an empty list rather than an error.
     */
    private void parseRawPage(String rawUrl, final VideoGetterListener listener, String htmlStr) {
        List<GLVideoModel> modelList = new ArrayList<>();

        //获取json数据
        Pattern playUrlP = Pattern.compile(regPlayUrl);
        Matcher playUrlMatcher = playUrlP.matcher(htmlStr);
        if (playUrlMatcher.find()) {
            String rawJson = playUrlMatcher.group(1);

            try {
                JSONObject rootObj = new JSONObject(rawJson);
                // optJSONObject returns null when the key is absent or not an object, and that
                // case falls through to the "empty!" report.
                JSONObject videoModelObj = rootObj.optJSONObject("videoModel");

                if (null != videoModelObj) {
                    String title = videoModelObj.optString("title");
                    String pic = videoModelObj.optString("spriteURL");

                    JSONObject sourceObj = videoModelObj.optJSONObject("sources");
                    if (null != sourceObj) {
                        Iterator<String> keys = sourceObj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // The "download" group is skipped, so its links never become models.
                            if (TextUtils.equals(key, "download")) {
                                continue;
                            }
                            JSONObject mp4Obj = sourceObj.optJSONObject(key);
                            if (null == mp4Obj) {
                                continue;
                            }

                            // Each inner key is a quality label; for sources {"mp4": {"480p":
                            // "u1", "720p": "u2"}} two models are added, with resolution 480p and
                            // 720p.
                            Iterator<String> mp4Keys = mp4Obj.keys();
                            while (mp4Keys.hasNext()) {
                                String definition = mp4Keys.next();
                                String url = mp4Obj.optString(definition);
                                GLVideoModel model = new GLVideoModel();
                                model.name = title;
                                model.picUrl = pic;
                                model.resolution = definition;
                                // Any backslash still left after JSON unescaping is stripped from
                                // the link.
                                model.realUrl = url.replace("\\", "");
                                model.rawUrl = rawUrl;
                                model.extension = "mp4";
                                modelList.add(model);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if (null != listener) {
                    listener.videoUrlGetFaild(e.getMessage());
                }
                // Returning here skips the empty check below, so a parse error is reported once,
                // with the exception message.
                return;
            }
        }

        if (null != listener) {
            if (modelList.isEmpty()) {
                listener.videoUrlGetFaild("empty!");
            } else {
                listener.videoUrlComplete(modelList);
            }
        }
    }

    @Override
    public String getRootUrl() {
        return "xhamster.com";
    }

    /**
     * Only URLs on the mobile host whose path starts with videos or movies count as detail pages.
     */
    @Override
    public boolean performIsVideoDetailPage(String url) {
        return (url.startsWith("https://m.xhamster.com/videos")
                || url.startsWith("https://m.xhamster.com/movies")
        );
    }

    @Override
    public String getSearchUrl(String keyword) {
        return "https://www.porn.com/videos/search?q=%s";
    }

    @Override
    public boolean needPageFinish() {
        return false;
    }

    @Override
    public String getSite() {
        return "xhamster.com";
    }

    @Override
    public void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context) {
    }
}
