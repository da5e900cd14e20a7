// Stand-in for the renamed Volley HTTP library's network over an HTTP stack (org.virgo.volley, not served).
package org.virgo.volley.toolbox;

import org.virgo.volley.Network;

public class BasicNetwork implements Network {
    public BasicNetwork(HttpStack stack) {
    }
}
