// Stand-in for the ad SDK's location holder (not served): a latitude and a longitude.
package com.taltevel.ads.internal.util;

public class GeoLocation {
    public final Double latitude;
    public final Double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
