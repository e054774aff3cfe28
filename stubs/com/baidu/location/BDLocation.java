// Stand-in for Baidu's BDLocation (plain stand-in): one fix, as LocationClient reports it.
package com.baidu.location;

public class BDLocation {
    public static final int TypeOffLineLocation = 66;

    private final double latitude, longitude;
    private final int locType;
    private final String province, city;

    /**
     * Package-private here; Baidu's BDLocation has a public constructor and setters.
     */
    BDLocation(double latitude, double longitude, int locType, String province, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.province = province;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
