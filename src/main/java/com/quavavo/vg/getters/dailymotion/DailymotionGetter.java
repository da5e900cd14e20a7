/*
 * Resolves a video page URL into playable stream entries by downloading the page and scraping it
 * with regular expressions. getVideoUrl hands the URL to startParse, which builds a fresh OkHttp
 * client, stores it in mOkHttpClient and enqueues an asynchronous GET. The response body then goes
 * to parseRawPage, which pulls out the title, the thumbnail and the per-resolution stream objects
 * and reports through the listener. Listener callbacks therefore arrive on OkHttp's worker thread,
 * not the caller's.
 */
package com.quavavo.vg.getters.dailymotion;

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
import org.json.JSONException;
import org.json.JSONObject;

public class DailymotionGetter extends IVideoGetter {
    /**
     * Matches a bare "digits":[{...},{"type":"...","url":"..."}] pair, such as a 720 key whose
     * array's second object carries the stream type and URL; lazy quantifiers keep each match to
     * one resolution.
     */
    private final String fVideoRegex = "\"\\d{1,4}\":\\[\\{.*?\\},\\{\"type\":\".*?\",\"url\":\".*?\"\\}\\]";
    private final String fTitleRegex = "\"video_title\"\\s*:\\s*\"([^\"]+)\"";
    /**
     * Captures the href of the JPEG thumbnail link tag; the attribute order and spacing must
     * appear in the page exactly as written here.
     */
    private final String fPicUrlRegex = "<link rel=\"thumbnail\" type=\"image/jpeg\" href=\"(.*?)\" />";
    private OkHttpClient mOkHttpClient = null;
    public DailymotionGetter(String site) {
        super(site);
    }

    @Override
    public void getVideoUrl(String rawUrl, VideoGetterListener listener, Context context) {
        startParse(rawUrl, listener);
    }

    @Override
    public String getRootUrl() {
        return null;
    }

    @Override
    public boolean performIsVideoDetailPage(String url) {
        // A plain substring test, so any URL containing this text qualifies, with or without a
        // scheme.
        return url.contains("www.dailymotion.com/video");
    }

    @Override
    public String getSearchUrl(String keyword) {
        String searchUrl = "";
        try{
            // The keyword is form-encoded as UTF-8, so "cat video" becomes cat+video; if encoding
            // throws, the empty string is returned.
            searchUrl = "http://www.dailymotion.com/relevance/search/" + URLEncoder.encode(keyword, "utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return searchUrl;
    }

    @Override
    public String getSite() {
        return "dailymotion.com";
    }

    @Override
    public boolean needPageFinish() {
        return false;
    }

    @Override
    public void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context) {

    }

    private void startParse(final String rawUrl, final VideoGetterListener listener){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        // Each parse replaces the shared client, with a 20 second connect timeout and a 60 second
        // read timeout.
        mOkHttpClient = builder.build();
        Request request = new Request.Builder()
                .url(rawUrl)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null){
                    // The message names the requested URL first, then the IOException text.
                    listener.videoUrlGetFaild(String.format("[%s] onFailure %s", rawUrl, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body into memory; string() consumes it, so it can be read only
                // once.
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    private void parseRawPage(String rawUrl, VideoGetterListener listener, String htmlStr){
        Pattern titleP = Pattern.compile(fTitleRegex);
        Matcher titleMatcher = titleP.matcher(htmlStr);
        String title = "";
        // Only the first title match is used; with no match the title stays empty, and the
        // thumbnail below follows the same rule.
        if (titleMatcher.find()){
            title = titleMatcher.group(1);
        }

        Pattern picUrlP = Pattern.compile(fPicUrlRegex);
        Matcher picUrlMatcher = picUrlP.matcher(htmlStr);
        String picUrl = "";
        if (picUrlMatcher.find()){
            picUrl = picUrlMatcher.group(1);
        }
        Pattern p = Pattern.compile(fVideoRegex);
        Matcher m = p.matcher(htmlStr);
        ArrayList<String> rawJsonList = new ArrayList<>();
        // each match is a bare "resolution":[...] pair; wrap it so it parses as a JSON object
        while(m.find()){
            rawJsonList.add("{" + m.group() + "}");
        }
        ArrayList<GLVideoModel> mVideoModelList = new ArrayList<>();
        for (String rawJson : rawJsonList){
            try{
                JSONObject rootObj = new JSONObject(rawJson);
                Iterator<String> keys = rootObj.keys();
                // The wrapped object holds exactly one key, the resolution digits, so the first
                // key is the only one.
                String resolution = keys.next();
                JSONArray objArray = rootObj.optJSONArray(resolution);
                // Arrays with fewer than two objects are skipped because the stream data sits at
                // index 1.
                if (objArray != null && objArray.length() >= 2){
                    String realUrl = objArray.getJSONObject(1).optString("url");
                    GLVideoModel vm = new GLVideoModel();
                    vm.realUrl = realUrl;
                    vm.resolution = resolution + "P";
                    vm.name = title;
                    vm.rawUrl = rawUrl;
                    vm.extension = "mp4";
                    vm.extension = objArray.getJSONObject(1).optString("type");
                    // A MIME type such as video/mp4 is trimmed to mp4; other types are kept whole.
                    if (vm.extension.startsWith("video/")){
                        vm.extension = vm.extension.substring(6);
                    }
                    vm.picUrl = picUrl;
                    // Inserting at the front reverses page order: matches for 380 then 720 give
                    // the list [720P, 380P].
                    mVideoModelList.add(0, vm);
                }
            }catch (JSONException e){
                e.printStackTrace();
                // A bad fragment reports failure and ends the parse, so no second callback follows.
                if (listener != null){
                    listener.videoUrlGetFaild(String.format("[%s] parse rawpage json faild %s", rawUrl, e.getMessage()));
                }
                return;
            }
        }
        if (listener != null){
            // Exactly one callback fires here: failure when no entry was built, otherwise the full
            // list.
            if (mVideoModelList.isEmpty()){
                listener.videoUrlGetFaild(String.format("[%s] can't get realurl , videomodellist empty", rawUrl));
            }else {
                listener.videoUrlComplete(mVideoModelList);
            }
        }
    }
}
