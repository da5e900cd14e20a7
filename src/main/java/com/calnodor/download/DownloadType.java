/*
 * Download kinds, each with an integer code for storage.
 */
package com.calnodor.download;

/**
 * 下载类型
 */
public enum DownloadType {

    nomal(1),
    wifi(2),
    ;

    public final int TYPE_CODE;

    private DownloadType(int code) {
        this.TYPE_CODE = code;
    }


    /**
     * Only code 2 maps to wifi; every other value, including 0, returns nomal.
     */
    public static DownloadType getType(int value){
        switch (value){
            case 2:
                return wifi;
            default:
                return nomal;
        }
    }
}
