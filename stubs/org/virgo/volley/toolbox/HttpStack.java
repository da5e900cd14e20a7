// Stand-in for the renamed Volley HTTP library's HTTP stack interface (org.virgo.volley, not served).
package org.virgo.volley.toolbox;

public interface HttpStack {
}
