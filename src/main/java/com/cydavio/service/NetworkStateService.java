/*
 * Listens for connectivity broadcasts from onCreate until onDestroy and forwards each one to
 * EventBus as a connected flag. onBind gives null, so the service can only be started, not bound.
 */
package com.cydavio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.cydavio.event.NetWorkStateEvent;
import com.cydavio.utils.NetworkStateUtils;

import de.greenrobot.event.EventBus;

/**
 * Posts a NetWorkStateEvent each time connectivity changes.
 */
public class NetworkStateService extends Service {

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag comes from NetworkStateUtils at the moment the broadcast arrives, on the
            // main thread, so subscribers get the state current at delivery.
            EventBus.getDefault().post(new NetWorkStateEvent(NetworkStateUtils.isNetworkConnected(context)));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate before the service is torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
