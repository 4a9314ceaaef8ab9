/*
 * Lets the user write a post for a circle, optionally attach a gift, and submit it. The text
 * watcher keeps mContent current and the spinner keeps mGiftCost and mGiftId current. submitQuora
 * checks both, sets mSendMutex to block repeat submits, and runs mEventListener on a logic thread
 * through DelegateAgent. After a successful send with a paid gift, the listener deducts the cost
 * from the cached balance, saves it and broadcasts. Every outcome goes to m_handler, which shows
 * the server text and closes the screen.
 */
package com.calleren.myapp.appUi.view.quora;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.StringUtil;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.activity.BaseActivity;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.model.GiftInfo;
import com.calleren.myapp.model.QuoraInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.adapter.InvitationGiftAdapter;
import com.calleren.myapp.widget.dialogs.DialogToast;

public class View_SubmitQuora extends BaseView {
    /**
     * Read from the "gid" intent extra in onCreate; it is 0 when the extra is missing.
     */
    long circleId;

    /**
     * Starts empty so that submitting before anything is typed is rejected.
     */
    String mContent = "";
    float mGiftCost;
    /**
     * Copy of mGiftCost taken at submit time; the background callback deducts this value, so
     * changing the spinner during the request does not change the amount charged.
     */
    float mSubmittedGiftCost;
    int mGiftId;
    /**
     * Balance kept as a string; every comparison parses it with StringToFloat and falls back to 0.
     */
    String mBalance;

    TextView mTvWordCount;
    EditText mEtWord;
    Spinner mSnGift;
    ImageView mIvImageGiftTips;

    InvitationGiftAdapter igAdapter;

    /**
     * A boxed Boolean that is true while a submission is in flight and false again at the end of
     * mEventListener.
     */
    Object mSendMutex = false;

    DialogToast mTsSendTips = null;

    public View_SubmitQuora(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Object savedInstanceState) {
        setContentView(R.layout.ui_view_submit_quora);

        Intent intent = getIntent();
        circleId = intent.getLongExtra("gid", 0);

        initView();
        initListener();
        mBalance = DB_MyUsers.getBalance(1);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Dismisses the loading toast so it does not stay on screen after the activity closes.
        if (mTsSendTips!=null)
            mTsSendTips.Cancel();
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        System.gc();
    }

    void initView() {
        mIvImageGiftTips = (ImageView) findViewById(R.id.image_gift_tips);
        mIvImageGiftTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppTool.showTip(getContext(), "若采纳某个应答，则手信会赠送给答主。\n若没有采纳的应答，则手信会赠送给最多赞的答主。");
            }
        });

        mTvWordCount = (TextView) findViewById(R.id.tv_word_count);
        mEtWord = (EditText) findViewById(R.id.et_word);
        mEtWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the length of the whole text, not the size of the latest edit.
                mTvWordCount.setText(String.valueOf(s.length()));
                mContent = s.toString();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Moves focus to the next view below, and returns true so the editor's default
                // action does not also run.
                View focusSearch = v.focusSearch(View.FOCUS_DOWN);
                if (focusSearch != null) {
                    focusSearch.requestFocus(View.FOCUS_DOWN);
                }
                return true;
            }
        });
        mSnGift = (Spinner) findViewById(R.id.spinner_gift);

        // Six slots: five fixed gifts from GiftManager at indexes 0 to 4, and a local "none" entry
        // at index 5.
        List_HashMap<Integer, GiftInfo> gifInfos = new List_HashMap<>(6);

        gifInfos.add(0, GiftManager.getInstance().get(9, false));
        gifInfos.add(1, GiftManager.getInstance().get(4, false));
        gifInfos.add(2, GiftManager.getInstance().get(5, false));
        gifInfos.add(3, GiftManager.getInstance().get(29, false));
        gifInfos.add(4, GiftManager.getInstance().get(10, false));

        // The "none" entry has id 0 and money "0.0". Choosing it sets mGiftCost to 0, which skips
        // the balance check and the deduction.
        GiftInfo gi = new GiftInfo();
        gi.id = 0;
        gi.mTitle = "没有";
        gi.mMoney = "0.0";
        gi.mIconResId = R.drawable.main_activity_bg;
        gifInfos.add(5, gi);

        igAdapter = new InvitationGiftAdapter(getContext(), gifInfos);

        mSnGift.setAdapter(igAdapter);
        mSnGift.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mMoney is parsed with Float.valueOf, so the selected entry's money string must
                // be numeric.
                mGiftCost = Float.valueOf(((GiftInfo) igAdapter.getItem(position)).mMoney);
                mGiftId = ((GiftInfo) igAdapter.getItem(position)).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mTsSendTips = new DialogToast(getContext(), false);
        mTsSendTips.setToastIco(SystemEnum.DialogsIco.LoadIng);
    }

    void initListener() {
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_back_button:
                        onFinish();
                        break;
                    case R.id.view_title_default_button:
                        submitQuora();
                        break;
                }
            }
        };

        findViewById(R.id.view_title_back_button).setOnClickListener(lis);
        findViewById(R.id.view_title_default_button).setOnClickListener(lis);
    }

    void submitQuora() {
        // Only a truly empty string is rejected; text made of spaces passes.
        if (mContent.isEmpty()) {
            AppTool.showTip(getContext(), "征集内容为空，请填写后再重试");
            return;
        }

        // A cost of 0 skips the check. Example: balance "3.5" and gift cost 5 gives 3.5 < 5, so
        // the tip is shown and nothing is sent.
        if (mGiftCost != 0  && StringUtil.StringToFloat(mBalance, 0) < mGiftCost) {
            AppTool.showTip(getContext(), "余额不足，请充值后再重试或者选择其他手信");
            return;
        }

        // Check and set happen together, so a second tap while a request is running returns before
        // a second toast or request starts.
        synchronized (mSendMutex) {
            if((boolean)mSendMutex){
                return;
            }
            mSendMutex = true;
        }

        mTsSendTips.Show(3);

        QuoraInfo quoraInfo = new QuoraInfo();
        quoraInfo.mCircleId = circleId;
        quoraInfo.mUserId = LoginUserSession.getUserId();
        quoraInfo.mContent = mContent;
        quoraInfo.mGiftId = mGiftId;
        mSubmittedGiftCost = mGiftCost;

        DelegateAgent agent = new DelegateAgent();
        // mEventListener runs on the logic thread with quoraInfo as the event sender.
        agent.SetListener_Logic_Thread(mEventListener, new EventArges(quoraInfo));
        agent.executeEvent_Logic_Thread();
    }

    CallBackListener mEventListener = new CallBackListener() {

        @Override
        public void EventActivated(EventArges arges) {
            // A blocking network call, which is why it runs off the UI thread.
            RequestCallBackInfo callBackInfo = HttpInterfaceUri.submitQuora((QuoraInfo) arges.getSender());
            if (callBackInfo.RequestStatus) {
                if (callBackInfo.checkServerCmdStatus()) {
                    // Example: balance "10.0" and cost 5 gives 5.0, stored as "5.0". A negative
                    // result is clamped to 0.
                    if(mSubmittedGiftCost > 0){
                        float balance = StringUtil.StringToFloat(mBalance, 0) - mSubmittedGiftCost;
                        if (balance < 0)
                            balance = 0;
                        mBalance = String.valueOf(balance);
                        DB_MyUsers.updateBalance(mBalance);

                        Intent intent = new Intent(BRExt.gLoadReceiverAction);
                        intent.putExtra("nofince", 519);
                        intent.putExtra("cache", false);
                        BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
                    }

                    Intent intent = new Intent(BRExt.gMainCircleAction);
                    intent.putExtra("nofince", 506);
                    BRExt.SendBroadcast(AppSetting.ThisApplication, intent);

                    // Both the success and the server-rejection paths pass the server content. A
                    // transport failure passes ServerCallBackInfo instead. Every path ends with
                    // the screen closing.
                    m_handler.sendMessage(m_handler.obtainMessage(0, callBackInfo.getServerContent()));
                } else {
                    m_handler.sendMessage(m_handler.obtainMessage(0, callBackInfo.getServerContent()));
                }
            } else {
                m_handler.sendMessage(m_handler.obtainMessage(0, callBackInfo.ServerCallBackInfo));
            }

            // Cleared only after the handler message is queued.
            mSendMutex = false;
        }
    };

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this view;
     * the tip and onFinish run there, not on the logic thread.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null message skips the tip, but the screen still closes.
                    if(msg.obj != null)
                        AppTool.showTip(getActivity(), msg.obj.toString());
                    onFinish();
                    break;
            }
        }
    };
}
