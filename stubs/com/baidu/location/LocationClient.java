// Stand-in for Baidu location's LocationClient (a device service, not served by any registry): reads Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager mManager;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private final LocationListener mProviderListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new BDLocation(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
                    location.getLatitude(), location.getLongitude()));
        }
    };

    public LocationClient(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /**
     * Hands the listeners the newest last-known fix at once, then each update of the enabled GPS
     * (if opened) and network providers, every scan span, on the main thread; with no enabled
     * provider the listeners get TypeCriteriaException.
     */
    public void start() {
        List<String> providers = new ArrayList<String>();
        if (mOption.openGps && mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            // Listeners get this inside start(), unlike Baidu's client, whose results arrive later
            // by callback.
            deliver(new BDLocation(BDLocation.TypeCriteriaException, 0, 0));
            return;
        }
        Location last = null;
        for (String provider : providers) {
            Location location = mManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
            // A scan span under 1000 keeps updating here, while Baidu's client then locates only
            // once.
            mManager.requestLocationUpdates(provider, mOption.scanSpan, 0, mProviderListener, Looper.getMainLooper());
        }
        if (last != null) {
            mProviderListener.onLocationChanged(last);
        }
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(location);
        }
    }
}
