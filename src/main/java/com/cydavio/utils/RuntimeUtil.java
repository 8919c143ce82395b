/*
 * Reads device, SIM, network, process and display state through Android system services, and adds
 * a few static helpers for launcher shortcuts, manifest meta-data and click debouncing. Every
 * public instance method reads the static context that getInstance stores, so getInstance must run
 * first, and each later call replaces that context for every holder of the single instance.
 * changeRunningAppProcesses and isFastDoubleClick keep state in static fields between calls, so
 * each answer depends on the call before it. Many lookups report failure through -1, an empty
 * string, false or a fallback label instead of throwing.
 */
package com.cydavio.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 手机运行时的一些参数
 */
public class RuntimeUtil {
	/**
	 * The Wi-Fi label begins with a space, so callers must compare against this constant, as
	 * isWifiNetWork does, and not against a literal "Wifi".
	 */
	public static final String NET_TYPE_WIFI = " Wifi";
	public static final String NET_TYPE_2G = "2G";
	public static final String NET_TYPE_3G = "3G";
	public static final String NET_TYPE_DISABLE = "None";
	private static RuntimeUtil instance;
	/**
	 * Read by every public instance method; it is null until the first getInstance call and is
	 * overwritten on each later one.
	 */
	private static Context mContext;
	/**
	 * Time in milliseconds of the last click that isFastDoubleClick accepted; it starts at 0, so
	 * the first call returns false.
	 */
	private static long lastClickTime; 


	private RuntimeUtil() {
	}

	/**
	 * Creates the instance only once but stores the given context on every call, so all instance
	 * methods use the most recent caller's context.
	 */
	public static RuntimeUtil getInstance(Context con) {
		mContext = con;
		if (instance == null) {
			instance = new RuntimeUtil();
		}
		return instance;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null)
			Log.i("net", info.toString());
		// True only when there is an active network and it reports itself available; with no
		// active network the result is false.
		return info != null && info.isAvailable();
	}

	/**
	 * 打开或关闭数据网络
	 * 
	 * @param flag
	 *            true时打开网络，否则关闭网络
	 * @return 返回设置状态是否成功
	 */
	public boolean setMobileDataEnabled(boolean flag) {
		boolean isSuccess = false;
		// On API levels below 9 nothing is attempted and false is returned.
		if (Build.VERSION.SDK_INT < 9) {
		} else {
			ConnectivityManager connectivitymanager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivitymanager.getActiveNetworkInfo();
			// The network state is only logged; the reflective toggle runs either way.
			if (ni != null) {
				Log.i("setMobileDataEnabled", "network Active");
			} else {
				Log.i("setMobileDataEnabled", "network close");
			}
			try {
				Class<?> connectClass = connectivitymanager.getClass();
				// Every public method name of the connectivity service class is printed to
				// standard output before the lookup.
				Method[] methods = connectClass.getMethods();
				for (Method m : methods) {
					System.out.println(m.getName());
				}
				// The setter is looked up by name with one boolean parameter; a missing method, a
				// refused call or an exception inside it all land in the catch and leave the
				// result false.
				Method method = connectClass.getMethod("setMobileDataEnabled", boolean.class);
				method.invoke(connectivitymanager, flag);
				// Success here means only that the reflective call returned without throwing.
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	/**
	 * 获取手机IMEI号
	 * 
	 * @return 设备IMEI号
	 */
	public String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 获取手机IMEI号
	 * 
	 * @return 设备IMEI号
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 获取手机IMSI号
	 * 
	 * @return 设备IMSI号
	 */
	public String getIMSI() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		// A missing subscriber ID becomes an empty string, so getProviderType matches no prefix
		// and returns -1.
		if (imsi == null)
			imsi = "";
		return imsi;
	}

	/**
	 * 获取设备电话号码
	 * 
	 * @return 电话号码
	 */
	public String getPhoneNum() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String pn = tm.getLine1Number();
		// A null or empty number is returned unchanged; any other number has its country prefix
		// stripped.
		if (pn != null && pn.length() > 0)
			pn = FilterPN(pn);
		return pn;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return 手机型号
	 */
	public static String getPhoneModels() {
		return Build.MODEL;
	}

	/**
	 * 获取os版本号
	 * 
	 * @return os版本号
	 */
	public static String getOSVersion() {
		return ("Android " + Build.VERSION.RELEASE);
	}

	/**
	 * 获取基站id 使用到权限<uses-permission
	 * android:name="android.permission.ACCESS_COARSE_LOCATION"></uses-permission>
	 * <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"
	 * ></uses-permission>
	 * 
	 * @return 基站id
	 */
	public int getCELLID() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int type = tm.getNetworkType();
		// Only GPRS, EDGE and HSDPA are handled as GSM and only CDMA and 1xRTT as CDMA; every
		// other network type falls through to -1.
		if (type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE || type == TelephonyManager.NETWORK_TYPE_HSDPA) {
			GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
			if (location != null) {
				return location.getCid();
			} else {
				// When the serving cell location is unavailable, the first neighboring cell whose
				// ID is not -1 is used; if none qualifies, the method ends at -1.
				List<NeighboringCellInfo> infoLists = tm.getNeighboringCellInfo();
				if (infoLists != null) {
					for (int i = 0; i < infoLists.size(); i++) {
						NeighboringCellInfo info = infoLists.get(i);
						if (info.getCid() != -1) {
							return info.getCid();
						}
					}
				}
			}
		} else if (type == TelephonyManager.NETWORK_TYPE_CDMA || type == TelephonyManager.NETWORK_TYPE_1xRTT) {
			CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
			if (location != null) {
				// For CDMA the base station ID is returned as the cell ID.
				return location.getBaseStationId();
			}
		}

		return -1;
	}

	/**
	 * 获取 ICCID
	 * 
	 * @return ICCID
	 */
	public String getICCID() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}

	/**
	 * 获取区域码
	 * 
	 * @return
	 */
	public int getAreaCode() {
		// Uses the same network-type checks and neighbor-cell fallback as getCELLID, but reads the
		// location area code.
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int type = tm.getNetworkType();
		if (type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE || type == TelephonyManager.NETWORK_TYPE_HSDPA) {
			GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
			if (location != null) {
				return location.getLac();
			} else {
				List<NeighboringCellInfo> infoLists = tm.getNeighboringCellInfo();
				if (infoLists != null) {
					for (int i = 0; i < infoLists.size(); i++) {
						NeighboringCellInfo info = infoLists.get(i);
						if (info.getLac() != -1) {
							return info.getLac();
						}
					}
				}
			}
		} else if (type == TelephonyManager.NETWORK_TYPE_CDMA || type == TelephonyManager.NETWORK_TYPE_1xRTT) {
			CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
			if (location != null) {
			}
		}

		return -1;
	}

	/**
	 * 需要权限ACCESS_WIFI_STATE
	 * 
	 * @return 无线MAC地址
	 */
	public String getMAC() {
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return NET_TYPE_DISABLE、NET_TYPE_WIFI、NET_TYPE_2G 或 NET_TYPE_3G
	 */
	public String getNetType() {
		// Starts as the disabled label, so an exception anywhere below still returns "None".
		String headerNetType = NET_TYPE_DISABLE;
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnectedOrConnecting()) {
				int netType = info.getType();
				int netSubtype = info.getSubtype();
				// Wi-Fi is decided by network type. Every other connected network is classified by
				// subtype alone: GPRS, CDMA and EDGE count as 2G, and anything else, including an
				// unknown subtype, counts as 3G.
				if (netType == ConnectivityManager.TYPE_WIFI) {
					headerNetType = NET_TYPE_WIFI;
				} else if (netSubtype == TelephonyManager.NETWORK_TYPE_GPRS || netSubtype == TelephonyManager.NETWORK_TYPE_CDMA || netSubtype == TelephonyManager.NETWORK_TYPE_EDGE) {
					headerNetType = NET_TYPE_2G;// 中国联通2G名称差异
				} else {
					headerNetType = NET_TYPE_3G;
				}
			} else {
				headerNetType = NET_TYPE_DISABLE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headerNetType;
	}

	public boolean isWifiNetWork(){
		String netWorkType = getNetType();
		if(NET_TYPE_WIFI.equals(netWorkType)){
			return true;
		}
		return false;
	}
	/**
	 * 获取运营商信息
	 * 
	 * @return -1:其它，1:46001/46006，2：46000/46002/46007，3:46003/46005 4:46020
	 */
	public int getProviderType() {
		// Matches the start of the IMSI against fixed five-digit prefix groups. For example, an
		// IMSI beginning 46001 gives 1, and an empty or unmatched IMSI keeps -1.
		int type = -1;
		String IMSI = getIMSI();
		if (IMSI != null) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
				type = 2;
			} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
				type = 1;
			} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
				type = 3;
			} else if (IMSI.startsWith("46020")) {
				type = 4;
			}
		}
		return type;
	}

	/**
	 * 判断手机当前应用是否处于后台
	 * 
	 * @return boolean
	 */
	public boolean isAppBackground() {
		// Finds the process whose name equals the package name and reports background only at the
		// IMPORTANCE_BACKGROUND level; if no such process is listed, the result is false.
		boolean isBackground = false;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		for (RunningAppProcessInfo processInfo : runningProcesses) {
			if (processInfo.processName.equals(mContext.getPackageName())) {
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					isBackground = true;
				}
				break;
			}
		}
		return isBackground;
	}

	/**
	 * Third-party task count stored by the previous changeRunningAppProcesses call; because it is
	 * public and static, any code that writes it changes the next comparison.
	 */
	public static int historyAppRunningCount = 0;

	/**
	 * 比较当前运行的第三方任务数与上次记录的数目
	 * 
	 * @return 0：无变化 1：增加 2：减少 3：增加且当前应用位于栈顶
	 */
	public int changeRunningAppProcesses() {
		// Counts up to 100 running tasks whose top activity package contains none of the filtered
		// substrings, compares that count with the stored one, then stores the new count. Example:
		// stored 2 and now 3, with this app at the top of the first task, gives 3; a next call
		// that still counts 3 gives 0. The first call compares against 0, so any counted task
		// reports an increase.
		int returnScale = 0;
		int currAppRunningCount = 0;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = am.getRunningTasks(100);
		for (RunningTaskInfo info : list) {
			if (!(info.topActivity.getPackageName().contains("launcher") || info.topActivity.getPackageName().contains("com.android")
					|| info.topActivity.getPackageName().contains("com.google") // 谷歌系列
					|| info.topActivity.getPackageName().contains("android.process") || info.topActivity.getPackageName().contains("input") || info.topActivity
					.getPackageName().contains("system") || info.topActivity.getPackageName().contains("samsung") // 三星
					|| info.topActivity.getPackageName().contains("yulong") // 酷派
					|| info.topActivity.getPackageName().contains("huawei") || info.topActivity.getPackageName().contains("coolpad"))) {
				currAppRunningCount++;
			}
		}
		//判断变化状态
		if (currAppRunningCount > historyAppRunningCount) {
			returnScale = 1;
			if (list != null && list.size() != 0) {
				// The first task in the list decides between results 1 and 3.
				if (list.get(0).topActivity.getPackageName().equals(mContext.getPackageName())) {
					returnScale = 3;
				}
			}
		} else if (currAppRunningCount < historyAppRunningCount) {
			returnScale = 2;
		} else if (currAppRunningCount == historyAppRunningCount) {
			returnScale = 0;
		}
		// The stored count is updated on every call, so the same change is reported only once.
		historyAppRunningCount = currAppRunningCount;
		return returnScale;
	}

	/**
	 * Strips a leading "+86" or, failing that, a leading "86"; for example "+86123" becomes "123".
	 * Any other prefix is left in place.
	 */
	private String FilterPN(String pn) {
		String nn = pn;
		if (nn.startsWith("+86"))
			nn = nn.substring(3);
		else if (nn.startsWith("86"))
			nn = nn.substring(2);
		return nn;

	}

	/*
	 * 判断快捷方式是否已经添加
	 */
	public static boolean hasShortcut(Context ctx, String title) {
		String CONTENT_URI;
		boolean isInstallShortcut = false;
		final ContentResolver cr = ctx.getContentResolver();
		// API levels below 8 query the older launcher settings provider and later ones query the
		// launcher2 provider; a row matches only on exact title.
		if (android.os.Build.VERSION.SDK_INT < 8) {
			CONTENT_URI = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			CONTENT_URI = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		Cursor c = cr.query(Uri.parse(CONTENT_URI), new String[] {"title", "iconResource"}, "title=?", new String[] {title}, null);

		// A null cursor counts as no shortcut.
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}

	/**
	 * 获取手机屏幕分辨率
	 * 
	 * @return
	 */
	public int[] getScreenPx() {
		// Returns {width, height} in pixels from the resource display metrics, or {0, 0} when no
		// context has been stored yet.
		int[] screenPx = new int[2];
		if (mContext != null) {
			DisplayMetrics dm = new DisplayMetrics();
			dm = mContext.getResources().getDisplayMetrics();
			screenPx[0] = dm.widthPixels;
			screenPx[1] = dm.heightPixels;
		}
		return screenPx;
	}

	/**
	 * 获取应用 meta-data 中的参数
	 * 
	 * @return
	 */
	public static String getMetadata(Context ctx, String datakey) {
		// Stays an empty string when the package lookup throws, which separates that case from the
		// null returned for absent meta-data. A meta-data value that is not a string also gives
		// null from getString.
		String value = "";
		ApplicationInfo ap;
		try {
			ap = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ap.metaData;
			// Returns null when the key is missing, or when the manifest has no meta-data at all.
			value = bundle != null ? bundle.getString(datakey) : null;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Scans up to 100 running tasks and returns true at the first one whose top or base activity
	 * belongs to the given package.
	 */
	public static boolean appIsRuning(Context context, String packageName) {
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = am.getRunningTasks(100);
		for (RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(packageName) || info.baseActivity.getPackageName().equals(packageName)) {
				isAppRunning = true;
				Log.i("=====", info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
				break;
			}
		}
		return isAppRunning;
	}
	
	/**
	 * Returns true when less than 500 ms have passed since the last accepted click. A rejected
	 * click does not update the stored time, so timing continues from the accepted one. Example:
	 * with a click accepted at 1000 ms, a click at 1300 gives true, and a click at 1600 is 600 ms
	 * after 1000, so it gives false and is stored.
	 */
	public static boolean isFastDoubleClick() {  
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;   
        // A zero or negative gap, from a click in the same millisecond or a clock set back, is
        // accepted and resets the stored time.
        if ( 0 < timeD && timeD < 500) {   
            return true;   
        }   
        lastClickTime = time;   
        return false;   
    }   
}
