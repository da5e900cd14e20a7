// Stand-in for the renamed Volley HTTP library's request queue (org.virgo.volley, not served): start() readies its cache.
package org.virgo.volley;

public class RequestQueue {
    private final Cache cache;
    private final Network network;

    public RequestQueue(Cache cache, Network network, byte flags) {
        this.cache = cache;
        this.network = network;
    }

    public void start() {
        cache.initialize();
    }
}
