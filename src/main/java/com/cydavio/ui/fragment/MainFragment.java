/*
 * Patient home screen that shows either a default layout or an embedded ChatFragment in
 * chatLayout, switched by showChating from isChating. isChating, mCurrentChatFromJid and
 * mCurrentChatType decide where outgoing text, photos, voice and video go. In a chat, uploads go
 * to the chat file endpoint and each returned URL is sent through MainActivity1.sendMessage.
 * Otherwise they go to the consult endpoint and only a toast follows. Failures open a
 * DialogManager resend dialog whose type code comes back through resendMsg and replays from the
 * stored textMsg, photoPaths, fileListMp3 or fileListVideo. EventBus registration in initListener
 * and the receiver registered in initData are both undone in onDestroy.
 */
package com.cydavio.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydavio.R;
import com.cydavio.adapter.Message_List_Adapter;
import com.cydavio.audiorecorder.AudioDialogManager;
import com.cydavio.base.BaseFragment;
import com.cydavio.bean.Badge;
import com.cydavio.bean.BaseInfo;
import com.cydavio.bean.IMFileInfo;
import com.cydavio.bean.PatientInfo;
import com.cydavio.bean.Roster;
import com.cydavio.broadcast.NewMsgBroadCastReceiver;
import com.cydavio.event.DestroyGroupEvent;
import com.cydavio.event.ICircleMenuEvent;
import com.cydavio.event.NewMsgEvent;
import com.cydavio.event.NotifyMsgAdapterEvent;
import com.cydavio.event.RecordVolumeEvent;
import com.cydavio.event.TalkToDocEvent;
import com.cydavio.manager.DialogManager;
import com.cydavio.protocol.SendMediaMsgProtocol;
import com.cydavio.protocol.SendTextMsgProtocol;
import com.cydavio.smack.db.ChatDBUtil;
import com.cydavio.smack.db.RosterDBUtil;
import com.cydavio.ui.activity.MainActivity1;
import com.cydavio.ui.activity.NearbyDoctorListActivity;
import com.cydavio.ui.activity.RecordVideoActivity;
import com.cydavio.ui.widget.CircleMenu;
import com.cydavio.ui.widget.VoiceRecorderButton;
import com.cydavio.utils.BroadcastConst;
import com.cydavio.utils.HttpHelper;
import com.cydavio.utils.LogUtils;
import com.cydavio.utils.NetworkStateUtils;
import com.cydavio.utils.PhotoPickerIntent;
import com.cydavio.utils.UIUtils;
import com.cydavio.utils.UploadAudioUtils;
import com.cydavio.views.SwipeListView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback target for circle-menu actions, view clicks, DialogManager resend
 * requests and message-list item clicks, so one instance handles input from all of them.
 */
public class MainFragment extends BaseFragment implements ICircleMenuEvent, View.OnClickListener, DialogManager.IReSendMsg, AdapterView.OnItemClickListener {
    private SimpleDraweeView photo;
    private SimpleDraweeView chatPhoto;
    private ImageView closeCurrentChat;
    private ImageView unReadPoint;
    private ImageView nearbyDoctor;
    private FrameLayout chatLayout;
    private CircleMenu circleMenu;
    private FragmentManager fm;
    private ChatFragment chatFragment;
    private RelativeLayout defaultLayout;//默认布局
    /**
     * Paths returned by the photo picker; kept so a resend of type 3 rebuilds fileList from the
     * same paths.
     */
    private ArrayList<String> photoPaths;
    /**
     * True from initTalk until closeCurrentChat; every send method branches on it to pick the chat
     * upload or the consult upload.
     */
    private boolean isChating;
    /**
     * Request code for the photo picker; video recording uses the literal 3 instead.
     */
    public static final int REQUEST_CODE = 1;
    private ChatDBUtil chatDBUtil;
    private RosterDBUtil rosterDBUtil;
    private String mCurrentChatFromJid;//当前聊天的用户jid
    private int mCurrentChatType;//当前聊天类型,单人聊天1,群组聊天2
    private NewMsgBroadCastReceiver receiver;
    private PopupWindow textPop;
    private EditText input;
    /**
     * Last trimmed text from the input popup; kept so a resend of type 2 sends the same text
     * again.
     */
    private String textMsg;
    private TextView send;
    /**
     * Rebuilt from photoPaths on every sendPhotos call; also handed to the resend dialog on
     * failure.
     */
    private ArrayList<File> fileList;//关于用户提问的文件
    /**
     * Holds only the latest recording, because onFinish clears it before adding.
     */
    private ArrayList<File> fileListMp3;
    /**
     * Holds only the latest recorded video, because a new list is made for each recording result.
     */
    private ArrayList<File> fileListVideo;
    private String path;//mp3路径

    private ScrollView emptyView;
    private TextView emptyText;
    private ImageView closeMessageList;
    private SwipeListView listView;
    private List<Roster> rosters;
    private Message_List_Adapter adapter;
    private AudioDialogManager dialogManager;
    private PopupWindow messageListPop;
    private LinearLayout mChatView;
    /**
     * Length of the last recording; it is cast to int when sent, so 3.7 seconds goes out as 3.
     */
    private float seconds;

    // 语音上传结果: arg1 为 1 表示提问上传, 为 2 表示聊天中的语音文件上传
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 200 has a success path. A chat upload (arg1 2) turns each returned URL
            // into a voice message, and a consult upload (arg1 1) only shows a toast.
            switch (msg.what) {
                case 200:
                    if (msg.arg1 == 1) {
                        UIUtils.showToast("发送成功");
                    } else if (msg.arg1 == 2) {
                        IMFileInfo imFileInfo = (IMFileInfo) msg.obj;
                        // One voice message per returned URL, with the URL passed in both file
                        // slots. For example, two URLs produce two messages, both with the same
                        // duration.
                        for (int i = 0; i < imFileInfo.getData().getFileurl().size(); i++) {
                            ((MainActivity1) getActivity()).sendMessage(getUserInfo().getRealname(), getUserInfo().getUser_photo_url(), mCurrentChatType, BroadcastConst.SEND_IM_MESSAGE_ACTIONTYPE, BroadcastConst.SEND_IM_MESSAGE_PATIENT_QUESTION_TYPE, BroadcastConst.SEND_IM_MESSAGE_VOICE_TYPE, mCurrentChatFromJid, "", imFileInfo.getData().getFileurl().get(i), imFileInfo.getData().getFileurl().get(i), "", (int) seconds, 0, 0);
                        }
                    }
                    break;
                case 10024:
                    UIUtils.showToast("服务器无响应");
                    break;
                case 10025:
                    // Type 1 makes resendMsg call sendMp3Msg, which uploads the same fileListMp3
                    // again.
                    DialogManager.showReSendMediaMsg(1, fileListMp3);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View initView() {
        // Only looks up views here; click and menu listeners are attached later in initListener.
        View view = View.inflate(getActivity(), R.layout.fragment_main, null);
        photo = (SimpleDraweeView) view.findViewById(R.id.photo);
        chatPhoto = (SimpleDraweeView) view.findViewById(R.id.current_chat_photo);
        closeCurrentChat = (ImageView) view.findViewById(R.id.close_current_chat);
        unReadPoint = (ImageView) view.findViewById(R.id.unread_point);
        nearbyDoctor = (ImageView) view.findViewById(R.id.nearby_doctor);
        circleMenu = (CircleMenu) view.findViewById(R.id.circle_menu);
        defaultLayout = (RelativeLayout) view.findViewById(R.id.default_layout);
        chatLayout = (FrameLayout) view.findViewById(R.id.chatLayout);
        return view;
    }

    @Override
    public void initData() {
        // isChating is set to false before showChating runs at the end, so the default layout
        // shows first. chatPhoto and closeCurrentChat must already exist from initView.
        dialogManager = new AudioDialogManager(getActivity());
        defaultLayout.setVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.GONE);
        chatDBUtil = ChatDBUtil.getInstance(getActivity());
        rosterDBUtil = RosterDBUtil.getInstance(getActivity());
        isChating = false;
        initNewMsgReceiver();
        // ChatFragment instances are placed into chatLayout and removed through this manager.
        fm = getFragmentManager();
        photo.setImageURI(UIUtils.getPhotoUri(getUserInfo().getUser_photo_url()));
        showChating();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs initData after initView has produced the view, so every view field used there is
        // set.
        initData();
    }

    @Override
    public void initListener() {
        // Needed for every onEventMainThread method below to receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        photo.setOnClickListener(this);
        circleMenu.setICircleMenuEvent(this);
        // DialogManager is told to call resendMsg on this fragment when the user asks to resend.
        DialogManager.setIReSendMsg(this);
        circleMenu.setRecordListener(new VoiceRecorderButton.AudioRecorderListener() {

            @Override
            public void tooShort() {
                dialogManager.tooShort();
                // left up a second so that "too short" is seen
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogManager.dismissDialog();
                    }
                }, 1000);
            }

            @Override
            public void wantRecording() {
                dialogManager.recording();
            }

            @Override
            public void wantCancel() {
                dialogManager.wantToCnacel();
            }

            @Override
            public void onStart() {
                LogUtils.d("onStart");
                dialogManager.showRecordingDialog();
                dialogManager.recording();
            }

            @Override
            public void onCancel() {
                dialogManager.dismissDialog();
            }

            @Override
            public void onFinish(float seconds, String filePath) {
                // Stores the duration and path before sending, because a later resend reuses both
                // through the fields.
                dialogManager.dismissDialog();
                MainFragment.this.seconds = seconds;
                path = filePath;
                if (fileListMp3 == null) {
                    fileListMp3 = new ArrayList<File>();
                }
                // Clearing keeps exactly one file in the list, so a resend sends only this
                // recording.
                fileListMp3.clear();
                fileListMp3.add(new File(path));
                sendMp3Msg();
            }
        });
        closeCurrentChat.setOnClickListener(this);
        nearbyDoctor.setOnClickListener(this);
    }

    private int unReadChatCount = 0;//未读信息数量

    public void onEventMainThread(Badge badge) {
        // The dot shows when the case and order counts together are positive. For example, 0 cases
        // and 2 orders gives 2, so the dot is visible.
        if (badge.getCase_count() + badge.getOrder_count() > 0) {
            unReadPoint.setVisibility(View.VISIBLE);
        } else {
            unReadPoint.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(RecordVolumeEvent event) {
        dialogManager.updateVoiceLevel(event.getVolume());
    }

    public void onEventMainThread(PatientInfo event) {
        photo.setImageURI(UIUtils.getPhotoUri(event.getUser_photo_url()));
    }

    public void onEventMainThread(TalkToDocEvent event) {
        talkTo(event.getFromJid(), event.getChatType(), event.getPhotoUrl());
    }

    public void onEventMainThread(final DestroyGroupEvent event) {
        // The type check runs first, so equals is only reached after initTalk has set the jid for
        // a group chat. The open group is deleted only after the user confirms the dialog. Any
        // other group is deleted at once.
        if (mCurrentChatType == 2 && mCurrentChatFromJid.equals(event.getGroupJid())) {
            DialogManager.showDestroyGroupDialog(getActivity(), new DialogManager.IDestroyGroup() {
                @Override
                public void destroyGroup() {
                    chatDBUtil.deleteGroupChatMessage(event.getGroupJid());
                    rosterDBUtil.deleteRoster(event.getGroupJid());
                    // closeCurrentChat removes the chat fragment and switches the layout back to
                    // the default.
                    closeCurrentChat();
                    isChating = false;
                }
            });
        } else {
            chatDBUtil.deleteGroupChatMessage(event.getGroupJid());
            rosterDBUtil.deleteRoster(event.getGroupJid());
        }
    }

    public void onEventMainThread(NewMsgEvent event) {
        if (isChating) {//当前是在聊天页,判断当前接收信息是不是正在聊天的信息,如果不是就更新未读提示
            // A message for the open chat (same jid and same type) is forwarded by packet id so
            // the chat view can refresh. Any other message instead recomputes the unread dot from
            // rosters in the database.
            if (mCurrentChatFromJid.equals(event.getFromJid()) && mCurrentChatType == event.getChatType()) {
                EventBus.getDefault().post(new NotifyMsgAdapterEvent(mCurrentChatType, event.getPacketId()));
            } else {
                circleMenu.setUnReadChat(rosterDBUtil.queryRosterList(getUserInfo().getUid(), BroadcastConst.MESSAGE_UNREAD).size() > 0 ? true : false);
            }
        } else {//非聊天页接收新消息,更新消息列表的未读提示
            circleMenu.setUnReadChat(rosterDBUtil.queryRosterList(getUserInfo().getUid(), BroadcastConst.MESSAGE_UNREAD).size() > 0 ? true : false);
        }
    }

    private void showCurrentChat(String fromJid, int chatType) {
        initTalk(fromJid, chatType);
        if (1 == mCurrentChatType) {//单人对话
            chatPhoto.setImageURI(UIUtils.getDocPhotoUri(rosterDBUtil.queryRoster(mCurrentChatFromJid, BroadcastConst.SEND_IM_MESSAGE_PATIENT_PAY_TYPE).getDoctor().getDocHeaderUrl()));
        } else if (2 == mCurrentChatType) {//群组对话
            chatPhoto.setImageURI(Uri.parse("res://" + UIUtils.getPackageName() + "/" + R.drawable.default_group_photo));
        }
    }

    /**
     * Uses the photo URL carried by the event and skips the roster lookup that showCurrentChat
     * does.
     */
    private void talkTo(String fromJid, int chatType, String photoUrl) {
        initTalk(fromJid, chatType);
        chatPhoto.setImageURI(UIUtils.getDocPhotoUri(photoUrl));
    }

    private void initTalk(String fromJid, int chatType) {
        // showChating only toggles visibility, so calling it before the jid and type are stored is
        // fine.
        isChating = true;
        showChating();
        mCurrentChatFromJid = fromJid;
        mCurrentChatType = chatType;
        FragmentTransaction ft = fm.beginTransaction();
        // Each call builds a new ChatFragment with fromJid and chatType arguments and replaces
        // whatever is in chatLayout. commitAllowingStateLoss lets this run even after the activity
        // state is saved, for example when the event arrives in the background.
        chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromJid", mCurrentChatFromJid);
        bundle.putInt("chatType", mCurrentChatType);
        chatFragment.setArguments(bundle);
        ft.replace(R.id.chatLayout, chatFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // One call removes all three registrations made in initNewMsgReceiver, since they share
        // one receiver.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void recordVideoOnClick() {
        Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
        // Code 3 is matched in onActivityResult, which reads the path from the "videoPath" extra.
        startActivityForResult(intent, 3);
    }


    @Override
    public void sendTextOnClick() {
        showTextPop();
    }

    private void popupInputMethodWindow(android.os.Handler handler) {
        // The 20 ms delay lets the popup attach before toggleSoftInput flips the keyboard state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 20);

    }

    @Override
    public void sendPhotoOnClick() {
        PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
        // The picker allows up to 9 photos and offers the camera; results come back under
        // REQUEST_CODE.
        intent.setPhotoCount(9);
        intent.setShowCamera(true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void unReadChatOnClick() {
        showMessageListPop();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo:
                ((MainActivity1) getActivity()).openDL();
                break;
            case R.id.nearby_doctor:
                startActivity(new Intent(getActivity(), NearbyDoctorListActivity.class));
                break;
            case R.id.close_current_chat:
                closeCurrentChat();
                break;
            case R.id.close_message_list:
                closeMessageList();
                break;
            case R.id.send:
                // Text that is empty after trimming is ignored, so pressing send with only spaces
                // does nothing.
                textMsg = input.getText().toString().trim();
                if (!TextUtils.isEmpty(textMsg)) {
                    sendText();
                    // dismissTextPop checks isShowing, so this call has no effect if sendText
                    // already closed the popup.
                    dismissTextPop();
                }
                break;
        }
    }

    private void closeMessageList() {
        if (messageListPop != null && messageListPop.isShowing()) {
            messageListPop.dismiss();
        }
    }

    /**
     * Assumes chatFragment was set by an earlier initTalk. It uses a plain commit, unlike
     * initTalk, and then shows the default layout again.
     */
    private void closeCurrentChat() {
        isChating = false;
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(chatFragment);
        ft.commit();
        showChating();
    }

    private void initNewMsgReceiver() {
        receiver = new NewMsgBroadCastReceiver();
        IntentFilter newMsgFilter = new IntentFilter(BroadcastConst.ACTION_NEW_MSG);
        IntentFilter payMsgFilter = new IntentFilter(BroadcastConst.ACTION_SHOW_PAY_WINDOW);
        IntentFilter pushMsgFilter = new IntentFilter(BroadcastConst.PUSH_MESSAGE_ACTION);
        // All three actions share one receiver, and each registration requires the app broadcast
        // permission from senders.
        getActivity().registerReceiver(receiver, newMsgFilter, BroadcastConst.PERMISSION_APP_BROADCAST, null);
        getActivity().registerReceiver(receiver, payMsgFilter, BroadcastConst.PERMISSION_APP_BROADCAST, null);
        getActivity().registerReceiver(receiver, pushMsgFilter, BroadcastConst.PERMISSION_APP_BROADCAST, null);
    }

    private void showChating() {
        if (isChating) {
            // The chat photo and close button use INVISIBLE rather than GONE when hidden, so they
            // keep their space in the layout.
            defaultLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.VISIBLE);
            chatPhoto.setVisibility(View.VISIBLE);
            closeCurrentChat.setVisibility(View.VISIBLE);
        } else {
            defaultLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.GONE);
            chatPhoto.setVisibility(View.INVISIBLE);
            closeCurrentChat.setVisibility(View.INVISIBLE);
        }
    }

    private void showTextPop() {

        // A new popup is built on every call, and input and send are rebound to its views. The
        // non-null background is what lets touches outside the popup close it.
        textPop = new PopupWindow(getActivity());
        View popView = View.inflate(getActivity(), R.layout.pop_input_text, null);
        textPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textPop.setBackgroundDrawable(new BitmapDrawable());
        textPop.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        input = (EditText) popView.findViewById(R.id.input);
        send = (TextView) popView.findViewById(R.id.send);
        send.setEnabled(true);
        send.setOnClickListener(this);
        // ADJUST_RESIZE lets the bottom-anchored popup sit above the keyboard once it opens.
        textPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        textPop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        textPop.setFocusable(true);
        textPop.setOutsideTouchable(true);
        textPop.update();
        if (textPop.isShowing()) {
        }
        popupInputMethodWindow(new android.os.Handler());
    }

    private void dismissTextPop() {
        // Does nothing if the popup is already closed; otherwise it closes it and passes input to
        // hintSoft.
        if (textPop.isShowing()) {
            textPop.dismiss();
            hintSoft(input);
        }
    }

    @Override
    public void resendMsg(int type) {
        // The codes match those given to DialogManager: 1 voice, 2 text, 3 photos, 4 video. Each
        // path replays from the stored fields, so those fields must still hold the failed attempt;
        // any other code is ignored.
        switch (type) {
            case 1://重发语音
                sendMp3Msg();
                break;
            case 2://重发文字
                sendText();
                break;
            case 3://重发图片
                sendPhotos();
                break;
            case 4://重发视频
                sendVideo();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo branch needs RESULT_OK, while the video branch below only needs non-null data.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                LogUtils.e("我选中的图片:" + photoPaths);
                sendPhotos();
            }

        } else if (requestCode == 3 && data != null) {//录制视频
            // A fresh list per result means each send carries exactly one video.
            fileListVideo = new ArrayList<File>();
            File file = new File(data.getStringExtra("videoPath"));
            fileListVideo.add(file);
            sendVideo();
        }
    }

    private void sendPhotos() {
        // Building fileList from photoPaths on every call is what lets a resend of type 3 work
        // from the saved paths alone.
        if (fileList == null) {
            fileList = new ArrayList<File>();
        } else {
            fileList.clear();
        }
        for (int i = 0; i < photoPaths.size(); i++) {
            fileList.add(new File(photoPaths.get(i)));
        }
        SendMediaMsgProtocol protocol;
        if (isChating) {
            protocol = new SendMediaMsgProtocol("/mobile/v3.0/patient/openfireFile", IMFileInfo.class, getToken(), fileList, new HttpHelper.IHttpCallBack<IMFileInfo>() {
                @Override
                public void getResult(IMFileInfo imFileInfo) {
                    // Each returned URL becomes one image message with 200 by 200 dimensions. For
                    // example, three photos uploaded give three URLs and three messages, in the
                    // order returned.
                    for (int i = 0; i < imFileInfo.getData().getFileurl().size(); i++) {
                        ((MainActivity1) getActivity()).sendMessage(getUserInfo().getRealname(), getUserInfo().getUser_photo_url(), mCurrentChatType, BroadcastConst.SEND_IM_MESSAGE_ACTIONTYPE, BroadcastConst.SEND_IM_MESSAGE_PATIENT_QUESTION_TYPE, BroadcastConst.SEND_IM_MESSAGE_IMAGE_TYPE, mCurrentChatFromJid, "", imFileInfo.getData().getFileurl().get(i), imFileInfo.getData().getFileurl().get(i), "", 0, 200, 200);
                    }
                }

                @Override
                public void requestFailed(String msg) {
                    // Hands over the same fileList; the dialog's resend then calls sendPhotos,
                    // which rebuilds it from photoPaths.
                    DialogManager.showReSendMediaMsg(3, fileList);
                }
            });
        } else {
            protocol = new SendMediaMsgProtocol("/mobile/v3.0/patient/publisconsult", BaseInfo.class, getToken(), fileList, new HttpHelper.IHttpCallBack() {
                @Override
                public void getResult(Object o) {
                    UIUtils.showToast("发送成功");
                }

                @Override
                public void requestFailed(String msg) {
                    DialogManager.showReSendMediaMsg(3, fileList);
                }
            });
        }
        protocol.loadNet();
    }

    private void sendText() {
        // In a chat, connectivity is checked before sending. When offline the popup closes and the
        // resend dialog opens with type 2 and the same text.
        if (isChating) {
            if (!TextUtils.isEmpty(textMsg)) {
                if (NetworkStateUtils.isNetworkConnected(getActivity())) {
                    ((MainActivity1) getActivity()).sendMessage(getUserInfo().getRealname(), getUserInfo().getUser_photo_url(), mCurrentChatType, BroadcastConst.SEND_IM_MESSAGE_ACTIONTYPE, BroadcastConst.SEND_IM_MESSAGE_PATIENT_QUESTION_TYPE, BroadcastConst.SEND_IM_MESSAGE_TEXT_TYPE, mCurrentChatFromJid, textMsg, "", "", "", 0, 0, 0);
                    dismissTextPop();
                } else {
                    dismissTextPop();
                    DialogManager.showReSendMsg(2, textMsg);
                }
            }
        } else {
            // Outside a chat the text goes to the server, and the popup is closed in both the
            // success and the failure callback.
            new SendTextMsgProtocol(getToken(), textMsg, new HttpHelper.IHttpCallBack<BaseInfo>() {
                @Override
                public void getResult(BaseInfo info) {
                    UIUtils.showToast("发送成功");
                    dismissTextPop();
                }

                @Override
                public void requestFailed(String msg) {
                    DialogManager.showReSendMsg(2, textMsg);
                    dismissTextPop();
                }
            }).loadNet();
        }
    }

    private void sendMp3Msg() {
        if (isChating) {
            // The chat upload passes 2 and the consult upload passes 1, the same numbers mHandler
            // tests in arg1 when the result arrives.
            UploadAudioUtils.getUploadAudioUtil(getActivity()).post(2, "https://app.example/mobile/v3.0/patient/openfireFile", getToken(), fileListMp3, mHandler);
        } else {
            UploadAudioUtils.getUploadAudioUtil(getActivity()).post(1, "https://app.example/mobile/v3.0/patient/publisconsult", getToken(), fileListMp3, mHandler);
        }
    }

    private void sendVideo() {
        SendMediaMsgProtocol protocol;
        if (isChating) {
            // Like the chat branch of sendPhotos, except the second file slot gets the thumbnail
            // at the same index. The thumbnail list therefore needs at least as many entries as
            // the fileurl list.
            protocol = new SendMediaMsgProtocol("/mobile/v3.0/patient/openfireFile", IMFileInfo.class, getToken(), fileListVideo, new HttpHelper.IHttpCallBack<IMFileInfo>() {
                @Override
                public void getResult(IMFileInfo imFileInfo) {
                    for (int i = 0; i < imFileInfo.getData().getFileurl().size(); i++) {
                        ((MainActivity1) getActivity()).sendMessage(getUserInfo().getRealname(), getUserInfo().getUser_photo_url(), mCurrentChatType, BroadcastConst.SEND_IM_MESSAGE_ACTIONTYPE, BroadcastConst.SEND_IM_MESSAGE_PATIENT_QUESTION_TYPE, BroadcastConst.SEND_IM_MESSAGE_VIDEO_TYPE, mCurrentChatFromJid, "", imFileInfo.getData().getFileurl().get(i), imFileInfo.getData().getThumbnail().get(i), "", 0, 200, 200);

                    }
                }

                @Override
                public void requestFailed(String msg) {
                    DialogManager.showReSendMediaMsg(4, fileListVideo);
                }
            });
        } else {
            protocol = new SendMediaMsgProtocol("/mobile/v3.0/patient/publisconsult", BaseInfo.class, getToken(), fileListVideo, new HttpHelper.IHttpCallBack() {
                @Override
                public void getResult(Object o) {
                    UIUtils.showToast("发送成功");
                }

                @Override
                public void requestFailed(String msg) {
                    DialogManager.showReSendMediaMsg(4, fileListVideo);
                }
            });
        }
        protocol.loadNet();
    }

    private void showMessageListPop() {
        // The popup and its views are built only once, at half the screen height; later calls
        // reuse them.
        if (messageListPop == null) {
            messageListPop = new PopupWindow(getActivity());
            View popView = View.inflate(getActivity(), R.layout.fragment_message_list, null);
            messageListPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2);
            messageListPop.setBackgroundDrawable(new ColorDrawable(0));
            messageListPop.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
            emptyView = (ScrollView) popView.findViewById(R.id.empty_view);
            emptyText = (TextView) popView.findViewById(R.id.empty_text_view);
            closeMessageList = (ImageView) popView.findViewById(R.id.close_message_list);
            listView = (SwipeListView) popView.findViewById(R.id.message_list);
            listView.setOnItemClickListener(this);
            emptyText.setText("消息列表为空");
        }
        rosterDBUtil = RosterDBUtil.getInstance(getActivity());
        // The roster list is queried again from the database on every show, so entries deleted
        // elsewhere drop out.
        rosters = rosterDBUtil.queryRosterList(getUserInfo().getUid(), BroadcastConst.MESSAGE_ALL);
        if (rosters.size() > 0) {
            setEmptyView(true, false);
            if (adapter == null) {
                // The adapter is created once with the swipe view's right-side width and is
                // afterwards only given new lists.
                adapter = new Message_List_Adapter(getActivity(), rosters, listView.getRightViewWidth());
            } else {
                adapter.setRosters(rosters);
            }
            if (adapter != null) {
                adapter.setOnRightItemClickListener(new Message_List_Adapter.onRightItemClickListener() {

                    @Override
                    public void onRightItemClick(View v, int position) {
                        // Type 2 rosters are deleted by group jid and type 1 by doctor jid. The
                        // row is then removed from the local list and the adapter refreshed.
                        if (rosters.get(position).getRosterType() == 2) {
                            rosterDBUtil.deleteRoster(rosters.get(position).getGroup().getJid());
                        } else if (rosters.get(position).getRosterType() == 1) {
                            rosterDBUtil.deleteRoster(rosters.get(position).getDoctor().getDocJid());
                        }
                        rosters.remove(position);
                        adapter.setRosters(rosters);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            setEmptyView(false, true);
        }
        closeMessageList.setOnClickListener(this);
        messageListPop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        messageListPop.setFocusable(true);
        messageListPop.setOutsideTouchable(true);
        messageListPop.update();
        if (messageListPop.isShowing()) {
        }
    }

    private void setEmptyView(boolean recycler, boolean empty) {
        listView.setVisibility(recycler ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An open chat is closed first, so the new ChatFragment replaces it cleanly.
        Roster roster = (Roster) parent.getItemAtPosition(position);
        if (isChating) {
            closeCurrentChat();
        }
        // The roster is marked read in the list and then in the database. The unread dot at the
        // end is therefore computed without this roster.
        roster.setIsRead(1);
        rosters.set(position, roster);
        adapter.setRosters(rosters);
        adapter.notifyDataSetChanged();
        rosterDBUtil.updateRoster(roster);
        if (1 == roster.getRosterType()) {//单人聊天
            // The roster type doubles as the chat type passed to showCurrentChat: 1 uses the
            // doctor jid, 2 the group jid.
            showCurrentChat(roster.getDoctor().getDocJid(), roster.getRosterType());
        } else if (2 == roster.getRosterType()) {//群组聊天
            showCurrentChat(roster.getGroup().getJid(), roster.getRosterType());
        }
        closeMessageList();
        circleMenu.setUnReadChat(rosterDBUtil.queryRosterList(getUserInfo().getUid(), BroadcastConst.MESSAGE_UNREAD).size() > 0 ? true : false);
    }
}
