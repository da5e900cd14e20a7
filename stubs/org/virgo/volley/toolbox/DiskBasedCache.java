// Stand-in for the renamed Volley HTTP library's disk cache (org.virgo.volley, not served): initialize() creates its folder.
package org.virgo.volley.toolbox;

import org.virgo.volley.Cache;

import java.io.File;

public class DiskBasedCache implements Cache {
    private final File rootDirectory;

    public DiskBasedCache(File rootDirectory, byte flags) {
        this.rootDirectory = rootDirectory;
    }

    @Override
    public void initialize() {
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
    }
}
