// Stand-in for the ad SDK's channel configuration reader (not served): each server URL comes from a setting.
package com.taltevel.ads.internal.config;

/**
 * getUrl(key) reads the system property "channel.url." + key, e.g. "channel.url.ud" for the update
 * server (set it in a test with System.setProperty, or on the mvn command line with -D). Unset, it
 * gives null and the caller falls back to its own default.
 */
public class ChannelReader {
    public static String getUrl(String key) {
        return System.getProperty("channel.url." + key);
    }
}
