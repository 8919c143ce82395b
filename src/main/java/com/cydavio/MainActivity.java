/*
 * Runs the patient's main screen: a draggable side menu with account links and badge counts, a
 * bottom bar for sending text, voice and photo messages, and overlays for one doctor's chat (the
 * "solo" layout) or a popup list of unread doctor conversations (the "roster" popup). init
 * registers for broadcasts and EventBus events, binds the XMPP service, requests badge counts and
 * checks for a newer version. New-message broadcasts then reach receiverMessage, which reads
 * unread rosters and chat history from the local databases. Every send branches on whether the
 * solo layout is visible: if it is, media is uploaded and relayed as chat messages through the
 * bound service; otherwise the content is posted to a consultation endpoint. Fields such as
 * fromJid, showRoster, textMsg, photoPaths and the two file lists carry state between the send
 * paths and the resend-dialog callback.
 */
package com.cydavio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavio.adapter.ChatAdapter;
import com.cydavio.adapter.RosterAdapter;
import com.cydavio.base.BaseActivity;
import com.cydavio.bean.Badge;
import com.cydavio.bean.BaseInfo;
import com.cydavio.bean.IMFileInfo;
import com.cydavio.bean.PatientInfo;
import com.cydavio.bean.Roster;
import com.cydavio.bean.VersionUpdate;
import com.cydavio.manager.DialogManager;
import com.cydavio.manager.MediaPlayManager;
import com.cydavio.protocol.SendMediaMsgProtocol;
import com.cydavio.protocol.SendTextMsgProtocol;
import com.cydavio.protocol.VersionUpdateProtocol;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.smack.db.RosterDBUtil;
import com.cydavio.smack.service.IConnectionStatusCallback;
import com.cydavio.smack.service.XXService;
import com.cydavio.ui.activity.DocInfoActivity;
import com.cydavio.ui.activity.FeedBackActivity;
import com.cydavio.ui.activity.MyCaseListActivity;
import com.cydavio.ui.activity.MyContactsActivity;
import com.cydavio.ui.activity.MyOrderListActivity;
import com.cydavio.ui.activity.NearbyDoctorListActivity;
import com.cydavio.ui.activity.PaymentActivity;
import com.cydavio.ui.activity.PersonalCenterActivity;
import com.cydavio.ui.activity.SettingActivity;
import com.cydavio.ui.widget.VoiceRecorderButton;
import com.cydavio.utils.BroadcastConst;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.PhotoPickerIntent;
import com.cydavio.utils.ScreenUtil;
import com.cydavio.utils.SoftKeyboardUtil;
import com.cydavio.utils.UIUtils;
import com.cydavio.views.DragLayout;
import com.cydavio.views.HorizontalListView;
import com.cydavio.views.MyRelativeLayout;
import com.cydavio.views.fancycoverflow.FancyCoverFlow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;
import com.skyfishjy.library.RippleBackground;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides its screen role, the activity is the XMPP connection-status callback, the soft-keyboard
 * listener and the focus listener for the text input.
 */
public class MainActivity extends BaseActivity implements
		IConnectionStatusCallback,SoftKeyboardUtil.OnSoftKeyboardChangeListener,View.OnFocusChangeListener {

	
	/**
	 * Side-menu container. The title head image opens it. onResume closes it, and so does
	 * processExtraData when an intent carries a roster. The chat flow's selection decides whether
	 * it can be dragged.
	 */
	@ViewInject(R.id.main_left_draglayout)
	private DragLayout dl ;
	//标题
	@ViewInject(R.id.main_titile_user_head_image)
	private SimpleDraweeView main_title_image;
	@ViewInject(R.id.main_left_title_user_head_image)
	private SimpleDraweeView main_left_title_image;
	@ViewInject(R.id.activity_main_left_menu_patient_nickname)
	private TextView patientNickName;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always exceeds the 2000 ms window.
	 */
	private long mExitTime;
	/**
	 * Shows the number of unread rosters. The roster popup's item click parses this text as an
	 * integer, so it should only ever hold digits.
	 */
	@ViewInject(R.id.main_title_unread_count_text)
	private TextView unreadCount;
	
	
	
	
	//底部输入栏
	@ViewInject(R.id.main_bottom_meau_layout)
	private LinearLayout bottomMenuLayout;
	@ViewInject(R.id.main_iv_send_message_type_text)
	private ImageView sendMessageText;
	@ViewInject(R.id.main_iv_send_message_type_photo)
	private ImageView sendMessagePhoto;
	@ViewInject(R.id.main_activity_input_text)
	private EditText inputMsg;
	@ViewInject(R.id.main_activity_bottom_layout)
	private LinearLayout sendMsgLayout;
	@ViewInject(R.id.main_activity_image_record)
	private VoiceRecorderButton recordImage;
	@ViewInject(R.id.main_activity_text_prompt)
	private TextView recordPrompt;
	@ViewInject(R.id.main_activity_send_text_msg)
	private Button sendTextMsg;
	@ViewInject(R.id.main_activity_ripple_bg)
	private RippleBackground rippleBg;
	@ViewInject(R.id.main_roster_im_layout)
	private RelativeLayout main_roster_im_layout;
	@ViewInject(R.id.main_solo_im_layout)
	private RelativeLayout main_solo_im_layout;
	/**
	 * Made INVISIBLE while the solo overlay or the roster popup is up, and made visible again when
	 * they close.
	 */
	@ViewInject(R.id.mian_title_layout)
	private RelativeLayout titleLayout;
	@ViewInject(R.id.solo_im_doctor_header_image)
	private SimpleDraweeView headview;
	@ViewInject(R.id.solo_im_doctor_name_text)
	private TextView nameView;
	@ViewInject(R.id.solo_im_doctor_profession_text)
	private TextView professionView;
	@ViewInject(R.id.solo_im_close_menu_image)
	private ImageView closeView;
	//未读消息数目控件
	private TextView unReadCountView;

	@ViewInject(R.id.main_left_user_info_my_order_layout)
	private LinearLayout orderLayout;
	@ViewInject(R.id.main_left_user_info_my_dossier_layout)
	private LinearLayout dossierLayout;
	@ViewInject(R.id.main_left_user_info_my_contacts_layout)
	private LinearLayout contactsLayout;
	@ViewInject(R.id.main_left_user_info_my_feedback_layout)
	private LinearLayout feedbackLayout;
	@ViewInject(R.id.main_left_user_info_my_set_layout)
	private LinearLayout setLayout;

	/**
	 * Order badge text. The push receiver increments it and the order-list click resets it to "0".
	 */
	@ViewInject(R.id.main_left_my_order_count_text)
	private TextView myOrderCount;
	@ViewInject(R.id.main_left_my_cases_count_text)
	private TextView myCaseCount;
	@ViewInject(R.id.main_titile_unread_view)
	private ImageView unreadView;

	/**
	 * Half the screen height in pixels, set in init. It is the solo layout's height while the
	 * keyboard is hidden.
	 */
	private int popHeight;

	private RosterAdapter rosterAdapter;
	private ChatAdapter chatAdapter;

	private View soloView;
	private View rosterView;
	private PopupWindow soloPopwindow;
	private PopupWindow rosterPopwindow;

	private RosterDBUtil rosterDBUtil;
	private ChatDBUtil chatDBUtil;
	
	@ViewInject(R.id.main_title_nearby_doctor_image)
	private ImageView nearbyImage;
	@ViewInject(R.id.main_touth_layout)
	private MyRelativeLayout main_touth_layout;

	/**
	 * Length of the last voice recording. It is cast to int when sent, so 3.7 becomes 3.
	 */
	private float seconds;
	private String path;
	/**
	 * Roster currently shown in the solo overlay. receiverMessage marks it read when a message
	 * arrives while the overlay is open.
	 */
	private Roster showRoster;
	private int keyBoardHeight;

	/**
	 * JID of the doctor in the current solo conversation. Every chat-message send addresses it.
	 */
	String fromJid;
	private MessgaeBroadcastReceiver messgaeBroadcastReceiver;
	private List<Roster> rosters;
	private String textMsg;
	private FancyCoverFlow msgDetailView;

	private String phoneNum;
	private PopupWindow groupPopwindow;
	/**
	 * Reused lists of files to upload. Each send clears and refills them, and the resend callback
	 * re-runs the send from these fields.
	 */
	private ArrayList<File> fileList;
	private ArrayList<File> fileListMp3;
	/**
	 * Filled by getNotificationCount's network callback and read only by mHandler's message 2.
	 */
	private Badge badge;

	/**
	 * Request code for the photo picker and previewPhoto. onActivityResult acts only on this code.
	 */
	public static final int REQUEST_CODE = 1;
	public static final int INFO_REQUEST_CODE = 2;

	/**
	 * Only delegates to the superclass with the same arguments.
	 */
	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent,
			int flagsMask, int flagsValues, int extraFlags)
			throws IntentSender.SendIntentException {
		super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues,
				extraFlags);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_main_layout);
	}

	/**
	 * Wires the recorder, the text watcher, the head-image click, the drag listener and the resend
	 * callback. The ViewInject fields must already be bound when this runs.
	 */
	@Override
	public void initListener() {
		inputMsg.setOnFocusChangeListener(this);
		// Keyboard show and hide events arrive in onSoftKeyBoardChange.
		SoftKeyboardUtil.observeSoftKeyboard(this,this);
		
		// The recorder states map onto setViewVisible(sendMsg, bottomMenu, record). While
		// recording, only the record button stays visible. Cancel and finish bring back the menu
		// and the record button.
		recordImage
				.setOnAudioRecorderListener(new VoiceRecorderButton.AudioRecorderListener() {

					@Override
					public void wantRecording() {
						recordPrompt.setVisibility(View.GONE);
					}

					@Override
					public void wantCancel() {
						recordPrompt.setVisibility(View.VISIBLE);
					}

					@Override
					public void onStart() {
						
						rippleBg.startRippleAnimation();
						setViewVisible(false,false,true);
						
						
					}

					@Override
					public void tooShort() {
						// A recording that is too short resets the UI exactly as a cancel does.
						onCancel();
					}

					@Override
					public void onCancel() {
						
						recordPrompt.setVisibility(View.GONE);
						rippleBg.stopRippleAnimation();
						setViewVisible(false,true,true);
					}

					@Override
					public void onFinish(float seconds, String filePath) {
						
						// The menu is restored before sending. fileListMp3 is then rebuilt to hold
						// only the new file, so sendMp3Msg and any later resend upload just this
						// recording.
						setViewVisible(false,true,true);
						rippleBg.stopRippleAnimation();
						MainActivity.this.seconds = seconds;
						path = filePath;
						if (fileListMp3 == null) {
							fileListMp3 = new ArrayList<File>();
						}
						fileListMp3.clear();
						fileListMp3.add(new File(path));
						sendMp3Msg();
						
					}
				});
		
		inputMsg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button is marked selected only while the input holds at least one
				// character.
				sendTextMsg.setSelected(TextUtils.isEmpty(s)?false:true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// 监听左侧头像
		main_title_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dl.open();
			}
		});
		dl.setDragListener(new MyDragListener());
		
		// Resend codes: 1 is voice, 2 is text, 3 is photos. They match the first argument given to
		// showReSendMediaMsg and showReSendMsg below. Each one re-runs a send from the stored
		// fields.
		DialogManager.setIReSendMsg(new DialogManager.IReSendMsg() {
			
			@Override
			public void resendMsg(int type) {
				switch (type) {
				case 1:
					sendMp3Msg();
					break;
				case 2:
					sendText();
					break;
				case 3:
					sendPhotos();
					break;

				default:
					break;
				}
			}
		});

	}
	
	//发送MP3消息
	private void sendMp3Msg(){
		// Solo overlay visible: the recording is uploaded to the file endpoint and each returned
		// URL is sent as a voice chat message to fromJid; a failure only shows a toast. Otherwise
		// the file is posted as a consultation, and a failure opens the resend dialog with code 1.
		SendMediaMsgProtocol protocol;
		if(main_solo_im_layout.getVisibility() == View.VISIBLE){
			protocol = new SendMediaMsgProtocol("/mobile/v3.0/patient/openfireFile", IMFileInfo.class,  getToken(), fileListMp3, new HttpHelper.IHttpCallBack<IMFileInfo>() {
				
				@Override
				public void getResult(IMFileInfo t) {
						for (int i = 0; i < t.getData().getFileurl().size(); i++) {
							// Sends one chat message for each URL in the response, with the
							// recording length truncated to whole seconds.
							mXxService.sendMessage(getUserInfo().getRealname(), getUserInfo().getUser_photo_url(), 1, BroadcastConst.SEND_IM_MESSAGE_ACTIONTYPE,BroadcastConst.SEND_IM_MESSAGE_VOICE_TYPE, fromJid, "", t.getData().getFileurl().get(i), t.getData().getFileurl().get(i), "", (int) seconds, 0, 0);
						}
				}
				
				@Override
				public void requestFailed(String msg) {
					UIUtils.showToast(msg);
				}
			});
		}else{
			protocol = new SendMediaMsgProtocol("/mobile/v3.0/patient/publisconsult", BaseInfo.class, getToken(), fileListMp3, new HttpHelper.IHttpCallBack<BaseInfo>() {

				@Override
				public void getResult(BaseInfo t) {
					UIUtils.showToast("发送语音消息成功");
					
				}

				@Override
				public void requestFailed(String msg) {
					DialogManager.showReSendMediaMsg(1,fileListMp3);
				}
						});
		}
		protocol.loadNet();
	}
	
	/**
	 * The solo layout is resized only if soloView was inflated and is visible. With the keyboard
	 * up, the height is the full screen minus the keyboard and the input bar: for a 1920 px screen
	 * (popHeight 960), an 800 px keyboard and a 120 px bar, that gives 1920-800-120 = 1000. With
	 * the keyboard hidden it goes back to 960.
	 */
	@Override
	public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
		if(soloView!=null){
			if(soloView.getVisibility() == View.VISIBLE){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) main_solo_im_layout.getLayoutParams();
				if(visible){
					// If the layout has no params yet, new ones are created; otherwise the
					// existing ones are changed in place.
					if (layoutParams == null) {
						layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, popHeight*2-softKeybardHeight-sendMsgLayout.getHeight());
					}else{
						layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
						layoutParams.height = popHeight*2-softKeybardHeight-sendMsgLayout.getHeight();
					}
				}else{
					if (layoutParams == null) {
						layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, popHeight);
					}else{
						layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
						layoutParams.height = popHeight;
					}
				}
				main_solo_im_layout.setLayoutParams(layoutParams);
			}
		}
	}
	
	/**
	 * Order matters. EventBus registration enables onEventMainThread. popHeight must be set before
	 * any keyboard change. The receivers and the service binding must exist before new messages or
	 * sends arrive. processExtraData may open the solo overlay before the unread count is read
	 * from the database.
	 */
	@Override
	public void init() {
		EventBus.getDefault().register(this);
		rosterDBUtil = RosterDBUtil.getInstance(this);
		chatDBUtil = ChatDBUtil.getInstance(this);
		
		phoneNum = this.getIntent().getStringExtra("phoneNum");
		
		// Uses the second element of ScreenUtil.getScreenPx, halved.
		popHeight = ScreenUtil.getScreenPx(this)[1] / 2;

		setHeadPhoto();
		LogUtils.w("切换账号时的realname----"+getUserInfo().getRealname());
		// With no real name, the nickname falls back to a form of the login phone number.
		if(TextUtils.isEmpty(getUserInfo().getRealname())){
			patientNickName.setText(UIUtils.getDefaultPhoneNum(phoneNum));
		}else{
			patientNickName.setText(getUserInfo().getRealname());
		}
		// 注册广播消息
		IntentFilter newMsg = new IntentFilter(BroadcastConst.ACTION_NEW_MSG);
		// One receiver instance handles three actions. Each registration requires senders to hold
		// the app broadcast permission, and the single unregisterReceiver in onDestroy removes all
		// three filters.
		IntentFilter showWindow = new IntentFilter(BroadcastConst.ACTION_SHOW_PAY_WINDOW);
		IntentFilter pushMsg = new IntentFilter(BroadcastConst.PUSH_MESSAGE_ACTION);
		messgaeBroadcastReceiver = new MessgaeBroadcastReceiver();
		registerReceiver(messgaeBroadcastReceiver, newMsg, BroadcastConst.PERMISSION_APP_BROADCAST, null);
		registerReceiver(messgaeBroadcastReceiver, showWindow, BroadcastConst.PERMISSION_APP_BROADCAST, null);
		registerReceiver(messgaeBroadcastReceiver, pushMsg, BroadcastConst.PERMISSION_APP_BROADCAST, null);

		// 绑定XMPP服务
		bindXMPPService();
		//获取unread
		mHandler.sendEmptyMessage(1);
		
		processExtraData();
		rosters = rosterDBUtil.queryRosterList(getUserInfo().getUid(), BroadcastConst.MESSAGE_UNREAD);
		// Zero unread rosters hides the title counter. For example, 2 unread shows "2".
		if (rosters.size() > 0) {
			unreadCount.setVisibility(View.VISIBLE);
			unreadCount.setText("" + rosters.size());
		} else {
			unreadCount.setVisibility(View.GONE);
		}
		
		//检测是否需要更新版本
		checkNewVersion();
	}
	
	/**
	 * Sends the installed version name. The update dialog appears only when BaseActivity's check
	 * of the response data returns LoadResult.SUCCEDD; a failure is only logged.
	 */
	private void checkNewVersion(){
		VersionUpdateProtocol protocol = new VersionUpdateProtocol(UIUtils.getVersionName(), new HttpHelper.IHttpCallBack<VersionUpdate>() {

			@Override
			public void getResult(VersionUpdate t) {
				if(LoadResult.SUCCEDD.getValue() == check(t.getData()).getValue()){
					DialogManager.showNewVersionDialog(t);
				}
			}

			@Override
			public void requestFailed(String msg) {
				LogUtils.e(msg);
			}
		});
		protocol.loadNet();
	}
	
	
	

	/**
	 * Message 1 starts the badge request. Message 2 applies the fetched badge to the views, so the
	 * network callback's result is handled through this handler.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getNotificationCount(getToken());
				break;
			case 2:
				// The red dot shows if either count is positive, and each count shows on its own
				// when it is positive. For example, cases 2 and orders 0 show the dot and "2" on
				// cases, and hide the order count.
				if(badge!=null){
					if(badge.getCase_count()+badge.getOrder_count()>0){
						unreadView.setVisibility(View.VISIBLE);
					}else{
						unreadView.setVisibility(View.GONE);
					}
					if(badge.getOrder_count()>0){
						myOrderCount.setVisibility(View.VISIBLE);
						myOrderCount.setText(""+badge.getOrder_count());
					}else{
						myOrderCount.setVisibility(View.GONE);
					}
					if(badge.getCase_count()>0){
						myCaseCount.setVisibility(View.VISIBLE);
						myCaseCount.setText(""+badge.getCase_count());
					}else{
						myCaseCount.setVisibility(View.GONE);
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Posts the token and reads the "data" object. Key "10101" fills the case count and "10201"
	 * the order count; a missing key is skipped. Any parse exception is logged and leaves the
	 * views as they were.
	 */
	private void getNotificationCount(String token){
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		HttpHelper.submitData("https://api.example/mobile/v3.0/patient/initbadge" , params, new HttpHelper.IHttpCallBack<String>() {
			
			// Only calls the superclass clone.
			@Override
			protected Object clone() throws CloneNotSupportedException {
				
				return super.clone();
			}

			@Override
			public void getResult(String t) {
				try {
					LogUtils.e(t);
					JSONObject json = new JSONObject(t);
					JSONObject jsonBadge = json.getJSONObject("data");
					badge = new Badge();
					if(jsonBadge.has("10101")){
						badge.setCase_count(jsonBadge.getInt("10101"));
					}
					if(jsonBadge.has("10201")){
						badge.setOrder_count(jsonBadge.getInt("10201"));
					}
					// The UI update happens in mHandler's message 2 handler.
					mHandler.sendEmptyMessage(2);
				}catch(Exception e){
					LogUtils.e("initbadge: " + e);
				}
			}
			
			@Override
			public void requestFailed(String msg) {
				
			}
		});
	}

	// 绑定XMPP service
	protected void bindXMPPService() {
		// If user info exists, the intent's data is the user's JID. BIND_AUTO_CREATE creates the
		// service if needed. Both init and onNewIntent call this with the same connection object.
		Intent mServiceIntent = new Intent(this, XXService.class);
		if (getUserInfo() != null){
			LogUtils.e("bindXMPPService()---------------");
			Uri chatURI = Uri.parse(getUserInfo().getJid());
			mServiceIntent.setData(chatURI);
		}
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	// 取消绑定XMPP service
	protected void unbindXMPPService() {
		// Unbinding a connection that is not bound throws IllegalArgumentException, which is
		// ignored here.
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Stays null until onServiceConnected and is reset on disconnect. The solo-mode send paths
	 * call it directly.
	 */
	private XXService mXxService;

	/**
	 * On connect, this activity registers for status callbacks. If the service is not yet
	 * authenticated, it logs in with the user's JID, but only when both account and password are
	 * non-empty.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mXxService = ((XXService.XXBinder) binder).getService();
			mXxService.registerConnectionStatusCallback(MainActivity.this);

			if (!mXxService.isAuthenticated()) {
				String account = null;
				if (getUserInfo() != null) {
					account = getUserInfo().getJid();
				}
				String password = "XMPP_PASSWORD_PLACEHOLDER";
				if (!TextUtils.isEmpty(account)
						&& !TextUtils.isEmpty(password)) {

					mXxService.Login(account, password);
				}
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

	};

	/**
	 * Connection status changes arrive here, but nothing on screen reacts to them.
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		
	}

	// 接收到新消息的处理
	private void receiverMessage(String fromJid) {
		// The unread list drives the counters. The pay-type roster for the sender is the one
		// opened when a new solo overlay is needed.
		rosters = rosterDBUtil.queryRosterList(getUserInfo().getUid(),
				BroadcastConst.MESSAGE_UNREAD);
		Roster roster = rosterDBUtil.queryRoster(fromJid, BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE);
		// With no overlay shown, the counter is updated and the sender's conversation opens in the
		// solo overlay.
		if (main_roster_im_layout.getVisibility() == View.GONE
				&& main_solo_im_layout.getVisibility() == View.GONE) {
			unreadCount.setVisibility(View.VISIBLE);
			unreadCount.setText("" + rosters.size());
			showSoloImMenuPopwindow(roster,rosters);
		} else {
			//查看多签图层是否打开，如果打开
			if(rosterPopwindow!=null){
				if(rosterPopwindow.isShowing()){
					rosterAdapter.setRosters(rosterDBUtil.queryRosterList(getUserInfo().getUid(),
							BroadcastConst.MESSAGE_UNREAD));
					rosterAdapter.notifyDataSetChanged();
				}
			}else if(soloView!=null){
				//单签图层打开显示
				if(main_solo_im_layout.getVisibility() == View.VISIBLE){
					//修改状态为已读
					showRoster.setIsRead(1);
					rosterDBUtil.updateRoster(showRoster);
					//刷新单签页面
					rosters = rosterDBUtil.queryRosterList(getUserInfo().getUid(), BroadcastConst.MESSAGE_UNREAD);
					if(unReadCountView!=null){
						if(rosters.size()<=0){
							unReadCountView.setVisibility(View.GONE);
							unreadCount.setVisibility(View.GONE);
						}else{
							unReadCountView.setVisibility(View.VISIBLE);
							unreadCount.setVisibility(View.VISIBLE);
							unReadCountView.setText(""+rosters.size());
							unreadCount.setText(""+rosters.size());
						}
					}
					if(chatAdapter == null){
						chatAdapter = new ChatAdapter(mContext, chatDBUtil.queryChatMessages(showRoster.getDoctor().getDocJid(), BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE));
					}else{
						chatAdapter.setChatMessages(chatDBUtil.queryChatMessages(showRoster.getDoctor().getDocJid(), BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE));
						chatAdapter.notifyDataSetChanged();
					}
					// Re-sets the adapter, jumps to the newest message and reapplies the same flow
					// settings used in showSoloImMenuPopwindow.
					msgDetailView.setAdapter(chatAdapter);
					msgDetailView.setSelection(chatAdapter.getCount() - 1);
					msgDetailView.setUnselectedAlpha(0.0f);
					msgDetailView.setUnselectedSaturation(0.0f);
					msgDetailView.setUnselectedScale(1f);
					msgDetailView.setSpacing(40);
					msgDetailView.setMaxRotation(0);
					msgDetailView.setScaleDownGravity(1.0f);
					msgDetailView.setActionDistance(Integer.MAX_VALUE);
				}else{
					showSoloImMenuPopwindow(roster,rosters);
				}
			}else{
				showSoloImMenuPopwindow(roster,rosters);
			}
		}
	}
	/**
	 * 多签poppwindow
	 * @param rosters
	 */
	private void showRosterPopwindow(final List<Roster> rosters) {
		// The inflated view is reused across calls. A new popup is built each time after a
		// dismissal, because onDismiss nulls rosterPopwindow.
		titleLayout.setVisibility(View.INVISIBLE);
		if (rosterView == null) {
			rosterView = this.getLayoutInflater().inflate(
					R.layout.roster_menu_layout, null, false);
		}
		if (rosterPopwindow == null) {
			rosterPopwindow = new PopupWindow(rosterView,
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		}
		HorizontalListView rosterListView = (HorizontalListView) rosterView
				.findViewById(R.id.main_roster_horizontalListView);
		if (rosterAdapter == null) {
			rosterAdapter = new RosterAdapter(mContext, rosters);
		} else {
			rosterAdapter.setRosters(rosters);
			rosterAdapter.notifyDataSetChanged();
		}
		rosterListView.setAdapter(rosterAdapter);

		rosterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dissRosterPopwindow();
				// Lowers the title count by one: "3" becomes 2, and "1" becomes 0 and is hidden.
				// showSoloImMenuPopwindow then resets the count from the database.
				int count = Integer.parseInt(unreadCount.getText().toString().trim()) -1;
				if(count<=0){
					unreadCount.setVisibility(View.GONE);
				}else{
					unreadCount.setVisibility(View.VISIBLE);
					unreadCount.setText(""+count);
				}
				showSoloImMenuPopwindow((Roster) parent.getItemAtPosition(position),rosters);
			}
		});
		rosterPopwindow.setAnimationStyle(R.style.AnimationFade);
		rosterPopwindow.setFocusable(true);
		// Giving the focusable popup a background drawable lets outside touches and the back key
		// dismiss it.
		rosterPopwindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is anchored at the top of the window's decor view; mContext must be this
		// Activity for the cast.
		rosterPopwindow.showAtLocation(((Activity) mContext).getWindow()
				.getDecorView(), Gravity.TOP, 0, 0);
		rosterPopwindow.update();
		// Nulls the field so the next call builds a fresh popup. The title comes back only if the
		// solo overlay is not also showing.
		rosterPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rosterPopwindow = null;
				if (main_solo_im_layout.getVisibility() == View.GONE) {
					titleLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * 单签图层
	 */
	private void showSoloImMenuPopwindow(final Roster roster,List<Roster> rosters) {
		// showRoster and fromJid are set first, because the send paths and receiverMessage read
		// them while this conversation is shown.
		showRoster = roster;
		fromJid = roster.getDoctor().getDocJid();
		titleLayout.setVisibility(View.INVISIBLE);
		main_solo_im_layout.setVisibility(View.VISIBLE);
		if (soloView == null) {
			soloView = this.getLayoutInflater().inflate(
					R.layout.solo_im_menu_layout, null, false);
		}
		// soloView is inflated once and re-added on each call. Removing the children first avoids
		// adding a view that already has a parent, which would throw.
		main_solo_im_layout.removeAllViews();
		SimpleDraweeView headview = (SimpleDraweeView) soloView.findViewById(R.id.solo_im_doctor_header_image);
		TextView nameView = (TextView) soloView.findViewById(R.id.solo_im_doctor_name_text);
		TextView professionView = (TextView) soloView.findViewById(R.id.solo_im_doctor_profession_text);
		unReadCountView = (TextView) soloView.findViewById(R.id.solo_im_doctors_unread_message_count_text);
		msgDetailView = (FancyCoverFlow) soloView.findViewById(R.id.solo_im_message_fancycoverflow);
		ImageView closeView = (ImageView) soloView.findViewById(R.id.solo_im_close_menu_image);
		Uri uri;
		if (TextUtils.isEmpty(roster.getDoctor().getDocHeaderUrl())) {
			uri = Uri.parse("res://"+UIUtils.getPackageName()+"/"+R.drawable.default_img_ios);
		}else{
			uri = Uri.parse(roster.getDoctor().getDocHeaderUrl());
		}
		headview.setImageURI(uri);
		nameView.setText(roster.getDoctor().getDocName());
		// Falls back to the desk-work text when the profession is empty.
		if (TextUtils.isEmpty(roster.getDoctor().getDocProfession())) {
			professionView.setText(roster.getDoctor().getDocDeskWork());
		} else {
			professionView.setText(roster.getDoctor().getDocProfession());
		}
		// The rosters argument is used only in this log line; the counts below come from the
		// database.
		LogUtils.e("rosters.size () -------   "+rosters.size());
		//处理未读
		roster.setIsRead(1);
		rosterDBUtil.updateRoster(roster);
		
		List<Roster> list = rosterDBUtil.queryRosterList(getUserInfo().getUid(), BroadcastConst.MESSAGE_UNREAD);
		if(list.size()<=0){
			unReadCountView.setVisibility(View.GONE);
			unreadCount.setVisibility(View.GONE);
		}else{
			unReadCountView.setVisibility(View.VISIBLE);
			unReadCountView.setText(""+list.size());
			unreadCount.setVisibility(View.VISIBLE);
			unreadCount.setText(""+list.size());
		}
		if(chatAdapter == null){
			// Loads the pay-type chat history for this doctor's JID, creating the adapter on first
			// use.
			chatAdapter = new ChatAdapter(mContext, chatDBUtil.queryChatMessages(roster.getDoctor().getDocJid(), BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE));
		}else{
			chatAdapter.setChatMessages(chatDBUtil.queryChatMessages(roster.getDoctor().getDocJid(), BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE));
			chatAdapter.notifyDataSetChanged();
		}
		msgDetailView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The side menu can be dragged only while the first message is selected; selecting
				// any later message locks it.
				if(position == 0){
					dl.setDrag(true);
				}else{
					dl.setDrag(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		msgDetailView.setAdapter(chatAdapter);
		// Starts at the newest message. The settings below hide unselected items (alpha 0), keep
		// them unscaled and unrotated, and space them 40 apart.
		msgDetailView.setSelection(chatAdapter.getCount() - 1);
		msgDetailView.setUnselectedAlpha(0.0f);
		msgDetailView.setUnselectedSaturation(0.0f);
		msgDetailView.setUnselectedScale(1f);
		msgDetailView.setSpacing(40);
		msgDetailView.setMaxRotation(0);
		msgDetailView.setScaleDownGravity(1.0f);
		msgDetailView.setActionDistance(Integer.MAX_VALUE);
		main_solo_im_layout.addView(soloView);
		// 关闭事件
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				main_solo_im_layout.removeAllViews();
				main_solo_im_layout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.VISIBLE);
				chatDBUtil.deleteChatMessage(roster.getDoctor().getDocJid());
			}
		});
		// 多签事件
		unReadCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRosterPopwindow(rosterDBUtil.queryRosterList(
						getUserInfo().getUid(), BroadcastConst.MESSAGE_UNREAD));
			}
		});
		// 跳转到医生详情界面
		headview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						DocInfoActivity.class);
				// The doctor activity receives only the part of the JID before "@".
				intent.putExtra("uid", splitJidAndServer(roster.getDoctor().getDocJid()));
				intent.putExtra("docName", roster.getDoctor().getDocName());
				intent.putExtra("job", "");
				startActivity(intent);
			}
		});
	}
	// 关闭多签界面
	private void dissRosterPopwindow() {
		// Dismissing also runs onDismiss. Unlike onDismiss, this always shows the title again.
		if (rosterPopwindow != null) {
			rosterPopwindow.dismiss();
			rosterPopwindow = null;
		}
		titleLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Played on the title head image each time the side menu closes.
	 */
	private void shake() {
		Animation shake = AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.main_left_shake);
		main_title_image.startAnimation(shake);
	}
	
	@OnClick(value={R.id.main_title_unread_count_text})
	private void main_title_unread_count_textClick(View view){
		showRosterPopwindow(rosterDBUtil.queryRosterList(
				getUserInfo().getUid(), BroadcastConst.MESSAGE_UNREAD));
	}
	
	@OnClick(value={R.id.main_left_title_user_head_image})
	private void main_left_title_user_head_imageClicl(View view){
		//点击跳转个人基本信息界面
		Intent intent = new Intent(MainActivity.this, PersonalCenterActivity.class);
		startActivityForResult(intent,INFO_REQUEST_CODE);
	}
	
	@OnClick(value={R.id.main_left_user_info_my_order_layout})
	private void main_left_user_info_my_order_layoutClick(View view){
		//点击跳转我的工单界面
		Intent intent = new Intent(MainActivity.this, MyOrderListActivity.class);
		// The current count text is handed over before it is cleared. The red dot stays only while
		// the case badge is still visible. "0" becomes the base that the push receiver increments,
		// so the next push shows 1.
		intent.putExtra("count", myOrderCount.getText().toString().trim());
		startActivity(intent);
		myOrderCount.setVisibility(View.GONE);
		if(myOrderCount.getVisibility() == View.GONE&&myCaseCount.getVisibility() == View.GONE){
			unreadView.setVisibility(View.GONE);
		}else{
			unreadView.setVisibility(View.VISIBLE);
		}
		myOrderCount.setText("0");
	}
	
	@OnClick(value={R.id.main_left_user_info_my_dossier_layout})
	private void main_left_user_info_my_dossier_layoutClick(View view){
		//点击跳转我的病例档案
		Intent intent = new Intent(MainActivity.this, MyCaseListActivity.class);
		// Same as the order handler, applied to the case badge.
		intent.putExtra("count", myCaseCount.getText().toString().trim());
		startActivity(intent);
		myCaseCount.setVisibility(View.GONE);
		if(myOrderCount.getVisibility() == View.GONE&&myCaseCount.getVisibility() == View.GONE){
			unreadView.setVisibility(View.GONE);
		}else{
			unreadView.setVisibility(View.VISIBLE);
		}
		myCaseCount.setText("0");
	}
	
	@OnClick(value={R.id.main_left_user_info_my_contacts_layout})
	private void main_left_user_info_my_contacts_layoutClick(View view){
		Intent intent = new Intent(MainActivity.this, MyContactsActivity.class);
		startActivity(intent);
	}
	
	@OnClick(value={R.id.main_left_user_info_my_feedback_layout})
	private void main_left_user_info_my_feedback_layoutClick(View view){
		Intent intent = new Intent(MainActivity.this, FeedBackActivity.class);
		intent.putExtra("type", "feedback");
		startActivity(intent);
	}
	@OnClick(value={R.id.main_left_user_info_my_set_layout})
	private void main_left_user_info_my_set_layoutClick(View view){
		//点击跳转设置
		Intent intent = new Intent(MainActivity.this, SettingActivity.class);
		startActivity(intent);
	}
	
	@OnClick(value = { R.id.main_iv_send_message_type_photo })
	private void choosePhoto(View v) {
		//点击选择图片
		showPhotoDialog();
	}
	/**
	 * Shows the text bar and hides the menu and the record button, then focuses the input and
	 * opens the keyboard.
	 */
	@OnClick(value = { R.id.main_iv_send_message_type_text })
	private void chooseText(View v) {
		//点击选择文字输入方式
		setViewVisible(true, false, false);
		UIUtils.findFocus(inputMsg);
		showSoft(inputMsg);
		
	}

	@OnClick(value = { R.id.main_title_nearby_doctor_image })
	private void nearbyDoctor(View v) {
		//点击跳转至附近的医生界面
		Intent i = new Intent(MainActivity.this, NearbyDoctorListActivity.class);
		startActivity(i);
	}

	/**
	 * Set from the picker result. sendPhotos reads it, and so does the code 3 resend, so it must
	 * be set before either runs.
	 */
	private List<String> photoPaths = null;
	
	/**
	 * Lets the user pick up to 9 photos, with a camera option; the result returns under
	 * REQUEST_CODE.
	 */
	private void showPhotoDialog() {
		PhotoPickerIntent intent = new PhotoPickerIntent(this);
		intent.setPhotoCount(9);
		intent.setShowCamera(true);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful picker result with data sends photos. The paths come from the
		// "SELECTED_PHOTOS" extra. Results for INFO_REQUEST_CODE go only to the superclass.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			if (data != null) {
				photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
				sendPhotos();
				
			}
		} 
	}

	/**
	 * Uses the picker's request code, so a confirmed preview also ends in sendPhotos.
	 */
	public void previewPhoto(Intent intent) {
		startActivityForResult(intent, REQUEST_CODE);
	}

	@OnClick(value = { R.id.main_activity_send_text_msg })
	private void sendTextMsg(View v) {
		//点击发送文本
		textMsg = inputMsg.getText().toString().trim();
		sendText();
		inputMsg.setText("");
	}

	/**
	 * Each flag maps to VISIBLE or GONE for the input bar, the bottom menu and the record button,
	 * in that order.
	 */
	private void setViewVisible(boolean sendMsg,boolean bottomMenu,boolean record){
		sendMsgLayout.setVisibility(sendMsg?View.VISIBLE:View.GONE);
		bottomMenuLayout.setVisibility(bottomMenu?View.VISIBLE:View.GONE);
		recordImage.setVisibility(record?View.VISIBLE:View.GONE);
	}
	
	//设置主界面和侧边栏头视图
	private void setHeadPhoto(){
		// Both head images get the same URI, using the default icon when the user has no photo
		// URL.
		Uri uri ;
		String photoPath = getUserInfo().getUser_photo_url();
		if(TextUtils.isEmpty(photoPath)){
			uri = Uri.parse("res://"+UIUtils.getPackageName()+"/"+R.drawable.default_icon);
		}else{
			uri = Uri.parse(photoPath);
		}
		main_title_image.setImageURI(uri);
		main_left_title_image.setImageURI(uri);
	}
	private void sendPhotos(){
		// fileList is rebuilt from photoPaths on every call, including resends.
		if(fileList == null){
			fileList = new ArrayList<File>();
		}else{
			fileList.clear();
		}
		for (int i = 0; i < photoPaths.size(); i++) {
			fileList.add(new File(photoPaths.get(i)));
		}
		//发送图片
		SendMediaMsgProtocol protocol;
		if(main_solo_im_layout.getVisibility() == View.VISIBLE){
			// In solo mode each uploaded URL is sent as an image chat message with width and
			// height 200. A failure only shows a toast.
			protocol = new SendMediaMsgProtocol("/mobile/v3.0/patient/openfireFile", IMFileInfo.class,  getToken(), fileList, new HttpHelper.IHttpCallBack<IMFileInfo>() {
				
				@Override
				public void getResult(IMFileInfo t) {
						for (int i = 0; i < t.getData().getFileurl().size(); i++) {
							mXxService.sendMessage(getUserInfo().getRealname(), getUserInfo().getUser_photo_url(), 1, BroadcastConst.SEND_IM_MESSAGE_ACTIONTYPE, BroadcastConst.SEND_IM_MESSAGE_IMAGE_TYPE, fromJid, "", t.getData().getFileurl().get(i), t.getData().getFileurl().get(i), "", 0, 200, 200);
						}
				}
				
				@Override
				public void requestFailed(String msg) {
					UIUtils.showToast(msg);
				}
			});
		}else{
			// Outside solo mode the photos are posted as a consultation, and a failure opens the
			// resend dialog with code 3.
			protocol = new SendMediaMsgProtocol("/mobile/v3.0/patient/publisconsult", BaseInfo.class, getToken(), fileList, new HttpHelper.IHttpCallBack<BaseInfo>() {

				@Override
				public void getResult(BaseInfo t) {
					UIUtils.showToast("发送图片消息成功");
				}

				@Override
				public void requestFailed(String msg) {
					DialogManager.showReSendMediaMsg(3,fileList);
					
				}
			});
		}
		protocol.loadNet();
	}
	
	
	private void sendText(){
		// In solo mode a non-empty textMsg goes through the bound service only. The consultation
		// branch posts textMsg without that emptiness check.
		if(main_solo_im_layout.getVisibility() == View.VISIBLE){
			if (!TextUtils.isEmpty(textMsg)) {
				mXxService.sendMessage(getUserInfo().getRealname(), getUserInfo().getUser_photo_url(), 1,BroadcastConst.SEND_IM_MESSAGE_ACTIONTYPE, BroadcastConst.SEND_IM_MESSAGE_PATIENT_QUESTION_TYPE, fromJid, textMsg, "", "", "", 0, 0, 0);
			}
		}else{
			SendTextMsgProtocol protocol = new SendTextMsgProtocol(getToken(),textMsg, new HttpHelper.IHttpCallBack<BaseInfo>() {

				@Override
				public void getResult(BaseInfo t) {
					UIUtils.showToast("发送成功");
					inputMsg.setText("");
				}

				@Override
				public void requestFailed(String msg) {
					DialogManager.showReSendMsg(2,textMsg);
				}
			});
			protocol.loadNet();
			// The bottom menu returns and the keyboard hides right after the request starts,
			// without waiting for its result.
			setViewVisible(false,true,true);
			hintSoft(inputMsg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused whenever the screen leaves the foreground.
		MediaPlayManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.e("onResume");
		if (dl != null) {
			dl.close();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes processExtraData read the new intent's extras and not the launch
		// intent's.
		setIntent(intent);
		processExtraData();
		bindXMPPService();
	}
	
	/**
	 * If the intent carries a "roster" extra, the side menu closes and that conversation opens.
	 * The empty list is passed because showSoloImMenuPopwindow only logs its size.
	 */
	private void processExtraData(){
		//处理单签
		Roster imRoster = (Roster) getIntent().getSerializableExtra("roster");
		if (imRoster != null) {
			dl.close();
			fromJid = imRoster.getDoctor().getDocJid();
			showSoloImMenuPopwindow(imRoster,new ArrayList<Roster>());
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes init's EventBus registration, receiver and service binding, and releases the
		// media player.
		EventBus.getDefault().unregister(this);
		MediaPlayManager.release();
		unregisterReceiver(messgaeBroadcastReceiver);
		unbindXMPPService();
		super.onDestroy();
	}
	class MessgaeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			// This local fromJid shadows the field and comes from the broadcast's extra.
			String fromJid = intent.getStringExtra("fromJid");
			if (BroadcastConst.ACTION_NEW_MSG.equals(action)) {
				receiverMessage(fromJid);
			}else if(BroadcastConst.ACTION_SHOW_PAY_WINDOW.equals(action)){
				Intent payIntent = new Intent(MainActivity.this, PaymentActivity.class);
				// The payment screen gets the pay-type roster for the sender and the service_sn
				// extra.
				payIntent.putExtra("roster",rosterDBUtil.queryRosterPay(fromJid, BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE));
				payIntent.putExtra("service_sn", intent.getStringExtra("service_sn"));
				startActivity(payIntent);
			}else if(BroadcastConst.PUSH_MESSAGE_ACTION.equals(action)){
				String type = intent.getStringExtra("type");
				// Any push message shows the red dot. Type "10101" adds one to the case badge and
				// "10201" to the order badge: "2" becomes 3, and empty text starts at 1. Other
				// types only show the dot.
				unreadView.setVisibility(View.VISIBLE);
				int count;
				if("10101".equals(type)){
					if(TextUtils.isEmpty(myCaseCount.getText().toString().trim())){
						count = 1;
					}else{
						count = Integer.parseInt(myCaseCount.getText().toString().trim())+1;
					}
					
					myCaseCount.setVisibility(View.VISIBLE);
					myCaseCount.setText(""+count);
				}else if("10201".equals(type)){
					if(TextUtils.isEmpty(myOrderCount.getText().toString().trim())){
						count = 1;
					}else{
						count = Integer.parseInt(myOrderCount.getText().toString().trim())+1;
					}
					myOrderCount.setVisibility(View.VISIBLE);
					myOrderCount.setText(""+count);
				}
			}
		}
	}

	/**
	 * While the menu is being dragged, the title head image fades out and it shakes once the menu
	 * closes.
	 */
	private class MyDragListener implements DragLayout.DragListener {

		@Override
		public void onOpen() {
		}

		@Override
		public void onClose() {
			shake();
		}

		@Override
		public void onDrag(float percent) {
			// percent 0.25 gives alpha 0.75; a fully open menu (1.0) makes the image invisible.
			ViewHelper.setAlpha(main_title_image, 1 - percent);
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus brings back the menu and hides the keyboard. Gaining focus opens the
		// keyboard and shows only the text bar.
		if(hasFocus == false){
			setViewVisible(false,true,true);
			hintSoft(inputMsg);
		}else{
			showSoft(inputMsg);
			setViewVisible(true,false,false);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN. The event is always passed on to super, so the touch itself
		// still reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				setViewVisible(false,true,true);
				hintSoft(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * vertical bounds; horizontal position is ignored. For a top of 1700 and height 120, y=1750
	 * keeps the keyboard and y=900 hides it. A y exactly at 1700 or 1820 counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {

		boolean shouldHide = false;
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int top = location[1];
			int bottom = top + v.getHeight();

			if (event.getY() > top && event.getY() < bottom) {
				shouldHide = false;
			} else {
				shouldHide = true;
			}
		}
		return shouldHide;
	}
	//jid转换
	public String splitJidAndServer(String account) {
		if (account.contains("@")) {
			String[] accountArray = account.split("@");
			account = accountArray[0];
		}
		return account;
	}
	
	/**
	 * EventBus delivers profile updates here on the main thread. The heads and nickname are
	 * refreshed, with the same phone-number fallback as init.
	 */
	public void onEventMainThread(PatientInfo event){
		main_title_image.setImageURI(UIUtils.getPhotoUri(event.getUser_photo_url()));
		main_left_title_image.setImageURI(UIUtils.getPhotoUri(event.getUser_photo_url()));
		if(TextUtils.isEmpty(event.getRealname())){
			patientNickName.setText(UIUtils.getDefaultPhoneNum(event.getPhoneNum()));
		}else{
			patientNickName.setText(event.getRealname());
		}
	}

	@Override
	public void onBackPressed() {
		// A press at t=10000 shows the toast and stores 10000. A press at 11500 (1500 ms later)
		// opens the home screen instead of finishing this activity.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			//如果点击返回按键两次时间差大于2000毫秒(2秒)，就会提示弹出。
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			Intent i= new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is consumed here and routed to onBackPressed; returning true keeps the default back
		// handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			handled = true;
		}else{
			handled =  super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
