/*
 * Turns an Instagram post page into one playable video entry. getVideoUrl downloads the page
 * asynchronously with OkHttp, and the response callback passes the HTML to parseRawPage.
 * parseRawPage reads the title, the og:image tag and the og:video tag with regexes. The listener
 * then gets either a failure message or a list with one element, called from OkHttp's callback
 * thread.
 */
package com.quavavo.vg.getters.instagram;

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

public class InstagramGetter extends IVideoGetter {

    /**
     * Replaced by a freshly built client on every getVideoUrl call rather than shared between
     * calls.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * The lazy group stops at the first closing quote, and the tag must have property before
     * content with exactly this spacing to match.
     */
    private final String regPlayUrl = "<meta property=\"og:video\" content=\"(.*?)\"";
    /**
     * The class [\\w|\\W] matches any character including newlines, so a title that spans lines is
     * still captured up to the first </title>.
     */
    private final String regTitle = "<title>([\\w|\\W]*?)</title>";
    private final String regPic = "<meta property=\"og:image\" content=\"(.*?)\"";

    public InstagramGetter(String site) {
        super(site);
    }


    @Override
    public String getSite() {
        return "instagram.com";
    }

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
                // string() reads the whole body into memory; a non-2xx response is still parsed
                // like a normal page.
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    private void parseRawPage(String rawUrl, VideoGetterListener listener, String htmlStr) {
        List<GLVideoModel> modelList = new ArrayList<>();
        Pattern pTitle = Pattern.compile(regTitle);
        Matcher mTitle = pTitle.matcher(htmlStr);
        String title = "";
        // Title and thumbnail are optional and default to empty strings; only the og:video match
        // decides success.
        if (mTitle.find()) {
            title = mTitle.group(1);
        }


        Pattern pPic = Pattern.compile(regPic);
        Matcher mPic = pPic.matcher(htmlStr);
        String picUrl = "";
        if (mPic.find()) {
            picUrl = mPic.group(1);
        }


        Pattern pPlayUrl = Pattern.compile(regPlayUrl);
        Matcher mPlayUrl = pPlayUrl.matcher(htmlStr);
        if (mPlayUrl.find()) {
            String playUrl = mPlayUrl.group(1);
            GLVideoModel model = new GLVideoModel();
            model.name = title;
            model.picUrl = picUrl;
            // Resolution and extension are fixed values, not read from the page.
            model.resolution = "360p";
            model.realUrl = playUrl;
            model.rawUrl = rawUrl;
            model.extension = "mp4";
            modelList.add(model);
        }

        if (listener != null) {
            if (modelList.isEmpty()) {
                // A page without an og:video tag ends in this failure, whose message carries no
                // URL.
                listener.videoUrlGetFaild("empty!");
            } else {
                listener.videoUrlComplete(modelList);
            }
        }
    }

    @Override
    public boolean needPageFinish() {
        return false;
    }

    @Override
    public void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context) {

    }

    @Override
    public String getRootUrl() {
        return getSite();
    }

    @Override
    public boolean performIsVideoDetailPage(String url) {
        return url.startsWith("https://www.instagram.com/p/");
    }

    @Override
    public String getSearchUrl(String keyword) {
        return "https://www.sunporno.com/videos/search?q=%s";
    }
}
