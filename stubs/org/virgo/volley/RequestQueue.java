// Stand-in for the renamed Volley HTTP library's request queue (org.virgo.volley, not served): start() readies its cache.
package org.virgo.volley;

public class RequestQueue {
    private final Cache cache;

    public RequestQueue(Cache cache, Network network, byte flags) {
        this.cache = cache;
    }

    public void start() {
        cache.initialize();
    }
}
