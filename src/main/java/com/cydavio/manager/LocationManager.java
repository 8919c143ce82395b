package com.cydavio.manager;

import android.location.Address;
import android.location.Geocoder;

import com.cydavio.base.BaseApplication;
import com.cydavio.utils.LogUtils;

import java.io.IOException;
import java.util.List;

public class LocationManager {

    /**
     * The address line of a point, looked up with Android's Geocoder; null when it finds none.
     */
    public static String getAddress(double lng, double lat) {
        try {
            // Geocoder takes latitude first, the reverse of this method's (lng, lat) order. It
            // asks for one match.
            List<Address> addresses = new Geocoder(BaseApplication.getApplication()).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                // Only the first address line of that match.
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // I/O errors are logged and give null, the same as no match.
            LogUtils.e("getAddress: " + e);
        }
        return null;
    }
}
