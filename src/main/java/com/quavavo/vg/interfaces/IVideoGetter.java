package com.quavavo.vg.interfaces;

import android.content.Context;

import com.quavavo.vg.model.GLVideoModel;

import java.util.List;

/**
 * One video site: tells its detail pages apart and turns such a page into direct video links.
 */
public abstract class IVideoGetter {

    public IVideoGetter(String site) {
    }

    public abstract void getVideoUrl(String rawUrl, VideoGetterListener listener, Context context);

    public abstract String getRootUrl();

    public abstract boolean performIsVideoDetailPage(String url);

    public abstract String getSearchUrl(String keyword);

    public abstract String getSite();

    public abstract boolean needPageFinish();

    public abstract void getVideoUrlByFinish(String html, VideoGetterListener listener, Context context);

    public interface VideoGetterListener {
        void videoUrlComplete(List<GLVideoModel> list);

        void videoUrlGetFaild(String msg);
    }
}
