/*
 * Shows and edits the logged-in user's profile card: nickname, birthday, city, signature, sex icon
 * and avatar. On creation it fills the card twice, first from the local user and sign tables and
 * then from the server, and posts both results through m_userHandler to the UI. Edits stay in the
 * mSt* fields until the user saves, which uploads them through submitUserInfoListener. Leaving
 * through either back path first compares those fields with the stored row and asks whether to
 * save. Avatar changes go camera or gallery, then crop, then upload, with each step chained
 * through onActivityResult.
 */
package com.calleren.myapp.appUi.view.userCenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.platform.codes.libs.StringUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_MyUsers;
import com.calleren.myapp.appDb.DB_MyUsers.MyUsersInfo;
import com.calleren.myapp.appDb.DB_UserHeader;
import com.calleren.myapp.appDb.DB_UserSign;
import com.calleren.myapp.appNetwork.server.ActionServerHelper;
import com.calleren.myapp.appNetwork.server.UserInfoServerHelper;
import com.calleren.myapp.appUi.activity.EntityActivity;
import com.calleren.myapp.appUi.activity.util.CitySelect;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.platform.BRExt;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.tools.lib.AppLogs;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Profile card screen; onCreate must run before any other method, because every view field and
 * both table helpers are assigned there.
 */
public class View_MyselfDetail extends ApiBaseView {
    /**
     * Request codes for the activities this view starts. onActivityResult tells results apart by
     * these values, so they must stay distinct from each other and from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public static final int PHOTO_TAKEN = 1;
    public static final int SELECT_PICTURE = 2;
    public static final int CITY_PICK_RESULT = 4;
    public static final int SIGNATURE_REQUEST = 5;

    /**
     * Only the nickname is typed in place; birthday, city and signature are chosen in pickers or
     * other screens and only shown in these text views.
     */
    public EditText mEtNickname;
    public ImageView mIvSex;
    public TextView mTvBirthday;
    public TextView mTvAddress;
    public TextView mTvSign;
    public RelativeLayout mRlBirthday;
    public RelativeLayout mRlAddress;
    public RelativeLayout mRlSign;
    /**
     * Edited values that get saved and compared; they are set by setUserInfo, the pickers and
     * onActivityResult, and stay null until something fills them.
     */
    public String mStSign;

    /**
     * Only copied from mEtNickname in isChangeSave and saveUserInfo, so between those calls it can
     * lag behind the typed text.
     */
    public String mStNickname;
    public String mStBirthday;
    public String mStAddress;
    /**
     * Created in initSQL before initConView starts the read, which needs both.
     */
    private DB_MyUsers mDbMyUsers;
    private DB_UserSign mDbUserSign;
    /**
     * Focusable view that takes focus in clearInputFocus, so the nickname field loses it.
     */
    public View m_et_requeatFoucsEdit;
    public LinearLayout mLlAlbum;
    ImageView mIvHeaderPic;
    /**
     * Content URI of the file the camera writes into; kept here so the PHOTO_TAKEN result can pass
     * it on to the cropper.
     */
    private Uri mCameraPicUri;

    public View_MyselfDetail(EntityActivity activity) {
        super(activity);
    }

    /**
     * Stops before inflating anything if the fast-login check fails, so no other setup runs.
     * Otherwise the steps run in a fixed order: layout, table helpers, views plus the background
     * read, click handlers, focus reset.
     */
    @Override
    public void onCreate(Object savedInstanceState) {
        if (!LoginUserSession.UiFastLogin(this.getActivity(), true, false)) return;
        setContentView(R.layout.ui_view_usercard);
        // Has to run before initConView, because that method starts readUserInfoListener, which
        // reads through both helpers.
        initSQL();
        initConView();
        initListener();
        // Moves focus off the nickname field so the screen does not open with the cursor in it.
        clearInputFocus();
    }

    private void initSQL() {
        mDbMyUsers = new DB_MyUsers();
        mDbUserSign = new DB_UserSign();
    }

    /**
     * Binds the views, caps the nickname length, loads the avatar, and starts the profile read on
     * the logic thread of a DelegateAgent.
     */
    private void initConView() {
        mLlAlbum = (LinearLayout) findViewById(R.id.ui_user_card_photo_layout);
        m_et_requeatFoucsEdit = findViewById(R.id.editTxt_requestFocus);
        mIvHeaderPic = (ImageView) findViewById(R.id.ui_user_card_header);
        mTvSign = (TextView) findViewById(R.id.ui_user_card_sign_text);
        mEtNickname = (EditText) findViewById(R.id.ui_user_card_nickname);
        mIvSex = (ImageView) findViewById(R.id.ui_user_card_sex);
        mTvBirthday = (TextView) findViewById(R.id.ui_user_card_birthday);
        mTvAddress = (TextView) findViewById(R.id.ui_user_card_address);
        mRlSign = (RelativeLayout) findViewById(R.id.ui_user_card_sign_layout);
        mRlBirthday = (RelativeLayout) findViewById(R.id.ui_user_card_birthday_layout);
        mRlAddress = (RelativeLayout) findViewById(R.id.layout_address);
        // Caps the nickname at 12 chars, counted in UTF-16 units. A 13th typed char is dropped.
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(12)};
        mEtNickname.setFilters(inputFilters);
        // Loads the avatar at once; readUserInfoListener loads it again through message 2 once the
        // server fetch is done.
        setUserHeader();
        m_et_requeatFoucsEdit.setFocusable(true);
        // The same listener serves both the logic and the UI phase, but readUserInfoListener only
        // acts in the logic phase and reaches the UI through m_userHandler.
        DelegateAgent delegateAgent = new DelegateAgent();
        delegateAgent.SetThreadListener(readUserInfoListener, readUserInfoListener);
        delegateAgent.executeEvent_Logic_Thread();
    }


    /**
     * Loads the user's small avatar URL into mIvHeaderPic, center-cropped and given rounded
     * corners; a null URL shows the default avatar.
     */
    void setUserHeader() {
        // Glide refuses to start a load for a destroyed activity, and this can be reached from a
        // handler message after the screen has closed.
        if (getActivity().isDestroyed()) {
            return;
        }
        RoundedCorners roundedCorners = new RoundedCorners(AppSetting.userHeaderImgRoundSize);
        // Decodes at 160x160 px; the transform below replaces the one set here with center crop
        // followed by the same rounded corners.
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(160, 160);
        Glide.with(getActivity())
                .load(DB_UserHeader.getUserHeaderSmallPicUrl(Long.valueOf(LoginUserSession.userId)))
                .fallback(R.drawable.user_header_default)
                .apply(options)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(new MultiTransformation(
                        new CenterCrop(),
                        roundedCorners
                ))
                .into(mIvHeaderPic);
    }

    /**
     * The hardware back key goes through the same unsaved-changes check as the title back button
     * and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Passes false, so after a save from this path the success dialog's OK leaves the
            // screen open; the title back button passes true.
            changeSave(false);
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }


    /**
     * Wires the album, avatar, sign, birthday, city, back and save controls.
     */
    private void initListener() {
        mLlAlbum.setOnClickListener(view -> {
            ViewInstance.StartActivity(ViewType.VUserAlbumManager, getActivity(), new Intent());
        });
        findViewById(R.id.data_header_layou).setOnClickListener(v -> {
            // 选照片
            chooseUserPicture();
        });
        mRlSign.setOnClickListener(editListener);
        mRlBirthday.setOnClickListener(editListener);
        mRlAddress.setOnClickListener(editListener);
        // The title back button saves with close set to true, so a successful save followed by OK
        // closes the screen.
        findViewById(R.id.view_title_back_button).setOnClickListener(v -> {
            changeSave(true);
        });

        // The save button saves without closing, whatever changed.
        findViewById(R.id.view_title_default_button).setOnClickListener(v -> {
            saveUserInfo(false);
        });
    }

    /**
     * One handler for the three picker rows, chosen by view id; each branch also clears nickname
     * focus, so the keyboard does not stay up over the picker.
     */
    View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ui_user_card_sign_layout) {
                Intent intent = ViewIntent.updateChild_Signature(false);
                intent.putExtra("signature", mStSign);
                ViewInstance.StartActivityForResult(ViewType.AProperty, intent, getActivity(), SIGNATURE_REQUEST);
                clearInputFocus();
            } else if (id == R.id.ui_user_card_birthday_layout) {
                // Opens the picker on the date now shown. Text that does not parse falls back to
                // today in toCalendar.
                showTimeChoose(mTvBirthday.getText().toString());
                clearInputFocus();
            } else if (id == R.id.layout_address) {
                showAddressChoose();
                clearInputFocus();
            }
        }
    };

    /**
     * The order matters: the nickname loses focus first, then the hidden focus view claims it.
     */
    void clearInputFocus() {
        mEtNickname.clearFocus();
        m_et_requeatFoucsEdit.requestFocus();
    }

    /**
     * CitySelect answers under CITY_PICK_RESULT with a "city" extra, which onActivityResult reads.
     */
    private void showAddressChoose() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CitySelect.class);
        startActivityForResult(intent, CITY_PICK_RESULT);
    }

    /**
     * The picked date is only kept in mStBirthday and the label; nothing is uploaded until a save.
     */
    public void showTimeChoose(String selectedDate) {
        // Formats the picked date as yyyy-MM-dd, the same pattern toCalendar parses, so reopening
        // the picker starts on the saved day.
        TimePickerView pvTime = new TimePickerBuilder(getContext(), (date, v) -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            mStBirthday = format.format(date);
            mTvBirthday.setText(mStBirthday);
        }).setDate(toCalendar(selectedDate)).build();
        pvTime.show();
    }

    /**
     * Parses yyyy-MM-dd, so "1990-05-12" gives 12 May 1990. Any parse error, such as empty text,
     * leaves the current date and time.
     */
    private Calendar toCalendar(String selectedDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(selectedDate));
        } catch (Exception e) {
        }
        return calendar;
    }

    /**
     * Copies a user into the fields and views; a null user is ignored. It is called once with the
     * local row and once with the server result.
     */
    private void setUserInfo(MyUsersInfo localUser) {
        if (localUser == null) {
            return;
        }
        // Signature, birthday, city and nickname are only overwritten when the incoming value is
        // non-empty, so an empty server value keeps what the local row showed.
        if (localUser.Tag1 != null && !"".equals(localUser.Tag1)) {
            mStSign = localUser.Tag1.toString();

            mTvSign.setText(mStSign);
        }
        if (!StringUtil.StringEmpty(localUser.birthday)) {
            mStBirthday = localUser.birthday;
            mTvBirthday.setText(localUser.birthday);
        }
        if (!StringUtil.StringEmpty(localUser.city)) {
            mStAddress = localUser.city;
            mTvAddress.setText(localUser.city);
        }
        // Sex is always applied: 1 man, 2 woman, any other value the neutral icon.
        if (localUser.sex == 1) {
            mIvSex.setImageResource(R.drawable.sex_man);
        } else if (localUser.sex == 2) {
            mIvSex.setImageResource(R.drawable.sex_woman);
        } else {
            mIvSex.setImageResource(R.drawable.sex_both);
        }
        if (!StringUtil.StringEmpty(localUser.nickName)) {
            mStNickname = localUser.nickName;
            mEtNickname.setText(localUser.nickName);
        }
    }


    /**
     * Offers three choices in a centered list: camera, gallery, or viewing the user's own album.
     * The list index picks the branch below.
     */
    private void chooseUserPicture() {
        new XPopup.Builder(getActivity()).asCenterList("请选择", new String[]{getResources().getString(R.string.public_user_head_set_paizhao), getResources().getString(R.string.public_user_head_set_local), getResources().getString(R.string.public_user_head_set_look)}, (index, item) -> {
            // Camera: if permission is already granted, open the camera at once; otherwise show a
            // tip, then ask 2.5 s later.
            if (index == 0) {
                boolean havePermission = XXPermissions.isGranted(getActivity(), Manifest.permission.CAMERA);
                if (!havePermission) {
                    AppTool.showTip(getActivity(), getResources().getString(R.string.right_request_camera));
                    // The 2.5 s delay gives the tip time to show before the system permission
                    // prompt covers it.
                    new Handler().postDelayed(() -> {
                        XXPermissions.with(getActivity()).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                openCamera();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // On denial it opens the app's permission settings page, so the
                                // camera is not opened on this pass.
                                XXPermissions.startPermissionActivity(getActivity(), new String[]{Manifest.permission.CAMERA});
                            }
                        });
                    }, 2500);
                } else {
                    openCamera();
                }
            } else if (index == 1) {
                boolean havePermission = XXPermissions.isGranted(getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
                if (!havePermission) {
                    AppTool.showTip(getActivity(), getResources().getString(R.string.right_request_storage));
                    new Handler().postDelayed(() -> {
                        XXPermissions.with(getActivity()).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                startActivityForResult(Intent.createChooser(intentFromGallery, getResources().getString(R.string
                                        .public_user_head_set_photo)), View_MyselfDetail.SELECT_PICTURE);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                XXPermissions.startPermissionActivity(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES});
                            }
                        });
                    }, 2500);
                    // Returns so the picker below is not also started while the permission request
                    // is pending; the granted callback starts the same picker.
                    return;
                }
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
                intentFromGallery.setType("image/*"); // 设置文件类型
                startActivityForResult(Intent.createChooser(intentFromGallery, getResources().getString(R.string
                        .public_user_head_set_photo)), View_MyselfDetail.SELECT_PICTURE);
            } else if (index == 2) {
                // Opens the user's own album viewer; the "type" value of 2 is passed through
                // unchanged.
                Intent intent = ViewIntent.View_LookAlbum(LoginUserSession.userId, 0);
                intent.putExtra("type", 2);
                ViewInstance.StartActivity(ViewType.VShowImageList, getActivity(), intent);
            }


        }).show();


    }

    /**
     * Starts the camera so it writes into a fresh file; if no file could be created, nothing
     * happens.
     */
    private void openCamera() {
        Intent intentToTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File createFile = saveFileName();
        // The FileProvider authority must match one declared in the manifest, or getUriForFile
        // throws.
        if (createFile != null) {
            mCameraPicUri = FileProvider.getUriForFile(getContext(), "com.calleren.stg.rouge.activity.fileprovider", createFile);
            // 指定照片保存路径
            intentToTakePhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // With EXTRA_OUTPUT the camera writes the full photo into the file, and its result
            // intent may carry no data, which is why the URI is kept in mCameraPicUri.
            intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicUri);
            startActivityForResult(intentToTakePhoto, PHOTO_TAKEN);
        }
    }


    /**
     * Builds a file URI in the app's external Pictures dir named after the current millis, as
     * calleren_<millis>.jpg.
     */
    private Uri getDestinationUri() {
        String fileName = String.format("calleren_%s.jpg", System.currentTimeMillis());
        return Uri.fromFile(new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName));
    }


    /**
     * 创建用于保存拍照图片的文件
     */
    private File saveFileName() {
        // Uses the app's own external Pictures dir.
        File path = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Second precision: two photos taken in the same second get the same name.
        String dateforString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        String name = dateforString + ".jpg";
        File savefile = null;
        try {
            savefile = new File(path + "/" + name);
            // createNewFile returns false when the file exists, and that case still returns the
            // same File. Exceptions are swallowed, so the caller only sees null if the path itself
            // could not be built.
            savefile.createNewFile();
        } catch (Exception e) {

        }
        return savefile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //取消
        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result returns before the super call, so the superclass never sees it.
            return;
        }
        // Avatar flow: a camera or gallery result starts the cropper, and the crop result carries
        // the cropped file path to updateHeaderListener on the logic thread.
        if (requestCode == PHOTO_TAKEN) {
            CropImage.activity(mCameraPicUri).start(getActivity());
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                //上传图片和数据保存
                DelegateAgent delegateAgent = new DelegateAgent();
                // The local path of the cropped file becomes the sender that updateHeaderListener
                // uploads.
                delegateAgent.SetLogic_EventArges(new EventArges(resultUri.getPath()));
                delegateAgent.SetThreadListener(updateHeaderListener, updateHeaderListener);
                delegateAgent.executeEvent_Logic_Thread();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                GetToast(false).SetShowText(error.toString()).Show(2);
            }
        } else if (requestCode == SELECT_PICTURE) {
            // Without data there is no image URI, so the cropper is not started.
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
                CropImage.activity(uri).start(getActivity());
            }
        } else if (requestCode == CITY_PICK_RESULT) {
            // City results are applied for any result code other than cancelled, but only when a
            // non-null "city" extra is present.
            if (data != null) {
                String city = data.getStringExtra("city");
                if (city != null) {
                    mStAddress = city;
                    mTvAddress.setText(city);
                }
            }
        } else if (requestCode == SIGNATURE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String signature = data.getStringExtra("signature");
                if (signature != null) {
                    mStSign = signature;
                    mTvSign.setText(signature);
                    clearInputFocus();
                }
            }
        }


        // Every non-cancelled result also reaches the superclass after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * When isChangeSave reports a difference, asks whether to save; OK saves and passes IsClose
     * on, Cancel closes without saving. With no difference it closes at once.
     */
    private void changeSave(boolean IsClose) {
        try {
            if (isChangeSave()) {
                DialogSelectDialogs dialogs = new DialogSelectDialogs(getActivity());
                dialogs.setTitle(R.string.diao_title_string);
                dialogs.setMessage(Function.GetResourcesString(R.string.user_save_select_tip));
                dialogs.setButtonText(Function.GetResourcesString(R.string.title_save), Function.GetResourcesString(R.string.dialog_cancel));
                dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel, (pick, v, ags, isChecked) -> {

                    if (pick.equals(SystemEnum.DialogPick.ok)) {
                        saveUserInfo(IsClose);
                    }
                    // Cancel discards the edits and closes, whatever IsClose is.
                    if (pick.equals(SystemEnum.DialogPick.cancel)) {
                        finish();
                    }
                });
                dialogs.show();
            } else {
                finish();
            }
        } catch (Exception e) {
            AppLogs.PrintException(e);
        }
    }

    /**
     * Reports whether city, birthday, nickname or signature differ from the stored row, where null
     * counts as "". For example, a null stored city and a null mStAddress both become "" and
     * match. Sex is not compared.
     */
    private boolean isChangeSave() {
        try {
            // If the row is missing, setting Tag1 below throws, the catch logs it and returns
            // false, and the screen closes without asking.
            MyUsersInfo localUser = mDbMyUsers.getUserInfo(LoginUserSession.userName, true);
            localUser.Tag1 = mDbUserSign.GetFriendSign(LoginUserSession.userId);
            // Refreshes mStNickname from the field so that typed but unsaved text counts as a
            // change.
            mStNickname = mEtNickname.getText().toString();
            MyUsersInfo newUserInfo = new MyUsersInfo();
            newUserInfo.city = mStAddress;
            newUserInfo.birthday = mStBirthday;
            newUserInfo.nickName = mStNickname;
            newUserInfo.sex = 3;
            newUserInfo.Tag1 = mStSign;
            // Normalising nulls to "" on both sides lets equals run without a null check.
            if (localUser.city == null) {
                localUser.city = "";
            }
            if (localUser.birthday == null) {
                localUser.birthday = "";
            }

            if (localUser.Tag1 == null) {
                localUser.Tag1 = "";
            }
            if (localUser.nickName == null) {
                localUser.nickName = "";
            }
            if (newUserInfo.Tag1 == null) {
                newUserInfo.Tag1 = "";
            }
            if (newUserInfo.city == null) {
                newUserInfo.city = "";
            }
            if (newUserInfo.birthday == null) {
                newUserInfo.birthday = "";
            }
            if (newUserInfo.nickName == null) {
                newUserInfo.nickName = "";
            }
            // Tag1 is compared by toString on both sides, because the sign table's value is stored
            // in the same field as the edited signature.
            return !localUser.city.equals(newUserInfo.city) || !localUser.birthday.equals(newUserInfo.birthday) || !localUser.nickName.equals(newUserInfo.nickName) || !localUser.Tag1.toString().equals(newUserInfo.Tag1.toString());
        } catch (Exception e) {
            AppLogs.PrintException(e);
        }
        return false;
    }


    /**
     * 保存用户资料
     */
    private void saveUserInfo(boolean IsClose) {
        // Syncs the nickname from the field, shows a progress dialog that cannot be cancelled, and
        // runs the upload in submitUserInfoListener's logic phase with IsClose as the sender.
        try {
            mStNickname = mEtNickname.getText().toString();
            // The dialog is closed in the UI phase of submitUserInfoListener, whether the upload
            // worked or not.
            GetProgreeDialogs().setTitle(getResources().getString(R.string.user_save_ing));
            GetProgreeDialogs().setCancelable(false);
            GetProgreeDialogs().show();
            DelegateAgent delegateAgent = new DelegateAgent();
            delegateAgent.SetThreadListener(submitUserInfoListener, submitUserInfoListener);
            // IsClose is boxed here and read back as the sender in the logic phase.
            delegateAgent.SetLogic_EventArges(new EventArges(Boolean.valueOf(IsClose)));
            delegateAgent.executeEvent_Logic_Thread();
        } catch (Exception e) {
            AppLogs.PrintException(e);
        }
    }


    /**
     * Logic phase: uploads the edited fields and hands the server reply and IsClose to the UI
     * phase. UI phase: closes the progress dialog, then either confirms and broadcasts the new
     * nickname or shows the error text.
     */
    CallBackListener submitUserInfoListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges eventArges) {
            if (!eventArges.IsUiDelegateCallBack) {
                // The sender set in saveUserInfo, true when the screen should close after the user
                // confirms.
                Boolean bl = (Boolean) eventArges.getSender();
                EventArges arges;
                MyUsersInfo newUserInfo = new MyUsersInfo();
                newUserInfo.city = mStAddress;
                newUserInfo.birthday = mStBirthday;
                newUserInfo.nickName = mStNickname;
                newUserInfo.Tag1 = mStSign;
                arges = UserInfoServerHelper.upLoadUserInfo(newUserInfo);
                // Wraps the reply as sender and IsClose as the event args; the UI phase unpacks
                // them in that order.
                eventArges.getUI_DelegateAgent().SetUI_EventArges(new EventArges(arges, bl));
                eventArges.getUI_DelegateAgent().executeEvent_UI_Thread();
            } else {
                GetProgreeDialogs().cancel();
                // IsClose again, now carried as the event args.
                Boolean eventAges = (Boolean) eventArges.getEventAges();
                EventArges arges = (EventArges) eventArges.getSender();
                // The reply's sender is read as the upload's success flag; its event args, when
                // present, hold the error text.
                if ((Boolean) arges.getSender()) {
                    //更新我的昵称
                    Intent intent = new Intent(BRExt.gMainSettingAction);
                    intent.putExtra("nickname", mStNickname);
                    intent.putExtra("nofince", 506);
                    BRExt.SendBroadcast(getActivity(), intent);

                    DialogSelectDialogs dialogs = new DialogSelectDialogs(getActivity());
                    dialogs.setTitle(R.string.diao_title_string);
                    // The dialog is tagged with IsClose, so its OK handler can decide whether to
                    // finish.
                    dialogs.setTag(eventAges);
                    dialogs.setMessage(getResources().getString(R.string.user_save_info));
                    dialogs.setCancelable(true);
                    dialogs.setButtonProperty(SystemEnum.DialogType.ok, (pick, v, ags, isChecked) -> {

                        // OK closes the screen only when the save began from a path that asked to
                        // close.
                        if (pick.equals(SystemEnum.DialogPick.ok) && (Boolean) v.getTag()) {
                            finish();
                        }
                    });
                    dialogs.show();

                } else if (arges.getEventAges() != null)
                    AppTool.showErrorMsg(getActivity(), arges.getEventAges().toString());
            }
        }
    };

    /**
     * Runs only in the logic phase. It posts the local user when one exists, then the server user,
     * then an avatar reload, so the server values land last and win.
     */
    CallBackListener readUserInfoListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges eventArges) {
            if (!eventArges.IsUiDelegateCallBack) {
                MyUsersInfo localUser = mDbMyUsers.getUserInfo(LoginUserSession.userName, true);
                if (localUser != null) {
                    localUser.Tag1 = mDbUserSign.GetFriendSign(LoginUserSession.userId);
                    // The signature comes from the separate sign table and is put into Tag1 before
                    // the user is shown.
                    m_userHandler.sendMessage(m_userHandler.obtainMessage(1, localUser));
                }
                // A null server result is posted too; the handler skips null objects.
                MyUsersInfo user = ActionServerHelper.getUserInfo();
                m_userHandler.sendMessage(m_userHandler.obtainMessage(1, user));
                m_userHandler.sendEmptyMessage(2);
            }
        }
    };
    /**
     * Logic phase: uploads the cropped avatar file from its path. UI phase: on success reloads the
     * avatar and notifies two other screens by broadcast; on failure shows a toast when there is
     * error text.
     */
    CallBackListener updateHeaderListener = new CallBackListener() {
        @Override
        public void EventActivated(EventArges eventArges) {
            if (!eventArges.IsUiDelegateCallBack) {
                // The path string set from the crop result in onActivityResult.
                String sender = eventArges.getSender().toString();
                EventArges arges = UserInfoServerHelper.updateUserInfoHeader(sender);
                eventArges.getUI_DelegateAgent().SetUI_EventArges(arges);
                eventArges.getUI_DelegateAgent().executeEvent_UI_Thread();
            } else {
                // The server reply is used as is, so its sender is the success flag and its event
                // args the error.
                if (eventArges.getSender().equals(true)) {
                    m_userHandler.sendEmptyMessage(2);
                    // 更新我的头像
                    Intent intent_main = new Intent(BRExt.gMainSettingAction);
                    intent_main.putExtra("nofince", 506);
                    BRExt.SendBroadcast(getActivity(), intent_main);
                    Intent intent = new Intent(BRExt.gMainMatchAction);
                    intent.putExtra("nofince", 506);
                    BRExt.SendBroadcast(getActivity(), intent);
                } else if (eventArges.getEventAges() != null)
                    GetToast(false).SetShowText(eventArges.getEventAges().toString()).Show(2);
            }
        }
    };
    /**
     * Created with no Looper, so it delivers on the thread that built this view. What 1 carries is
     * a MyUsersInfo to apply to the card; what 2 asks for is an avatar reload.
     */
    Handler m_userHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        MyUsersInfo localUser = (MyUsersInfo) msg.obj;
                        setUserInfo(localUser);
                    }
                    break;
                // Reached from readUserInfoListener and after an avatar upload; setUserHeader
                // returns early if the activity is already destroyed.
                case 2:
                    setUserHeader();

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Cancels any pending toast and runs the base view's finish hook before closing the host
     * activity.
     */
    public void finish() {
        GetToast(false).Cancel();
        super.onFinish();
        getActivity().finish();
    }

    /**
     * Only defers to the base class.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
