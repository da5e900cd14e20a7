// Stand-in for the renamed Volley HTTP library's disk cache (org.virgo.volley, not served): it stores nothing.
package org.virgo.volley.toolbox;

import org.virgo.volley.Cache;

import java.io.File;

public class DiskBasedCache implements Cache {

    public DiskBasedCache(File rootDirectory, byte flags) {
    }
}
