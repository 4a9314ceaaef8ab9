/*
 * Lets the user pick an image, previews it as an animated GIF, resolves it to a local file path
 * and uploads it with a name, an "original" flag and an optional gift id. The choose button checks
 * READ_MEDIA_IMAGES and opens a picker; onActivityResult loads the preview and fills mGifContent.
 * The send button sets mSendMutex, shows a loading toast and fires mEventListener through
 * DelegateAgent. That listener calls uploadUserGif and reports back through m_handler, which hides
 * the toast and shows the server text. The fields mPostName, mOrigin, mGiftId and mGifContent are
 * written on the UI side and read by the listener, and a successful upload also broadcasts and
 * closes the activity.
 */
package com.calleren.myapp.appUi.view.gif;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appContacts.GiftManager;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.appUi.activity.BaseActivity;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.model.GiftInfo;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.adapter.InvitationGiftAdapter;
import com.calleren.myapp.widget.dialogs.DialogToast;

import java.io.File;
import java.util.List;

public class View_UploadGif extends BaseView {
    InvitationGiftAdapter igAdapter;
    EditText mEtName;
    DialogToast mTsSendTips = null;
    ImageView mIvDownloadTips;
    ImageView mIvGifContent;
    LinearLayout mLlGiftSetting;
    Spinner mSnGift;
    Switch mSwOriginal;
    //===============系统消息==================
    public final static int GIF_REQUEST_CODE = 1;
    //===============变量==================
    Object mSendMutex = false;
    float mGiftCost;
    /**
     * Id of the gift picked in the spinner; it is replaced by 0 before upload whenever mOrigin is
     * 0.
     */
    int mGiftId;
    /**
     * Local path of the picked image; it stays empty when nothing was picked, the path could not
     * be resolved or the file was over the size limit.
     */
    String mGifContent = "";
    /**
     * 1 when the original switch is on and 0 when it is off; it is sent to the server as is.
     */
    int mOrigin = 0;
    /**
     * Written on the UI thread in sendGif and read by mEventListener; volatile makes the new value
     * visible to that reader.
     */
    volatile String mPostName;

    public View_UploadGif(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Object bundle) {
        setContentView(R.layout.ui_view_upload_gif);
        initView();
        initListener();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (mTsSendTips != null) {
            // The loading toast is cancelled before the activity finishes, so it is not left
            // showing if the user leaves during an upload.
            mTsSendTips.Cancel();
        }
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        System.gc();
    }

    //===========================内部实现=======================
    void initView() {
        //初始化控件
        mIvGifContent = (ImageView) findViewById(R.id.ui_view_upload_gif_content);
        mIvDownloadTips = (ImageView) findViewById(R.id.ui_view_upload_gif_gift_tips);
        mIvDownloadTips.setOnClickListener(v -> AppTool.showTip(getContext(), getResources().getString(R.string.gif_upload_gift_tips)));
        mEtName = (EditText) findViewById(R.id.ui_view_upload_gif_name);
        mSnGift = (Spinner) findViewById(R.id.ui_view_upload_gif_cost);
        // The spinner gets five entries: gifts 27, 6, 28 and 4 from GiftManager at positions 0 to
        // 3, and a local "none" entry with id 0 and money "0.0" at position 4.
        List_HashMap<Integer, GiftInfo> stringStringList_data2 = new List_HashMap<>(5);
        stringStringList_data2.add(0, GiftManager.getInstance().get(27, false));
        stringStringList_data2.add(1, GiftManager.getInstance().get(6, false));
        stringStringList_data2.add(2, GiftManager.getInstance().get(28, false));
        stringStringList_data2.add(3, GiftManager.getInstance().get(4, false));
        GiftInfo ginfo = new GiftInfo();
        ginfo.id = 0;
        ginfo.mTitle = "没有";
        ginfo.mMoney = "0.0";
        ginfo.mIconResId = R.drawable.main_activity_bg;
        stringStringList_data2.add(4, ginfo);
        igAdapter = new InvitationGiftAdapter(getContext(), stringStringList_data2);
        mSnGift.setAdapter(igAdapter);
        mSnGift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mMoney is parsed as a float; picking position 4 gives cost 0.0 and id 0, and a
                // money string that is not a number makes Float.valueOf throw
                // NumberFormatException.
                mGiftCost = Float.valueOf(((GiftInfo) igAdapter.getItem(position)).mMoney);
                mGiftId = ((GiftInfo) igAdapter.getItem(position)).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mLlGiftSetting = (LinearLayout) findViewById(R.id.ui_view_upload_gif_gift_setting);
        mSwOriginal = (Switch) findViewById(R.id.ui_view_upload_gif_original);
        // The switch drives both the gift settings row and mOrigin; INVISIBLE hides the row but
        // keeps its space in the layout.
        mSwOriginal.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                mLlGiftSetting.setVisibility(View.VISIBLE);
                mOrigin = 1;
            } else {
                mLlGiftSetting.setVisibility(View.INVISIBLE);
                mOrigin = 0;
            }
        });
        // One loading toast is made here and reused: sendGif shows it, and m_handler or onFinish
        // cancels it.
        mTsSendTips = new DialogToast(getContext(), false);
        mTsSendTips.setToastIco(SystemEnum.DialogsIco.LoadIng);

    }

    void initListener() {
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.view_title_back_button:
                    onFinish();
                    break;
                case R.id.view_title_default_button:
                    sendGif();
                    break;
                case R.id.ui_view_upload_gif_choose_button:
                    // Without the permission, a tip is shown first and the request is made 2500 ms
                    // later. If it is granted the picker opens; if it is denied the permission
                    // settings screen is opened instead.
                    if (!XXPermissions.isGranted(getContext(), Manifest.permission.READ_MEDIA_IMAGES)) {
                        AppTool.showTip(getContext(), getResources().getString(R.string.right_request_storage));
                        new Handler().postDelayed(() -> {
                            XXPermissions.with(getContext())
                                    // 申请单个权限
                                    .permission(Manifest.permission.READ_MEDIA_IMAGES)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(@NonNull List<String> permissions, boolean all) {
                                            Intent intent = new Intent(Intent.ACTION_PICK);
                                            intent.setType("image/*");
                                            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.gif_upload_choose)),
                                                    GIF_REQUEST_CODE);
                                        }

                                        @Override
                                        public void onDenied(@NonNull List<String> permissions, boolean never) {
                                            XXPermissions.startPermissionActivity(getContext(), Manifest.permission.READ_MEDIA_IMAGES);
                                        }
                                    });
                        }, 2500);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.gif_upload_choose)),
                                GIF_REQUEST_CODE);
                    }
                    break;
            }
        };
        findViewById(R.id.view_title_back_button).setOnClickListener(listener);
        findViewById(R.id.view_title_default_button).setOnClickListener(listener);
        findViewById(R.id.ui_view_upload_gif_choose_button).setOnClickListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns before the superclass call, so the superclass never sees
        // cancellations.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == GIF_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Get the Uri of the selected file
            Uri uri = data.getData();
            if (uri != null) {
                // The preview is loaded from the URI even if the file path cannot be resolved
                // below.
                Glide.with(getActivity()).asGif().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).load(uri).into(mIvGifContent);
                // Cleared first, so a failed resolution does not keep the path of an earlier pick.
                mGifContent = "";
                if ("content".equals(uri.getScheme())) {
                    // For content URIs the DATA column is queried for a file path; a null cursor,
                    // no row, a missing column or a null value all leave mGifContent empty.
                    Cursor cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            if (columnIndex > -1) {
                                String path = cursor.getString(columnIndex);
                                mGifContent = path != null ? path : "";
                            }
                        }
                        cursor.close();
                    }

                } else if ("file".equals(uri.getScheme())) {
                    mGifContent = uri.getPath();

                }
                // The limit is 8 × 1024 × 1024 = 8,388,608 bytes. File.length() returns 0 for a
                // missing file or an empty path, so those pass this check unchanged.
                if (new File(mGifContent).length() > (1024 * 1024 * 8)) {
                    mGifContent = "";
                    AppTool.showTip(getActivity(), R.string.gif_upload_invalid_size_tips);
                }

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //===========================发送逻辑=======================
    void sendGif() {
        // The flag is checked and set inside one block, so only the first tap goes on while an
        // upload is running.
        synchronized (mSendMutex) {
            if (((Boolean) mSendMutex)) {
                return;
            }
            mSendMutex = true;
        }
        // The name is read here on the UI thread so the listener never touches the EditText.
        mPostName = mEtName.getText().toString();
        mTsSendTips.Show(0);
        DelegateAgent agent = new DelegateAgent();
        // The listener is registered and fired through DelegateAgent; it sends its results to
        // m_handler instead of touching views itself.
        agent.SetListener_Logic_Thread(mEventListener, null);
        agent.executeEvent_Logic_Thread();
    }

    CallBackListener mEventListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges eArges) {
            // A gift is only attached to original uploads; otherwise the gift id sent is 0.
            if (mOrigin == 0) {
                mGiftId = 0;
            }
            RequestCallBackInfo result = HttpInterfaceUri.uploadUserGif(mPostName, mOrigin, mGiftId, mGifContent);
            // RequestStatus tells whether the request itself succeeded, and checkServerCmdStatus
            // whether the server accepted it. A transport failure reports ServerCallBackInfo,
            // while a rejection reports the server content.
            if (result.RequestStatus) {
                if (result.checkServerCmdStatus()) {
                    // On success the main discovery receiver is told with "nofince" 511 before the
                    // success message is posted.
                    Intent intent = new Intent(BRExt.gMainDiscoveryAction);
                    intent.putExtra("nofince", 511);
                    BRExt.SendBroadcast(AppSetting.ThisApplication, intent);
                    m_handler.sendMessage(m_handler.obtainMessage(0, result.getServerContent()));
                } else {
                    m_handler.sendMessage(m_handler.obtainMessage(1, result.getServerContent()));
                }
            } else {
                m_handler.sendMessage(m_handler.obtainMessage(1, result.ServerCallBackInfo));
            }
            mSendMutex = false;

        }
    };
    /**
     * Message 0 is success: cancel the toast, show the text and finish the screen. Message 1 is
     * failure: cancel the toast and show the text, leaving the screen open so the user can retry.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mTsSendTips.Cancel();
                    if (msg.obj != null) {
                        AppTool.showTip(getActivity(), msg.obj.toString());
                    }
                    onFinish();
                    break;
                case 1:
                    mTsSendTips.Cancel();
                    if (msg.obj != null) {
                        AppTool.showTip(getActivity(), msg.obj.toString());
                    }
                    break;
            }
        }
    };
}
