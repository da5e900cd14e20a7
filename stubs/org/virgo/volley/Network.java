// Stand-in for the renamed Volley HTTP library's network interface (org.virgo.volley, not served).
package org.virgo.volley;

public interface Network {
}
