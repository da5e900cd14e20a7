/*
 * Maps a page URL to a site getter by testing the URL for each site's domain string in a fixed
 * order and building the getter for the first one found anywhere in it. The returned IVideoGetter
 * is then driven by the caller. This class keeps no state beyond the constant domain strings, and
 * sourceSite plays no part in the choice.
 */
package com.quavavo.vg;

import com.quavavo.vg.getters.dailymotion.DailymotionGetter;
import com.quavavo.vg.getters.filmon.FilmonGetter;
import com.quavavo.vg.getters.instagram.InstagramGetter;
import com.quavavo.vg.getters.iqiyi.IqiyiVideoGetter;
import com.quavavo.vg.getters.porn.PornGetter;
import com.quavavo.vg.getters.pornhd.PornHDGetter;
import com.quavavo.vg.getters.sunporno.SunPornoGetter;
import com.quavavo.vg.getters.ted.TedGetter;
import com.quavavo.vg.getters.vimeo.VimeoGetter;
import com.quavavo.vg.getters.vporn.VPornGetter;
import com.quavavo.vg.getters.xhamster.XHamsterGetter;
import com.quavavo.vg.getters.xvideosgetter.XVideosGetter;
import com.quavavo.vg.getters.youporn.YouPornGetter;
import com.quavavo.vg.getters.youtube.YoutubeGetter;
import com.quavavo.vg.interfaces.IVideoGetter;

/**
 * Factory that picks a getter by plain substring search on url; sourceSite is never read.
 */
public class VideoGetter {

    /**
     * Each constant is tested with String.contains against the whole URL, so case counts: a URL
     * written with "YouTube.com" does not match this key.
     */
    private static final String fYOUTUBE = "youtube.com";
    private static final String fVimeo = "vimeo.com";
    /**
     * Unlike the other keys this one has no ".com" suffix, so any URL containing the word
     * dailymotion, in the host or in a path, selects that getter.
     */
    private static final String fDailymotion = "dailymotion";
    private static final String fIqiyi = "iqiyi.com";
    private static final String fxVideos = "xvideos.com";
    /**
     * Being a plain substring, "ted.com" also occurs inside longer host names such as
     * "posted.com", so those URLs reach the TED getter unless an earlier check matched.
     */
    private static final String fTED = "ted.com";
    private static final String fFilmOn = "filmon.com";
    private static final String fYouP = "youporn.com";
    private static final String fVP = "vporn.com";
    private static final String fP = "porn.com";
    private static final String fPHD = "pornhd.com";
    private static final String fSunp = "sunporno.com";
    private static final String fInstagram = "instagram.com";
    private static final String fXHamster = "xhamster.com";
    //TODO 具体添加哪些在这个工厂里增加

    public static IVideoGetter getVideoGetter(String sourceSite, String url){
        // The first match wins, so order matters: "youporn.com" and "vporn.com" both contain
        // "porn.com" and must stay ahead of that check. url must be non-null.
        if (url.contains(fYOUTUBE)){
            // youtube.com is tested before everything else, so a URL that carries it anywhere,
            // even inside a query parameter of another site's link, returns a YoutubeGetter.
            return new YoutubeGetter(url);
        }else if (url.contains(fDailymotion)){
            return new DailymotionGetter(url);
        }else if (url.contains(fVimeo)){
            return new VimeoGetter(url);
        }else if (url.contains(fIqiyi)){
            return new IqiyiVideoGetter(url);
        }else if (url.contains(fxVideos)){
            return new XVideosGetter(fxVideos);
        }else if (url.contains(fTED)){
            return new TedGetter(fTED);
        }else if (url.contains(fFilmOn)){
            return new FilmonGetter(fFilmOn);
        }else if (url.contains(fYouP)){
            return new YouPornGetter(fYouP);
        }else if (url.contains(fVP)){
            return new VPornGetter(fVP);
        }else if (url.contains(fP)){
            return new PornGetter(fP);
        }else if (url.contains(fPHD)){
            return new PornHDGetter(fPHD);
        }else if (url.contains(fSunp)){
            return new SunPornoGetter(fSunp);
        }else if (url.contains(fInstagram)){
            return new InstagramGetter(fInstagram);
        }else if (url.contains(fXHamster)){
            return new  XHamsterGetter(fXHamster);
        }else {
            // No domain matched, so callers must handle null.
            return null;
        }
    }
}
