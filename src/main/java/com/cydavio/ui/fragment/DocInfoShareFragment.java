/*
 * Shows a centered red text label as its whole view and stores the token and uid from its
 * arguments. getData sends a request for a given act_type and shows a toast with either a success
 * text or the error message.
 */
package com.cydavio.ui.fragment;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseFragment;
import com.cydavio.protocol.DocInfoIntroduceProtocol;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.UIUtils;

/**
 * 描述：医生主页-分享
 */
public class DocInfoShareFragment extends BaseFragment {

    /**
     * 请求所传的参数
     */
    private String token;
    private String uid;

    @Override
    public View initView() {
        View.inflate(getActivity(), R.layout.fragment_docinfo_introduce, null);
        TextView textView = new TextView(getActivity());
        textView.setTextColor(Color.RED);
        textView.setGravity(Gravity.CENTER);
        // setTextSize(float) uses sp units, so the label is 25sp.
        textView.setTextSize(25);
        textView.setText("分享");
        return textView;
    }

    @Override
    public void initData() {
        token = getArguments().getString("token");
        uid = getArguments().getString("uid");
    }

    private void getData(String token, String uid, String act_type, int page_num, Class clazz) {
        // Uses the raw callback type, so the result arrives as a plain Object.
        DocInfoIntroduceProtocol protocol = new DocInfoIntroduceProtocol(token, uid, act_type, page_num, clazz, new HttpHelper.IHttpCallBack() {
            @Override
            public void getResult(Object result) {
                UIUtils.showToast("成功");
            }

            @Override
            public void requestFailed(String msg) {
                UIUtils.showToast(msg);
            }
        });
        // Starts the request; the outcome appears only as a toast.
        protocol.loadNet();
    }
}
