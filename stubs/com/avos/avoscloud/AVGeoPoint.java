// Stand-in for LeanCloud's AVGeoPoint (not served by any registry): a latitude/longitude value.
package com.avos.avoscloud;

/**
 * A plain mutable latitude/longitude pair; toString prints "AVGeoPoint(lat, lon)".
 */
public class AVGeoPoint {
    private double latitude;
    private double longitude;

    public AVGeoPoint() {
    }

    public AVGeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "AVGeoPoint(" + latitude + ", " + longitude + ")";
    }
}
