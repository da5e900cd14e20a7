// Stand-in for the ad network's ML service type (not served): something that can be started.
package com.taltevel.ads;

public interface MlService {

    void start();
}
