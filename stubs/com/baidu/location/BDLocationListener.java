// Stand-in for Baidu location's BDLocationListener (a device service, not served by any registry): receives each fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
