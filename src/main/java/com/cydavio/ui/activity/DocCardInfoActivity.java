/*
 * Shows one doctor's card, reached with a "result" intent extra. init parses the doctor id from
 * that extra and requests the card, and the callback fills in name, title and photo and sets the
 * focus button. The button's selected flag carries the follow state between calls. When it is
 * unselected, a click sends a follow request whose reply selects it. When it is selected, a click
 * opens MainActivity1 with a Roster built from the loaded card.
 */
package com.cydavio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.BaseInfo;
import com.cydavio.bean.DocCardInfo;
import com.cydavio.bean.Doctor;
import com.cydavio.bean.Roster;
import com.cydavio.protocol.FocusDocProtocol;
import com.cydavio.protocol.GetSweepInfoProtocol;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class DocCardInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Card from the last successful load. It stays null until both checks in getResult pass, and
	 * gotoMainActivity reads its fields.
	 */
	private DocCardInfo.DataEntity data;
	private ImageView back;
	private TextView menu;
	private SimpleDraweeView photo;
	private TextView name;
	private TextView major;
	private TextView focus;
	/**
	 * Parsed once in init. It is used both as the card request id and as relation_uid when
	 * following.
	 */
	private String id;
	private ChatDBUtil chatDBUtil;

	@Override
	public void init() {
		// the doctor id is the second "&"-separated part of the result, after a three-character prefix
		id = getIntent().getStringExtra("result").split("&")[1].substring(3);
		back = (ImageView) findViewById(R.id.myorder_activity_title_image_back);
		menu = (TextView) findViewById(R.id.myorder_activity_title_menu_text);
		menu.setText("详细资料");
		menu.setCompoundDrawables(null, null, null, null);
		photo = (SimpleDraweeView) findViewById(R.id.photo);
		name = (TextView) findViewById(R.id.name);
		major = (TextView) findViewById(R.id.major);
		focus = (TextView) findViewById(R.id.focus);
		getDataFromNet(getToken(), id, "relation");
		chatDBUtil=ChatDBUtil.getInstance(this);
	}

	@Override
	public void initListener() {
		focus.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_doc_card_info);
	}

	private void getDataFromNet(String token, String id, String act_type) {
		GetSweepInfoProtocol protocol = new GetSweepInfoProtocol(token, act_type, id, new HttpHelper.IHttpCallBack<DocCardInfo>() {
			@Override
			public void getResult(DocCardInfo info) {
				// The views update only when check gives SUCCEDD for both the response and its
				// data entity. Otherwise the layout defaults stay and data is left unchanged.
				if (check(info).getValue() == LoadResult.SUCCEDD.getValue()
						&& check(info.getData()).getValue() == LoadResult.SUCCEDD.getValue()) {
					data = info.getData();
					// onClick reads the selected flag to choose between following and chatting. An
					// if_concern value other than 0 or 1 leaves the button as it was.
					if (data.getIf_concern() == 0) {// 0 没关注  1 已关注
						focus.setSelected(false);
						focus.setText("关注医生");
					} else if (data.getIf_concern() == 1) {
						focus.setSelected(true);
						focus.setText("一起聊聊天");
					}
					name.setText(data.getRealname());
					major.setText(data.getJob_title_name());
					photo.setImageURI(UIUtils.getDocPhotoUri(data.getUser_photo_url()));
				}
			}

			@Override
			public void requestFailed(String msg) {
				LogUtils.e(msg);
			}
		});
		protocol.loadNet();
	}

	private void focusDoc(String token, String relation_uid, String relation_type) {
		FocusDocProtocol protocol = new FocusDocProtocol(token, relation_uid, relation_type, new HttpHelper.IHttpCallBack<BaseInfo>() {
			@Override
			public void getResult(BaseInfo info) {
				// The reply body is not inspected here. Any call to getResult marks the doctor as
				// followed, so the next click goes to chat.
				focus.setSelected(true);
				focus.setText("一起聊聊天");
			}

			@Override
			public void requestFailed(String msg) {
				UIUtils.showToast(msg);
			}
		});
		protocol.loadNet();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.focus) {
			if (focus.isSelected()) {//一起聊聊天
				// data stays null while the card has not loaded; there is no doctor to chat with yet
				if (data != null) {
					gotoMainActivity(data);
				}

			} else {
				// An unselected button means "not followed". The request uses the id parsed in
				// init, and focusDoc's callback flips the button once it succeeds.
				focusDoc(getToken(), id, "11");
			}
		} else if (v.getId() == R.id.myorder_activity_title_image_back) {
			finish();
		}
	}

	/**
	 * Copies name, jid, photo URL and job title from the card into a Doctor, wraps it in a Roster
	 * of type 1, and passes it to MainActivity1 as the "roster" extra.
	 */
	private void gotoMainActivity(DocCardInfo.DataEntity dataEntity) {
		Roster roster = new Roster();
		Doctor doc=new Doctor();
		doc.setDocName(dataEntity.getRealname());
		doc.setDocJid(dataEntity.getJid());
		doc.setDocHeaderUrl(dataEntity.getUser_photo_url());
		doc.setDocDeskWork(dataEntity.getJob_title_name());
		roster.setDoctor(doc);
		roster.setRosterType(1);
		Intent i = new Intent(DocCardInfoActivity.this.mContext, MainActivity1.class);
		i.putExtra("roster",roster);
		//首先检查是否需要关闭历史Activity
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(i);
	}
}
