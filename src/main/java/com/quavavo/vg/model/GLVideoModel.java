package com.quavavo.vg.model;

/**
 * One direct link to a video found on a page.
 */
public class GLVideoModel {
    public String name;
    public String picUrl;
    public String extension;
    public String resolution;
    public String realUrl;
    public String rawUrl;
}
