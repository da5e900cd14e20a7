// Stand-in for the renamed Volley HTTP library's cache (org.virgo.volley, not served): the cache interface and its entry.
package org.virgo.volley;

import java.util.Map;

public interface Cache {

    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders;
    }
}
