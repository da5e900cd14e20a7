/*
 * Pulls MP4 sources out of a video page's HTML. getVideoUrl fetches the page with OkHttp without
 * blocking. parseRawPage takes the page title, the first poster attribute and every source tag
 * that fits regPlayUrl, and makes one GLVideoModel per tag in page order. The listener gets either
 * that list or a failure, on OkHttp's callback thread. The other overrides return fixed strings or
 * test a URL against the detail-page shape.
 */
package com.quavavo.vg.getters.vporn;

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

public class VPornGetter extends IVideoGetter {

    public VPornGetter(String site) {
        super(site);
    }

    /**
     * 播放页面详情 regexp
     */
    private final String regDetail = "https?://(?:www\\.)?vporn\\.com/[^/]+/([^/]+)/(\\d+)/?";
    /**
     * Attributes must come in exactly this order: src, type video/mp4, a three- or four-digit
     * label ending in 'p', optional prevent-default and default, then res. A tag that orders them
     * differently or uses single quotes is skipped.
     */
    private final String regPlayUrl = "<source\\s+src=\"(.*?)\"\\s+type=\"video/mp4\"\\s+label=\"(\\d{3,4})p\"\\s+(prevent-default=\"true\")?\\s*(default)?\\s*res=\"(\\d{3,4})\"\\s?/>";
    /**
     * '.' does not cross line breaks, so a title split over several lines leaves the name empty.
     */
    private final String regTitle = "<title>(.*?)</title>";
    private final String regPic = "poster=\"(.*?)\"";
    /**
     * Each getVideoUrl call replaces this field.
     */
    private OkHttpClient mOkHttpClient;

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
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.videoUrlGetFaild(String.format("[%s] onFailure %s", rawUrl, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is not checked. An error page has no matching source tags and so
                // ends in the 'empty!' failure.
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

        Pattern picP = Pattern.compile(regPic);
        Matcher picMatcher = picP.matcher(htmlStr);
        String pic = "";
        if (picMatcher.find()) {
            pic = picMatcher.group(1);
        }

        Pattern playUrlP = Pattern.compile(regPlayUrl);
        Matcher playUrlMatcher = playUrlP.matcher(htmlStr);
        while (playUrlMatcher.find()) {
            String url = playUrlMatcher.group(1);
            // A label of '720p' gives group 2 as '720' and a resolution of '720P'. The res value
            // in group 5 is read but not used.
            String resolution = playUrlMatcher.group(2)+"P";
            GLVideoModel model = new GLVideoModel();
            model.name = title;
            model.picUrl = pic;
            model.resolution = resolution;
            model.realUrl = url;
            model.extension = "mp4";
            modelList.add(model);
        }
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
        return "vporn.com";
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
        Pattern detailP = Pattern.compile(regDetail);
        Matcher detailMatcher = detailP.matcher(url);
        // find() lets the pattern appear anywhere in the URL. It needs a first path segment, a
        // slug and a numeric id, as in '/category/some-slug/12345'. The captured groups are not
        // used.
        return detailMatcher.find();
    }

    @Override
    public String getSearchUrl(String keyword) {
        return "https://www.porn.com/videos/search?q=%s";
    }

    @Override
    public String getSite() {
        return "porn.com";
    }
}
