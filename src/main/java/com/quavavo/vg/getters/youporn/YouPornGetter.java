/*
 * Fetches a video page and turns the streams listed in its embedded mediaDefinition array into
 * GLVideoModel entries that share the page's og:title and og:image. getVideoUrl builds a fresh
 * OkHttp client and queues the request. The response body is handed to parseRawPage, which reads
 * the meta tags, decodes the JSON and reports to the listener. The listener gets one callback per
 * request: videoUrlComplete with the models, or videoUrlGetFaild on a network error, a JSON error
 * or an empty result. The other overrides return fixed site strings or test whether a URL is a
 * watch page.
 */
package com.quavavo.vg.getters.youporn;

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
import org.json.JSONException;
import org.json.JSONObject;

public class YouPornGetter extends IVideoGetter {
    private OkHttpClient mOkHttpClient;
    private final String regDetail = "https?://(?:www\\.)?youporn\\.com/watch/(\\d+)/([^/?#&]+)";
    private final String regPic = "<meta property=\"og:image\" content=\"(.*?)\"";
    /**
     * Captures an array on one line, up to the first "];".
     */
    private final String regPlayUrl = "mediaDefinition\\s*=\\s*(\\[.+?\\]);";
    private final String regTitle = "<meta property=\"og:title\" content=\"(.*?)\"";

    public YouPornGetter(String site) {
        super(site);
    }

    @Override
    public void getVideoUrl(final String rawUrl, final VideoGetterListener listener, Context context) {
        //初始化OkHttp
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS);
        // The field is replaced on every call, with a 20 s connect timeout and a 60 s read
        // timeout.
        mOkHttpClient = builder.build();

        Request request = new Request.Builder().url(rawUrl).build();
        Call call = mOkHttpClient.newCall(request);
        // Both callbacks run on OkHttp's thread, so the listener is never called on the caller's
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != listener) {
                    listener.videoUrlGetFaild(String.format("[%s] onFailure %s", rawUrl, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // HTTP error statuses also arrive here. Their body is parsed like a page and
                // normally ends in "empty!".
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    /**
     * Title and thumbnail default to "". Each mediaDefinition entry with a non-empty videoUrl
     * becomes one model.
     */
    private void parseRawPage(String rawUrl, final VideoGetterListener listener, String htmlStr) {
        List<GLVideoModel> modelList = new ArrayList<>();
        //标题
        Pattern titleP = Pattern.compile(regTitle);
        Matcher titleMatcher = titleP.matcher(htmlStr);
        String title = "";
        if (titleMatcher.find()) {
            title = titleMatcher.group(1);
        }

        //图片
        Pattern picP = Pattern.compile(regPic);
        Matcher picMatcher = picP.matcher(htmlStr);
        String pic = "";
        if (picMatcher.find()) {
            pic = picMatcher.group(1);
        }

        //获取json数据
        Pattern playUrlP = Pattern.compile(regPlayUrl);
        Matcher playUrlMatcher = playUrlP.matcher(htmlStr);
        if (playUrlMatcher.find()) {
            String rawJson = playUrlMatcher.group(1);

            try {
                // If parsing fails at any element, models already built are dropped and only the
                // exception message is reported. The early return keeps "empty!" from being sent
                // as well.
                JSONArray definitionArray = new JSONArray(rawJson);
                int length = definitionArray.length();
                for (int i = 0; i < length; i++) {
                    // A non-object element throws and ends the parse with a failure only.
                    JSONObject definitionObj = definitionArray.getJSONObject(i);
                    GLVideoModel model = new GLVideoModel();
                    // A missing videoUrl gives "", and that entry is skipped.
                    model.realUrl = definitionObj.optString("videoUrl").replace("\\", "");
                    if (TextUtils.isEmpty(model.realUrl)) {
                        continue;
                    }
                    model.name = title;
                    model.rawUrl = rawUrl;
                    model.picUrl = pic;
                    // "720" becomes "720P". A missing quality gives just "P".
                    model.resolution = definitionObj.optString("quality") + "P";
                    // The extension is always "mp4", whatever the URL points to.
                    model.extension = "mp4";
                    modelList.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if (null != listener) {
                    listener.videoUrlGetFaild(e.getMessage());
                }
                return;
            }
        }

        // If the pattern never matched, the result is "empty!".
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
        return "youporn.com";
    }

    @Override
    public boolean performIsVideoDetailPage(String url) {
        // The pattern is compiled on every call. Because find() is used, trailing paths or query
        // strings still match.
        Pattern detailP = Pattern.compile(regDetail);
        Matcher detailMatcher = detailP.matcher(url);
        return detailMatcher.find();
    }

    @Override
    public String getSearchUrl(String keyword) {
        // The keyword is not used, and the same string is returned on every call with its "%s"
        // left in place.
        return "https://www.porn.com/videos/search?q=%s";
    }

    @Override
    public boolean needPageFinish() {
        // With false here, the empty getVideoUrlByFinish below does nothing, and all work goes
        // through getVideoUrl.
        return false;
    }

    @Override
    public String getSite() {
        return "youporn.com";
    }

    @Override
    public void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context) {
    }
}
