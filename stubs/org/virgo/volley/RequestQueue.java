// Stand-in for the renamed Volley HTTP library's request queue (org.virgo.volley, not served): it sends nothing.
package org.virgo.volley;

public class RequestQueue {

    public RequestQueue(Cache cache, Network network, byte flags) {
    }

    public void start() {
    }
}
