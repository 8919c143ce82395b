/*
 * Shows four rows of a doctor's circle (friends, teachers, students, groups) and opens
 * DocFriendsListActivity for the tapped row. initData reads token and uid from the arguments, and
 * onClick sends the uid plus an act_type chosen by the row's id. getData sends a
 * DocInfoIntroduceProtocol request and reports the outcome by toast, handing a successful result
 * to fillData.
 */
package com.cydavio.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydavio.R;
import com.cydavio.base.BaseFragment;
import com.cydavio.bean.Circle;
import com.cydavio.protocol.DocInfoIntroduceProtocol;
import com.cydavio.ui.activity.DocFriendsListActivity;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.UIUtils;

public class DocInfoCircleFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled from the arguments in initData; of the two, only uid travels with the click intents.
     */
    private String token, uid;
    private RelativeLayout friend, teacher, student, group;
    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_docinfo_circle, null);
        friend = (RelativeLayout) view.findViewById(R.id.rl_doc_friends);
        teacher = (RelativeLayout) view.findViewById(R.id.rl_doc_teachers);
        student = (RelativeLayout) view.findViewById(R.id.rl_doc_studens);
        group = (RelativeLayout) view.findViewById(R.id.rl_doc_groups);
        return view;
    }

    @Override
    public void initListener() {
        // The group row (colleagues) opens the same list with the "hospital" act_type.
        friend.setOnClickListener(this);
        teacher.setOnClickListener(this);
        student.setOnClickListener(this);
        group.setOnClickListener(this);
    }

    @Override
    public void initData() {
        token = getArguments().getString("token");
        uid = getArguments().getString("uid");
    }


    /**
     * Builds a request for the given act_type and page and starts it with loadNet; success shows a
     * toast and passes the Circle on, failure shows the error message.
     */
    private void getData(String token, String uid, String act_type, int page_num, Class clazz) {
        DocInfoIntroduceProtocol docInfoIntroduceProtocol = new DocInfoIntroduceProtocol(token, uid, act_type, page_num, clazz, new HttpHelper.IHttpCallBack<Circle>() {
            @Override
            public void getResult(Circle data) {
                UIUtils.showToast("成功");
                fillData(data);
            }

            @Override
            public void requestFailed(String errorMsg) {
                UIUtils.showToast(errorMsg);
            }
        });
        docInfoIntroduceProtocol.loadNet();
    }

    private void fillData(Circle data) {

    }

    @Override
    public void onClick(View v) {
        // Starts empty, so a click on a view with none of the four ids still opens the list, with
        // an empty act_type.
        String act_type = "";
        Intent intent = new Intent(getActivity(), DocFriendsListActivity.class);
        // uid comes from initData, which has to have run before any click.
        intent.putExtra("uid", uid);
        switch (v.getId()) {
            case R.id.rl_doc_friends:
                act_type = "doctor";
                break;
            case R.id.rl_doc_teachers:
                act_type = "teacher";
                break;
            case R.id.rl_doc_studens:
                act_type = "student";
                break;
            //同事
            case R.id.rl_doc_groups:
                act_type = "hospital";
                break;
        }
        intent.putExtra("act_type", act_type);
        startActivity(intent);
    }
}
