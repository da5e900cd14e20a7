// Stand-in for the renamed Volley HTTP library's response (org.virgo.volley, not served): body and headers.
package org.virgo.volley;

import java.util.Map;

public class NetworkResponse {
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this.data = data;
        this.headers = headers;
    }
}
