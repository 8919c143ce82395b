/*
 * Main screen that holds a DragLayout with a left menu fragment and a main fragment. init
 * registers on EventBus and binds the XMPP service, then adds the fragments and asks the server
 * for unread badge counts. It also starts the network-state service, starts location updates and
 * checks for a newer version. Network events later bind or unbind the XMPP service. A roster extra
 * arriving through onNewIntent is re-posted as a TalkToDocEvent. Activity results go to the main
 * fragment. Outgoing chat messages go through mXxService only while it is authenticated.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.base.BaseApplication;
import com.cydavio.bean.Badge;
import com.cydavio.bean.Roster;
import com.cydavio.bean.VersionUpdate;
import com.cydavio.event.NetWorkStateEvent;
import com.cydavio.event.TalkToDocEvent;
import com.cydavio.manager.DialogManager;
import com.cydavio.protocol.VersionUpdateProtocol;
import com.cydavio.service.NetworkStateService;
import com.cydavio.ui.fragment.LeftMenuFragment;
import com.cydavio.ui.fragment.MainFragment;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.DragLayout;
import com.lidroid.xutils.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class MainActivity1 extends BaseActivity implements DragLayout.DragListener {

    /**
     * Request code used by previewPhoto; every result is forwarded to the main fragment whatever
     * its code.
     */
    public static final int REQUEST_CODE = 1;
    private MainFragment mainFragment;
    private LeftMenuFragment leftMenuFragment;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    /**
     * Tags under which the fragments are added; onActivityResult finds the main fragment by
     * MAIN_FRAGMENT.
     */
    private String MAIN_FRAGMENT = "mainFragment";
    private String LEFT_FRAGMENT = "leftFragment";
    private DragLayout dl;
    private FrameLayout leftMenu;
    private FrameLayout mainContent;
    private LocationClient mLocationClient;
    private Badge badge;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);


    }

    @Override
    public void init() {
        // Registered before anything else runs and unregistered in onDestroy, so event handlers
        // only fire while the activity exists.
        EventBus.getDefault().register(this);

        // Also bound or unbound by onEventMainThread when connectivity changes, and unbound in
        // onDestroy.
        bindXMPPService();
        dl = (DragLayout) findViewById(R.id.dl);
        leftMenu = (FrameLayout) findViewById(R.id.left_menu);
        mainContent = (FrameLayout) findViewById(R.id.main_content);
        initFragment();
        //获取 未查看的 医生回复信息
        getNotificationCount(getToken());
        //开启网络状态监听的service
        startService(new Intent(this, NetworkStateService.class));
        //初始化定位
        mLocationClient = BaseApplication.getApplication().mLocationClient;
        // Options are applied before start so the first location request already uses them.
        initLocation();
        mLocationClient.start();
        //调用检查更新的方法
        checkNewVersion();
    }



    @Override
    public void initListener() {
        dl.setDragListener(this);
    }


    @Override
    public void onClose() {

    }

    @Override
    public void onDrag(float percent) {

    }

    @Override
    public void onOpen() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the drawer when the screen stops means it comes back closed.
        if (dl != null) {
            dl.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindXMPPService();
        EventBus.getDefault().unregister(this);
    }

    public void openDL() {
        if (dl != null) {
            dl.open();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TalkToDocEvent event = new TalkToDocEvent();
        // Nothing is posted unless the intent carries a roster. The roster's doctor is
        // dereferenced without a null check.
        Roster roster = (Roster) intent.getSerializableExtra("roster");
        if (roster != null) {
            event.setChatType(roster.getRosterType());
            event.setFromJid(roster.getDoctor().getDocJid());
            event.setPhotoUrl(roster.getDoctor().getDocHeaderUrl());
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        fm = getSupportFragmentManager();
        leftMenuFragment = new LeftMenuFragment();
        mainFragment = new MainFragment();
        transaction = fm.beginTransaction();

        transaction.replace(R.id.left_menu, leftMenuFragment, LEFT_FRAGMENT);
        transaction.replace(R.id.main_content, mainFragment, MAIN_FRAGMENT);

        // commit schedules the transaction rather than running it at once. The fragments become
        // findable by tag once it has run.
        transaction.commit();
    }

    /**
     * 初始化BDLocation
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("gcj02");// 返回国测局02经纬度坐标
        // 5 * 60 * 1000 = 300000 ms, so a location request is made every five minutes.
        option.setScanSpan(5 * 60 * 1000);//设置发起定位请求的间隔，也就是几秒定位一次 0为只定位一次
        option.disableCache(true);//禁止启用缓存定位
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
    }

     /**
     * 版本更新检测
     */
    private void checkNewVersion() {
        VersionUpdateProtocol protocol = new VersionUpdateProtocol(UIUtils.getVersionName(), new HttpHelper.IHttpCallBack<VersionUpdate>() {
            @Override
            public void getResult(VersionUpdate data) {
                // The dialog appears only when the response and its inner data both pass check()
                // and a download URL is present. Otherwise the result is ignored.
                if (check(data).getValue() == LoadResult.SUCCEDD.getValue()) {
                    if (LoadResult.SUCCEDD.getValue() == check(data.getData()).getValue()) {
                        if (!TextUtils.isEmpty(data.getData().getDownloadUrl())) {
                            DialogManager.showNewVersionDialog(data, MainActivity1.this);
                        }

                    }
                }
            }

            @Override
            public void requestFailed(String exceptionMsg) {
                LogUtils.e(exceptionMsg);
            }
        });
        protocol.loadNet();
    }

    /**
     * 获取未查看回复 消息提醒
     */
    private void getNotificationCount(String token) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        // The user token is sent as a body parameter. On success the JSON is parsed into a Badge
        // and posted on EventBus.
        HttpHelper.submitData("https://appv3.clinic.example/mobile/v3.0/patient/initbadge", params, new HttpHelper.IHttpCallBack<String>() {
            @Override
            public void getResult(String json) {
                try {
                    LogUtils.i(json);
                    JSONObject data = new JSONObject(json).getJSONObject("data");
                    badge = new Badge();
                    // A missing key leaves the matching setter uncalled. A parse error anywhere
                    // jumps to the catch and nothing is posted.
                    if (data.has("10101"))
                        badge.setCase_count(data.getInt("10101"));
                    if (data.has("10201"))
                        badge.setOrder_count(data.getInt("10201"));
                    if (badge != null) {
                        EventBus.getDefault().post(badge);
                    }
                } catch (Exception e) {
                    // Any failure while parsing is only logged, so subscribers receive no Badge at
                    // all.
                    LogUtils.e(e.toString());
                }

            }

            @Override
            public void requestFailed(String exceptionMsg) {
                LogUtils.e(exceptionMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lookup relies on the tag set in initFragment.
        Fragment fragment = fm.findFragmentByTag(MAIN_FRAGMENT);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    public void previewPhoto(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void sendMessage(String name, String header, int userType, int actionType, int contentType, int mediaType, String toJID, String message, String attUrl, String thumbUrl, String nativeUrl, int duration, int width, int height) {
        // A message sent while the service is not authenticated is dropped without any error.
        if (mXxService.isAuthenticated()) {
            //发送信息
            LogUtils.d("发送新消息了");
            mXxService.sendMessage(name, header, userType, actionType, contentType, mediaType, toJID, message, attUrl, thumbUrl, nativeUrl, duration, width, height);
        }
    }

    @Override
    public void onEventMainThread(NetWorkStateEvent event) {
        // With a connection the service is bound again, and without one it is unbound.
        if (event.isHasNet()) {
            bindXMPPService();
        } else {
            unbindXMPPService();
        }
    }
}
