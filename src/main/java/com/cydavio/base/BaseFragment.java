/*
 * Base class for fragments. onCreateView returns the subclass's initView result after calling
 * initListener, so listeners can bind to the views initView built. Login state, user info and the
 * token come from BaseApplication.patientInfoManager. check sorts a loaded result into ERROR,
 * EMPTY or SUCCEDD.
 */
package com.cydavio.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydavio.bean.PatientInfo;

import java.util.List;

/**
 * Fragment 的基类: onCreateView 里建好视图(initView)并设置事件(initListener);
 * initData 由宿主(DocInfoActivity)或子类在视图建好后调用.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Both state fields start from BaseActivity constants: the first-load state and the unknown
     * network state.
     */
    protected int mCurrentState = BaseActivity.LOAD_STATE_FIRST;//加载状态
    public int mState = BaseActivity.STATE_UNKNOW;//网络加载状态

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView();
        initListener();
        return view;
    }

    public abstract View initView();

    /**
     * 初始化事件
     */
    public void initListener() {
    }

    public abstract void initData();

    /**
     * The cast requires the fragment to be attached to a BaseActivity, so this works only while
     * that activity hosts it.
     */
    public void hintSoft(View view) {
        ((BaseActivity) getActivity()).hintSoft(view);
    }

    /**获取用户的个人信息*/
    protected PatientInfo getUserInfo() {
        return (PatientInfo) BaseApplication.patientInfoManager.getObject("patientInfo");
    }

    /**获取TOKEN*/
    protected String getToken() {
        // When logged out, the token is empty and the stored user info is never read, so
        // getUserInfo is reached only after login.
        return isLogin() ? getUserInfo().getToken() : "";
    }

    /**检测用户是否登录*/
    protected boolean isLogin() {
        return BaseApplication.patientInfoManager.getBoolean("login");
    }

    /**网络请求获取的结果检测*/
    protected BaseActivity.LoadResult check(Object res) {
        // Only null and empty Lists are special cases. Any other object, such as an empty Map or a
        // non-empty list, counts as SUCCEDD.
        if (res == null) {
            return BaseActivity.LoadResult.ERROR;
        }
        if (res instanceof List && ((List) res).size() == 0) {
            return BaseActivity.LoadResult.EMPTY;
        }
        return BaseActivity.LoadResult.SUCCEDD;
    }
}
