/*
 * Fetches a video page and reads its title, thumbnail and up to three stream links from the
 * html5player setter calls written in the page's script. startParse queues the request, and the
 * OkHttp callback passes the page text to parseRawPage, which builds one GLVideoModel per link
 * found and reports the list, or a failure message, to the listener. performIsVideoDetailPage and
 * getSearchUrl shape URLs for the caller, and the remaining overrides return fixed values.
 */
package com.quavavo.vg.getters.xvideosgetter;

import android.content.Context;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XVideosGetter extends IVideoGetter {
    private OkHttpClient mOkHttpClient = null;
    /**
     * Each pattern captures the text between "('" and the first "')"; the unescaped dots match any
     * character.
     */
    private String regPlayUrlLow = "html5player.setVideoUrlLow\\('(.*?)'\\)";
    private String regPlayUrlHigh = "html5player.setVideoUrlHigh\\('(.*?)'\\)";
    private String regPlayUrlHLS = "html5player.setVideoHLS\\('(.*?)'\\)";
    private String regTitle = "html5player.setVideoTitle\\('(.*?)'\\)";
    private String regPicUrl = "html5player.setThumbUrl\\('(.*?)'\\)";

    /**
     * Needs the exact https scheme and host, digits after "video", then a path segment of word
     * characters.
     */
    private static final String regDetailUrl = "https://www.xvideos.com/video\\d+/\\w+";

    public XVideosGetter(String site) {
        super(site);
    }

    @Override
    public void getVideoUrl(final String rawUrl, final VideoGetterListener listener, Context context) {
        startParse(rawUrl, listener);
    }

    @Override
    public String getRootUrl() {
        return null;
    }

    @Override
    public boolean performIsVideoDetailPage(String url) {
        // find() accepts a match anywhere in the string, so a detail URL with a query string or
        // fragment still passes.
        Pattern pageP = Pattern.compile(regDetailUrl);
        Matcher pageMatcher = pageP.matcher(url);
        return pageMatcher.find();
    }

    @Override
    public String getSearchUrl(String keyword) {
        try {
            // The keyword is form-encoded as UTF-8, so "a b" yields "?k=a+b".
            return String.format("http://www.xvideos.com/?k=%s", URLEncoder.encode(keyword, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 were unsupported, giving an empty URL.
        return "";
    }

    @Override
    public boolean needPageFinish() {
        return false;
    }

    @Override
    public String getSite() {
        return "xvideos.com";
    }

    @Override
    public void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context) {
    }

    private void startParse(final String rawUrl, final VideoGetterListener listener) {
        //初始化OkHttp
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS);
        // A new client is built for every request and replaces the one in the field.
        mOkHttpClient = builder.build();

        Request request = new Request.Builder().url(rawUrl).build();
        Call call = mOkHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, so the listener is invoked off the caller's
        // thread; the body is read whatever the HTTP status.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != listener) {
                    listener.videoUrlGetFaild(String.format("[%s] onFailure %s", rawUrl, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    /**
     * Three independent searches, each taking only the first match, add models in order low, high,
     * HLS; title and thumbnail are shared by all of them.
     */
    private void parseRawPage(String rawUrl, final VideoGetterListener listener, String htmlStr) {
        //标题
        Pattern titleP = Pattern.compile(regTitle);
        Matcher titleMatcher = titleP.matcher(htmlStr);
        // Title and thumbnail default to empty strings when their setter calls are absent, and a
        // model is still built.
        String title = "";
        if (titleMatcher.find()) {
            title = titleMatcher.group(1);
        }

        //图片
        Pattern picUrlP = Pattern.compile(regPicUrl);
        Matcher picUrlMatcher = picUrlP.matcher(htmlStr);
        String picUrl = "";
        if (picUrlMatcher.find()) {
            picUrl = picUrlMatcher.group(1);
        }

        ArrayList<GLVideoModel> mVideoModelList = new ArrayList<>();

        //视频低画质
        Pattern playUrlP = Pattern.compile(regPlayUrlLow);
        Matcher playUrlMatcher = playUrlP.matcher(htmlStr);
        // No match leaves this quality out without ending the parse.
        if (playUrlMatcher.find()) {
            String realUrl = playUrlMatcher.group(1);
            GLVideoModel vm = new GLVideoModel();
            vm.rawUrl = rawUrl;
            vm.resolution = "240p";
            vm.picUrl = picUrl;
            vm.name = title;
            vm.extension = "mp4";
            vm.realUrl = realUrl;
            // Any link containing "m3u8" is dropped, because every model is labelled with the mp4
            // extension.
            if (!vm.realUrl.contains("m3u8")) {
                mVideoModelList.add(vm);
            }
        }

        //视频高画质
        Pattern playUrlPH = Pattern.compile(regPlayUrlHigh);
        Matcher playUrlMatcherH = playUrlPH.matcher(htmlStr);
        if (playUrlMatcherH.find()) {
            String realUrl = playUrlMatcherH.group(1);
            GLVideoModel vm = new GLVideoModel();
            vm.rawUrl = rawUrl;
            vm.resolution = "480p";
            vm.picUrl = picUrl;
            vm.name = title;
            vm.extension = "mp4";
            vm.realUrl = realUrl;
            if (!vm.realUrl.contains("m3u8")) {
                mVideoModelList.add(vm);
            }
        }

        //视频超高画质
        Pattern playUrlPHLS = Pattern.compile(regPlayUrlHLS);
        Matcher playUrlMatcherHLS = playUrlPHLS.matcher(htmlStr);
        if (playUrlMatcherHLS.find()) {
            String realUrl = playUrlMatcherHLS.group(1);
            GLVideoModel vm = new GLVideoModel();
            vm.rawUrl = rawUrl;
            // The labels are fixed per setter call rather than read from the page, so 720p holds
            // even if the stream differs.
            vm.resolution = "720p";
            vm.picUrl = picUrl;
            vm.name = title;
            vm.extension = "mp4";
            vm.realUrl = realUrl;
            if (!vm.realUrl.contains("m3u8")) {
                mVideoModelList.add(vm);
            }
        }

        // The listener gets the list only when at least one link survived the m3u8 filter,
        // otherwise "list empty".
        if (!mVideoModelList.isEmpty()) {
            if (null != listener) {
                listener.videoUrlComplete(mVideoModelList);
            }
        } else {
            if (null != listener) {
                listener.videoUrlGetFaild("list empty");
            }
        }
    }
}
