/*
 * Turns an iQiyi play page into one entry per usable resolution, using two chained asynchronous
 * requests. startParse fetches the page, then parseRawPage reads the tvid and videoid attributes
 * and the title. It signs a timestamp with MD5 and requests the tmts JSON endpoint, whose callback
 * turns each entry of data.vidl into a GLVideoModel. The vd code of each entry goes through two
 * static tables, code to quality label and then label to height name. Entries missing from either
 * table are dropped, as are H265 entries. The listener receives one outcome: a failure message or
 * a non-empty list.
 */
package com.quavavo.vg.getters.iqiyi;

import android.content.Context;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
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

public class IqiyiVideoGetter extends IVideoGetter {

    /*
    * m3u也是下载地址
    * data.vidl 里面有
    * fileFormat 格式
    * vd 清晰度
    * */

    //清晰度
    private static Map<Integer, String> resolutionMap;
    /**
     * Second lookup step, from quality label to the string stored in the model; every label used
     * in resolutionMap has an entry here.
     */
    private static Map<String, String> heightMap;

    static {
        // Several codes share a label: vd 10 and 19 both give 4k, vd 5 gives BD and then 1080p, vd
        // 96 gives LD and then 210p.
        resolutionMap = new HashMap<>();
        resolutionMap.put(10, "4k");
        resolutionMap.put(19, "4k");
        resolutionMap.put(5, "BD");
        resolutionMap.put(18, "BD");
        resolutionMap.put(21, "HD");
        resolutionMap.put(2, "HD");
        resolutionMap.put(4, "TD");
        resolutionMap.put(17, "TD");
        resolutionMap.put(96, "LD");
        resolutionMap.put(1, "SD");

        heightMap = new HashMap<>();
        heightMap.put("4k", "4k");
        heightMap.put("BD", "1080p");
        heightMap.put("TD", "720p");
        heightMap.put("HD", "540p");
        heightMap.put("SD", "360p");
        heightMap.put("LD", "210p");
    }

    /**
     * Captures the attribute value up to the next double quote; only the first occurrence in the
     * page is used.
     */
    private final String tvidRegex = "data-player-tvid=\"([^\"]+)\"";
    private final String videoidRegex = "data-player-videoid=\"([^\"]+)\"";
    /**
     * Captures the text after <title> up to the next tag; parseRawPage later trims it at the first
     * hyphen.
     */
    private final String titleRegex = "<title>([^<]+)";
    /**
     * Used with matches(), so the whole URL must fit: the http scheme, the mobile host and a
     * single path segment ending in .html.
     */
    private final String regDetailUrl = "http://m.iqiyi.com/[\\w|_]+.html";

    /**
     * Overwritten with a new client for the page request and again for the API request.
     */
    private OkHttpClient mOkHttpClient = null;

    public IqiyiVideoGetter(String site) {
        super(site);
    }

    @Override
    public String getSite() {

        return null;
    }

    @Override
    public void getVideoUrl(String url, VideoGetterListener listener, Context context) {
        // The context is not passed on; everything after this runs in OkHttp callbacks.
        startParse(url, listener);
    }

    private void startParse(final String rawUrl, final VideoGetterListener listener) {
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
                String htmlStr = response.body().string();
                parseRawPage(rawUrl, listener, htmlStr);
            }
        });
    }

    private void parseRawPage(String rawUrl, VideoGetterListener listener, String htmlStr) {


        Pattern p = Pattern.compile(tvidRegex);
        Matcher m = p.matcher(htmlStr);
        // Stays null when the attribute is absent; the lookup then fails before any request.
        String tvid = null;
        if (m.find()) {
            tvid = m.group(1);
        }

        p = Pattern.compile(videoidRegex);
        m = p.matcher(htmlStr);
        String videoid = null;
        if (m.find()) {
            videoid = m.group(1);
        }
        // Both ids go into the API path, so if either is missing the lookup stops here with one
        // failure callback and no second request.
        if (tvid == null || videoid == null) {
            if (listener != null) {
                listener.videoUrlGetFaild(String.format("[%s] can't get tvid or videoid", rawUrl));
            }
            return;
        }

        p = Pattern.compile(titleRegex);
        m = p.matcher(htmlStr);
        String title = null;
        if (m.find()) {
            title = m.group(1);
            // For example, "Name-Site" becomes "Name"; text without a hyphen is kept whole, and
            // title stays null if the page has no <title>.
            String[] s = title.split("-");
            title = s[0];
        }

        // api 参数


        Long t = new Date().getTime() * 1000;
        String src = "YOUR_IQIYI_SRC";
        String key = "YOUR_IQIYI_KEY";
        // t is the millisecond clock times 1000. The signed text is the decimal t, then key, then
        // videoid, joined with no separators.
        String str = t + key + videoid;


        String sc = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            sc = encryptionMD5(str.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // t goes in as a String because MessageFormat would format a Long with locale grouping,
        // for example 1,000,000, which would corrupt the query value.
        final String reqUrl = MessageFormat.format("http://cache.m.iqiyi.com/tmts/{0}/{1}/?t={2}&sc={3}&src={4}", tvid, videoid, String.valueOf(t), sc, src);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
        Request request = new Request.Builder()
                .url(reqUrl)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // An effectively final copy, so the anonymous callback can capture the trimmed title.
        final String finalTitle = title;
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.videoUrlGetFaild(String.format("[%s] onFailure %s", reqUrl, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ArrayList<GLVideoModel> mVideoModelList = new ArrayList<>();
                String jsonStr = response.body().string();//请求得到的json字符串

                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    // getJSONObject and getJSONArray throw when data or vidl is missing, and the
                    // catch below reports that as a parse failure against the API URL.
                    JSONObject data = obj.getJSONObject("data");
                    JSONArray array = data.getJSONArray("vidl");

                    for (int i = 0; i < array.length(); i++) {

                        GLVideoModel vm = new GLVideoModel();
                        JSONObject o = array.getJSONObject(i);
                        String fileFormat = o.optString("fileFormat");
                        if (fileFormat != null) {
                            // Entries whose fileFormat is H265 in any letter case are skipped.
                            if ("H265".equalsIgnoreCase(fileFormat)) {
                                continue;
                            }
                        }
                        // optInt yields 0 when vd is absent; 0 is not a key in resolutionMap, so
                        // such entries end at the null check below.
                        Integer vd = o.optInt("vd");
                        String resolution = resolutionMap.get(vd);

                        // An unknown vd gives a null label, and HashMap.get(null) returns null
                        // here, so one null test covers both lookups.
                        resolution = heightMap.get(resolution);
                        if (resolution == null)
                            continue;
                        // The m3u value becomes the playable URL, while the extension is still set
                        // to mp4 and no thumbnail comes from this response.
                        String realUrl = o.optString("m3u");
                        vm.realUrl = realUrl;
                        vm.resolution = resolution;
                        vm.name = finalTitle;
                        vm.rawUrl = rawUrl;
                        vm.extension = "mp4";
                        vm.picUrl = "";
                        mVideoModelList.add(vm);

                    }
                    if (mVideoModelList.isEmpty()) {
                        if (listener != null) {
                            listener.videoUrlGetFaild(String.format("[%s] can't get realurl , videomodellist empty", rawUrl));
                        }
                    } else {
                        for (GLVideoModel glVideoModel : mVideoModelList) {
                            // Each model is printed to standard output before the listener is
                            // notified.
                            System.out.println(glVideoModel);
                        }
                        if (listener != null) {
                            listener.videoUrlComplete(mVideoModelList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response still reaches the listener as exactly one failure
                    // message.
                    if (listener != null) {
                        listener.videoUrlGetFaild(String.format("[%s] parse json faild %s", reqUrl, e.getMessage()));
                    }
                }

            }
        });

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
        return "http://www.iqiyi.com/";
    }

    @Override
    public boolean performIsVideoDetailPage(String url) {
        // 匹配电影详情页面的url
        Pattern p_url = Pattern.compile(regDetailUrl);
        Matcher m_url = p_url.matcher(url);
        // matches() requires the whole URL to fit the pattern, so a detail URL with a query string
        // or fragment is rejected.
        boolean isDetailPage = m_url.matches();

        return isDetailPage;
    }

    @Override
    public String getSearchUrl(String keyword) {
        return null;
    }

    // MD5加密
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {

            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(byteStr);

            byte[] byteArray = messageDigest.digest();

            for (int i = 0; i < byteArray.length; i++) {
                // Bytes below 0x10 produce a single hex digit, so a leading zero is added to keep
                // two characters per byte; 0x0a becomes "0a".
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    /**
     * Runs one lookup with a null listener and context, so the result is visible only through the
     * printed models and stack traces.
     */
    public static void main(String[] args) {
        String url = "http://www.iqiyi.com/v_19rr9x93h8.html";
        IqiyiVideoGetter t = new IqiyiVideoGetter("");
        t.getVideoUrl(url, null, null);
    }

}
