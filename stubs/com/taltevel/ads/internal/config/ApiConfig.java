// Stand-in for the ad SDK's server API configuration (not served): a holder of status, ttl, expiry and API list.
package com.taltevel.ads.internal.config;

import java.util.List;

public class ApiConfig {
    private int status;
    private int ttl;
    private long expireTime;
    private List<ApiItem> apiList;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getTtl() { return ttl; }
    public void setTtl(int ttl) { this.ttl = ttl; }
    public long getExpireTime() { return expireTime; }
    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }
    public List<ApiItem> getApiList() { return apiList; }
    public void setApiList(List<ApiItem> apiList) { this.apiList = apiList; }

    public static class ApiItem {
        private String name;
        private String url;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
