/*
 * Runs the in-call screen and adds two-way screen sharing on top of the call. onCreate reuses or
 * creates the shared CallSwitchManager and starts responseCallListener through DelegateAgent,
 * which dials, auto-answers or re-attaches to a running call. It also registers br for call-event
 * broadcasts; that receiver, the buttons and the background listeners route their view work
 * through m_handler. To receive a share, bytes arriving through tb go into a native ring buffer
 * held in mJitterBuffer, and a Timer drains it every 10 ms into the decoders bound to the
 * SurfaceView. To send one, onChange wires encoder output into header-prefixed packets for tb, and
 * endBC tears both directions down from endCall and finish.
 */
package com.calleren.myapp.appUi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.drake.statusbar.StatusBarKt;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.NetState;
import com.allebex.ulss.api.YLYService;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_CallDetailRecord;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.call.CallSwitchManager;
import com.calleren.myapp.model.GiftInfo;
import com.calleren.myapp.natives.DataTransCode;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.H264Decoder;
import com.calleren.myapp.tools.H264Encoder;
import com.calleren.myapp.tools.MediaAudioDecoder;
import com.calleren.myapp.tools.MediaAudioEncoder;
import com.calleren.myapp.tools.MyRingAudio;
import com.calleren.myapp.tools.ProjectionObservable;
import com.calleren.myapp.tools.ProjectionObserver;
import com.calleren.myapp.tools.ProjectionUtils;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.TCPBuild;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.widget.dialogs.DialogGif;
import com.calleren.myapp.widget.dialogs.DialogGift;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ProjectionObserver so that ProjectionObservable can hand it a MediaProjection through
 * onChange; it is registered in onCreate and unregistered in onDestroy, so projection events reach
 * it only while the activity exists.
 */
public class UiCallMain extends UiCallMainBase implements ProjectionObserver {
    private SurfaceView mSVScreen;
    private H264Encoder mVideoEncoder;
    private MediaAudioEncoder mAudioRecorder = null;
    private TextView tv_call_choke,tv_call_bc;
    /**
     * Packet sequence number, static and so shared by every instance and by the video and audio
     * callbacks. Each packet first wraps it to 0 when it has reached 1024 and then pre-increments
     * it, so the values sent run 1 to 1024. For example, 1023 becomes 1024 on the next packet, and
     * the packet after that gets 1.
     */
    private static int serial = 0;
    // 音视频解码
    private H264Decoder mMediaPlayer = null;
    /**
     * Both decoders are created in surfaceCreated and released and nulled in surfaceDestroyed, so
     * they exist only while the video surface is alive; the drain timer checks the video decoder
     * for null before it uses it.
     */
    private MediaAudioDecoder mAudioPlayer = null;
    private SurfaceHolder mSfHolder = null;
    /**
     * Created lazily by the first data that arrives in an incoming share, then cancelled and
     * nulled by endBC and by broadcast 518, so a later incoming share starts a fresh one.
     */
    private Timer mScreenTimer=null;
    /**
     * Native ring buffer handle, where 0 means none is allocated. Every allocation, free, put and
     * drain of it holds the activity's monitor, so the timer and the receive callback see either a
     * live handle or 0, never a freed one.
     */
    protected long mJitterBuffer = 0L;
    /**
     * Stays 0 until the first received data of a share, then takes the value of RingBufferGetMode;
     * a value of 2 makes full-screen mode stretch the video horizontally by 1.2. endBC sets it
     * back to 0.
     */
    private int bEnlarge = 0;
    RelativeLayout m_rl_call_control_layout;
    LinearLayout m_ll_call_function_layout;
    LinearLayout m_ll_ext_function_layout;
    private RelativeLayout m_rl_svs_container;
    private ImageButton mIBScale;
    private ImageButton mIBSwitch;
    /**
     * Toggled by mIBScale; true while the video container fills the screen and the call controls
     * are hidden.
     */
    private boolean bFullScreen=false;
    /**
     * Tracks whether the outgoing share is on. mIBSwitch flips it, and onActivityResult sets it
     * after the projection request code 101 succeeds.
     */
    private boolean bBCOn = false;
    /**
     * Raw screen coordinates of where a drag on the floating icon started and where it is now;
     * needIntercept compares them to tell a drag from a tap.
     */
    private int mStartX;
    private int mStartY;
    private int mEndX;
    private int mEndY;
    private ImageView m_iv_air;
    private RelativeLayout m_view_callMain;
    /**
     * Message codes for m_handler, listed with the other constants below. NETERROR leads to the
     * connection-error text and a delayed finish.
     */
    private static final int NETERROR = 507;
    private int mCallType = 1;
    private long m_lastTime = 0L;
    CallSwitchManager m_callAutoSwitchManager = null;
    private static final int SHOWINFOTOFINISH = 506;
    private TextView call_user_phone, call_status_info;
    private ImageButton converse_call_answer, converse_call_hangup, call_control_mute, call_control_speaker,converse_call_choke,converse_call_air,converse_call_bc;
    TCPBuild tb = null;
    /**
     * True while air() has shrunk the window to the floating icon; a click on the icon sets it
     * back to false.
     */
    private boolean m_isAirMode = false;
    private ProjectionUtils mProjectionUtils;
    private static final int ShowControlLayout=508;
    private static final int SHOWERRORTOFINISH=509;
    private static final int NotifyCallInfo = 514;
    private static final int SHOWCHOKEBUTTON = 515;
    private static final int HIDECHOKEBUTTON = 516;
    private static final int SSREQ = 517;
    private static final int SSEXIT = 518;
    private static final int SSRQRESPONSE = 519;
    private static final int UPDATECALLSTATUS = 523;
    private static final int UPDATECALLHEADER = 513;
    /**
     * Capacity argument given to RingBufferInit each time an incoming share is accepted.
     */
    private static final int RING_BUFFER_SIZE = 41943040;
    private ImageButton converse_call_gift;
    /**
     * Both dialogs are created on the first tap of their button and reused afterwards, so their
     * bound user id is the one that was current at that first tap.
     */
    DialogGift m_dialogGift;
    DialogGif m_dialogGif;
    private float mLastTx = 0f;    // 上一次触摸x坐标
    private float mLastTy = 0f;    // 上一次触摸y坐标
    /**
     * The order of steps matters. The manager must be set before setCallBaseData and the
     * background listener read it, and initView must run before setCallTypeInfo because it assigns
     * the answer and hang-up buttons that setCallTypeInfo changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        StatusBarKt.immersive(this, 0, false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // When getInstance(false) yields null, a manager is obtained with getInstance() and
        // flagged as a new response, so responseCallListener dials or answers. A non-null result
        // means a call is already running, and the listener takes its re-attach branch instead.
        if((m_callAutoSwitchManager = CallSwitchManager.getInstance(false)) == null){
            Intent intent = getIntent();
            m_callAutoSwitchManager = CallSwitchManager.getInstance();
            m_callAutoSwitchManager.m_CallIsNewResponse = true;
            setCallBaseData(intent);
        }
        // The listener acts only when it is invoked with IsUiDelegateCallBack false, and it
        // reaches the views only through m_handler or updateUserHeader(true).
        DelegateAgent delegateAgent = new DelegateAgent();
        delegateAgent.SetThreadListener(responseCallListener,responseCallListener);
        delegateAgent.executeEvent_Logic_Thread();
        // Passing false loads the avatar directly, which is fine here because onCreate runs on the
        // main thread; the listener uses true to post the same work to m_handler.
        updateUserHeader(false);
        if(m_callAutoSwitchManager != null)
            m_callAutoSwitchManager.SetCallBackHandler(m_handler); // 设置回调函数
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BRExt.gCallEventAction);
        // From API 33 a receiver registered at runtime for non-system broadcasts needs an export
        // flag; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Older versions use
        // the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(br, filter, RECEIVER_NOT_EXPORTED );
        } else {
            registerReceiver(br, filter);
        }
        setCallTypeInfo();
        mProjectionUtils = new ProjectionUtils();
        ProjectionObservable.getInstance().register(this);
        // Asks once. A stored value of 0 means never asked, and the result is saved as 1 when
        // granted or 2 when denied, so later calls skip the prompt either way. The request runs
        // 2500 ms after the tip, and only if the activity is not finishing by then.
        if (!XXPermissions.isGranted(this, Permission.RECORD_AUDIO) && AppData.getRecordAudioPermission() == 0) {
            AppTool.showTip(this, R.string.right_request_audio);
            new Handler().postDelayed(()->{
                if (!UiCallMain.this.isFinishing()) {
                    XXPermissions.with(UiCallMain.this)
                            .permission(Permission.RECORD_AUDIO)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {
                                    AppData.updateRecordAudioPermission(1);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                    AppData.updateRecordAudioPermission(2);
                                }
                            });
                }
            }, 2500);
        }
    }

    /**
     * Runs once per manager because of the m_callInfoSet flag, and reads its extras from the
     * activity's own launch intent. For example, call_client "12345" becomes 12345, while a
     * missing or non-numeric value becomes 0, which later makes responseCallListener stop with the
     * user-error text.
     */
    void setCallBaseData(Intent intent){
        if(!m_callAutoSwitchManager.m_callInfoSet){
            m_callAutoSwitchManager.m_callInfoSet = true;
            this.m_callAutoSwitchManager.mIsOutgoingCall = this.getIntent().getBooleanExtra("isOutgoing", false);
            this.m_callAutoSwitchManager.m_loginUserId = StringUtil.StringToLong(this.getIntent().getStringExtra("call_client"), 0L);
            this.m_callAutoSwitchManager.setAttData(this.getIntent().getStringExtra("attData"));
            // With no name set, the default name is built from the resource string and the numeric
            // user id, for example 12345.
            if(StringUtil.StringEmpty(this.m_callAutoSwitchManager.m_callNameStr)){
                this.m_callAutoSwitchManager.m_callNameStr = Function.GetResourcesString(R.string.calling_user_default_name, String.valueOf(this.m_callAutoSwitchManager.m_loginUserId));
            }
            this.m_callAutoSwitchManager.mSource = this.getIntent().getStringExtra("source");
            // The invitation record is read only when a non-empty source extra is present;
            // otherwise mIri keeps whatever value the manager already has.
            if (this.m_callAutoSwitchManager.mSource != null && !this.m_callAutoSwitchManager.mSource.isEmpty()) {
                this.m_callAutoSwitchManager.mIri = (DB_InvitationRecord.IRInfo) this.getIntent()
                        .getSerializableExtra("iri");
            }
            // Only incoming calls ring. With auto-accept on, the ring is stopped instead and code
            // 507 is broadcast on gMainMatchAction.
            if (!this.m_callAutoSwitchManager.mIsOutgoingCall) {
                enterIncomingCallMode();
                if (!this.m_callAutoSwitchManager.mAutoAccept) {
                    MyRingAudio.getCallMusicPlayer().playCallRing();
                } else {
                    MyRingAudio.getCallMusicPlayer().stop();
                    Intent orderMessageIntent = new Intent(BRExt.gMainMatchAction);
                    orderMessageIntent.putExtra("nofince", 507);
                    BRExt.SendBroadcast(AppSetting.ThisApplication, orderMessageIntent);
                }
                // An animated background hides the choke button while it plays. The GIF loops 12
                // times, and SHOWCHOKEBUTTON is posted 12000 ms after it is ready, whatever the
                // GIF's real length. If loading fails, only Glide's default handling runs, so the
                // button stays hidden.
                if (!this.m_callAutoSwitchManager.m_callBG.isEmpty()) {
                    m_handler.sendEmptyMessageDelayed(HIDECHOKEBUTTON, 0);
                    Glide.with(this).asGif().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).load(this.m_callAutoSwitchManager.m_callBG)
                            .listener(new RequestListener<GifDrawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                    return false;
                                }
                                @Override
                                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                    if (resource != null && resource instanceof GifDrawable) {
                                        resource.setLoopCount(12);
                                        m_handler.sendEmptyMessageDelayed(SHOWCHOKEBUTTON, 12000);
                                    }
                                    return false;
                                }
                            }).into((ImageView) findViewById(R.id.m_view_callMain_bg));
                }
            }
        }
    }

    /**
     * Passing false loads the avatar at once and must happen on the main thread. Passing true
     * posts UPDATECALLHEADER so that a background thread can request the same load, which then
     * uses the application context.
     */
    void updateUserHeader(boolean update){
        if (!update){
            String headerUrl = m_callAutoSwitchManager.getUserHeaderUrl();
            ImageView imageView = (ImageView) findViewById(R.id.call_user_header);
            RequestOptions options = RequestOptions.circleCropTransform();
            Glide.with(this).load(headerUrl).fallback(R.drawable.user_header_default).apply(options).into(imageView);
        }else
            m_handler.sendEmptyMessage(UPDATECALLHEADER);
    }

    /**
     * The answer button shows only for an incoming call without auto-accept; the hang-up button is
     * visible in every case.
     */
    void setCallTypeInfo() {
        if (!m_callAutoSwitchManager.mIsOutgoingCall) {
            if (!m_callAutoSwitchManager.mAutoAccept) {
                converse_call_answer.setVisibility(View.VISIBLE);
            }else
                converse_call_answer.setVisibility(View.GONE);
            converse_call_hangup.setVisibility(View.VISIBLE);
        } else {
            converse_call_answer.setVisibility(View.GONE);
            converse_call_hangup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A gesture counts as a drag once either axis has moved more than 30 px from the start point.
     * For example, start (100,200) and end (120,235) gives a vertical move of 35, so it is a drag.
     */
    private boolean needIntercept() {
        return Math.abs(mStartX - mEndX) > 30 || Math.abs(mStartY - mEndY) > 30;
    }

    /**
     * Besides looking up views, this wires every button, the drag and click handling of the
     * floating icon, the decoder lifecycle on the video surface, and the full-screen and share
     * toggles.
     */
    @Override
    public void initView() {
        super.initView();
        m_ll_call_function_layout = (LinearLayout) findViewById(R.id.call_function_layout);
        m_ll_ext_function_layout = (LinearLayout) findViewById(R.id.ext_function_layout);
        m_rl_call_control_layout = (RelativeLayout) findViewById(R.id.call_control_layout);
        call_user_phone = (TextView) findViewById(R.id.call_user_phone);
        call_status_info = (TextView) findViewById(R.id.call_status_info);
        call_control_mute = (ImageButton) findViewById(R.id.call_control_mute);
        m_view_callMain = (RelativeLayout) findViewById(R.id.m_view_callMain);
        tv_call_choke = (TextView) findViewById(R.id.ext_control_choke_text);
        tv_call_bc=(TextView) findViewById(R.id.tv_ext_control_bc);
        mIBScale=(ImageButton)findViewById(R.id.call_video_scale);
        mIBSwitch=(ImageButton)findViewById(R.id.call_bc_switch_on);

        m_iv_air = (ImageView) findViewById(R.id.iv_call_air);
        // DOWN records the start point, and MOVE tracks the last raw position. Once the gesture
        // passes the drag threshold, each move shifts the window by the delta and returns true.
        // Returning true on UP after a drag consumes it, so the click listener (restore) fires
        // only for taps.
        m_iv_air.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    float deltaX = event.getRawX() - mLastTx;
                    float deltaY = event.getRawY() - mLastTy;
                    mLastTx = event.getRawX();
                    mLastTy = event.getRawY();
                    mEndX = (int) event.getRawX();
                    mEndY = (int) event.getRawY();
                    if (needIntercept()) {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        // Compound assignment narrows the float sum back to int, so any fractional
                        // part of each step is dropped.
                        params.x += deltaX;
                        params.y += deltaY;
                        getWindow().setAttributes(params);
                        return true;
                    }
                }break;
                case MotionEvent.ACTION_UP: {
                    // Returning false on an UP that stayed under the threshold lets the view
                    // handle it as a click.
                    if (needIntercept()) {
                        return true;
                    }
                }break;
                case MotionEvent.ACTION_DOWN: {
                    // The last, start and end positions are all reset to the touch point, so the
                    // next move measures its delta from here.
                    mLastTx = mStartX = mEndX = (int) event.getRawX();
                    mLastTy = mStartY = mEndY = (int) event.getRawY();
                }break;
            }
            return false;
        });
        // Reverses air(): moves the window back to 0,0, restores full size, hides the icon and
        // shows the call layout again.
        m_iv_air.setOnClickListener(v -> {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.x = 0;
            params.y = 0;
            getWindow().setAttributes(params);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            m_iv_air.setVisibility(View.GONE);
            m_view_callMain.setVisibility(View.VISIBLE);
            m_isAirMode = false;
        });
        // Reads the current mute state, shows the icon for the new state and then applies the
        // inverse. For example, muted true shows call_buttom_mute and calls setMute(false).
        call_control_mute.setOnClickListener(view -> {
            boolean muted = YLYService.Companion.getInstance().getMuteValue();
            if (muted) {
                call_control_mute.setBackgroundResource(R.drawable.call_buttom_mute);
            } else {
                call_control_mute.setBackgroundResource(R.drawable.call_buttom_mute_sel);
            }
            YLYService.Companion.getInstance().setMute(!muted);
        });
        call_control_speaker = (ImageButton) findViewById(R.id.call_control_speaker);
        // Same toggle pattern for hands-free: the icon is chosen from the current state, and then
        // the inverse state is applied.
        call_control_speaker.setOnClickListener(view -> {
            boolean speaker = YLYService.Companion.getInstance().getHandfreeValue();
            if (speaker) {
                call_control_speaker.setBackgroundResource(R.drawable.call_buttom_speakerp);
            } else {
                call_control_speaker.setBackgroundResource(R.drawable.call_buttom_speakerp_sel);
            }
            YLYService.Companion.getInstance().setHandfree(!speaker);
        });
        converse_call_answer = (ImageButton) findViewById(R.id.call_control_answer);
        // The ring stops on every tap, but the buttons, the call timer and the stored start time
        // change only when sendCallAnswer returns true.
        converse_call_answer.setOnClickListener(view -> {
            MyRingAudio.instance().p2PStopRing(false);
            if (YLYService.Companion.getInstance().sendCallAnswer()) {
                converse_call_answer.setVisibility(View.GONE);
                converse_call_hangup.setVisibility(View.VISIBLE);
                m_callAutoSwitchManager.startCallTimer();
                DB_CallDetailRecord.updatePhoneCallStartTimer(m_callAutoSwitchManager.m_callLogId);
            }
        });
        converse_call_hangup = (ImageButton) findViewById(R.id.call_control_hangup);
        // The hang-up tap stamps m_lastTime and then runs the full end sequence.
        converse_call_hangup.setOnClickListener(view -> {
            m_lastTime = System.currentTimeMillis();
            endCall(false);
        });
        converse_call_gift = (ImageButton) findViewById(R.id.call_control_gift);
        // The gift dialog's listener shows the sent tip only when gold is above 0.
        converse_call_gift.setOnClickListener(view -> {
            if (m_dialogGift == null && m_callAutoSwitchManager != null) {
                m_dialogGift = new DialogGift(UiCallMain.this);
                m_dialogGift.bindUserId(m_callAutoSwitchManager.m_loginUserId);
                m_dialogGift.SetListener((gift, gold) -> {
                    if (gold > 0)
                        AppTool.showTip(UiCallMain.this, R.string.gift_send_ok);
                });
            }
            if (m_dialogGift != null) {
                m_dialogGift.show();
            }
        });
        converse_call_choke = (ImageButton) findViewById(R.id.ext_control_choke);
        // A chosen animation plays only when callId is above 0 and the image URL is non-empty; it
        // uses the same hide, loop 12 times and show after 12000 ms steps as the incoming
        // background.
        converse_call_choke.setOnClickListener(view->{
            if (m_dialogGif == null && m_callAutoSwitchManager != null) {
                m_dialogGif = new DialogGif(UiCallMain.this);
                m_dialogGif.bindUserId(m_callAutoSwitchManager.m_loginUserId, m_callAutoSwitchManager.m_callId);
                m_dialogGif.SetListener((charge, callId, gfImg)->{
                    // Posting with a delay of 0 hides the choke button through the handler before
                    // the GIF starts loading.
                    if(callId > 0 && gfImg != null && !gfImg.isEmpty()){
                        m_handler.sendEmptyMessageDelayed(HIDECHOKEBUTTON, 0);
                        Glide.with(UiCallMain.this).asGif().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).load(gfImg)
                                .listener(new RequestListener<GifDrawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }
                                    @Override
                                    public boolean onResourceReady(GifDrawable resource, Object model,
                                                                   Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                        if (resource != null && resource instanceof GifDrawable) {
                                            resource.setLoopCount(12);
                                            m_handler.sendEmptyMessageDelayed(SHOWCHOKEBUTTON, 12000);
                                        }
                                        return false;
                                    }
                                }).into((ImageView) findViewById(R.id.m_view_callMain_bg));
                    }
                });
            }
            if (m_dialogGif != null) {
                m_dialogGif.show();
            }
        });
        converse_call_air=(ImageButton) findViewById(R.id.ext_control_air);
        converse_call_air.setOnClickListener(view->air());
        converse_call_bc=(ImageButton)findViewById(R.id.ib_ext_control_bc);
        // The share request is an HTTP call, so it runs in sendSSRequest through DelegateAgent
        // rather than in the click handler, and its result comes back as a toast through
        // m_handler.
        converse_call_bc.setOnClickListener(view->{
            DelegateAgent delegateAgent = new DelegateAgent();
            delegateAgent.SetThreadListener(sendSSRequest,sendSSRequest);
            delegateAgent.executeEvent_Logic_Thread();
        });
        m_rl_svs_container=(RelativeLayout)findViewById(R.id.rl_call_video_container);
        mSVScreen = (SurfaceView) findViewById(R.id.call_video_screen);
        mSfHolder = mSVScreen.getHolder();
        // Ties the decoders to the surface's lifetime. If the surface is gone while a share is
        // still draining, video frames are skipped because the decoder is null.
        mSfHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The video decoder renders straight onto this surface, so it must be rebuilt
                // whenever the surface is recreated.
                mMediaPlayer = new H264Decoder(mSfHolder.getSurface());
                mAudioPlayer = new MediaAudioDecoder();
                mAudioPlayer.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Freed and nulled so the drain timer stops feeding video frames into a released
                // codec.
                if (mMediaPlayer != null) {
                    mMediaPlayer.freeMediaCodec();
                    mMediaPlayer = null;
                }
                if (mAudioPlayer != null) {
                    mAudioPlayer.stop();
                    mAudioPlayer = null;
                }
            }
        });
        // Windowed mode sets the container to 300 dp high and the surface to 169 by 300 dp,
        // centred, with horizontal scale reset to 1. Full-screen mode lets both fill the parent on
        // a black background and hides the three control layouts.
        mIBScale.setOnClickListener(view->{
            if(bFullScreen){
                bFullScreen=false;
                // applyDimension turns the dp sizes into pixels; at density 3, for example, 300 dp
                // becomes 900 px and 169 dp becomes 507 px.
                m_rl_svs_container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,300,getResources().getDisplayMetrics())));
                RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,169,getResources().getDisplayMetrics()),
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,300,getResources().getDisplayMetrics()));
                rp.addRule(RelativeLayout.CENTER_IN_PARENT);
                mSVScreen.setLayoutParams(rp);
                mSVScreen.setScaleX(1f);
                m_ll_call_function_layout.setVisibility(View.VISIBLE);
                m_ll_ext_function_layout.setVisibility(View.VISIBLE);
                m_rl_call_control_layout.setVisibility(View.VISIBLE);
            }
            else{
                bFullScreen=true;
                m_rl_svs_container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                m_rl_svs_container.setBackgroundColor(getResources().getColor(R.color.yl_black_both));
                mSVScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // Only mode 2, taken from the received stream, widens the picture; every other
                // mode keeps a scale of 1.
                if(bEnlarge == 2)
                    mSVScreen.setScaleX(1.2f);
                mIBScale.setTop(0);
                m_ll_call_function_layout.setVisibility(View.INVISIBLE);
                m_ll_ext_function_layout.setVisibility(View.INVISIBLE);
                m_rl_call_control_layout.setVisibility(View.INVISIBLE);
            }
        });

        // Turning the share off stops both encoders and the projection and then sends
        // "A-1-SS-Stop". Turning it on starts the projection request and sends "A-1-SS-Establish",
        // fetching tb first if it is null.
        mIBSwitch.setOnClickListener(view->{
            if(bBCOn){
                bBCOn=false;
                mIBSwitch.setBackgroundResource(R.drawable.bc_switch_off);
                // The off branch runs only after bBCOn was set true, and it expects onChange to
                // have created both encoders by then.
                mVideoEncoder.stop();
                mAudioRecorder.stop();
                mProjectionUtils.stop();
                if(tb != null)
                    tb.sendStrCmds("A-1-SS-Stop",0);
            }else{
                bBCOn=true;
                mIBSwitch.setBackgroundResource(R.drawable.bc_switch_on);
                mProjectionUtils.start(UiCallMain.this);
                if(tb == null)
                    tb = TCPBuild.getInstance();
                tb.sendStrCmds("A-1-SS-Establish",0);
            }
        });
    }

    /**
     * Shrinks the window to a 160 by 160 px icon with no dimming. x is half the display width
     * minus 80 and y is a third of the height; for example, a 1080 by 2340 display gives x 460 and
     * y 780. The back key calls this too.
     */
    private void air(){
        m_isAirMode = true;
        m_view_callMain.setVisibility(View.GONE);
        m_iv_air.setVisibility(View.VISIBLE);
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.format = PixelFormat.RGBA_8888;
        // Subtracting 80, half the icon's 160 px width, centres the icon on the horizontal
        // midpoint.
        params.x = outPoint.x/2 - 80;
        params.y = outPoint.y/3;
        params.height = 160;
        params.width = 160;
        params.dimAmount = 0f;
        getWindow().setAttributes(params);
    }

    /**
     * The share finish message must go out before endBC, because endBC disconnects and nulls tb.
     * The screen closes through SHOWINFOTOFINISH 1000 ms later, which leaves the end text visible
     * for that time.
     */
    void endCall(boolean polite) {
        if(tb != null)
            tb.sendStrCmds("A-1-SS-Finish", 0);
        endBC();

        m_callAutoSwitchManager.endCallTimer();
        CallSwitchManager.UpdateDialEndTimer();
        call_status_info.setText(R.string.calling_status_end);
        m_lastTime = System.currentTimeMillis();
        MyRingAudio.instance().p2PStopRing(false);
        YLYService.Companion.getInstance().sendCallBye();
        CallSwitchManager.resetSwitchInstance();
        m_handler.sendEmptyMessageDelayed(SHOWINFOTOFINISH, 1000);
    }

    private void updateCallStateInfo(String info) {
        call_status_info.setText(info);
    }

    /**
     * The argument is passed on as the message delay in milliseconds, so 1000 finishes after one
     * second.
     */
    void showInfoToFinish(long second) {
        try {
            m_handler.sendEmptyMessageDelayed(SHOWINFOTOFINISH, second);
        } catch (Exception ex) {
        }
    }

    /**
     * true shows the network-error text and updates the dial end time; false shows the
     * connection-error text only. Both cases finish after 1000 ms.
     */
    void setNetErrorInfoToFinish(boolean isLogined){
        if(isLogined) {
            updateCallStateInfo(Function.GetResourcesString(R.string.calling_status_network_error));
            CallSwitchManager.UpdateDialEndTimer();
        }else
            updateCallStateInfo(Function.GetResourcesString(R.string.calling_status_connection_error));
        showInfoToFinish(1000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Every way of closing the screen, including the delayed handler messages, runs endBC first,
     * so the timer, the ring buffer, tb and the encoders are released.
     */
    @Override
    public void finish() {
        endBC();
        super.finish();
    }

    /**
     * The receiver is unregistered here to match its registration in onCreate, and the ring is
     * stopped again in case the activity is destroyed without a hang-up.
     */
    @Override
    protected void onDestroy() {
        ProjectionObservable.getInstance().unregister(this);
        unregisterReceiver(br);
        MyRingAudio.instance().p2PStopRing(false);
        super.onDestroy();
    }

    /**
     * Returns false for every key without calling super, so no key-up reaches the default
     * handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Both volume keys are consumed here, so the activity's default key handling never sees them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK){
            // Back shrinks the window to the floating icon instead of leaving, and super is not
            // called for it.
            air();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Can run more than once: each resource is checked before it is released, and tb and the timer
     * are nulled afterwards. The views go back to the no-share layout with the share button and
     * all control rows visible.
     */
    private void endBC(){
        if (mScreenTimer!=null){
            mScreenTimer.cancel();
            mScreenTimer.purge();
            mScreenTimer=null;
        }
        // Freeing under the same lock as the drain timer and the receive callback means that
        // neither can use the handle mid-free; after this they see 0 and return.
        synchronized (this) {
            if (mJitterBuffer!=0){
                DataTransCode.getInstance().RingBufferFree(mJitterBuffer);
                mJitterBuffer = 0L;
            }
        }
        bEnlarge = 0;
        if(tb!= null){
            tb.disconnect();
            tb=null;
        }
        if(mVideoEncoder!= null)
            mVideoEncoder.stop();
        if(mAudioRecorder!= null)
            mAudioRecorder.stop();
        if(mProjectionUtils!= null)
            mProjectionUtils.stop();
        m_rl_svs_container.setVisibility(View.GONE);
        call_status_info.setVisibility(View.VISIBLE);
        converse_call_bc.setVisibility(View.VISIBLE);
        tv_call_bc.setVisibility(View.VISIBLE);
        m_ll_call_function_layout.setVisibility(View.VISIBLE);
        m_ll_ext_function_layout.setVisibility(View.VISIBLE);
        m_rl_call_control_layout.setVisibility(View.VISIBLE);
    }
    /**
     * Only request code 101 with RESULT_OK is handled. A cancelled request leaves bBCOn and the
     * switch icon unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            mProjectionUtils.onActivityResult(requestCode, resultCode, data);
            bBCOn=true;
            mIBSwitch.setBackgroundResource(R.drawable.bc_switch_on);
            mIBSwitch.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The share server address and port, set by broadcasts 516 and 517. The encoder callbacks use
     * them to connect when tb is null.
     */
    String tSSIP;
    int iSSPort;
    /**
     * Stops any earlier encoders before building new ones from the projection. The display density
     * is truncated to an int, so 2.75 becomes 2. Video packets and audio packets go to tb with the
     * same 101 argument, and only while tb reports a connection.
     */
    @Override
    public void onChange(MediaProjection mediaProjection) {
        if(mVideoEncoder  != null)
            mVideoEncoder.stop();
        if(mAudioRecorder != null)
            mAudioRecorder.stop();
        // The density comes from the application context, not from the activity's own resources.
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        mVideoEncoder = new H264Encoder(mediaProjection,(int)density);
        mVideoEncoder.setOnFrameListener(new H264Encoder.OnFrameListener() {
            // sps and pps each get their own header with type 1 and their own serial, and sps goes
            // first. For example, with serial at 5, sps is sent with 6 and pps with 7.
            @Override
            public void onSpsPpsListener(int type, byte[] sps, int sps_len, byte[] pps, int pps_len) {
                if(tb == null) {
                    tb = TCPBuild.getInstance();
                    tb.connect(tSSIP,iSSPort);
                }
                if (tb!= null && tb.isConnect()){
                    // Wraps before the increment, so the serial in the header never goes above
                    // 1024.
                    serial = (serial >= 1024)?0:serial;
                    // 发送视频sps
                    byte[] head = DataTransCode.getInstance().RingBufferFormHTHeader(mJitterBuffer,sps.length,1,++serial);
                    // Each packet is the header bytes followed directly by the payload, copied
                    // into one new array.
                    byte[] spsData = new byte[head.length+sps.length];
                    System.arraycopy(head,0,spsData,0,head.length);
                    System.arraycopy(sps,0,spsData,head.length,sps.length);
                    tb.sendByteCmd(spsData,101);
                    // 发送视频pps
                    head = DataTransCode.getInstance().RingBufferFormHTHeader(mJitterBuffer,pps.length,1,++serial);
                    byte[] ppsData = new byte[head.length+pps.length];
                    System.arraycopy(head,0,ppsData,0,head.length);
                    System.arraycopy(pps,0,ppsData,head.length,pps.length);
                    tb.sendByteCmd(ppsData,101);
                }

            }
            @Override
            public void onFameListener(int type, byte[] data, int len, long timestamp) {
                if(tb == null) {
                    tb = TCPBuild.getInstance();
                    tb.connect(tSSIP,iSSPort);
                }
                if (tb!= null && tb.isConnect()){
                    serial = (serial >= 1024)?0:serial;
                    // 发送视频帧
                    byte[] head = DataTransCode.getInstance().RingBufferFormHTHeader(mJitterBuffer,data.length,1,++serial);
                    byte[] frameData = new byte[head.length+data.length];
                    System.arraycopy(head,0,frameData,0,head.length);
                    System.arraycopy(data,0,frameData,head.length,data.length);
                    tb.sendByteCmd(frameData,101);
                }
            }
        });
        mVideoEncoder.start();
        mAudioRecorder = new MediaAudioEncoder();
        // Audio packets use type 2 in the header and share the serial counter with video, so the
        // two kinds are interleaved in one sequence.
        mAudioRecorder.setOnAudioRecordListener((data,off,len,timestamp)->{
            if(tb == null) {
                tb = TCPBuild.getInstance();
                tb.connect(tSSIP,iSSPort);
            }
            if (tb!= null && tb.isConnect()){
                serial = (serial >= 1024)?0:serial;
                        // 发送音频帧
                byte[] head = DataTransCode.getInstance().RingBufferFormHTHeader(mJitterBuffer, data.length, 2, ++serial);
                byte[] frameData = new byte[head.length + data.length];
                System.arraycopy(head, 0, frameData, 0, head.length);
                System.arraycopy(data, 0, frameData, head.length, data.length);
                tb.sendByteCmd(frameData, 101);
            }
        });
        mAudioRecorder.start();
    }

    /**
     * Created without a Looper argument during construction, so it runs on the main thread's
     * looper. Every view change made from background threads and broadcast callbacks goes through
     * here.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // All the delayed-finish paths end here, and finish in turn runs endBC.
                case SHOWINFOTOFINISH: {
                    finish();
                }break;
                case NETERROR: {
                    setNetErrorInfoToFinish(false);
                }break;
                case SHOWERRORTOFINISH: {
                    // A message without an object shows an empty status line before the screen
                    // closes.
                    updateCallStateInfo(msg.obj == null ? "" : msg.obj.toString());
                    showInfoToFinish(1000);
                }break;
                case UPDATECALLSTATUS: {
                    call_status_info.setText(msg.obj.toString());
                }break;
                case UPDATECALLHEADER: {
                    ImageView imageView = (ImageView) findViewById(R.id.call_user_header);
                    RequestOptions options = RequestOptions.circleCropTransform();
                    String headerUrl = m_callAutoSwitchManager.getUserHeaderUrl();
                    Glide.with(getApplicationContext()).load(headerUrl).fallback(R.drawable.user_header_default).apply(options).into(imageView);
                }break;
                case NotifyCallInfo: {
                    call_user_phone.setText(m_callAutoSwitchManager.m_callNameStr);
                }break;
                // Shows the choke button again and replaces the animated background with the
                // static shape drawable.
                case SHOWCHOKEBUTTON: {
                    tv_call_choke.setVisibility(View.VISIBLE);
                    converse_call_choke.setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.m_view_callMain_bg)).setImageResource(R.drawable.shape_calling_bg);
                }break;
                case HIDECHOKEBUTTON: {
                    tv_call_choke.setVisibility(View.INVISIBLE);
                    converse_call_choke.setVisibility(View.INVISIBLE);
                }break;
                // The server reply carried in msg.obj is ignored here; a fixed sent text is shown
                // instead.
                case SSREQ: {
                    Toast.makeText(UiCallMain.this,R.string.ss_request_sent,Toast.LENGTH_LONG).show();
                }break;
                case SSEXIT: {
                    endBC();
                }break;
                case SSRQRESPONSE: {
                    Toast.makeText(UiCallMain.this, msg.obj.toString(),Toast.LENGTH_LONG).show();
                }break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches on the "nofince" extra; a missing extra yields -1 and falls through to default,
     * as does any code without a case.
     */
    private final BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), BRExt.gCallEventAction)) {
                // Codes 509 to 520 cover call progress, gifts, animated backgrounds and the
                // screen-share setup in both directions.
                switch (intent.getIntExtra("nofince",-1)) {
                    // ringing
                    case 509: {
                        // The status text depends on the call direction; outgoing calls also
                        // update the invitation record when one is present.
                        if (m_callAutoSwitchManager != null) {
                            if (m_callAutoSwitchManager.mIsOutgoingCall) {
                                call_status_info.setText(R.string.calling_status_ring);
                                if (m_callAutoSwitchManager.mIri != null)
                                    m_callAutoSwitchManager.mIri.status = 3;
                            } else {
                                call_status_info.setText(R.string.calling_status_income);
                            }
                        }
                    } break;
                    // call answered
                    case 512: {
                        // After an answer the answer button goes away and the speaker icon is
                        // reset to its unselected image.
                        converse_call_answer.setVisibility(View.GONE);
                        converse_call_hangup.setVisibility(View.VISIBLE);
                        call_control_speaker.setBackgroundResource(R.drawable.call_buttom_speakerp);
                    } break;
                    // call ended with a status text
                    case 513: {
                        // Shows the text sent with the broadcast for 1000 ms and then finishes
                        // through the handler, without sending a call bye.
                        String info = intent.getStringExtra("body");
                        m_lastTime = System.currentTimeMillis();
                        call_status_info.setText(info);
                        m_handler.sendEmptyMessageDelayed(SHOWINFOTOFINISH, 1000);
                    } break;
                    // gift received
                    case 514: {
                        // A tip appears only when the user id matches m_loginUserId, the gift id
                        // is above 0 and GiftManager knows that gift.
                        long reciver = intent.getLongExtra("userId",0);
                        if(reciver > 0 && reciver == m_callAutoSwitchManager.m_loginUserId){
                            int giftId = intent.getIntExtra("giftId", 0);
                            if(giftId > 0) {
                                GiftInfo gft = GiftManager.getInstance().get(giftId, false);
                                if(gft != null) {
                                    AppTool.showTip(UiCallMain.this, Function.GetResourcesString(R.string.gift_reciver_call,gft.mTitle));
                                    break;
                                }
                            }
                        }
                    } break;
                    // animated background from the peer
                    case 515: {
                        // chokerid is compared as text with the numeric id, so "12345" matches
                        // 12345; a missing id or an empty avatar does nothing.
                        String chokeId = intent.getStringExtra("chokerid");
                        String choke = intent.getStringExtra("avatar");
                        // On a match the choke button is hidden even when the avatar URL then
                        // turns out empty.
                        if (chokeId != null && chokeId.equals(String.valueOf(m_callAutoSwitchManager.m_loginUserId))) {
                            m_handler.sendEmptyMessageDelayed(HIDECHOKEBUTTON, 0);
                            if (choke != null && !choke.isEmpty()) {
                                Glide.with(UiCallMain.this).asGif()
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .load(choke)
                                        .listener(new RequestListener<GifDrawable>() {
                                            @Override
                                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                                if (resource != null && resource instanceof GifDrawable) {
                                                    resource.setLoopCount(12);
                                                    m_handler.sendEmptyMessageDelayed(SHOWCHOKEBUTTON, 12000);
                                                }
                                                return false;
                                            }
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                                return false;
                                            }
                                        })
                                        .into((ImageView) findViewById(R.id.m_view_callMain_bg));
                            }
                        }
                    } break;
                    // incoming screen share request
                    case 516: {
                        // The server address, port and request id come with the broadcast; the
                        // address and port are kept in fields because the encoder callbacks also
                        // connect with them.
                        tSSIP = intent.getStringExtra("tip");
                        iSSPort = intent.getIntExtra("tport",0);
                        String ssrid = intent.getStringExtra("serverrqid");
                        // Both answers connect to the share server first and send the reply only
                        // once the connection succeeds.
                        DialogSelectDialogs dialogSelectDialogs=new DialogSelectDialogs(UiCallMain.this);
                        dialogSelectDialogs.setMessage(R.string.ss_request_received);
                        dialogSelectDialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel,(pick, dialog, tag, message) ->{
                            // tb is replaced by the shared instance on either choice, before the
                            // listener is set on it.
                            tb = TCPBuild.getInstance();
                            String finalRsp;
                            // Rejecting sends "A-1-SS-Reject"; accepting sends "A-1-SS-Accept",
                            // hides the share button and sets up a fresh receive buffer.
                            if(pick.equals(SystemEnum.DialogPick.cancel)){
                                finalRsp = "A-1-SS-Reject";
                            }else{
                                finalRsp = "A-1-SS-Accept";
                                converse_call_bc.setVisibility(View.INVISIBLE);
                                tv_call_bc.setVisibility(View.INVISIBLE);
                                // Any earlier buffer is freed before a new one is allocated, so a
                                // repeated accept does not keep the old handle.
                                synchronized (UiCallMain.this) {
                                if(mJitterBuffer != 0)
                                    DataTransCode.getInstance().RingBufferFree(mJitterBuffer);
                                mJitterBuffer = DataTransCode.getInstance().RingBufferInit(RING_BUFFER_SIZE);
                                }
                            }
                            String finalRsp1 = finalRsp;
                            // Connection failure or disconnection posts SSEXIT, so endBC runs on
                            // the main thread.
                            tb.setOnDataReceiveListener(new TCPBuild.OnDataReceiveListener() {
                                @Override
                                public void onConnectSuccess() {
                                    tb.sendStrCmds(finalRsp1,0);
                                }
                                @Override
                                public void onConnectFail() {
                                    m_handler.sendEmptyMessage(SSEXIT);
                                }
                                @Override
                                public void onDisconnect() {
                                    m_handler.sendEmptyMessage(SSEXIT);
                                }
                                // Incoming bytes go into the ring buffer. The first data of a
                                // session reveals the video container and reads the stream mode,
                                // and the first call also starts the drain timer.
                                @Override
                                public void onDataReceive(byte[] buffer, int len, int direct) {
                                    // Returns without storing anything once the buffer has been
                                    // freed and set to 0.
                                    synchronized (UiCallMain.this) {
                                        if (mJitterBuffer == 0)
                                            return;
                                        DataTransCode.getInstance().RingBufferPut(mJitterBuffer,buffer,len);
                                    }
                                    // bEnlarge acts as a first-data marker; a stream mode of 0
                                    // would leave it at 0, so this step repeats with the next
                                    // data.
                                    if(bEnlarge == 0) {
                                        m_rl_svs_container.setVisibility(View.VISIBLE);
                                        call_status_info.setVisibility(View.INVISIBLE);
                                        synchronized (UiCallMain.this) {
                                            bEnlarge = DataTransCode.getInstance().RingBufferGetMode(mJitterBuffer);
                                        }
                                        Log.e("received:","cid = "+ bEnlarge);
                                    }
                                    // A single timer serves the whole session and runs every 10 ms
                                    // from now, for about 100 drains a second.
                                    if (mScreenTimer==null){
                                        try{
                                            mScreenTimer=new Timer();
                                            TimerTask mScreenTimerTask= new TimerTask() {
                                                public void run() {
                                                    // The whole drain holds the activity's monitor, so
                                                    // endBC cannot free the buffer between reading the
                                                    // type and reading the entry.
                                                    synchronized (UiCallMain.this) {
                                                    if (mJitterBuffer == 0)
                                                        return;
                                                    byte[] data;
                                                    try {
                                                        // Only type 1, sent to the video decoder, and type
                                                        // 2, sent to the audio decoder, are drained; any
                                                        // other value leaves the entry in the buffer for a
                                                        // later tick.
                                                        int dataType = DataTransCode.getInstance().RingBufferGetDataType(mJitterBuffer);
                                                        if(dataType < 1 || dataType > 2)
                                                            return;
                                                        data = DataTransCode.getInstance().RingBufferGet(mJitterBuffer);
                                                        // The first 16 bytes of each entry are dropped
                                                        // before decoding, so entries of 16 bytes or fewer
                                                        // are skipped. For example, a 1040-byte entry gives
                                                        // a 1024-byte frame.
                                                        if(data == null || data.length <= 16)
                                                            return;
                                                        byte[] frameData = new byte[data.length - 16];
                                                        System.arraycopy(data, 16, frameData, 0, (data.length - 16));
                                                        // A video frame is skipped when the surface is gone
                                                        // and the decoder is null.
                                                        if(dataType == 1){
                                                            if(mMediaPlayer != null)
                                                                mMediaPlayer.decodeFrame(frameData);
                                                        }else if(dataType == 2)
                                                            mAudioPlayer.decode(frameData, 0, (data.length - 16));
                                                    } catch (Exception e) {
                                                        Log.e("In Call", "io exception = " + e.getMessage());
                                                    }
                                                    }

                                                }
                                            };
                                            mScreenTimer.schedule(mScreenTimerTask,0,10);
                                        } catch (Exception e) {
                                            Log.e("onDataReceive", "io exception = " + e.getMessage());
                                        }
                                    }
                                }
                            });
                            // connect comes after the listener is in place, so onConnectSuccess
                            // can send the stored reply.
                            tb.connect(tSSIP,iSSPort);
                        });
                        dialogSelectDialogs.show();
                    } break;
                    // own screen share request accepted
                    case 517: {
                        // The peer accepted this device's request, so the projection is started
                        // and the share button is hidden. Once connected, tb sends
                        // "A-1-SS-Establish", and data received in this direction is ignored.
                        tSSIP = intent.getStringExtra("tip");
                        iSSPort = intent.getIntExtra("tport",0);
                        String ssrid = intent.getStringExtra("serverrqid");
                        // The projection is started before the connection, so the encoder
                        // callbacks may connect through tb themselves if it is still null.
                        mProjectionUtils.start(UiCallMain.this);
                        converse_call_bc.setVisibility(View.INVISIBLE);
                        tv_call_bc.setVisibility(View.INVISIBLE);
                        tb = TCPBuild.getInstance();
                        tb.setOnDataReceiveListener(new TCPBuild.OnDataReceiveListener() {
                            @Override
                            public void onConnectSuccess() {
                                tb.sendStrCmds("A-1-SS-Establish",0);
                            }
                            @Override
                            public void onConnectFail() {
                                m_handler.sendEmptyMessage(SSEXIT);
                            }
                            @Override
                            public void onDisconnect() {
                                m_handler.sendEmptyMessage(SSEXIT);
                            }
                            @Override
                            public void onDataReceive(byte[] buffer, int len, int direct) {
                            }
                        });
                        // The address and port from this broadcast are used for the connection.
                        tb.connect(tSSIP,iSSPort);
                    } break;
                    // screen share stopped
                    case 518: {
                        // Stopping only the timer ends drawing without releasing tb or the buffer;
                        // the next data to arrive would start a new timer.
                        if(mScreenTimer != null) {
                            mScreenTimer.cancel();
                            mScreenTimer.purge();
                            mScreenTimer = null;
                        }

                        // The reason "no credit" also hides the share switch.
                        String reason=intent.getStringExtra("reason");
                        if(Objects.equals(reason, "no credit"))
                            mIBSwitch.setVisibility(View.INVISIBLE);
                        // The buffer is reset, not freed, so its handle stays non-zero until endBC
                        // or the next accept frees it; the stop toast shows only when a buffer
                        // exists.
                        if(mJitterBuffer != 0) {
                            DataTransCode.getInstance().RingBufferReset(mJitterBuffer);
                            Toast.makeText(UiCallMain.this, R.string.ss_request_stop, Toast.LENGTH_LONG).show();
                        }
                    } break;
                    // screen share request rejected
                    case 519: {
                        Toast.makeText(UiCallMain.this, R.string.ss_request_rejected,Toast.LENGTH_LONG).show();
                    } break;
                    // Tears the whole share down, in both directions.
                    case 520: {
                        endBC();
                    } break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * When the manager is not a new response, the listener re-attaches: it registers m_handler
     * again and refreshes the name and the avatar. For a new response it checks the user id and
     * the network, clears the new flag, then dials or auto-answers, and afterwards refreshes the
     * name and avatar and writes the call log.
     */
    CallBackListener responseCallListener = new CallBackListener(){
        @Override
        public void EventActivated(EventArges args) {
            // Only the background invocation does work; the UI-side callback returns at once.
            if (!args.IsUiDelegateCallBack) {
                // This branch is taken when onCreate found an existing manager.
                if (!m_callAutoSwitchManager.m_CallIsNewResponse) {
                    m_handler.sendEmptyMessage(ShowControlLayout);
                    m_callAutoSwitchManager.SetCallBackHandler(m_handler);
                    m_handler.sendEmptyMessage(NotifyCallInfo);
                    updateUserHeader(true);
                } else {
                    // A user id of 0 or less, for example from a missing or non-numeric
                    // call_client extra, resets the manager and shows the user-error text before
                    // finishing.
                    if(m_callAutoSwitchManager.m_loginUserId  <= 0){
                        CallSwitchManager.resetSwitchInstance();
                        m_handler.sendMessage(m_handler.obtainMessage(SHOWERRORTOFINISH,Function.GetResourcesString(R.string.calling_status_user_error)));
                        return;
                    }
                    try {
                        // With no network the manager is reset and the thread sleeps 500 ms before
                        // posting NETERROR with another 500 ms delay; setNetErrorInfoToFinish then
                        // closes the screen 1000 ms later.
                        if(!NetState.CheckNetConnection()){
                            CallSwitchManager.resetSwitchInstance();
                            SystemClock.sleep(500);
                            m_handler.sendEmptyMessageDelayed(NETERROR, 500);
                            return;
                        }
                        // Cleared before dialing, so a later run of this listener takes the
                        // re-attach branch even if dialing throws.
                        m_callAutoSwitchManager.m_CallIsNewResponse = false;
                        if (m_callAutoSwitchManager.mIsOutgoingCall) {
                            // An incoming call without auto-accept does nothing here; it waits for
                            // the answer button.
                            m_callAutoSwitchManager.dial(UiCallMain.this);
                        } else {
                            // The call timer starts only when sendCallAnswer returns true, but the
                            // ring is stopped either way.
                            if(m_callAutoSwitchManager.mAutoAccept){
                                if(YLYService.Companion.getInstance().sendCallAnswer()){
                                    m_callAutoSwitchManager.startCallTimer();
                                }
                                MyRingAudio.instance().p2PStopRing(false);
                            }
                        }
                        // The name and avatar are posted to the handler because this code runs
                        // away from the main thread.
                        updateUserHeader(true);
                        m_handler.sendEmptyMessage(NotifyCallInfo);
                        m_callAutoSwitchManager.addCallLog();
                    } catch (Exception e) {
                        // After a failure the error is shown and the screen finishes, and the
                        // call is still logged.
                        try {
                            m_handler.sendMessage(m_handler.obtainMessage(SHOWERRORTOFINISH,Function.GetResourcesString(R.string.calling_status_call_error)));
                            m_callAutoSwitchManager.addCallLog();
                        } catch (Exception e2) {
                        }
                        AppLogs.PrintException(e);
                    }
                }
            }
        }
    };
    /**
     * Sends the share request over HTTP with the user id and the current timestamp as text, then
     * reports the result as a toast through m_handler.
     */
    CallBackListener sendSSRequest = new CallBackListener(){
        @Override
        public void EventActivated(EventArges args) {
            if (!args.IsUiDelegateCallBack) {
                // The request is made on the DelegateAgent thread, not the main thread.
                RequestCallBackInfo info=HttpInterfaceUri.ssRequest(m_callAutoSwitchManager.m_loginUserId,String.valueOf(DateTimerUtil.GetDateTimeStamp()));
                // A failed request shows ServerCallBackInfo. A successful one shows the fixed sent
                // text when checkServerCmdStatus passes, and the server's content otherwise.
                if(info.RequestStatus){
                    if(info.checkServerCmdStatus())
                        m_handler.sendMessage(m_handler.obtainMessage(SSREQ,info.getServerContent()));
                    else
                        m_handler.sendMessage(m_handler.obtainMessage(SSRQRESPONSE,info.getServerContent()));
                }else{
                    m_handler.sendMessage(m_handler.obtainMessage(SSRQRESPONSE,info.ServerCallBackInfo));
                }
            }
        }
    };
}
