// Stand-in for Baidu's BDLocationListener (plain stand-in for the location service): receives a fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
