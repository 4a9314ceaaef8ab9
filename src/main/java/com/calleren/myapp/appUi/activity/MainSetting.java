/*
 * Builds the "more" settings tab: a user card showing nickname, id text and a rounded avatar, plus
 * two rounded lists of menu entries. Each entry is created with an integer tag, and both lists
 * report taps to the shared itemClick callback, which switches on those same integers to open
 * screens. Some of these screens first need a network connection. A receiver registered in
 * onCreate refreshes the card or shows a tip when broadcasts arrive, and onDestroy unregisters it.
 * The back key sends the app to the desktop instead of closing the view.
 */
package com.calleren.myapp.appUi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.platform.codes.events.SimpleCallBack;
import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.NetState;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.model.RoundListViewItemInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppNewSetting;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.MenuInfoManager;
import com.calleren.myapp.tools.ServicesManager;
import com.calleren.myapp.widget.layout.RoundListView;

import java.util.ArrayList;
import java.util.Objects;

public class MainSetting extends ApiBaseView {

    ImageView mHeaderImg;
    TextView mUserName, mYlId;
    RelativeLayout mUserCard;
    UserCardReceiver mReceiverUserCard;
    /**
     * Both lists get the same itemClick callback, so a tag must stay unique across the two lists
     * or one case would serve two entries.
     */
    RoundListView mRlvListOne = null, mRlvListTwo = null;

    public MainSetting(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Object arg0) {
        // Views are bound before the listener and setUserInfo run, because both read the fields
        // that initConView fills; the receiver is registered last, once the text and image views
        // it updates exist.
        setContentView(R.layout.ui_tab_more);

        initConView();

        initListener();

        setUserInfo();

        // The receiver is held in a field so onDestroy can unregister the same instance.
        mReceiverUserCard = new UserCardReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction(BRExt.gMainSettingAction);
        registerReceiver(mReceiverUserCard, filter);
    }

    private void initConView() {
        mHeaderImg = (ImageView) findViewById(R.id.ui_tab_more_user_header);
        mUserName = (TextView) findViewById(R.id.ui_tab_more_user_name);
        mYlId = (TextView) findViewById(R.id.widgetview_adapter_contact_item_num);
        mUserCard = (RelativeLayout) findViewById(R.id.ui_tab_more_user_header_layout);

        mRlvListOne = (RoundListView) findViewById(R.id.ui_tab_more_list_one);
        // itemClick switches on the same integers used as the first constructor argument of each
        // entry below, so those numbers act as the item tags, and initAppNewSet receives them as
        // tag.
        mRlvListOne.ViewCallBack = itemClick;

        mRlvListTwo = (RoundListView) findViewById(R.id.ui_tab_more_list_two);
        mRlvListTwo.ViewCallBack = itemClick;

        RoundListViewItemInfo info;
        ArrayList<RoundListViewItemInfo> infos = new ArrayList<>(3);

        // A false last argument means this entry never starts with its new-item marker; entries 8
        // and 11 below read that flag from AppNewSetting instead.
        info = new RoundListViewItemInfo(6, getResources().getString(R.string.money_title2),
                R.drawable.ui_more_ico_packet, false);
        infos.add(info);

        info = new RoundListViewItemInfo(9, getResources().getString(R.string.money_title),
                R.drawable.ui_more_ico_money, false);
        infos.add(info);

        info = new RoundListViewItemInfo(14, "我的云存储",
                R.drawable.ui_more_ico_cloud, false);
        infos.add(info);

        info = new RoundListViewItemInfo(15, "我的投屏流量",
                R.drawable.ui_more_ico_sharescreen, false);
        infos.add(info);

        mRlvListOne.FullSettingList(infos, 1);

        infos = new ArrayList<>(7);

        info = new RoundListViewItemInfo(5,
                getResources().getString(R.string.setting_market_share),
                getResources().getString(R.string.setting_market_share_tip),
                R.drawable.ui_more_ico_share, false);
        infos.add(info);

        info = new RoundListViewItemInfo(12,
                getResources().getString(R.string.setting_user_feedback),
                R.drawable.ui_more_ico_freeback, false);
        infos.add(info);

        info = new RoundListViewItemInfo(10,
                getResources().getString(R.string.setting_user_manager_update_pwd),
                R.drawable.ui_more_ico_update_pwd, false);
        infos.add(info);

        // The marker state is read from persisted settings. Tapping tag 8 or 11 calls
        // initAppNewSet with false, so after a tap the next build shows the entry without the
        // marker.
        info = new RoundListViewItemInfo(8,
                getResources().getString(R.string.setting_app_info),
                R.drawable.ui_more_ico_set,
                AppNewSetting.getState(AppNewSetting.AppNewTipType.Set_More_AppSetting));
        infos.add(info);

        info = new RoundListViewItemInfo(13,
                getResources().getString(R.string.setting_market_replay),
                R.drawable.ui_more_ico_replay, false);
        infos.add(info);

        info = new RoundListViewItemInfo(11,
                getResources().getString(R.string.setting_aboutus),
                R.drawable.ui_more_ico_about,
                AppNewSetting.getState(AppNewSetting.AppNewTipType.Set_More_About));
        infos.add(info);

        mRlvListTwo.FullSettingList(infos, 1);
    }


    /**
     * Shows or hides the new-item marker on one list entry and stores the same state, so the view
     * and the stored state stay in step. A NONE type, a null list or a tag of zero or less returns
     * before either is touched. For example, tapping tag 8 calls this with Set_More_AppSetting,
     * mRlvListTwo, 8 and false: the marker on entry 8 is hidden and false is persisted.
     */
    void initAppNewSet(AppNewSetting.AppNewTipType type, RoundListView listView, int tag, boolean state) {
        if (type == AppNewSetting.AppNewTipType.NONE
                || listView == null || tag <= 0) {
            return;
        }

        listView.setNewTipVisible(tag, state);
        AppNewSetting.setState(type, state);
    }

    private void initListener() {
        // Only the user card uses clickListener; any other view id falling into it does nothing.
        mUserCard.setOnClickListener(clickListener);
    }

    /**
     * The listener switches on the clicked view's id; the card id opens the user card screen with
     * an empty intent.
     */
    private View.OnClickListener clickListener = v -> {
        Intent intent;

        switch (v.getId()) {
            case R.id.ui_tab_more_user_header_layout:
                intent = new Intent();
                ViewInstance.StartActivity(ViewType.VUserCard, getActivity(), intent);
                break;
            default:
                break;
        }
    };

    //个人名片更新广播
    class UserCardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, but an intent with any other action is still
            // dropped here; Objects.equals also handles a null action without throwing.
            String action = intent.getAction();
            if (!Objects.equals(action, BRExt.gMainSettingAction)) {
                return;
            }

            // A missing extra yields -1, which matches no case, so the intent is ignored.
            int bNotify = intent.getIntExtra("nofince", -1);

            switch (bNotify) {
                case 506:
                    String nickname = intent.getStringExtra("nickname");
                    // An empty or missing nickname leaves the current name on screen, but the
                    // avatar is still reloaded.
                    if (!StringUtil.StringEmpty(nickname)) {
                        mUserName.setText(nickname);
                    }
                    updateUserHeader();
                    break;

                case 507:
                    String content = intent.getStringExtra("content");
                    // The content extra is shown as a tip, with MainSetting.this as the context
                    // source from inside the inner class.
                    AppTool.showTip(MainSetting.this.getContext(),content);
                    break;
            }
        }
    }


    void setUserInfo() {
        // The nickname comes from the local user table for the logged-in session user, and the id
        // label is filled from a formatted string resource.
        mUserName.setText(DB_MyUsers.getNickname(LoginUserSession.userId));
        mYlId.setText(Function.GetResourcesString(R.string.calling_user_default_name,
                LoginUserSession.getUserId()));

        updateUserHeader();
    }

    void updateUserHeader() {
        // Glide refuses to start a load for a destroyed activity, so an update that arrives after
        // teardown is skipped.
        if (getActivity().isDestroyed()) {
            return;
        }

        // One RoundedCorners instance serves both the request options and the later transform
        // chain; its radius comes from AppSetting.
        RoundedCorners roundedCorners = new RoundedCorners(AppSetting.userHeaderImgRoundSize);
        // The image is decoded at 160 by 160 pixels instead of its source size.
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(160, 160);

        // The default header drawable shows until the load completes. The later transform call
        // sets center crop and then corner rounding in that order, so the picture fills the square
        // before its corners are cut.
        Glide.with(getActivity())
                .load(DB_UserHeader.getUserHeaderSmallPicUrl(LoginUserSession.userId))
                .placeholder(R.drawable.user_header_default)
                .apply(options)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(new MultiTransformation<>(new CenterCrop(), roundedCorners))
                .into(mHeaderImg);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {

        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so super.onKeyDown never sees it; every
                // other key falls through to the superclass.
                MenuInfoManager.GoToDesk();
                return true;

            default:
                break;
        }
        return super.onKeyDown(key, event);
    }

    /**
     * Tags 5, 10 and 12 need a network connection: when offline they show the network prompt and
     * break without opening anything. Tags 8 and 11 clear their new-item marker before opening
     * their page. Unknown tags are ignored.
     */
    SimpleCallBack itemClick = (pos, obj) -> {
        Intent intent;

        switch (pos) {
            case 5:
                if (!NetState.CheckNetConnection()) {
                    AppTool.ShowNetMissToSetting(getActivity());
                    break;
                }

                intent = new Intent();
                ViewInstance.StartActivity(ViewType.VShare, getActivity(), intent);
                break;

            case 6:
                intent = new Intent();
                ViewInstance.StartActivity(ViewType.AMoneyRecharge, getActivity(), intent);
                break;
            case 8:
                initAppNewSet(AppNewSetting.AppNewTipType.Set_More_AppSetting,
                        mRlvListTwo, pos, false);
                // ViewIntent builds the intent that selects which child page the shared AProperty
                // screen shows; tags 9, 10, 11 and 12 below use the same screen with other
                // builders.
                intent = ViewIntent.updateChild_AppSetting();
                ViewInstance.StartActivity(ViewType.AProperty, getActivity(), intent);
                break;

            case 9:
                intent = ViewIntent.updateChild_GetMoney();
                ViewInstance.StartActivity(ViewType.AProperty, getActivity(), intent);
                break;
            case 10:
                if (!NetState.CheckNetConnection()) {
                    AppTool.ShowNetMissToSetting(getActivity());
                    break;
                }
                intent = ViewIntent.updateChild_Password();
                ViewInstance.StartActivity(ViewType.AProperty, getActivity(), intent);
                break;
            case 11:
                initAppNewSet(AppNewSetting.AppNewTipType.Set_More_About,
                        mRlvListTwo, pos, false);
                intent = ViewIntent.updateChild_About();
                ViewInstance.StartActivity(ViewType.AProperty, getActivity(), intent);
                break;
            case 12:
                if (!NetState.CheckNetConnection()) {
                    AppTool.ShowNetMissToSetting(getActivity());
                    break;
                }

                intent = ViewIntent.updateChild_Suggestion();
                ViewInstance.StartActivity(ViewType.AProperty, getActivity(), intent);
                break;
            case 13:
                // Tag 13 hands off to ServicesManager instead of starting a screen through
                // ViewInstance.
                ServicesManager.ShoeReplyMake(getActivity());
                break;

            case 14:
                intent = new Intent();
                ViewInstance.StartActivity(ViewType.ACloudStorage, getActivity(), intent);
                break;
            case 15:
                intent = new Intent();
                ViewInstance.StartActivity(ViewType.AShareScreen, getActivity(), intent);
                break;
            default:
                break;
        }
    };

    @Override
    public void onDestroy() {
        try {
            // Nulling the field after unregistering makes a repeated onDestroy skip the call, and
            // any exception from unregistering is swallowed so super.onDestroy always runs.
            if (mReceiverUserCard != null) {
                unregisterReceiver(mReceiverUserCard);
                mReceiverUserCard = null;
            }

        } catch (Exception e) {
            ;
        }

        super.onDestroy();
    }
};
