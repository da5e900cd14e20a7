// Stand-in for the renamed Volley HTTP library's response (org.virgo.volley, not served): body and headers.
package org.virgo.volley;

import java.util.Map;

public class NetworkResponse {
    public byte[] data;
    public Map<String, String> headers;
}
