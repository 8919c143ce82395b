/*
 * Base screen for the app's activities: onCreate runs the subclass hooks setContentView, view
 * injection and then init and initListener, in that order, and records each live instance in one
 * static list that exitApp later finishes in bulk. Every instance listens for the
 * account-logged-in-elsewhere broadcast, which logs out of chat and opens the login screen.
 * Subclasses can bind the chat service, which logs in with the stored user's JID. Once the
 * callback reports state 0 and the session is authenticated, the room list is fetched and posted
 * on EventBus. Network events bind or unbind that service.
 */
package com.cydavio.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cydavio.bean.PatientInfo;
import com.cydavio.bean.RoomList;
import com.cydavio.event.NetWorkStateEvent;
import com.cydavio.protocol.GetRoomListProtocol;
import com.cydavio.smack.service.IConnectionStatusCallback;
import com.cydavio.smack.service.XXService;
import com.cydavio.ui.activity.LoginActivity;
import com.cydavio.utils.BroadcastConst;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements IConnectionStatusCallback {

    /**
     * Paging mode for subclasses' list loads; it starts as LOAD_STATE_FIRST and is never changed
     * here.
     */
    protected int mCurrentState = LOAD_STATE_FIRST;//加载状态
    public static final int LOAD_STATE_FIRST = 10;//第一次加载
    public static final int LOAD_STATE_REFRESH = 11;//刷新加载
    public static final int LOAD_STATE_MORE = 12;//加载更多

    public Context mContext;

    /**
     * The LoadResult values 2, 3 and 4 match STATE_ERROR, STATE_EMPTY and STATE_SUCCEED, so
     * check(...).getValue() can be stored here directly; TOKEN_ERROR (5) has no matching state.
     */
    public int mState = STATE_UNKNOW;//网络加载状态
    public static final int STATE_UNKNOW = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_SUCCEED = 4;


    /**
     * One list shared by every instance, always touched under a lock on itself; entries are added
     * in onCreate and removed in both finish and onDestroy, and the second removal simply finds
     * nothing.
     */
    private static final List<BaseActivity> mActivities = new LinkedList<BaseActivity>();
    /**
     * Holds the resumed instance between onResume and onPause, and null otherwise.
     */
    private static BaseActivity mForegroundActivity;
    /**
     * Static and shared, so every handler added here is told about the resume and pause of any
     * BaseActivity, not only the one that added it.
     */
    public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();

    private MessgaeBroadcastReceiver messgaeBroadcastReceiver;

    private PatientInfo info = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, which looks up annotated views in it.
        // mContext is assigned before init so subclasses may use it there.
        setContentView();
        ViewUtils.inject(this);
        mContext = this;
        synchronized (mActivities) {
            mActivities.add(this);
        }
        init();
        initListener();
        /**
         * 注册一个广播：监听账号是否在别处登录,收到广播：退出登录
         */
        messgaeBroadcastReceiver = new MessgaeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(BroadcastConst.ACTION_ACCOUNT_OTHER_LOGIN);
        // With this permission, broadcasts are delivered only from senders that hold it. The
        // receiver is unregistered in onDestroy.
        registerReceiver(messgaeBroadcastReceiver, intentFilter, BroadcastConst.PERMISSION_APP_BROADCAST, null);
    }

    //收到退出登录的广播 退出登录并跳到登录界面
    class MessgaeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastConst.ACTION_ACCOUNT_OTHER_LOGIN.equals(action)) {//登录在别处
                // 只有绑定了聊天服务的界面(主界面、设置)持有它
                if (mXxService != null) {
                    mXxService.logout();
                }
                LogUtils.d("我掉线了");
                // 每个界面都收到这个广播,只由第一个收到的(还在登录状态时)打开登录界面
                if (BaseApplication.patientInfoManager.getBoolean("login")) {
                    BaseApplication.patientInfoManager.putBoolean("login", false);
                    startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                }
            }
        }
    }

    public abstract void setContentView();

    public abstract void init();

    /**
     * 初始化事件
     */
    public abstract void initListener();


    /**------------------------------------键盘显示隐藏操作--------------------------------------*/

    public  void  hintSoft(View view){
        // Uses mContext, so it only works after onCreate has run.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public  void  showSoft(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.mForegroundActivity = this;
        for (BackPressHandler mListener : mListeners) {
            mListener.activityOnResume();
        }
        // Page timing is opened here and closed in onPause under the same page name, so the two
        // calls must stay paired.
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseActivity.mForegroundActivity = null;
        for (BackPressHandler mListener : mListeners) {
            mListener.activityOnPause();
        }
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    public static BaseActivity getForegroundActivity() {
        return BaseActivity.mForegroundActivity;
    }

    @Override
    public void finish() {
        synchronized (mActivities) {
            // Removing the entry before super.finish keeps killAll's later snapshots from holding
            // activities that are already finishing.
            mActivities.remove(this);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mActivities) {
            mActivities.remove(this);
        }
        unregisterReceiver(messgaeBroadcastReceiver);
    }

    /**
     * Analytics state is saved first, then every tracked activity is finished, and only then is
     * the process killed.
     */
    public void exitApp() {
        MobclickAgent.onKillProcess(this);
        killAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void killAll() {
        List<BaseActivity> copy;
        synchronized (mActivities) {
            // Iterates over a copy because each finish() removes itself from mActivities, and
            // removing while iterating the live list would throw ConcurrentModificationException.
            copy = new ArrayList<BaseActivity>(mActivities);
        }
        for (BaseActivity activity : copy) {
            activity.finish();
        }
    }

    public interface BackPressHandler {
        void activityOnResume();

        void activityOnPause();
    }

    //加载结果
    public enum LoadResult {
        /**
         * Each value carries the matching STATE_ code, for example EMPTY gives 3, which equals
         * STATE_EMPTY.
         */
        ERROR(2), EMPTY(3), SUCCEDD(4), TOKEN_ERROR(5);
        int value = 0;

        private LoadResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**获取用户的个人信息*/
    protected PatientInfo getUserInfo() {
        // Always re-reads the stored object, so callers see the latest saved profile; the result
        // is null when nothing is stored under "patientInfo".
        if (info != null) {
            info = null;
        }
        info = (PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo");
        return info;
    }
    /**获取TOKEN*/
    protected  String getToken() {
        // Returns an empty string when the login flag is false, and otherwise the token from the
        // stored profile.
        String token = "";
        if (isLogin()) {
            token = getUserInfo().getToken();
        }
        return token;
    }

    /**检测用户是否登录*/
    protected boolean isLogin() {
        return BaseApplication.patientInfoManager.getBoolean("login");
    }

    /**网络请求获取的结果检测*/
    protected LoadResult check(Object res) {
        // null gives ERROR, and an empty List gives EMPTY. Anything else, including a non-list
        // object or a list of 3 items, gives SUCCEDD.
        if (res == null) {
            return LoadResult.ERROR;
        }
        if (res instanceof List) {
            List list = (List) res;
            if (list.size() == 0) {
                return LoadResult.EMPTY;
            }
        }
        return LoadResult.SUCCEDD;
    }

    //--------------------------------------------im聊天功能-------------------------------------------------
    protected XXService mXxService;

    /**
     * When the service connects, this activity is registered as its status callback, and login is
     * started only if the session is not yet authenticated and a JID is stored.
     */
    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXxService = ((XXService.XXBinder) service).getService();
            mXxService.registerConnectionStatusCallback(BaseActivity.this);
            // 调用Service开始XMPP登陆
            if (!mXxService.isAuthenticated()) {
                String usr = null;
                if (getUserInfo() != null) {
                    usr = getUserInfo().getJid();
                }
                String pwd = "<XMPP_PASSWORD>";
                if (!TextUtils.isEmpty(usr) && !TextUtils.isEmpty(pwd)) {
                    mXxService.Login(usr, pwd);
                    LogUtils.i("开始登录openfire...");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.e("链接IM失败");
            // Clearing mXxService lets the logout receiver and later calls see that no service is
            // held.
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }

    };

    protected void bindXMPPService() {
        Intent mServiceIntent = new Intent(this, XXService.class);
        // When a profile exists, its JID is passed to the service as the intent data URI.
        // BIND_AUTO_CREATE starts the service if it is not running.
        if (getUserInfo() != null) {
            Uri chatURI = Uri.parse(getUserInfo().getJid());
            mServiceIntent.setData(chatURI);
        }
        bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }


    @Override
    public void connectionStatusChanged(int connectedState, String reason) {
        // A state of 0 is logged as login success, and the rooms are requested only if the service
        // also reports an authenticated session.
        if (connectedState == 0) {
            LogUtils.e("IM登录成功");
            if (mXxService.isAuthenticated()) {
                getRoomList(getToken());
            }
        }
    }

    /**
     * openfire登录成功后获取加入所有房间的id号
     *
     * @param token
     */
    private void getRoomList(String token) {
        LogUtils.e("openfire登录成功后请求加入所有房间.....");
        GetRoomListProtocol mRoomListProtocol = new GetRoomListProtocol(token, new HttpHelper.IHttpCallBack<RoomList>() {
            @Override
            public void getResult(RoomList roomList) {
                if (roomList != null) {
                    // Only a non-null list with at least one room is posted, so subscribers never
                    // get an empty RoomList; failures are only logged.
                    if (roomList.getData() != null && roomList.getData().size() > 0) {
                        EventBus.getDefault().post(roomList);
                    }
                }
            }

            @Override
            public void requestFailed(String msg) {
                LogUtils.e(msg);
            }
        });
        mRoomListProtocol.loadNet();
    }

    protected void unbindXMPPService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, for
        // example when a network-lost event arrives before any bind.
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            // 服务未绑定时忽略
        }
    }

    /**
     * By EventBus naming, this runs on the main thread for each NetWorkStateEvent; having a
     * network binds the chat service and losing it unbinds it.
     */
    public void onEventMainThread(NetWorkStateEvent event) {
        if (event.isHasNet()) {
            bindXMPPService();
        } else {
            unbindXMPPService();
        }
    }


}
