/*
 * Shows one question with its creator, reply list and a push-to-talk voice reply panel. onCreate
 * reads the question from the intent, registers a broadcast receiver, then builds views, attaches
 * listeners and starts two background loads (creator info and replies). Background work runs
 * through DelegateAgent logic threads and returns results as numbered messages to myHandler, which
 * alone updates the views and the countdown. Recording is driven by maxRecTime, a seconds
 * countdown shared by the touch listener, RecThread, the amplitude timer and the handler. Sending
 * uploads the recorded file on a background thread, guarded by a flag so that only one send runs
 * at a time.
 */
package com.calleren.myapp.appUi.view.quora;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.DateTimerUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_QuoraList;
import com.calleren.myapp.appDb.DB_UsersList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;
import com.calleren.myapp.appUi.activity.BaseActivity;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.adapter.ReplyListAdapter;
import com.calleren.myapp.widget.dialogs.DialogToast;
import com.calleren.myapp.widget.layout.TasksCompletedView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import me.xfans.lib.voicewaveview.VoiceWaveView;

import org.json.JSONArray;
import org.json.JSONObject;

public class View_QuoraDetail extends BaseView {
    /**
     * Read from the intent extra "quoraid", defaulting to 0. It is used for fetching and sending
     * replies, while mQuora supplies every other question field.
     */
    long quoraId;
    /**
     * Remaining seconds of the current recording. It is set to 150 on press and lowered once per
     * tick message on the handler thread. At 0, the RecThread loop and the amplitude timer both
     * stop.
     */
    int maxRecTime = 150;//限制录音最长150秒
    /**
     * Seconds actually recorded, taken at release as 150 minus the countdown. For example, a
     * release with 138 left gives 12, and that value is sent with the reply.
     */
    int mLasting = 0;//录音时长
    /**
     * Path written by doStart. Every recording uses the same file name, so each new recording
     * overwrites the last one.
     */
    String mRecorderFile;
    MediaRecorder mRecorder = null;
    /**
     * Volatile so that each RecThread sees the newest assignment. A thread that no longer matches
     * this field stops its work.
     */
    volatile Thread mRecThread = null;
    /**
     * Boxed Boolean flag. sendReply sets it to true, and mEventListener sets it back to false once
     * the request returns.
     */
    Object mSendMutex = false;
    DialogToast mTsSendTips = null;

    /**
     * Deserialized from the intent extra "item" and read straight away by initView, so the intent
     * must carry it.
     */
    DB_QuoraList.QuoraItem mQuora;
    /**
     * Null until handler message 1 delivers the creator, so avatar clicks before that do nothing.
     */
    DB_UsersList.UsersListItem mCreator;

    TextView mTvAnswer;
    Button mBtPushToTalk;

    LinearLayout mLlConfirm;
    Button mBtCancel;
    Button mBtSend;
    Switch mSwPrivacy;//是否公开
    ImageView mIvAvatar;
    TextView mTvName;
    TextView mTvContent;
    TextView mTvStatus;
    TextView mTvReply;
    TextView mTvGift;
    ImageView mIvGift;
    TextView mTvTime;

    ReplyListAdapter replyAdapter = null;
    ListView mLvReplys;
    /**
     * The same list object is handed to the adapter. It is only cleared and refilled on the
     * handler thread.
     */
    ArrayList<DB_QuoraList.QuoraReplyItem> mReplys;

    //绘制 表盘
    TasksCompletedView mPcvTick;
    private QuoraUpdateReceiver mUpdateReceiver;
    VoiceWaveView mWlvVolumn;

    public View_QuoraDetail(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Object params) {
        this.setContentView(R.layout.ui_view_quora_detail);
        this.quoraId = this.getIntent().getLongExtra("quoraid", 0);
        this.mQuora = (DB_QuoraList.QuoraItem) this.getIntent().getSerializableExtra("item");
        mReplys = new ArrayList<>();
        // Listens for BRExt.gMainCircleAction so that replies can be reloaded on push. onDestroy
        // unregisters it.
        mUpdateReceiver = new QuoraUpdateReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(BRExt.gMainCircleAction);
        this.registerReceiver(mUpdateReceiver, intentfilter);

        // initView must come first: initListener attaches to the views it finds, and initData's
        // results are written into those views.
        this.initView();
        this.initListener();
        this.initData();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Hides a send toast that may still be showing before the activity closes.
        if (mTsSendTips != null) {
            mTsSendTips.Cancel();
        }
        this.getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Any failure from unregistering is swallowed so that the recorder cleanup below still
        // runs.
        try {
            if (mUpdateReceiver != null) {
                this.unregisterReceiver(mUpdateReceiver);
                mUpdateReceiver = null;
            }
        } catch (Exception ignored) {
        }
        // Zeroing the countdown ends the RecThread loop and the amplitude timer chain. A RecThread
        // that has not yet started its recorder will stop it immediately.
        maxRecTime = 0;
        stopRecord();
        releaseRecorder();
        System.gc();
    }

    /*
    初始化控件
     */
    void initView() {
        mTvAnswer = this.findViewById(R.id.tv_answer);
        mBtPushToTalk = this.findViewById(R.id.bt_push_to_record);
        mLlConfirm = this.findViewById(R.id.ll_confirm_container);
        mBtCancel = this.findViewById(R.id.bt_cancel);
        mBtSend = this.findViewById(R.id.bt_send);
        mSwPrivacy = this.findViewById(R.id.sw_privacy);
        mIvAvatar = this.findViewById(R.id.iv_user_avatar);
        mTvName = this.findViewById(R.id.tv_name);
        mTvContent = this.findViewById(R.id.tv_content);
        mTvContent.setText(mQuora.content);
        mTvStatus = this.findViewById(R.id.tv_status);
        // Status 1 ("in progress") keeps the record button clickable. Status 3 ("expired") and 2
        // ("completed") gray out the text and disable it. Any other value leaves the layout
        // defaults.
        switch (mQuora.status) {
            case 1:
                mTvStatus.setText("进行中");
                mBtPushToTalk.setClickable(true);
                break;
            case 3:
                mTvStatus.setText("已过期");
                mTvAnswer.setTextColor(getResources().getColor(R.color.drak_gray));
                mBtPushToTalk.setTextColor(getResources().getColor(R.color.drak_gray));
                mBtPushToTalk.setClickable(false);
                break;
            case 2:
                mTvStatus.setText("已完结");
                mTvAnswer.setTextColor(getResources().getColor(R.color.drak_gray));
                mBtPushToTalk.setTextColor(getResources().getColor(R.color.drak_gray));
                mBtPushToTalk.setClickable(false);
                break;
        }
        mTvReply = this.findViewById(R.id.tv_reply);
        mTvReply.setText("应答数：" + mQuora.reply);
        mTvGift = this.findViewById(R.id.tv_gift);
        mIvGift = this.findViewById(R.id.iv_gift);
        // A positive giftId shows its icon from GiftManager. Otherwise INVISIBLE hides the icon
        // and label while keeping their layout space.
        if (mQuora.giftId > 0) {
            mIvGift.setImageResource(GiftManager.getInstance().get(mQuora.giftId, false).mIconResId);
            mTvGift.setVisibility(View.VISIBLE);
            mIvGift.setVisibility(View.VISIBLE);
        } else {
            mTvGift.setVisibility(View.INVISIBLE);
            mIvGift.setVisibility(View.INVISIBLE);
        }
        mTvTime = this.findViewById(R.id.tv_time);
        // Shows the question time relative to the current moment.
        mTvTime.setText(DateTimerUtil.FormatTimeDial(DateTimerUtil.GetDataBaseDataTime(mQuora.time), new Date()));
        mLvReplys = this.findViewById(R.id.lv_replys);
        mLvReplys.setDivider(null);
        // The adapter gets the creator id as a string and shares mReplys, so SetItems later
        // refreshes from the same list.
        replyAdapter = new ReplyListAdapter(getContext(), mReplys, String.valueOf(mQuora.creatorId));
        mLvReplys.setAdapter(replyAdapter);

        //录音面板
        mPcvTick = this.findViewById(R.id.v_circle);
        mWlvVolumn = this.findViewById(R.id.wv_volumn);
        // One loading toast is built here and reused for every send.
        mTsSendTips = new DialogToast(this.getContext(), false);
        mTsSendTips.setToastIco(SystemEnum.DialogsIco.LoadIng);
    }

    void initListener() {
        // A single listener dispatches by view id for the back button, the avatar, cancel and
        // send.
        final View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.view_title_back_button:
                    this.onFinish();
                    break;
                case R.id.iv_user_avatar:
                    if (mCreator != null && mCreator.ylId > 0) {
                        Intent aIntent = ViewIntent.View_UserDetail(mCreator.ylId, mCreator.mUserNickname);
                        ViewInstance.StartActivity(ViewType.VShowUserDetail, this.getContext(), aIntent);
                    }
                    break;
                case R.id.bt_cancel: {
                    // Cancel only hides the confirm panel. The recorded file stays on disk until
                    // the next recording overwrites it.
                    mLlConfirm.setVisibility(View.INVISIBLE);
                    mSwPrivacy.setVisibility(View.INVISIBLE);
                }
                break;
                case R.id.bt_send: {
                    mLlConfirm.setVisibility(View.INVISIBLE);
                    mSwPrivacy.setVisibility(View.INVISIBLE);
                    sendReply();
                }
                break;
            }
        };
        View view = findViewById(R.id.view_title_back_button);
        view.setOnClickListener(onClickListener);
        mIvAvatar.setOnClickListener(onClickListener);
        mBtSend.setOnClickListener(onClickListener);
        mBtCancel.setOnClickListener(onClickListener);

        // Press starts a recording and release or cancel ends it. Returning false leaves the event
        // unconsumed, so the button still gets its normal touch handling.
        View.OnTouchListener onTouchListener = (v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBtPushToTalk.setText("松开 发送");
                    mBtPushToTalk.setTextColor(getResources().getColor(R.color.yl_white_both));
                    mBtPushToTalk.setBackgroundColor(-30720);
                    // The countdown is reset before the thread starts so that RecThread's checks
                    // see a positive value.
                    maxRecTime = 150;
                    mPcvTick.setProgress(0);//进度条重置
                    mPcvTick.setVisibility(View.VISIBLE);
                    mWlvVolumn.setVisibility(View.VISIBLE);
                    Thread recThread = new Thread(new RecThread());
                    // The field is set before start(), so the new thread finds itself current and
                    // any older RecThread sees the mismatch and exits.
                    mRecThread = recThread;
                    recThread.start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Computed before zeroing. For example, 150 - 141 = 9 seconds recorded.
                    mLasting = (150 - maxRecTime);
                    // Zero ends the RecThread loop and the amplitude polling, and marks that no
                    // recording should continue.
                    maxRecTime = 0;
                    stopRecord();
                    mBtPushToTalk.setText("按住 说话");
                    mBtPushToTalk.setTextColor(-30720);
                    mBtPushToTalk.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    mPcvTick.setVisibility(View.INVISIBLE);//进度条隐藏
                    mWlvVolumn.stop();
                    mWlvVolumn.setVisibility(View.INVISIBLE);
                    // The send/cancel panel and privacy switch appear after every release.
                    mLlConfirm.setVisibility(View.VISIBLE);
                    mSwPrivacy.setVisibility(View.VISIBLE);
                    break;
            }

            return false;
        };
        // The touch listener is attached only for status 1, so other statuses never start a
        // recording.
        if (mQuora.status == 1) {
            mBtPushToTalk.setOnTouchListener(onTouchListener);
        }
    }

    void sendReply() {
        // Check-and-set under the lock. A second tap while a send is still running returns without
        // sending again.
        synchronized (mSendMutex) {
            if ((boolean) mSendMutex) {
                return;
            } else {
                mSendMutex = true;
            }
        }

        mTsSendTips.Show(0);
        DelegateAgent agent = new DelegateAgent();
        // mEventListener runs the upload on a logic thread, off the UI thread.
        agent.SetListener_Logic_Thread(mEventListener, null);
        agent.executeEvent_Logic_Thread();
    }

    CallBackListener mEventListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges event) {
            // The switch is read at send time. Checked maps to "1", unchecked to "0".
            String privacy = mSwPrivacy.isChecked() ? "1" : "0";
            RequestCallBackInfo mResult = HttpInterfaceUri.sendQuoraReply(mQuora.circleId, quoraId, LoginUserSession.getUserId(), mLasting, mRecorderFile, privacy);
            // RequestStatus reports whether the request went through, and checkServerCmdStatus
            // reports the server's verdict. Success posts message 4. Either failure posts message
            // 5 with the server content or the callback info.
            if (mResult.RequestStatus) {
                if (mResult.checkServerCmdStatus()) {
                    myHandler.sendMessage(myHandler.obtainMessage(4, mResult.getServerContent()));
                } else {
                    myHandler.sendMessage(myHandler.obtainMessage(5, mResult.getServerContent()));
                }
            } else {
                myHandler.sendMessage(myHandler.obtainMessage(5, mResult.ServerCallBackInfo));
            }

            // Cleared after every outcome so that the next send is allowed.
            mSendMutex = false;
        }
    };

    /*
     * 保存文件
     */
    private File saveFileName() {
        // Every call returns the same audioReply.mp4 under the app's music folder. createNewFile
        // leaves an existing file in place, and a creation failure is only logged, so the File is
        // still returned.
        File file = null;
        File mLocalSuckCameraFile = this.getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        try {
            file = new File(mLocalSuckCameraFile + "/audioReply.mp4");
            file.createNewFile();
        } catch (Exception e) {
            Log.e("View_QuoraDetail", e.toString());
        }
        return file;
    }

    /**
     * Synchronized on the view, the same lock used by stopRecord and RecThread, so starting and
     * stopping never interleave. Any setup failure is logged and yields false.
     */
    private synchronized boolean doStart() {
        try {
            mRecorder = new MediaRecorder();
            mRecorderFile = saveFileName().toString();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // 44.1 kHz AAC at 96 kbps in an MPEG-4 container. MediaRecorder needs source, format,
            // encoder and output set before prepare, and prepare before start.
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioEncodingBitRate(96000);
            mRecorder.setOutputFile(mRecorderFile);
            mRecorder.prepare();
            mRecorder.start();
            // Starts the amplitude polling chain, then the wave animation that consumes its
            // samples.
            updateMicStatus();
            mWlvVolumn.start();
            return true;
        } catch (Exception e) {
            Log.e("View_QuoraDetail", e.toString());
        }

        return false;
    }

    /**
     * With a divisor of 1, the ratio below equals the raw amplitude. SPACE is the polling interval
     * in milliseconds.
     */
    private int BASE = 1;
    private int SPACE = 100;// 间隔取样时间

    /**
     * Reposts sampling only while the countdown is positive, so zeroing maxRecTime ends the chain.
     */
    private Runnable mUpdateMicStatusTimer = () -> {
        if (maxRecTime > 0) {
            updateMicStatus();
        }
    };

    private void updateMicStatus() {
        if (mRecorder != null) {
            // getMaxAmplitude returns the peak since the previous call. For an amplitude of 1000,
            // 20*log10(1000) = 60, halved to 30 for the wave. A ratio of 1 or below feeds 0.
            double ratio = (double) mRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                db /= 2;
            }
            mWlvVolumn.addBody((int) db);
            // The next sample runs 100 ms later on the handler thread. The chain also stops once
            // mRecorder is null.
            myHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    /**
     * Releases without stopping. It is used in onDestroy, before a new recording starts, and after
     * a failed stop.
     */
    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for example
     * after a very short press. The catch then releases the recorder and clears the field.
     */
    public synchronized void stopRecord() {
        try {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }
        } catch (RuntimeException ignored) {
            releaseRecorder();
        }
    }

    /**
     * One instance runs per press. It opens the recorder while holding the view lock, then drives
     * the countdown by posting a tick each second.
     */
    public class RecThread implements Runnable {
        @Override
        public void run() {
            // Frees any recorder still held before a new recording starts.
            synchronized (View_QuoraDetail.this) {
                // A newer press replaced this thread before it opened a recorder.
                if (mRecThread != Thread.currentThread())
                    return;
                releaseRecorder();//释放正在录制的MediaRecorder
                // The boolean result is not checked. The loop below still ticks even if setup
                // failed.
                doStart();
                // A release that came before the recorder was started found nothing to stop.
                if (maxRecTime <= 0) {
                    stopRecord();
                }
            }
            // Each pass sleeps one second and posts a tick. The loop ends once the countdown is 0,
            // by timeout or by release, or once a newer recording thread has replaced this one.
            while (maxRecTime > 0 && mRecThread == Thread.currentThread()) {
                try {
                    Thread.sleep(1000);
                    if (mRecThread != Thread.currentThread())
                        break;
                    // Message 3 makes the handler lower the countdown, so maxRecTime is only
                    // decremented on the handler thread.
                    Message msg = new Message();
                    msg.what = 3;
                    myHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop re-checks its conditions.
                    Log.e("View_QuoraDetail", e.toString());
                }
            }
        }
    }


    /**
     * Fetches the question creator's base info by creatorId. When getSender reports success, it
     * posts the user as message 1.
     */
    CallBackListener readSceneListListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges arges) {
            // Work runs only when the event is not the UI-delegate callback.
            if (!arges.IsUiDelegateCallBack) {
                EventArges aBaseInfo = UserInfoServerHelper.getUserBaseInfo(mQuora.creatorId, false);
                if ((boolean) aBaseInfo.getSender()) {
                    DB_UsersList.UsersListItem mUser = (DB_UsersList.UsersListItem) aBaseInfo.getEventAges();
                    myHandler.sendMessage(myHandler.obtainMessage(1, mUser));
                }
            }
        }
    };

    /**
     * Fetches replies off the UI thread, then parses them inside myHandler.post so that mReplys is
     * only changed on the handler thread. Message 2 follows to refresh the adapter.
     */
    CallBackListener readQuoraReplyListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges arges) {
            if (!arges.IsUiDelegateCallBack) {
                RequestCallBackInfo mResult = HttpInterfaceUri.getQuoraReply(quoraId);
                myHandler.post(() -> {
                    parseQuoraReplyInfoRequest(mResult);
                    myHandler.sendEmptyMessage(2);
                });
            }
        }
    };

    /**
     * Starts the creator load and the reply load as separate background tasks. Their results
     * arrive in either order.
     */
    void initData() {
        DelegateAgent agent = new DelegateAgent();
        agent.SetListener_Logic_Thread(readSceneListListener);
        agent.executeEvent_Logic_Thread();
        this.loadQuoraReplyList();
    }

    /**
     * Also called after a successful send (message 4) and when the receiver gets code 507.
     */
    void loadQuoraReplyList() {
        DelegateAgent agent = new DelegateAgent();
        agent.SetListener_Logic_Thread(readQuoraReplyListener);
        agent.executeEvent_Logic_Thread();
    }

    //解析应答
    boolean parseQuoraReplyInfo(JSONObject json, DB_QuoraList.QuoraReplyItem item) {
        item.replyId = OperateJson.getLong(json, "id", 0L);
        item.quoraId = OperateJson.getLong(json, "quoraid", 0L);
        item.userId = OperateJson.getLong(json, "replierid", 0L);
        item.content = OperateJson.getString(json, "content", "");
        item.time = OperateJson.getString(json, "time");
        item.adoption = OperateJson.getInt(json, "adoption", 0);
        item.zan = OperateJson.getInt(json, "zan", 0);
        item.flower = OperateJson.getInt(json, "flower", 0);
        item.lasting = OperateJson.getInt(json, "audiolasting", 0);
        item.userName = OperateJson.getString(json, "user_nickname");
        item.userAvatar = OperateJson.getString(json, "user_smallico");
        item.privacy = OperateJson.getString(json, "privacy", "1");
        //冗余信息
        item.circleId = mQuora.circleId;
        item.giftId = mQuora.giftId;
        return true;
    }

    void parseQuoraReplyInfoRequest(RequestCallBackInfo result) {
        // The list is replaced only on a successful request with a non-empty "replylist". A failed
        // or empty response leaves the previous replies on screen.
        if (result.RequestStatus && result.checkServerCmdStatus()) {
            JSONObject aResultJson = result.getServerJsonInfo();
            JSONArray replyjson = OperateJson.getJSONArray(aResultJson, "replylist");
            if (replyjson != null && replyjson.length() > 0) {
                mReplys.clear();
                int mCount = replyjson.length();
                for (int i = 0; i < mCount; i++) {
                    JSONObject json = OperateJson.getJSONObject(replyjson, i);
                    DB_QuoraList.QuoraReplyItem item = new DB_QuoraList.QuoraReplyItem();
                    if (parseQuoraReplyInfo(json, item)) {
                        // Since every parse succeeds, i always equals the list size, so add(i,
                        // item) appends in JSON order.
                        mReplys.add(i, item);
                    }
                }
            }
        }
    }

    /**
     * Message codes: 1 creator loaded, 2 replies ready, 3 one-second recording tick, 4 send
     * succeeded, 5 send failed. The Handler binds to the Looper of the thread that constructs the
     * view.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (message.obj != null) {
                        mCreator = (DB_UsersList.UsersListItem) message.obj;
                        mTvName.setText(mCreator.mUserNickname);

                        // A 50 px corner radius, with decoding limited to 350x350. A missing URL
                        // falls back to the default avatar.
                        RoundedCorners roundedCorners = new RoundedCorners(50);
                        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(350, 350);
                        try {
                            // Any exception while starting the image load is dropped, so a late
                            // message cannot crash the view.
                            Glide.with(View_QuoraDetail.this.getContext())
                                    .load(mCreator.headerInfo.mSmallHeaderPicUrl)
                                    .fallback(R.drawable.user_header_default)
                                    .apply(options)
                                    .format(DecodeFormat.PREFER_ARGB_8888)
                                    .transform(new MultiTransformation<>(new CenterCrop(), roundedCorners))
                                    .into(mIvAvatar);
                        } catch (Exception ignored) {

                        }
                    }
                    break;
                case 2:
                    if (replyAdapter != null) {
                        replyAdapter.SetItems(mReplys);
                    }
                    break;
                case 3:
                    // After 12 ticks from 150, the countdown is 138 and the dial shows 12.
                    maxRecTime--;
                    // At timeout the recorder stops here, and the RecThread loop exits. The
                    // confirm panel still appears only on release.
                    if (maxRecTime == 0) {
                        stopRecord();
                    } else {
                        mPcvTick.setProgress(150 - maxRecTime);
                    }
                    break;
                case 4://发送成功
                    // Closes the loading toast, then reloads the list so the new reply appears.
                    mTsSendTips.Cancel();
                    loadQuoraReplyList();
                    break;
                case 5://发送失败
                    mTsSendTips.Cancel();
                    break;
            }
        }
    };

    class QuoraUpdateReceiver extends BRExt {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores intents with another action or that fail BRExt's authentication check.
            if (!Objects.equals(intent.getAction(), gMainCircleAction) || !CheckBroadcastAuthentication(intent)) {
                return;
            }
            // The default of -1 means an intent without the extra never triggers a reload.
            int nofinceCode = intent.getIntExtra("nofince", -1);
            if (nofinceCode == 507) {
                loadQuoraReplyList();
            }
        }
    }
}
