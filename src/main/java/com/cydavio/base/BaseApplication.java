/*
 * Sets up the whole process at startup: it stores the application instance, a main-thread Handler
 * and the main thread's id for static access, then initializes image loading, three
 * shared-preference stores, crash reporting, push registration and a location client. The static
 * getters and SPManager fields are only set once onCreate has run. The location listener copies
 * each usable fix into the Location singleton, and saves it to the location store only when
 * nothing is saved yet.
 */
package com.cydavio.base;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cydavio.bean.Location;
import com.cydavio.manager.LocationManager;
import com.cydavio.manager.SPManager;
import com.cydavio.utils.FrescoImageConfig;
import com.cydavio.utils.LogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pgyersdk.crash.PgyCrashManager;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class BaseApplication extends Application {

    private static BaseApplication mInstance;
    private static Handler mHandler;
    private static int mMainThreadId;

    public static SPManager patientInfoManager;//有关个人信息的 sp 管理器
    public static SPManager locationSpManager;//有关定位信息的 sp 管理器
    public static SPManager pushTokenSpManager;//有关信鸽push 的 sp 管理器

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Created in onCreate, which runs on the main thread, so anything posted to it runs on the
        // UI thread.
        mHandler = new Handler();
        //初始化Fresco
        Fresco.initialize(getApplicationContext(), FrescoImageConfig.getImagePipelineConfig(getApplicationContext()));

        // BaseActivity reads the "login" flag and the "patientInfo" profile from the "baseInfo"
        // store.
        patientInfoManager = SPManager.getInstance("baseInfo");
        pushTokenSpManager = SPManager.getInstance("push");
        locationSpManager = SPManager.getInstance("location");

        // The long thread id is narrowed to int for getMainThreadId.
        mMainThreadId = (int) (getMainLooper().getThread().getId());

        //在application中初始化
        PgyCrashManager.register(this);
        XGPushManager.registerPush(getApplicationContext());
        // Turns on the push library's debug logging.
        XGPushConfig.enableDebug(this, true);
        mLocation = Location.getInstance();
        //声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        //注册监听函数
        mMyLocationListener = new MyLocationListener();
        // Only the listener is registered here; no fixes arrive until the client is started, which
        // onCreate does not do.
        mLocationClient.registerLocationListener(mMyLocationListener);
    }

    public static BaseApplication getApplication() {
        return mInstance;
    }

    public static int getMainThreadId() {
        return mMainThreadId;
    }

    public static Handler getHandler() {
        return mHandler;
    }

    /*
 * 百度地图相关     *--------------------------------------------------------------------------------------------------------------
 * */
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    private Location mLocation;
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // GPS, network and offline fixes are accepted; the server error, network exception and
            // criteria exception types are only logged in the branches below.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
                String city = "";
                String addr = location.getAddrStr();
                if (TextUtils.isEmpty(addr)) {
                    // When the SDK gives no address string, the address is looked up from
                    // longitude and latitude instead.
                    addr = LocationManager.getAddress(location.getLongitude(), location.getLatitude());
                }
                mLocation.setLongitude(String.valueOf(location.getLongitude()));
                mLocation.setLatitude(String.valueOf(location.getLatitude()));
                // If no address is found either way, the singleton keeps its earlier location
                // text, while the coordinates are still updated.
                if (!TextUtils.isEmpty(addr)) {
                    city = addr;
                    Location.getInstance().setLocation(getApplicationContext(), city);
                }
                LogUtils.d("getAddress lng: " + location.getLongitude() + ", lat: " + location.getLatitude());
                LogUtils.e("addr :   ---  " + mLocation.getLocation());
                // Saves only when nothing is stored yet or the stored value equals "", so later
                // fixes update the in-memory singleton but not the saved copy.
                if (locationSpManager.getObject("location") == null || "".equals(locationSpManager.getObject("location"))) {
                    locationSpManager.putObject("location", mLocation);
                }
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                LogUtils.e("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                LogUtils.e("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                LogUtils.e("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                LogUtils.e("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
        }

    }
}
