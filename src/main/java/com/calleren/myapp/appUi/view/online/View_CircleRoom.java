/*
 * Shows one circle's room: a description, a grid of members and a paged list of questions, all for
 * the circle id given in the launching intent. onCreate reads the extras, registers a broadcast
 * receiver, builds the widgets, attaches listeners and then starts two background requests through
 * DelegateAgent. Each background callback posts its RequestCallBackInfo to myHandler as message 1
 * (members) or 2 (questions). The handler parses the reply into mMembers or mQuoras and refreshes
 * the matching adapter. Question paging is tracked by offset and limit. quoraLoading drops any new
 * page request until the handler has received the previous reply, whether it came from a footer
 * pull or from a type 506 broadcast.
 */
package com.calleren.myapp.appUi.view.online;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.calleren.myapp.R;
import com.calleren.myapp.appDb.DB_QuoraList;
import com.calleren.myapp.appDb.DB_UsersGroupList;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.activity.BaseActivity;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.lib.OperateJson;
import com.calleren.myapp.widget.PullToRefreshView;
import com.calleren.myapp.widget.adapter.QuoraListAdapter;
import com.calleren.myapp.widget.adapter.RoomPicAdapter;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class View_CircleRoom extends BaseView {
    TextView mTvDesc;
    GridView mGvMembers;
    ListView mLvQuoras;
    Button mBtMeet, mBtQuora;
    PullToRefreshView mRefresher;

    RoomPicAdapter roomPicAdaptor = null;
    QuoraListAdapter quoraAdaptor = null;

    /**
     * Read from the "gid" extra and 0 when it is absent; every request and the submit-question
     * intent use it.
     */
    long circleId;
    String mTitle, mDesc;
    ArrayList<DB_UsersGroupList.GroupMem> mMembers;
    ArrayList<DB_QuoraList.QuoraItem> mQuoras;
    private CircleRoomUpdateReceiver mUpdateReceiver;

    /**
     * offset is both the server offset for the next page and the index in mQuoras where that page
     * is inserted, and it grows by each page's size; limit asks for 40 items per request.
     */
    int offset = 0, limit = 40;
    /**
     * Set when a page request starts and cleared only when message 2 arrives, so footer pulls and
     * broadcasts that overlap a pending request do nothing.
     */
    boolean quoraLoading = false;

    public View_CircleRoom(BaseActivity ba) {
        super(ba);
    }

    @Override
    public void onCreate(Object obj) {
        setContentView(R.layout.ui_view_show_room);
        Intent intent = getIntent();
        circleId = intent.getLongExtra("gid", 0);
        mTitle = intent.getStringExtra("title");
        mDesc = intent.getStringExtra("desc");
        // The lists must exist before initView, which hands them to the adapters that keep showing
        // them.
        mMembers = new ArrayList<>();
        mQuoras = new ArrayList<>();

        mUpdateReceiver = new CircleRoomUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BRExt.gMainCircleAction);
        registerReceiver(mUpdateReceiver, filter);

        // initListener needs the widgets that initView looks up, so the order matters.
        initView();
        initListener();
        initData();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // A failure to unregister is ignored, and the field is nulled so a repeated onDestroy does
        // not unregister twice.
        try {
            if (mUpdateReceiver != null) {
                unregisterReceiver(mUpdateReceiver);
                mUpdateReceiver = null;
            }
        } catch (Exception e) { }
        System.gc();
    }

    void initView() {
        ((TextView) findViewById(R.id.view_title_search_text)).setText(mTitle);
        mTvDesc = (TextView) findViewById(R.id.ui_view_room_desc);
        mTvDesc.setText("描述：" + mDesc);
        mTvDesc.setTextColor(Color.WHITE);
        mBtMeet = (Button) findViewById(R.id.ui_view_room_meet);
        mBtQuora = (Button) findViewById(R.id.ui_view_room_submit_quora);

        mGvMembers = (GridView) findViewById(R.id.ui_view_room_headpic);
        roomPicAdaptor = new RoomPicAdapter(getContext(), mMembers);
        mGvMembers.setAdapter(roomPicAdaptor);

        mLvQuoras = (ListView) findViewById(R.id.ui_view_room_quora);
        mLvQuoras.setDivider(null);
        quoraAdaptor = new QuoraListAdapter(getContext(), mQuoras);
        mLvQuoras.setAdapter(quoraAdaptor);
        mRefresher = (PullToRefreshView) findViewById(R.id.ui_view_room_quora_listview_refesh);
        mRefresher.setRefreshType(true, true);
    }

    void initListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_back_button:
                        onFinish();
                        break;
                    case R.id.ui_view_room_meet:
                        ViewInstance.StartActivity(ViewType.AMatchIng, getActivity(), new Intent());
                        break;
                    case R.id.ui_view_room_submit_quora:
                        Intent intent = ViewIntent.View_SubmitQuora(circleId);
                        ViewInstance.StartActivity(ViewType.VSubmitQuora, getActivity(), intent);
                        break;
                }
            }
        };

        findViewById(R.id.view_title_back_button).setOnClickListener(listener);
        mBtMeet.setOnClickListener(listener);
        mBtQuora.setOnClickListener(listener);
        mLvQuoras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DB_QuoraList.QuoraItem item = quoraAdaptor.getItem(position);
                // Row 0 never opens a detail screen, even when the adapter has an item there.
                if (item != null && position != 0) {
                    Intent intent = ViewIntent.View_QuoraDetail(item.quoraId);
                    intent.putExtra("item", item);
                    ViewInstance.StartActivity(ViewType.VQuoraDetail, getActivity(), intent);
                }
            }
        });
        mRefresher.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView refreshView) {
                // loadQuoraList only starts the request, so completion is signalled here at once;
                // the handler signals it again when the page arrives.
                loadQuoraList();
                mRefresher.onFooterRefreshComplete();
            }
        });
    }

    void initData() {
        // The member request and the first question page run side by side, and their replies can
        // reach the handler in either order.
        DelegateAgent thread = new DelegateAgent();
        thread.SetListener_Logic_Thread(readSceneListListener);
        thread.executeEvent_Logic_Thread();
        loadQuoraList();
    }

    void loadQuoraList() {
        if (quoraLoading) {
            return;
        }
        quoraLoading = true;
        DelegateAgent thread = new DelegateAgent();
        thread.SetListener_Logic_Thread(readQuoraListener);
        thread.executeEvent_Logic_Thread();
    }

    CallBackListener readSceneListListener = new CallBackListener() {
        public void EventActivated(EventArges e) {
            // Only the non-UI callback runs the blocking request; the result goes to myHandler, so
            // parsing happens on the handler's thread.
            if (!e.IsUiDelegateCallBack) {
                RequestCallBackInfo req = HttpInterfaceUri.getCircleById(circleId);
                myHandler.obtainMessage(1, req).sendToTarget();
            }
        }
    };

    CallBackListener readQuoraListener = new CallBackListener() {
        public void EventActivated(EventArges e) {
            if (!e.IsUiDelegateCallBack) {
                // offset is read here on the background thread but advanced only by the handler
                // after parsing, and quoraLoading keeps a second read from happening before that.
                RequestCallBackInfo req = HttpInterfaceUri.getCircleQuora(circleId, offset, limit);
                myHandler.obtainMessage(2, req).sendToTarget();
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * this view. Message 1 parses the members' reply (msg.obj) into the grid and message 2 parses
     * a page of questions into the list, so the adapters' lists change on this thread only.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    parseGroupMemberInfoRequest((RequestCallBackInfo) msg.obj);
                    if (roomPicAdaptor != null)
                        roomPicAdaptor.SetItems(mMembers);
                    break;
                case 2:
                    // Cleared before parsing, so a failed or empty reply still lets the next page
                    // be requested.
                    quoraLoading = false;
                    parseGroupQuoraInfoRequest((RequestCallBackInfo) msg.obj);
                    if (quoraAdaptor != null)
                        quoraAdaptor.SetItems(mQuoras);
                    mRefresher.onFooterRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Missing fields fall back to id 0, empty name, avatar "1" and sex 0; it always returns true,
     * so every array entry becomes a member.
     */
    static boolean parseGroupMemberInfo(JSONObject obj, DB_UsersGroupList.GroupMem mem) {
        mem.userId = OperateJson.getLong(obj, "id", 0);
        mem.name = OperateJson.getString(obj, "nickName", "");
        mem.sign = OperateJson.getString(obj, "sign");
        mem.avatar = OperateJson.getString(obj, "avatar", "1");
        mem.sex = OperateJson.getInt(obj, "sex", 0);
        
        return true;
    }

    void parseGroupMemberInfoRequest(RequestCallBackInfo req) {
        // On a failed request the current members stay as they are.
        if (!req.RequestStatus) {
            return;
        }
        if (req.checkServerCmdStatus()) {
            JSONObject jo = OperateJson.getJSONObject(req.getServerJsonInfo(), "members");
            if (jo != null) {
                JSONArray ja = OperateJson.getJSONArray(jo, "mixList");
                // A missing or empty mixList keeps the old members; only a non-empty list replaces
                // them, starting with clear().
                if (ja != null && ja.length() > 0) {
                    mMembers.clear();
                    int length = ja.length();
                    for (int j = 0; j < length; j++) {
                        JSONObject mjo = OperateJson.getJSONObject(ja, j);
                        DB_UsersGroupList.GroupMem mem = new DB_UsersGroupList.GroupMem();
                        if (parseGroupMemberInfo(mjo, mem)) {
                            // Since the list was just cleared and every parse succeeds, inserting
                            // at j is the same as appending.
                            mMembers.add(j, mem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Missing fields default to 0 or an empty content string; it always returns true, so no entry
     * is skipped.
     */
    static boolean parseGroupQuoraInfo(JSONObject obj, DB_QuoraList.QuoraItem item) {
        item.quoraId = OperateJson.getLong(obj, "id", 0);
        item.circleId = OperateJson.getLong(obj, "circleid", 0);
        item.creatorId = OperateJson.getLong(obj, "creatorid", 0);
        item.content = OperateJson.getString(obj, "content", "");
        item.time = OperateJson.getString(obj, "time");
        item.status = OperateJson.getInt(obj, "status", 0);
        item.reply = OperateJson.getInt(obj, "reply", 0);
        item.giftId = OperateJson.getInt(obj, "giftid", 0);
        
        return true;
    }

    void parseGroupQuoraInfoRequest(RequestCallBackInfo req) {
        if (!req.RequestStatus) {
            return;
        }
        if (req.checkServerCmdStatus()) {
            JSONArray ja = OperateJson.getJSONArray(req.getServerJsonInfo(), "quoralist");
            // An empty page leaves offset unchanged. For example, a first page of 40 sets offset
            // to 40, and a next page of 12 fills indices 40 to 51 and sets offset to 52.
            if (ja != null && ja.length() > 0) {
                int length = ja.length();
                for (int j = 0; j < length; j++) {
                    JSONObject mjo = OperateJson.getJSONObject(ja, j);
                    DB_QuoraList.QuoraItem item = new DB_QuoraList.QuoraItem();
                    if (parseGroupQuoraInfo(mjo, item)) {
                        // Inserting at offset + j works only while mQuoras.size() equals offset,
                        // which holds as long as this method is the only code that adds questions.
                        mQuoras.add(offset + j, item);
                    }
                }
                offset += ja.length();
            }
        }
    }

    class CircleRoomUpdateReceiver extends BRExt {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), gMainCircleAction)) {
                // Broadcasts that fail the inherited authentication check are ignored.
                if (!CheckBroadcastAuthentication(intent)) {
                    return;
                }

                // The "nofince" extra is -1 when it is absent; only type 506 loads the next
                // question page.
                int noteType = intent.getIntExtra("nofince", -1);
                if (noteType == 506) {
                    loadQuoraList();
                }
            }
        }
    }
}
