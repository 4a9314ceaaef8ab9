/*
 * Builds the screen for composing a chat invitation to one user, whose id, name and header image
 * come from the launching intent. The user picks a subject, a minimum time and an optional gift,
 * types a message and can record a voice clip by holding a button. A RecThread starts the
 * MediaRecorder and sends one tick per second to m_handler, which counts maxRecTime down and stops
 * recording at zero; mRecLock and the mActiveRec identity keep stale threads from touching the
 * recorder. Sending runs the request through a DelegateAgent, then deducts the gift locally,
 * stores a record, broadcasts it and closes the screen through handler message 0. onCreate must
 * call initView before initListener and initData, because both use the views that initView looks
 * up.
 */
package com.calleren.myapp.appUi.view.invitation;

import android.animation.Animator;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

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
import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_InvitationRecord;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appDb.DB_UsersList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;
import com.calleren.myapp.appUi.activity.BaseActivity;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.model.GiftInfo;
import com.calleren.myapp.model.InvitationInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.adapter.InvitationGiftAdapter;
import com.calleren.myapp.widget.dialogs.DialogToast;
import com.calleren.myapp.widget.layout.ProgressView;
import com.calleren.myapp.widget.layout.TasksCompletedView;

import java.io.File;
import java.io.IOException;

import me.xfans.lib.voicewaveview.VoiceWaveView;

public class View_CreateInvitation extends BaseView {
    TextView mTvNickname;
    ImageView mIvUserHeader;
    ImageView mIvImageGiftTips;
    RatingBar mRbAcc;
    RatingBar mRbCmp;
    RatingBar mRbCmm;
    TextView mTvWordCount;
    EditText mEtWord;
    Spinner mSnSubject;
    Spinner mSnMinTime;
    Spinner mSnGift;
    Button mBtPushToTalk;
    Button mBtAudio;
    ProgressView mPvAudio;
    TextView mTvLasting;
    ConstraintLayout mClContainer;
    TasksCompletedView mPcvTick ;
    VoiceWaveView mWlvVolumn;

    String mSubject;
    long mMinTime;
    String mMessage = "";
    String mFileName;
    long mGiftId;
    float mGiftCost;
    float mSubmittedGiftCost;

    InvitationGiftAdapter igAdapter;

    long mYlId;
    String mNickname;
    String mHeaderImgUrl;
    String mBalance;

    /**
     * Used as a busy flag: sendInvitation sets it to true, and mEventListener resets it to false
     * after the request, so a second tap while a send is running returns early.
     */
    Object mSendMutex = false;
    DialogToast mTsSendTips = null;

    MediaRecorder mRecorder = null;
    /**
     * Seconds left in the current recording, counted down from 150 by handler message 3; setting
     * it to 0 ends the RecThread loop and the mic-level timer.
     */
    int maxRecTime = 150;
    /**
     * Length of the last recording in seconds, taken as 150 minus the seconds left when the finger
     * lifts; 0 means no clip is attached to the invitation.
     */
    int mLasting = 0;
    MediaPlayer mediaPlayer = null;
    Boolean playFlag = false;
    /**
     * Full path of the recorded file, used for playback and sent with the request; mFileName holds
     * only the bare name, which is what the local record stores.
     */
    String mRecorderFile;
    final Object mRecLock = new Object();
    /**
     * The thread most recently started by a press; a RecThread that no longer matches this field
     * stops itself, so a quick release or a new press makes older threads stop.
     */
    volatile RecThread mActiveRec = null;

    public View_CreateInvitation(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Object sender) {
        // Without a logged-in session nothing is set up; the session helper decides what the user
        // sees.
        if (!LoginUserSession.UiFastLogin(getActivity(), true, false))
            return;
        setContentView(R.layout.ui_view_create_invitation);
        mYlId = getIntent().getLongExtra("uid", 0);
        // A missing or non-positive uid leaves the view with no listeners or data; only the error
        // tip is shown.
        if (mYlId <= 0) {
            AppTool.showTip(getContext(), R.string.friend_look_error);
            return;
        }
        mNickname = getIntent().getStringExtra("name");
        mHeaderImgUrl = getIntent().getStringExtra("header");

        initView();
        initListener();
        initData();
    }

    @Override
    public void onFinish() {
        super.onFinish();

        if (mTsSendTips != null)
            mTsSendTips.Cancel();

        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Clearing the active thread and the countdown first makes any running RecThread leave its
        // loop and stops the mic-level timer from posting again, before the recorder itself is
        // stopped.
        mActiveRec = null;
        maxRecTime = 0;
        stopRecord();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        System.gc();
    }

    void initView() {
        mTvNickname = findViewById(R.id.ui_view_create_invitation_nickname);
        mIvUserHeader = findViewById(R.id.ui_view_create_invitation_header);
        mIvImageGiftTips = findViewById(R.id.image_gift_tips);
        mIvImageGiftTips.setOnClickListener(v -> AppTool.showTip(getContext(), "若约聊完成，则手信会赠送给对方。若约聊未完成，则手信会自动返回您的账上。"));
        mRbAcc = findViewById(R.id.ratingBar_acc);
        mRbCmp = findViewById(R.id.ratingBar_cmp);
        mRbCmm = findViewById(R.id.ratingBar_cmm);
        mTvWordCount = findViewById(R.id.tv_word_count);
        mEtWord = findViewById(R.id.et_word);
        // Keeps mMessage and the character counter in step with the text box, so sendInvitation
        // reads mMessage and not the widget.
        mEtWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTvWordCount.setText(String.valueOf(s.length()));
                mMessage = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Consumes the editor action and moves focus to the next view below instead of inserting
        // anything.
        mEtWord.setOnEditorActionListener((v, actionId, event) -> {
            View focusView = v.focusSearch(View.FOCUS_DOWN);
            if (focusView != null) {
                focusView.requestFocus(View.FOCUS_DOWN);
            }
            return true;
        });
        mSnSubject = findViewById(R.id.spinner_subject);
        mSnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSubject = View_CreateInvitation.this.getResources().getStringArray(R.array.subjects)[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSnMinTime = findViewById(R.id.spinner_time_limit);
        mSnMinTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entries are parsed as a number of minutes after the unit suffix is removed, so
                // an entry like "30分钟" gives 30; the no-limit entry maps to 0.
                String minTime = View_CreateInvitation.this.getResources().getStringArray(R.array.min_times)[position];
                if (minTime.equals("没限制"))
                    mMinTime = 0;
                else
                    mMinTime = Integer.parseInt(minTime.replace("分钟", ""));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSnGift = findViewById(R.id.spinner_gift);
        // Positions 0 to 4 hold gifts looked up by fixed ids, and position 5 holds a local
        // placeholder with id 0 and cost 0.0; choosing it turns off both the balance check and the
        // local deduction.
        List_HashMap<Integer, GiftInfo> giftList = new List_HashMap<>(6);
        giftList.add(0, GiftManager.getInstance().get(9, false));
        giftList.add(1, GiftManager.getInstance().get(4, false));
        giftList.add(2, GiftManager.getInstance().get(5, false));
        giftList.add(3, GiftManager.getInstance().get(29, false));
        giftList.add(4, GiftManager.getInstance().get(10, false));

        GiftInfo empty = new GiftInfo();
        empty.id = 0;
        empty.mTitle = "没有";
        empty.mMoney = "0.0";
        empty.mIconResId = R.drawable.main_activity_bg;
        giftList.add(5, empty);

        igAdapter = new InvitationGiftAdapter(getContext(), giftList);
        mSnGift.setAdapter(igAdapter);
        mSnGift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cost is parsed from the gift's money string; a value like "9.9" becomes 9.9f and
                // is later compared with the balance.
                mGiftCost = Float.parseFloat(((GiftInfo) igAdapter.getItem(position)).mMoney);
                mGiftId = ((GiftInfo) igAdapter.getItem(position)).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mTsSendTips = new DialogToast(getContext(), false);
        mTsSendTips.setToastIco(SystemEnum.DialogsIco.LoadIng);

        mBtAudio = findViewById(R.id.bt_invitation_content);
        mPvAudio = findViewById(R.id.pv_invitation_content);
        mTvLasting = findViewById(R.id.tv_invitation_lasting);
        mClContainer = findViewById(R.id.cl_audio_container);
        mWlvVolumn = findViewById(R.id.wv_volumn);
        mPcvTick = findViewById(R.id.v_circle);
        mBtPushToTalk = findViewById(R.id.bt_invitation_ptr);

        //是否是夜间模式
        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getNightMode() == 2) {
            mSnSubject.setBackgroundColor(Color.LTGRAY);
            mSnMinTime.setBackgroundColor(Color.LTGRAY);
            mSnGift.setBackgroundColor(Color.LTGRAY);
        }
    }

    void initListener() {
        View.OnClickListener onClick = v -> {
            switch (v.getId()) {
                case R.id.view_title_back_button:
                    onFinish();
                    break;
                case R.id.view_title_default_button:
                    sendInvitation();
                    break;
            }
        };
        findViewById(R.id.view_title_back_button).setOnClickListener(onClick);
        findViewById(R.id.view_title_default_button).setOnClickListener(onClick);

        // Press-and-hold recording: ACTION_DOWN resets the 150-second countdown and starts a new
        // RecThread, and ACTION_UP stops it and lays out a playback bar whose length grows with
        // the clip.
        View.OnTouchListener onTouch = (v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBtPushToTalk.setText("松开 保存");
                    mBtPushToTalk.setTextColor(getResources().getColor(R.color.yl_white_both));
                    mBtPushToTalk.setBackgroundColor(0xffff8800);
                    maxRecTime = 150;
                    mPcvTick.setProgress(0);
                    mPcvTick.setVisibility(View.VISIBLE);
                    mWlvVolumn.setVisibility(View.VISIBLE);
                    // Storing the new thread before starting it lets the thread confirm under
                    // mRecLock that it is still the current one.
                    mActiveRec = new RecThread();
                    new Thread(mActiveRec).start();
                    break;
                case MotionEvent.ACTION_UP:
                    // Example: releasing after 40 ticks leaves maxRecTime at 110, so mLasting is
                    // 40; if the countdown already reached 0, mLasting is the full 150.
                    mLasting = 150 - maxRecTime;
                    maxRecTime = 0;
                    mActiveRec = null;
                    stopRecord();
                    mBtPushToTalk.setText("按住 说话");
                    mBtPushToTalk.setTextColor(0xffff8800);
                    mBtPushToTalk.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    mPcvTick.setVisibility(View.INVISIBLE);
                    mWlvVolumn.stop();
                    mWlvVolumn.setVisibility(View.INVISIBLE);
                    mClContainer.setVisibility(View.VISIBLE);

                    // 40 seconds shows as 40'' and 75 seconds as 1'15''.
                    int min = mLasting / 60;
                    int sec = mLasting % 60;
                    if (min > 0)
                        mTvLasting.setText(min + "'" + sec + "''");
                    else
                        mTvLasting.setText(sec + "''");

                    if (min >= 1) {
                        mBtAudio.setText("tttttttttttttttttttttt");
                    } else {
                        // The bar text is 4 t's plus one per 2.5 seconds: 40 seconds gives
                        // 40*24/60 = 16, so 20 t's; a minute or more is fixed at 22.
                        int tCount = mLasting * 24 / 60;
                        String ttt = "tttt";
                        for (int i = 0; i < tCount; i++)
                            ttt += "t";
                        mBtAudio.setText(ttt);
                    }

                    // The playback button and its progress overlay share one size: wrap-content
                    // width and 32dp height, so the overlay covers exactly the button's width.
                    ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));
                    mBtAudio.setLayoutParams(lp);
                    mPvAudio.setLayoutParams(lp);

                    int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                    int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());

                    // The button is pinned 16dp below the container's top and 90dp from its start
                    // edge; cloning the container first keeps its other constraints.
                    ConstraintSet cs = new ConstraintSet();
                    cs.clone(mClContainer);

                    cs.connect(mBtAudio.getId(), ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID, ConstraintSet.TOP, top);
                    cs.connect(mBtAudio.getId(), ConstraintSet.START,
                            ConstraintSet.PARENT_ID, ConstraintSet.START, left);

                    cs.applyTo(mClContainer);
                    break;
            }
            // Returning false leaves the event to the button's own touch handling, so it still
            // shows its pressed state.
            return false;
        };
        mBtPushToTalk.setClickable(true);
        mBtPushToTalk.setOnTouchListener(onTouch);
        // Toggles playback of the recorded clip: the first tap prepares and plays it, a tap while
        // playing stops it; playFlag is set only once the player is prepared.
        mBtAudio.setOnClickListener(v -> {
            if (!playFlag) {
                // A player left over from an earlier play is released before a new one is made, so
                // only one player holds the file at a time.
                if (mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mediaPlayer.setDataSource(mRecorderFile);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    mediaPlayer.release();
                    return;
                }
                mediaPlayer.setOnPreparedListener(player -> {
                    Log.d("mediaplayer", "Voice异步文件准备完成");
                    player.start();
                    playFlag = true;

                    mBtAudio.setBackgroundColor(Color.TRANSPARENT);
                    mPvAudio.setVisibility(View.VISIBLE);
                    mPvAudio.setColor(0xff33b5e5);
                    // The progress overlay starts at the button's full width and animates over the
                    // clip length, e.g. 40 seconds becomes 40000 ms.
                    mPvAudio.setProgress(mBtAudio.getWidth());
                    mPvAudio.setDuration(mLasting * 1000L);
                    mPvAudio.startAnim();
                    mPvAudio.getAnimator().addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBtAudio.setBackgroundColor(0xff33b5e5);
                            mPvAudio.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mBtAudio.setBackgroundColor(0xff33b5e5);
                            mPvAudio.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                });
                // When playback ends or fails the player is released and dropped, so the next tap
                // builds a new one.
                mediaPlayer.setOnCompletionListener(player -> {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                    playFlag = false;
                });
                mediaPlayer.setOnErrorListener((player, i, i1) -> {
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                    mediaPlayer = null;
                    playFlag = false;
                    return false;
                });

            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playFlag = false;
                // Cancelling the animation fires onAnimationCancel, which restores the button
                // color and hides the overlay.
                mPvAudio.getAnimator().cancel();
            }

        });
    }

    /**
     * Recording worker: it starts the recorder while holding mRecLock, then sends one tick per
     * second until the countdown ends or another press replaces it.
     */
    public class RecThread implements Runnable {
        public void run() {
            synchronized (mRecLock) {
                // A thread superseded before it ran, for example by a very short press, exits
                // without touching the recorder.
                if (mActiveRec != this)
                    return;
                // Any recorder left from an earlier press is freed before a new one is created; if
                // start fails, the half-built recorder is freed too.
                releaseRecorder();
                if (!doStart()) {
                    releaseRecorder();
                    return;
                }
            }
            // The countdown is decremented on the handler side, not here; this loop only checks it
            // and sends message 3 each second.
            while (maxRecTime > 0 && mActiveRec == this) {
                try {
                    Thread.sleep(1000);
                    if (mActiveRec != this)
                        break;
                    Message msg = new Message();
                    msg.what = 3;
                    m_handler.sendMessage(msg);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Creates an empty file in the app's external music directory with a timestamped name and also
     * sets mFileName; a failed create is ignored and the File is still returned.
     */
    private File saveFileName() {
        File path = getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        mFileName = "invitation" + DateTimerUtil.GetDateTimeStamp() + ".mp4";

        File file = null;
        try {
            String mpegStr = path + "/" + mFileName;
            file = new File(mpegStr);
            file.createNewFile();
        } catch (Exception e) {
        }

        return file;
    }

    /**
     * Configures and starts a new recorder writing to a new file, then starts the level meter;
     * returns false on any exception so the caller can free the recorder.
     */
    private boolean doStart() {

        try {
            mRecorder = new MediaRecorder();
            mRecorderFile = saveFileName().toString();
            mRecorder.setAudioSource(1);
            mRecorder.setOutputFormat(2);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncoder(3);
            //音频编码比特率
            mRecorder.setAudioEncodingBitRate(96000);
            mRecorder.setOutputFile(mRecorderFile);
            mRecorder.prepare();
            mRecorder.start();
            updateMicStatus();
            mWlvVolumn.start();
        } catch (Exception e) {
            Log.e("View_CreateInvitation", e.toString());
            return false;
        }

        return true;
    }

    /**
     * BASE divides the raw amplitude before conversion, and SPACE is the meter refresh delay in
     * milliseconds.
     */
    private int BASE = 1;
    private int SPACE = 100;
    /**
     * Re-arms the meter only while recording time remains, so the 100 ms loop ends when maxRecTime
     * reaches 0.
     */
    private Runnable mUpdateMicStatusTimer = () -> {
        if (maxRecTime > 0)
            updateMicStatus();
    };

    private void updateMicStatus() {
        if (mRecorder != null) {
            try {
                // Converts peak amplitude to a level of 10·log10(amplitude): 1000 gives 20*3/2 =
                // 30, and amplitudes of 1 or below give 0.
                double e = (double) mRecorder.getMaxAmplitude() / (double) BASE;
                double db = 0.0D;
                if (e > 1.0D) {
                    db = 20.0D * Math.log10(e) / 2;
                }
                mWlvVolumn.addBody((int) db);
                m_handler.postDelayed(mUpdateMicStatusTimer, SPACE);
            } catch (Exception e) {

            }
        }
    }

    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 shows the optional text and closes the screen, 1 fills the three rating
            // bars from a credit item, and 3 is one recording tick.
            switch (msg.what) {
                case 0:
                    if (msg.obj != null)
                        AppTool.showTip(getActivity(), msg.obj.toString());
                    onFinish();
                    break;
                case 1:
                    if (msg.obj != null) {
                        mRbAcc.setRating((float) ((DB_UsersList.UsersListItem) msg.obj).mAccRate);
                        mRbCmp.setRating((float) ((DB_UsersList.UsersListItem) msg.obj).mCmpRate);
                        mRbCmm.setRating((float) ((DB_UsersList.UsersListItem) msg.obj).mCmmRate);
                    }
                    break;
                case 3:
                    // At zero the recorder is stopped; otherwise progress shows elapsed seconds,
                    // e.g. 110 left shows 40.
                    maxRecTime--;
                    if (maxRecTime == 0)
                        stopRecord();
                    else
                        mPcvTick.setProgress(150 - maxRecTime);
                    break;
            }
        }
    };

    /**
     * Frees the recorder without stopping it; used where stop would fail or has already failed.
     */
    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Holding mRecLock keeps this from running while a RecThread is starting the recorder. If stop
     * throws a RuntimeException, for example when too little was recorded, the recorder is still
     * released.
     */
    public void stopRecord() {
        synchronized (mRecLock) {
            try {
                if (mRecorder != null) {
                    mRecorder.stop();
                    mRecorder.reset();
                    mRecorder.release();
                    mRecorder = null;
                }
            } catch (RuntimeException e) {
                releaseRecorder();
            }
        }
    }

    void sendInvitation() {
        //判断余额是否足够
        if (mGiftCost != 0 && StringUtil.StringToFloat(mBalance, 0) < mGiftCost) {
            AppTool.showTip(getContext(), "余额不足，请充值后再重试或者选择其他手信");
            return;
        }

        synchronized (mSendMutex) {
            if ((Boolean) mSendMutex) return;
            mSendMutex = true;
        }

        mTsSendTips.Show(3);
        InvitationInfo request = new InvitationInfo();
        request.mSubject = mSubject;
        request.mInviteeId = String.valueOf(mYlId);
        request.mGiftId = mGiftId;
        // The cost is copied when the request is built, so changing the spinner while the request
        // runs does not change what gets deducted.
        mSubmittedGiftCost = mGiftCost;
        request.mMinTime = mMinTime;
        // Message and audio are attached only when present; with no recording, mLasting is 0 and
        // no audio fields are set.
        if (!mMessage.isEmpty())
            request.mMessage = mMessage;
        if (mLasting > 0) {
            request.mAudio = mRecorderFile;
            request.mAudioLasting = mLasting;
        }

        DelegateAgent agent = new DelegateAgent();
        agent.SetListener_Logic_Thread(mEventListener, new EventArges(request));
        agent.executeEvent_Logic_Thread();
    }

    /**
     * Runs the send request given to the DelegateAgent, applies the local effects of success and
     * always ends by posting message 0, which shows the server text and closes the screen.
     */
    CallBackListener mEventListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges e) {
            InvitationInfo param = (InvitationInfo) e.getSender();

            RequestCallBackInfo result = HttpInterfaceUri.sendInvitation(param);
            if (result.RequestStatus) {
                if (result.checkServerCmdStatus()) {
                    //如果按下手信，本地扣费
                    if (mSubmittedGiftCost > 0) {
                        // The deduction is floored at zero: a balance of 10 and a cost of 12 store
                        // 0. The broadcast afterwards tells receivers to reload the balance.
                        float balance = StringUtil.StringToFloat(mBalance, 0) - mSubmittedGiftCost;
                        if (balance < 0) balance = 0;
                        mBalance = String.valueOf(balance);
                        DB_MyUsers.updateBalance(mBalance);
                        Intent intent = new Intent(BRExt.gLoadReceiverAction);
                        intent.putExtra("nofince", 519);
                        intent.putExtra("cache", false);
                        BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
                    }

                    //本地IRDB写创建
                    DB_InvitationRecord.IRInfo localItem = new DB_InvitationRecord.IRInfo();
                    localItem.creatorId = LoginUserSession.getUserId();
                    localItem.creatorNickname = DB_MyUsers.getNickname(Long.parseLong(localItem.creatorId));
                    localItem.createTime = DateTimerUtil.GetFormatDateTime();
                    localItem.giftId = param.mGiftId;
                    localItem.inviteeId = String.valueOf(mYlId);
                    localItem.inviteeNickname = mNickname;
                    localItem.inviteeCredit = mRbCmm.getRating();
                    localItem.message = param.mMessage;
                    localItem.minTime = param.mMinTime;
                    localItem.subject = param.mSubject;
                    // The server's record id is read from the response JSON, with 0 when the key
                    // is absent.
                    localItem.serverIrId = OperateJson.getLong(result.getServerJsonInfo(), "serverIrId", 0L);
                    localItem.audio = mFileName;
                    localItem.audioLasting = mLasting;
                    DB_InvitationRecord.InsertInvitation(localItem);

                    //写入本地备份数据库
                    DB_RemoteDataBackup.RDBItem backupItem = DB_RemoteDataBackup.getLastRdb();
                    // Increments the count of invitations added in the newest backup row.
                    backupItem.invAdd++;
                    DB_RemoteDataBackup.UpdateRdb(backupItem.id, backupItem);

                    Intent intent = new Intent(BRExt.gMainDiscoveryAction);
                    intent.putExtra("nofince", 506);
                    // Sends the new local record to the discovery receiver so it can show the
                    // invitation without a reload.
                    intent.putExtra("iri", localItem);
                    BRExt.SendBroadcast(AppSetting.ThisApplication, intent);

                    m_handler.sendMessage(m_handler.obtainMessage(0, result.getServerContent()));
                } else {
                    m_handler.sendMessage(m_handler.obtainMessage(0, result.getServerContent()));
                }
            } else {
                m_handler.sendMessage(m_handler.obtainMessage(0, result.ServerCallBackInfo));
            }

            // Clears the busy flag once any outcome message has been posted, allowing another
            // send.
            mSendMutex = false;
        }
    };

    void initData() {
        // The balance is cached as a string here and updated only by a successful paid send.
        mBalance = DB_MyUsers.getBalance(1);
        mTvNickname.setText(mNickname);

        // Loading an image into a destroyed activity is avoided; the header image is cropped to
        // fill and rounded, with a default image for a null URL.
        if (!getActivity().isDestroyed()) {
            RoundedCorners roundedCorners = new RoundedCorners(AppSetting.userHeaderImgRoundSize);
            RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(100, 100);
            Glide.with(getActivity()).load(mHeaderImgUrl).fallback(R.drawable.user_header_default)
                    .apply(options).format(DecodeFormat.PREFER_ARGB_8888)
                    .transform(new MultiTransformation<>(new CenterCrop(), roundedCorners)).into(mIvUserHeader);
        }

        DelegateAgent agent = new DelegateAgent();
        // One listener is registered for both roles; it acts only on the non-UI call and passes
        // results back through m_handler.
        agent.SetThreadListener(readUserCredit, readUserCredit);
        agent.executeEvent_Logic_Thread();
    }

    CallBackListener readUserCredit = new CallBackListener() {
        @Override
        public void EventActivated(EventArges e) {
            if (!e.IsUiDelegateCallBack) {
                EventArges event_obj = UserInfoServerHelper.getUserCreditInfo(mYlId);
                // The sender holds a success flag; only on success is the credit item sent on as
                // message 1 to set the rating bars.
                if ((Boolean) event_obj.getSender()) {
                    DB_UsersList.UsersListItem item = (DB_UsersList.UsersListItem) event_obj.getEventAges();
                    m_handler.sendMessage(m_handler.obtainMessage(1, item));
                }
            }
        }
    };
}
