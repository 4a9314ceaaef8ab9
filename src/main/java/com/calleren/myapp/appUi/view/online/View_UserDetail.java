/*
 * Shows another user's profile: it reads the user id, name and an optional cached record from the
 * launching intent, fills the header from that record, then starts readUserInfo on a worker thread
 * through DelegateAgent to fetch fresh profile data and the album. Results reach the widgets only
 * through m_handler message codes: 2 applies user info, 6 resizes and refreshes the tab grid, 9
 * and 10 hide or show the album, 1 shows a tip, 4 ends the loading toast and 0 closes the screen.
 * The tab control, mSelectedTab and updateGridViewHeight share one GridView, whose adapter is
 * swapped per tab among the gift, circle and reply lists. Follow, remark, block and report actions
 * write local tables, broadcast a change and update the buttons.
 */
package com.calleren.myapp.appUi.view.online;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.drake.statusbar.StatusBarKt;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.platform.codes.PlatformManager;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.libs.DateTimerUtil;
import com.platform.codes.libs.List_HashMap;
import com.platform.codes.libs.StringUtil;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.AppUserData;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appDb.DB_BlackList;
import com.calleren.myapp.appDb.DB_FollowedList;
import com.calleren.myapp.appDb.DB_MarkList;
import com.calleren.myapp.appDb.DB_QuoraList;
import com.calleren.myapp.appDb.DB_RemoteDataBackup;
import com.calleren.myapp.appDb.DB_UserAlbum;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.appDb.DB_UserSign;
import com.calleren.myapp.appDb.DB_UsersList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appNetwork.server.UserAlbumHelper;
import com.calleren.myapp.appUi.activity.BaseActivity;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.call.CallSwitchManager;
import com.calleren.myapp.model.GiftInfo;
import com.calleren.myapp.model.NetWorkImageInfoBase;
import com.calleren.myapp.model.UserAlbumInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.adapter.DialogsGiftListAdapter;
import com.calleren.myapp.widget.adapter.UserDetailCircleListAdapter;
import com.calleren.myapp.widget.adapter.UserDetailReplyListAdapter;
import com.calleren.myapp.widget.dialogs.DialogGift;
import com.calleren.myapp.widget.dialogs.DialogToast;
import com.calleren.myapp.widget.layout.YLBubbleAttachPopup;
import com.calleren.myapp.widget.mygallery.MyGalleryAdapter;
import com.calleren.myapp.widget.mygallery.MySimpleGallery;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 查看好友界面
 */
public class View_UserDetail extends BaseView {

    /**
     * Target user id from the intent extra uid; onCreate stops before building any widgets when it
     * is zero or negative.
     */
    long mYlId; // 用户id
    /**
     * Profile record, first taken from the intent's item extra and later replaced by message 2
     * with the fetched record; follow and invite read it and treat null as not yet loaded.
     */
    DB_UsersList.UsersListItem mUserDetail = null; // 用户信息

    DialogToast mLoadingToast = null;
    /**
     * Name shown when no remark exists; starts from the name extra, and setInfo overwrites it with
     * a non-empty fetched nickname.
     */
    String mNickname;
    /**
     * Large avatar URL set by setInfo and passed into the call attributes when dialling; null
     * until a record with header info arrives.
     */
    String mHeaderImgUrl;

    /**
     * Index of the tab segment: 0 gifts, 1 circle records, 2 replies. It picks both the grid
     * adapter and the column and row maths in updateGridViewHeight.
     */
    int mSelectedTab = 0; // 选中Tab页

    // 用户相册
    MyGalleryAdapter mGalleryAdapter;
    MySimpleGallery mGallery;
    /**
     * Album images keyed by id, handed to mGalleryAdapter by reference, so loadAlbum edits this
     * list in place and then only sends a refresh message.
     */
    public List_HashMap<Long, NetWorkImageInfoBase> mAlbumList = new List_HashMap<>(18);

    // 回复
    UserDetailReplyListAdapter mDlReplyAdapter;
    ArrayList<DB_QuoraList.QuoraReplyItem> mReplyList = new ArrayList<>();

    // 呼叫记录
    UserDetailCircleListAdapter mDlCircleAdapter;

    /**
     * Circle records actually shown: the subset of mCircleTmpList whose call time is at least 1
     * percent of mTotal.
     */
    ArrayList<DB_UsersList.UsersCircleItem> mCircleList = new ArrayList<>();
    /**
     * Every parsed circle record before the 1 percent filter in readUserInfo.
     */
    ArrayList<DB_UsersList.UsersCircleItem> mCircleTmpList = new ArrayList<DB_UsersList.UsersCircleItem>();
    /**
     * Sum of call times added by parseCircleInfo; it is the denominator of the percentage filter
     * and is passed to the circle adapter when that adapter is built.
     */
    private Long mTotal = 0L;


    // 礼物
    DialogsGiftListAdapter mDlGiftAdapter;
    /**
     * Gift entries shown on tab 0; the parser keys them by their index in the server array.
     */
    List_HashMap<Integer, GiftInfo> mGiftList = new List_HashMap<>();
    DialogGift mDlGift;

    // 控件
    GridView mGvItem;
    SegmentControl mScTab;
    Button mBtSendGift;
    Button mBtCall;
    Button mBtInvite;
    Button mBtFollow;
    Button mBtMore;
    ImageView mIvUserHeader;
    TextView mTvUserColl;
    TextView mTvUserCity;
    TextView mTvUserSign;
    TextView mTvUserId;
    TextView mTvNickname;
    ImageView mIvUserSex;
    TextView mTvUserAge;
    ImageView mIvMenu;

    /**
     * Remark the current user gave this person, empty string when none; when non-empty it is shown
     * in mTvNickname instead of the nickname.
     */
    String mMark = "";

    /**
     * Given to the More bubble popup; it opens an input dialog prefilled with the remark, or with
     * the nickname when there is no remark, and onConfirm applies the edit to the remark table and
     * the name label.
     */
    public SimpleCallBack fastCallBack = new SimpleCallBack() {
        @Override
        public void callback(int mode, Object extra) {
            String markTmp = "";
            String mNickcName = mNickname;

            if (!Objects.equals(mMark, "")) {
                markTmp = mMark;
            } else {
                markTmp = mNickcName;
            }

            InputConfirmPopupView popupView = new XPopup.Builder(getContext())
                    .asInputConfirm(getResources().getString(R.string.friend_look_popup_menu_modify_mark), "", new OnInputConfirmListener() {

                        @Override
                        public void onConfirm(String text) {
                            /**
                             * 备注名称： 1.如果原来没有备注则插入备注 2.如果原来有备注则修改备注 3.如果和用户昵称一样删除备注
                             */
                            if (!Objects.equals(mMark, "")) { // 原来有备注
                                // Clearing an existing remark deletes its row and shows the
                                // nickname again.
                                if (Objects.equals(text, "")) { // 备注名称为空
                                    DB_MarkList.deleteByYlId(mYlId);
                                    mMark = text;
                                    mTvNickname.setText(mNickname);
                                } else {
                                    if (Objects.equals(text, mNickname)) { // 把备注名称设置为用户昵称则删除备注
                                        DB_MarkList.deleteByYlId(mYlId);
                                        mMark = "";
                                        mTvNickname.setText(mNickname);
                                    } else if (!Objects.equals(text, mMark)) { // 新备注和旧备注不一样
                                        DB_MarkList.updateMark(mYlId, text);
                                        mMark = text;
                                        mTvNickname.setText(text);
                                    }
                                }
                            } else {
                                // With no earlier remark, empty input is ignored and any other
                                // text, even one equal to the nickname, is inserted as a new
                                // remark.
                                if (!Objects.equals(text, "")) { // 原来没有备注
                                    DB_MarkList.insert(mYlId, text);
                                    mMark = text;
                                    mTvNickname.setText(text);
                                }
                            }
                        }
                    });
            popupView.show();
            // 输入框默认显示备注或昵称
            popupView.inputContent = markTmp;
        }
    };

    // 处理函数
    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The Handler was built with no explicit Looper, so it runs on the thread that
            // constructed the view; worker threads reach the widgets only by sending these codes.
            switch (msg.what) {
                case 1:// 错误消息显示
                    // msg.obj must not be null here; senders pass a resource string, the server
                    // content or the request failure text.
                    AppTool.showTip(getActivity(), msg.obj.toString());
                    break;
                case 2:// 用户信息
                    if (msg.obj != null) {
                        // The fetched record replaces the cached one, and setInfo is told to
                        // persist it into the followed list.
                        mUserDetail = (DB_UsersList.UsersListItem) msg.obj; // 赋值用户信息
                        setInfo(mUserDetail, true);
                    }
                    break;
                case 4:// 拉黑消息
                    // Both goToServer branches send this code, and each time it closes the loading
                    // toast and shows the block-success tip.
                    mLoadingToast.Cancel();
                    AppTool.showTip(getActivity(),
                            Function.GetResourcesString(R.string.friend_card_menu_addBlack_success));
                    break;
                case 0: // 退出
                    // Sent one second after a failed first load when no cached record exists.
                    onFinish();
                    break;
                case 6:
                    // The height is recomputed before notifying so the grid gets room for the new
                    // row count; only the adapter of the selected tab is refreshed, because the
                    // others are rebuilt on the next tab switch.
                    synchronized (mGvItem) {
                        updateGridViewHeight();
                        // 刷新界面
                        if(mSelectedTab == 0){
                            mDlGiftAdapter.notifyDataSetChanged();
                        }else if (mSelectedTab == 1){
                            mDlCircleAdapter.notifyDataSetChanged();
                        }else if(mSelectedTab == 2){
                            mDlReplyAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                case 9:
                    // Sent by loadAlbum when the server returns an empty album.
                    if (mGallery.getVisibility() == View.VISIBLE) {
                        mGallery.setVisibility(View.GONE);
                    }
                    break;
                case 10:
                    // Sent by loadAlbum after it replaced the contents of mAlbumList, so the
                    // shared adapter only needs a notify.
                    if (mGallery.getVisibility() == View.GONE) {
                        mGallery.setVisibility(View.VISIBLE);
                    }
                    if (mGalleryAdapter != null) {
                        mGalleryAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public View_UserDetail(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Object mode) {
        // Stops before any layout is set when LoginUserSession.UiFastLogin returns false, leaving
        // every widget field null.
        if (!LoginUserSession.UiFastLogin(this.getActivity(), true, false)) {
            return;
        }

        setContentView(R.layout.ui_view_show_user_detail);

        // Draws the content under a fully transparent status bar.
        StatusBarKt.immersive(this.getActivity(), Color.parseColor("#00000000"), false);


        // 获取上一个视图传送过来的id
        mYlId = getIntent().getLongExtra("uid", 0);

        // A missing uid extra yields 0, so the screen shows an error tip and builds nothing
        // further.
        if (this.mYlId <= 0) {
            AppTool.showTip(getContext(), R.string.friend_look_error);
            return;
        }
        mNickname = getIntent().getStringExtra("name");
        // Optional cached record; when present initData shows it at once, before the network
        // reply.
        mUserDetail = (DB_UsersList.UsersListItem) getIntent().getSerializableExtra("item");

        // initView must run first because initListener and initData use the widgets it looks up.
        initView();
        initListener();
        initData();
    }

    @Override
    public void onFinish() {
        // Cancels the loading toast before finishing so it is not left over a closing activity.
        if (mLoadingToast != null)
            mLoadingToast.Cancel();
        super.onFinish();
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        System.gc();
    }

    void initView() {
        mTvUserCity = findViewById(R.id.ui_view_show_friend_city);
        mTvUserColl = findViewById(R.id.ui_view_show_friend_coll);
        mTvUserSign = findViewById(R.id.ui_view_show_friend_sign);
        mTvUserId = findViewById(R.id.ui_view_show_friend_num);
        mTvNickname = findViewById(R.id.ui_view_show_friend_nickname);
        mIvUserHeader = findViewById(R.id.ui_view_show_friend_header);
        mIvUserSex = findViewById(R.id.ui_view_show_friend_sex);
        mTvUserAge = findViewById(R.id.ui_view_show_friend_age);
        mBtSendGift = findViewById(R.id.ui_view_show_friend_gift);
        mBtCall = findViewById(R.id.ui_view_show_friend_call);
        mBtInvite = findViewById(R.id.ui_view_show_friend_invite);
        mBtFollow = findViewById(R.id.ui_view_show_friend_follow);
        mBtMore = findViewById(R.id.ui_view_show_friend_more);
        mIvMenu = findViewById(R.id.view_title_go_button);

        // tab切换栏
        mScTab = findViewById(R.id.ui_view_show_friend_tab);

        // Each tab click builds a new adapter over the shared list for that tab; the height is
        // recomputed before notifying because column count and row height differ per tab.
        mScTab.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                mSelectedTab = index;

                if (index == 0) {
                    mDlGiftAdapter = new DialogsGiftListAdapter(getActivity(), mGiftList);

                    mDlGiftAdapter.setItemBackground(R.drawable.transparent);
                    mDlGiftAdapter.m_model = 1;

                    mGvItem.setAdapter(mDlGiftAdapter);
                    updateGridViewHeight();
                    mDlGiftAdapter.notifyDataSetChanged();
                } else if (index == 1){
                    // mTotal is an immutable Long, so the adapter gets the total as it stands at
                    // the moment of the click.
                    mDlCircleAdapter = new UserDetailCircleListAdapter(getContext(),mCircleList,mTotal);
                    mGvItem.setAdapter(mDlCircleAdapter);
                    updateGridViewHeight();
                    mDlCircleAdapter.notifyDataSetChanged();
                } else if (index == 2) {
                    mDlReplyAdapter = new UserDetailReplyListAdapter(getContext(),mReplyList);
                    mGvItem.setAdapter(mDlReplyAdapter);
                    updateGridViewHeight();
                    mDlReplyAdapter.notifyDataSetChanged();
                }
            }
        });

        // The first adapter follows mSelectedTab, which is 0 on entry, so the gift adapter is the
        // one set when the screen opens.
        mGvItem = findViewById(R.id.ui_view_show_friend_tab_list);
        // 按当前Tab设置列表适配器
        if(mSelectedTab == 0){
            mDlGiftAdapter = new DialogsGiftListAdapter(getActivity(), mGiftList);
            mDlGiftAdapter.setItemBackground(R.drawable.transparent);
            mDlGiftAdapter.m_model = 1;
            mGvItem.setAdapter(mDlGiftAdapter);
        }else if (mSelectedTab == 1){
            mDlCircleAdapter = new UserDetailCircleListAdapter(getContext(),mCircleList,mTotal);
            mGvItem.setAdapter(mDlCircleAdapter);
        }else if(mSelectedTab == 2){
            mDlReplyAdapter = new UserDetailReplyListAdapter(getContext(),mReplyList);
            mGvItem.setAdapter(mDlReplyAdapter);
        }


        // 相册
        mGallery = findViewById(R.id.ui_view_show_friend_album);
        mGalleryAdapter = new MyGalleryAdapter(getActivity());
        mGalleryAdapter.setShowSmallImageSize(93, 120);
        // The adapter receives mAlbumList itself, which loadAlbum later edits in place.
        mGalleryAdapter.setItems(mAlbumList);
        mGalleryAdapter.setShowSmallImageDefaultResources(R.drawable.pic_img_down_false);

        mGallery.setShowItemSize(93, 120);
        mGallery.setHorizontalSpacing(10);
        mGallery.setAdapter(mGalleryAdapter);

        // One loading toast is reused by goToServer and cancelled by message 4 and by onFinish.
        mLoadingToast = new DialogToast(getActivity(), false);
        mLoadingToast.setToastIco(SystemEnum.DialogsIco.LoadIng);
        mLoadingToast.SetShowText(R.string.dataload_default_tip);
    }

    void initListener() {
        // One listener serves every button and dispatches on the view id.
        View.OnClickListener mBtnListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_back_button: // 返回
                        onFinish();
                        break;
                    case R.id.ui_view_show_friend_gift:
                        // The gift dialog is created once and reused; its listener, for a positive
                        // count, adds the sent gift to mGiftList, resizes the grid and refreshes
                        // the gift adapter.
                        if (mDlGift == null) {
                            mDlGift = new DialogGift(getActivity());
                            mDlGift.bindUserId(mYlId);
                            mDlGift.SetListener((gift, count) -> {
                                if (count > 0) {
                                    GiftInfo item = GiftManager.getInstance().get(count, true);
                                    item.mCount = 1;
                                    mGiftList.add(count, item);
                                    updateGridViewHeight();
                                    AppTool.showTip(getActivity(), R.string.gift_send_ok);
                                    // Refreshes the adapter last built for tab 0 even when another
                                    // tab is showing.
                                    mDlGiftAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        mDlGift.show();
                        break;
                    case R.id.ui_view_show_friend_call:
                        // Any exception while building the call attributes or starting the call
                        // activity is swallowed, so the tap then does nothing.
                        try {
                            String callAttr = CallSwitchManager.createCallAttData(mNickname, mHeaderImgUrl, false, AppUserData.getCallGif());
                            Intent callIntent = ViewIntent.Activity_CallOut(mYlId, callAttr);
                            ViewInstance.StartActivity(ViewType.Calling, getActivity(), callIntent);
                        } catch (Exception e) {
                        }
                        break;
                    // Passes the small avatar URL when the record and its header info exist,
                    // otherwise null.
                    case R.id.ui_view_show_friend_invite:
                        // 邀请
                        Intent intent = ViewIntent.View_CreateInvitation(mYlId,mNickname,mUserDetail == null || mUserDetail.headerInfo == null ? null : mUserDetail.headerInfo.mSmallHeaderPicUrl);
                        ViewInstance.StartActivity(ViewType.VCreateInvitation, getActivity(), intent);

                        break;
                    case R.id.ui_view_show_friend_follow: // 关注
                        // Works only after a record is loaded: it inserts the record, bumps flrAdd
                        // in the latest backup row, broadcasts code 506 on the main online action
                        // and greys out the button.
                        if (mUserDetail != null) {
                            DB_FollowedList.InsertFollowed(mUserDetail);
                            // 同步本地数据
                            DB_RemoteDataBackup.RDBItem dbItem = DB_RemoteDataBackup.getLastRdb();
                            dbItem.flrAdd = dbItem.flrAdd + 1;
                            DB_RemoteDataBackup.UpdateRdb(dbItem.id, dbItem);

                            Intent flrIntent = new Intent();
                            flrIntent.setAction(BRExt.gMainOnlineAction);
                            flrIntent.putExtra("nofince", 506);

                            BRExt.SendBroadcast(AppSetting.ThisApplication, flrIntent);

                            mBtFollow.setText(R.string.friend_look_button_followed);
                            mBtFollow.setTextColor(getResources().getColor(R.color.drak_gray));
                            mBtFollow.setBackground(getResources().getDrawable(R.drawable.ui_button_gray_bg));
                            // Made unclickable so a second tap cannot insert again or bump the
                            // counter twice.
                            mBtFollow.setClickable(false);
                        }
                        break;
                    case R.id.ui_view_show_friend_more: // 更多
                        YLBubbleAttachPopup popup = new YLBubbleAttachPopup(getContext()) {
                            @Override
                            protected void addInnerContent() {
                                super.addInnerContent();
                            }
                        };

                        // The bubble popup runs fastCallBack, which opens the remark editor.
                        popup.ViewCallBack = fastCallBack;

                        new XPopup.Builder(getContext())
                                .atView(mBtMore)
                                .isCenterHorizontal(true)
                                .offsetY(20)
                                .popupAnimation(PopupAnimation.ScrollAlphaFromBottom)
                                .asCustom(popup).show();
                        break;
                    case R.id.view_title_go_button: // 弹出菜单
                        menuMain();
                        break;
                }
            }

        };

        findViewById(R.id.view_title_back_button).setOnClickListener(mBtnListener);
        mBtSendGift.setOnClickListener(mBtnListener);
        mBtCall.setOnClickListener(mBtnListener);
        mBtMore.setOnClickListener(mBtnListener);
        mBtInvite.setOnClickListener(mBtnListener);

        // 关注按钮
        if (DB_FollowedList.isFollowedById(mYlId)) {
            mBtFollow.setText(R.string.friend_look_button_followed);
            mBtFollow.setTextColor(getResources().getColor(R.color.drak_gray));
            mBtFollow.setBackground(getResources().getDrawable(R.drawable.ui_button_gray_bg));
        } else {
            mBtFollow.setText(R.string.friend_look_button_follow);
            mBtFollow.setOnClickListener(mBtnListener);
        }

        // 弹出菜单
        mIvMenu.setOnClickListener(mBtnListener);

        // 相册点击事件
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the album viewer at the tapped index only when the adapter has an item
                // there.
                Object o = mGalleryAdapter.getItem(i);
                if (o != null) {
                    Intent intent = ViewIntent.View_LookAlbum(mYlId, i);
                    ViewInstance.StartActivity(ViewType.VShowImageList, getActivity(), intent);
                }
            }
        });
    }

    /**
     * Shows the id and the remark or name at once, applies any cached record without persisting
     * it, then starts readUserInfo on a worker thread.
     */
    void initData() {
        mTvUserId.setText(String.valueOf(mYlId)); // 设置YLID

        mMark = DB_MarkList.getMarkByYlId(mYlId);

        if (!Objects.equals(mMark, "")) {
            mTvNickname.setText(mMark);
        } else {
            mTvNickname.setText(mNickname);
        }

        if (mUserDetail != null) {
            setInfo(mUserDetail, false);
        }

        DelegateAgent agent = new DelegateAgent();
        // The same listener is registered for both roles; readUserInfo checks IsUiDelegateCallBack
        // to run the network part only in the worker call.
        agent.SetThreadListener(readUserInfo, readUserInfo);
        agent.executeEvent_Logic_Thread();
    }

    /**
     * Copies a record into the header widgets; cacheInfo is true only for fetched data, and then
     * the record also becomes mUserDetail, updates its followed-list row and triggers a broadcast.
     */
    void setInfo(DB_UsersList.UsersListItem user, boolean cacheInfo) {
        mTvUserCity.setText(user.userCity == null ? "" : user.userCity);

        // An empty fetched nickname keeps the current name, and a non-empty remark still takes the
        // label over the nickname.
        if (!StringUtil.StringEmpty(user.mUserNickname)) {
            mNickname = user.mUserNickname;
            if (!Objects.equals(mMark, "")) { // mark不为空
                mTvNickname.setText(mMark);
            } else {
                mTvNickname.setText(user.mUserNickname);
            }
        }

        mTvUserAge.setText(user.userAge == null ? "" : user.userAge);

        if (user.m_SignInfo != null)
            mTvUserSign.setText(user.m_SignInfo.signBody == null ? "" : user.m_SignInfo.signBody);

        mTvUserColl.setText(user.userConstellation == null ? "" : user.userConstellation);

        // 性别
        if (user.userSex == 1) {
            // Sex code 1 shows the male icon, 2 the female icon, and any other value, including
            // the parser default 0, the neutral icon.
            mIvUserSex.setImageResource(R.drawable.sex_man);
        } else if (user.userSex == 2) {
            mIvUserSex.setImageResource(R.drawable.sex_woman);
        } else {
            mIvUserSex.setImageResource(R.drawable.sex_both);
        }

        // 设置头像
        if (mUserDetail != null && mUserDetail.headerInfo != null) {

            // The avatar comes from mUserDetail, which both callers set to user before calling.
            mHeaderImgUrl = mUserDetail.headerInfo.mBigHeaderPicUrl;
            setHeadImageView(mIvUserHeader, mHeaderImgUrl, mUserDetail.headerInfo.mSmallHeaderPicUrl);
        }

        // 是否要保持到关注信息
        if (cacheInfo) {
            mUserDetail = user;

            // Refreshes the stored followed entry with the name, small avatar, constellation, sign
            // and last online time formatted for the database.
            DB_FollowedList.UpdateFollowed(mUserDetail.ylId, user.mUserNickname,
                    mUserDetail.headerInfo == null ? null : mUserDetail.headerInfo.mSmallHeaderPicUrl,
                    mUserDetail.userConstellation,
                    mUserDetail.m_SignInfo == null ? null : mUserDetail.m_SignInfo.signBody,
                    DateTimerUtil.GetDataBaseDateTime(mUserDetail.m_lastOnlineTime));

            // Broadcast code 506 on the main online action signals that the followed list changed.
            Intent flrIntent = new Intent();
            flrIntent.setAction(BRExt.gMainOnlineAction);
            flrIntent.putExtra("nofince", 506);
            BRExt.SendBroadcast(AppSetting.ThisApplication, flrIntent);
        }
    }

    /**
     * Loads the large avatar with the small one as a thumbnail and falls back to the default
     * header picture when the large URL is null; skipped once the activity is destroyed, since
     * Glide.with refuses a destroyed activity.
     */
    private void setHeadImageView(ImageView mIvHeader, String imgUrl, String weakImgUrl) {
        if (!this.getActivity().isDestroyed()) {
            RequestBuilder<Drawable> complete = Glide.with(this.getActivity()).load(imgUrl)
                    .thumbnail(Glide.with(this.getActivity()).load(weakImgUrl))
                    .fallback(R.drawable.user_header_default)
                    .fitCenter()
                    .format(DecodeFormat.PREFER_ARGB_8888);

            complete.into(mIvHeader);
        }
    }

    /**
     * Fills a record from the info object with defaults for missing keys and, as a side effect,
     * writes the avatar URLs to the header table; it returns true on every path.
     */
    static boolean parseUserBaseInfo(JSONObject data, DB_UsersList.UsersListItem item) {
        item.ylId = OperateJson.getLong(data, "userId", 0);
        item.userType = OperateJson.getInt(data, "type", 0);
        item.m_userName = OperateJson.getString(data, "name", "");
        item.mUserNickname = OperateJson.getString(data, "nickName");
        item.userConstellation = OperateJson.getString(data, "constellation");
        item.userBirthday = OperateJson.getString(data, "birthday", "");
        item.userAge = OperateJson.getString(data, "age", "");
        item.userCity = OperateJson.getString(data, "city", "");
        item.mCharge = OperateJson.getString(data, "charge", "0");

        // onlineTime is read as seconds and multiplied by 1000, so 1000 becomes 1000000 ms; 0 or a
        // missing key leaves the last online time unset.
        long onlineTime = OperateJson.getLong(data, "onlineTime", 0);
        if (onlineTime > 0) {
            item.m_lastOnlineTime = DateTimerUtil.getUnixToDate(onlineTime * 1000);
        }

        // A sign object is created only for a non-empty sign, so setInfo's null check then keeps
        // the sign text already shown.
        String signStr = OperateJson.getString(data, "sign");
        if (!StringUtil.StringEmpty(signStr)) {
            item.m_SignInfo = new DB_UserSign.UserSignInfo();
            item.m_SignInfo.signBody = signStr;
        }

        String smallHeaderUrl = OperateJson.getString(data, "avatar");
        String bigHeaderUrl = null;
        if (!StringUtil.StringEmpty(smallHeaderUrl)) {
            item.headerInfo = new DB_UserHeader.UserHeaderInfo();

            // An avatar equal to the bare uploads base URL returned by PlatformManager.ServerUrl
            // gets "1" appended; any other value is used as it is.
            if (smallHeaderUrl.equalsIgnoreCase(PlatformManager.ServerUrl("http://media.example:8078/uploads/"))) {
                item.headerInfo.mSmallHeaderPicUrl = smallHeaderUrl + "1";
            } else {
                item.headerInfo.mSmallHeaderPicUrl = smallHeaderUrl;
            }
        }
        // A big avatar alone still creates the header object, leaving its small URL null.
        bigHeaderUrl = OperateJson.getString(data, "bigAvatar");
        if (!StringUtil.StringEmpty(bigHeaderUrl)) {
            if (item.headerInfo == null) {
                item.headerInfo = new DB_UserHeader.UserHeaderInfo();
            }
            if (bigHeaderUrl.equalsIgnoreCase(PlatformManager.ServerUrl("http://media.example:8078/uploads/"))) {
                item.headerInfo.mBigHeaderPicUrl = bigHeaderUrl + "1";
            } else {
                item.headerInfo.mBigHeaderPicUrl = bigHeaderUrl;
            }
        }

        // The header table is written only when at least one avatar URL was present.
        if (item.headerInfo != null)
            DB_UserHeader.editUserHeaderPic(item.ylId, item.headerInfo.mSmallHeaderPicUrl, item.headerInfo.mBigHeaderPicUrl);

        item.userSex = OperateJson.getInt(data, "sex", 0);

        return true;
    }

    /**
     * Rebuilds mGiftList keyed by array index; only a non-empty array clears the old entries, so
     * null or empty input leaves them. Elements that are missing or have id 0 are skipped, leaving
     * gaps in the keys.
     */
    public void parseUserBaseGiftInfo(JSONArray arr) {
        try {
            if (arr != null && arr.length() > 0) {
                int aLength = arr.length();

                mGiftList.clear();

                GiftInfo lastItem = null;

                for (int i = 0; i < aLength; i++) {
                    JSONObject data = OperateJson.getJSONObject(arr, i);
                    if (data != null) {
                        int id = OperateJson.getInt(data, "giftid", 0);
                        if (id > 0) {
                            // A gift with the same id as the one just before reuses the clone made
                            // for that earlier entry, so ids 3,3,3 fill details from GiftManager
                            // once and indexes 1 and 2 share one object; repeats that are not
                            // adjacent get fresh lookups.
                            if (lastItem != null && lastItem.id == id) {
                                mGiftList.add(i, lastItem);
                                continue;
                            }

                            GiftInfo item = new GiftInfo();
                            item.id = id;
                            item.mCount = 1;
                            GiftManager.getInstance().setGiftInfo(item);
                            lastItem = GiftManager.getInstance().clone(item);

                            mGiftList.add(i, item);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A parse exception is logged, and the list keeps whatever was added before it.
            AppLogs.PrintException(ex);
        }
    }

    /**
     * Reads one reply with defaults, privacy defaulting to the string "1"; returns true on every
     * path.
     */
    boolean parseQuoraReplyInfo(JSONObject data, DB_QuoraList.QuoraReplyItem item) {
        item.quoraId = OperateJson.getLong(data, "quoraid", 0);
        item.content = OperateJson.getString(data, "content", "");
        item.zan = OperateJson.getInt(data, "zan", 0);
        item.flower = OperateJson.getInt(data, "flower", 0);
        item.lasting = OperateJson.getInt(data, "lasting", 0);
        item.privacy = OperateJson.getString(data, "privacy", "1");
        return true;
    }

    /**
     * Clears the reply list only for a non-empty array; since every element is added, inserting at
     * index i matches append order.
     */
    public void parseUserBaseReplyInfo(JSONArray arr) {
        if (arr != null && arr.length() > 0) {

            mReplyList.clear();

            int aLength = arr.length();
            for (int i = 0; i < aLength; i++) {
                JSONObject data = OperateJson.getJSONObject(arr, i);
                DB_QuoraList.QuoraReplyItem item = new DB_QuoraList.QuoraReplyItem();
                if (parseQuoraReplyInfo(data, item))
                    mReplyList.add(i, item);
            }
        }
    }

    /**
     * Also adds the call time to mTotal, which the 1 percent filter in readUserInfo divides by.
     */
    boolean parseCircleInfo(JSONObject data, DB_UsersList.UsersCircleItem item) {
        item.id = OperateJson.getLong(data, "circleid", 0);
        item.title = OperateJson.getString(data, "circletitle", "");
        item.calltime = OperateJson.getLong(data, "calltime", 0);

        mTotal += item.calltime;

        return true;
    }

    /**
     * Fills only the temporary list; readUserInfo then copies the qualifying rows into
     * mCircleList.
     */
    public void parseUserBaseCircleInfo(JSONArray arr) {
        if (arr != null && arr.length() > 0) {

            mCircleTmpList.clear();

            int aLength = arr.length();
            for (int i = 0; i < aLength; i++) {
                JSONObject data = OperateJson.getJSONObject(arr, i);
                DB_UsersList.UsersCircleItem item = new DB_UsersList.UsersCircleItem();
                if (parseCircleInfo(data, item))
                    mCircleTmpList.add(i, item);
            }
        }
    }

    /**
     * The worker part fetches the profile: on success it sends the record with message 2 and posts
     * list parsing to the handler's thread, on a server-side failure it shows the server text, and
     * on a request failure with no cached record it shows the error and closes after one second.
     * loadAlbum is reached on every path except that close path.
     */
    CallBackListener readUserInfo = new CallBackListener() {

        public void EventActivated(EventArges e) {
            if (!e.IsUiDelegateCallBack) {
                // 开始联网拿数据
                RequestCallBackInfo retval = HttpInterfaceUri.getUserInfo(mYlId);
                if (retval.RequestStatus) {
                    if (retval.checkServerCmdStatus()) { // 解析json
                        DB_UsersList.UsersListItem item = new DB_UsersList.UsersListItem();
                        if (parseUserBaseInfo(OperateJson.getJSONObject(retval.getServerJsonInfo(), "info"), item)) {
                            // The user info goes to the UI thread through message 2. The gift,
                            // reply and circle lists below are filled on the UI thread and
                            // are shown only once message 6 refreshes the grid.
                            m_handler.sendMessage(m_handler.obtainMessage(2, item));

                            m_handler.post(() -> {
                                parseUserBaseGiftInfo(OperateJson.getJSONArray(retval.getServerJsonInfo(), "giftlist"));

                                parseUserBaseReplyInfo(OperateJson.getJSONArray(retval.getServerJsonInfo(), "replylist"));

                                parseUserBaseCircleInfo(OperateJson.getJSONArray(retval.getServerJsonInfo(), "circlelist"));

                                // 只保留占总时长1%以上的记录
                                mCircleList.clear();
                                for (int i = 0; i < mCircleTmpList.size(); i++) {
                                    // Share in whole percent by integer division: with mTotal
                                    // 1000, a 15 second record gives 1 and is kept, a 9 second one
                                    // gives 0 and is dropped; a zero total drops every row.
                                    long temp = mTotal > 0 ? (mCircleTmpList.get(i).calltime * 100 / mTotal) : 0;
                                    if (temp >= 1) {
                                        mCircleList.add(mCircleTmpList.get(i));
                                    }
                                }
                                // Message 6 is queued behind this runnable, so the grid resizes
                                // with all three lists already filled.
                                m_handler.sendMessage(m_handler.obtainMessage(6, ""));
                            });
                        } else {
                            m_handler.sendMessage(
                                    m_handler.obtainMessage(1, Function.GetResourcesString(R.string.http_network_response)));
                        }
                    } else {
                        m_handler.sendMessage(m_handler.obtainMessage(1, retval.getServerContent()));
                    }
                } else if (mUserDetail == null) {
                    m_handler.sendMessage(m_handler.obtainMessage(1, retval.ServerCallBackInfo));
                    m_handler.sendEmptyMessageDelayed(0, 1000);
                    return;
                }
            }

            loadAlbum();

        }

    };

    /**
     * Syncs mAlbumList with the server: a changed non-empty list replaces the contents and sends
     * 10, an empty list deletes the stored pictures, clears the list and sends 9, and an unchanged
     * list sends nothing. Exceptions, including a null or non-boolean sender, are swallowed.
     */
    void loadAlbum() {
        try {
            EventArges e = UserAlbumHelper.getUserAlbumListByListMap(UserAlbumInfo.class, mYlId);

            if ((boolean) e.getSender()) {
                List_HashMap<Long, UserAlbumInfo> reList = (List_HashMap) e.getEventAges();
                if (reList != null && !reList.isEmpty()) {
                    List_HashMap<Long, NetWorkImageInfoBase> mAdapterList = reList.convertMap(Long.class, NetWorkImageInfoBase.class);
                    if (!mAlbumList.equals(mAdapterList)) {
                        mAlbumList.clear();
                        mAlbumList.addAll(mAdapterList);
                        m_handler.sendEmptyMessage(10);
                    }

                    mAdapterList.clear();
                    reList.clear();
                } else if (reList != null && reList.isEmpty()) {
                    if (!mAlbumList.isEmpty()) {
                        for (int i = 0; i < mAlbumList.size(); i++) {
                            DB_UserAlbum.deletePic(mAlbumList.getIndex(i).m_id);
                        }
                        mAlbumList.clear();
                    }
                    m_handler.sendEmptyMessage(9);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Boolean busy flag for goToServer: true while a block or report runs, set back to false at
     * the end of the worker.
     */
    Object mActionMutex = false; // 操作锁

    // 菜单
    void menuMain() {
        // 显示弹出菜单
        new XPopup.Builder(getActivity()).atView(mIvMenu).asAttachList(new String[]{Function.GetResourcesString(R.string.friend_card_menu_report), Function.GetResourcesString(R.string.friend_card_menu_addBlack),}, new int[]{},
                        (posistion, text) -> {
                            // Position 0 of the attach list is report, position 1 is block.
                            if (posistion == 0) {
                                // 举报
                                reportMenu();
                            } else if (posistion == 1) {
                                goToServer(0);// 黑名单
                            }
                        })
                .show();
    }

    // 举报
    void reportMenu() {
        // The six reasons map to modes 1 through 6, because mode 0 means blocking in goToServer.
        new XPopup.Builder(getContext())
                .asCenterList("请选择一项", new String[]{Function.GetResourcesString(R.string.friend_card_menu_report_1), Function.GetResourcesString(R.string.friend_card_menu_report_2),
                                Function.GetResourcesString(R.string.friend_card_menu_report_3), Function.GetResourcesString(R.string.friend_card_menu_report_4),
                                Function.GetResourcesString(R.string.friend_card_menu_report_5), Function.GetResourcesString(R.string.friend_card_menu_report_6)},
                        (position, text) -> goToServer(position + 1))
                .show();
    }

    /**
     * Runs one block (mode 0) or report (modes 1 to 6) at a time: a call while the flag is set
     * returns at once, otherwise it shows the loading toast and does the work on a logic thread.
     */
    void goToServer(final int mode) {
        synchronized (mActionMutex) {
            if ((boolean) mActionMutex)
                return;
            mActionMutex = true;
        }

        if (mode == 0)
            mLoadingToast.SetShowText(R.string.friend_card_menu_go_black);
        else
            mLoadingToast.SetShowText(R.string.friend_card_menu_go_report);

        mLoadingToast.Show(0);

        DelegateAgent agent = new DelegateAgent();
        agent.SetListener_Logic_Thread(new CallBackListener() {

            public void EventActivated(EventArges e) {

                // Blocking is local: it edits the black list, bumps bltAdd in the latest backup
                // row and broadcasts code 506 on the black-list settings action.
                if (mode == 0) {
                    // 拉黑操作
                    DB_BlackList.edit(mYlId, mNickname);

                    // 同步本地数据
                    DB_RemoteDataBackup.RDBItem dbItem = DB_RemoteDataBackup.getLastRdb();
                    dbItem.bltAdd = dbItem.bltAdd + 1;

                    DB_RemoteDataBackup.UpdateRdb(dbItem.id, dbItem);

                    Intent bltIntent = new Intent();
                    bltIntent.setAction(BRExt.gMainSettingBlackListAction);
                    bltIntent.putExtra("nofince", 506);

                    BRExt.SendBroadcast(AppSetting.ThisApplication, bltIntent);

                    m_handler.sendEmptyMessage(4);
                } else {
                    RequestCallBackInfo retval = HttpInterfaceUri.userReport(mYlId, mode);
                    // Message 4 goes first to close the loading toast, then message 1 shows the
                    // server reply or the failure text.
                    m_handler.sendEmptyMessage(4);

                    if (retval.RequestStatus) {
                        m_handler.sendMessage(m_handler.obtainMessage(1, retval.getServerContent()));
                    } else {
                        m_handler.sendMessage(m_handler.obtainMessage(1, retval.ServerCallBackInfo));
                    }
                }

                // Clears the busy flag so the menus can start another action.
                mActionMutex = false;

            }
        });

        agent.executeEvent_Logic_Thread();
    }

    /**
     * Sets the grid height from the selected tab's row count: gifts in 4 columns at 90 per row,
     * circles in 3 columns at 120, replies in 1 column at 100, each scaled by
     * ViewConfig.GetScreenScaleSize.
     */
    void updateGridViewHeight(){
        int rowCount = 0;
        int height = 90;
        if (mSelectedTab == 0){ // 礼物
            if(!mGiftList.isEmpty()){
                // Ceiling division: 9 gifts give 9 / 4 = 2 plus 1 for the remainder, so 3 rows and
                // a height of 270 before scaling.
                int itemSize = mGiftList.size() / 4;
                if ((mGiftList.size() % 4) != 0) itemSize += 1;
                rowCount = itemSize;
            }
            mGvItem.setNumColumns(4);
        }else if(mSelectedTab == 1){
            height = 120;
            if(!mCircleList.isEmpty()){
                int itemSize =  mCircleList.size() / 3;
                if ((mCircleList.size() % 3) != 0) itemSize += 1;
                rowCount = itemSize;
            }
            mGvItem.setNumColumns(3);
        }else if(mSelectedTab == 2){
            height = 100;
            rowCount = mReplyList.size();
            mGvItem.setNumColumns(1);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mGvItem.getLayoutParams();
        // An empty list leaves rowCount at 0, so the grid height becomes 0.
        params.height = ViewConfig.GetScreenScaleSize(rowCount * height);
    }

}
