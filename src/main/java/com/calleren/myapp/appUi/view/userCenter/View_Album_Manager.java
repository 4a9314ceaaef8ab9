/*
 * Manages the logged-in user's photo album as a grid of up to 18 photos, with a "plus" cell at
 * index 0 while there is room for more. On start it loads the server list on a logic thread and
 * swaps it into mAlAlbum on the UI thread. Tapping the plus cell leads to camera or gallery, then
 * permission requests, cropping and the upload screen; the returned photo is appended to the list.
 * Tapping a saved photo offers deletion, which runs on a worker thread and removes the entry on
 * success. mAlAlbum backs the adapter and is changed only from UI-thread code, each change
 * followed by a message to the handler that refreshes the grid.
 */
package com.calleren.myapp.appUi.view.userCenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.platform.codes.events.CallBackListener;
import com.platform.codes.events.DelegateAgent;
import com.platform.codes.events.EventArges;
import com.theartofdev.edmodo.cropper.CropImage;
import com.calleren.myapp.R;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_UserAlbum;
import com.calleren.myapp.appNetwork.server.UserAlbumHelper;
import com.calleren.myapp.appUi.activity.EntityActivity;
import com.calleren.myapp.appUi.view.ApiBaseView;
import com.calleren.myapp.appUi.view.ViewConfig;
import com.calleren.myapp.appUi.view.ViewInstance;
import com.calleren.myapp.appUi.view.ViewIntent;
import com.calleren.myapp.appUi.view.ViewType;
import com.calleren.myapp.model.DragUserAlbumInfo;
import com.calleren.myapp.tools.AppTool;
import com.calleren.myapp.widget.adapter.AlbumGridViewAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class View_Album_Manager extends ApiBaseView {
	private GridView mGvAlbum;
	/**
	 * A single sentinel instance, so the same plus cell can be removed and added back at index 0.
	 */
	private DragUserAlbumInfo mPlusPic;
	/**
	 * The list shared with the adapter. Index 0 holds mPlusPic only while the album has fewer than
	 * 18 photos.
	 */
	private java.util.ArrayList<DragUserAlbumInfo> mAlAlbum;
	private AlbumGridViewAdapter mGvAlbumAdapter;
	public View_Album_Manager(EntityActivity _activity) {
		super(_activity);
	}

	@Override
	public void onCreate(Object savedInstanceState) {
		// If the login check fails, onCreate returns before setContentView, and no views or
		// listeners are set up.
		if (!LoginUserSession.UiFastLogin(getActivity(), true , false))
			return;

		setContentView(R.layout.ui_view_album_manager);
		initView();
		initListener();
		dataInit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				getActivity().finish();
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showToast(String toast) {
		GetToast(true).SetShowText(toast);
		GetToast(true).Show(2);
	}


	@Override
	public void onDestroy() {
		
	}

	private void initView() {
		mPlusPic = new DragUserAlbumInfo();
		mPlusPic.mIsPlus = true;
		mAlAlbum = new ArrayList();
		// The grid starts with only the plus cell, so the add button shows before loading
		// finishes.
		mAlAlbum.add(mPlusPic);

		mGvAlbum = (GridView) this.findViewById(R.id.user_photo_gridview);
        mGvAlbumAdapter = new com.calleren.myapp.widget.adapter.AlbumGridViewAdapter(getActivity(), mAlAlbum);
        mGvAlbum.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGvAlbum.setAdapter(mGvAlbumAdapter);

		// Example: if the screen is 1080 wide and the scaled size is 250, 1080/250 gives 4
		// columns. Any result below 3 is raised to 3.
		int numColumns = ViewConfig.screenWidth/ViewConfig.GetScreenScaleSize(93);
		if (numColumns < 3)
			numColumns = 3;

		mGvAlbum.setNumColumns(numColumns);
	}
	/**
	 * Request codes. The upload screen uses 5, and cropping uses CropImage's own code.
	 */
	private final int PHOTO_TAKEN = 1;
	private final int SELECT_PICTURE = 2;
	private Uri mCameraPicUri;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK skip all branches, but super is still called.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == 0) {
				return;
			} else if (requestCode == PHOTO_TAKEN) {// 本地拍照后触发cropImage
				// The camera wrote its image to mCameraPicUri, which openCamera set up, so
				// cropping starts from that file.
				CropImage.activity(mCameraPicUri).start(getActivity());
			} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {//剪切图片返回
				Uri resultUri = CropImage.getActivityResult(data).getUri();
				String url = resultUri.getPath();
				// Passes the cropped file path and the current list size to the upload screen,
				// which reports back with request code 5.
				Intent intent = ViewIntent.View_Album_UpServer(url, mAlAlbum.size());
				ViewInstance.StartActivityForResult(ViewType.AProperty, intent, getActivity(), 5);
			} else if (requestCode == SELECT_PICTURE) {
				if (null != data) {
					CropImage.activity(data.getData()).start(getActivity());
				}
			}else if(requestCode == 5){
				DragUserAlbumInfo dragUserAlbumInfo = new DragUserAlbumInfo();
				// Builds the new entry from the extras the upload screen returned, then appends
				// it.
				dragUserAlbumInfo.m_id = data.getLongExtra("id", 0);
				dragUserAlbumInfo.m_icoNetWorkUrl = data.getStringExtra("m_icoNetWorkUrl");
				dragUserAlbumInfo.m_imageNetWorkUrl = data.getStringExtra("m_imageNetWorkUrl");
				mAlAlbum.add(dragUserAlbumInfo);
				// A size of 19 means the plus cell plus 18 photos. Removing index 0 drops the plus
				// cell, so a full album shows no add button.
				if(mAlAlbum.size() == 19){
					mAlAlbum.remove(0);
				}
                mGvAlbumAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initListener() {
        mGvAlbum.setOnItemClickListener((parent, view, position, id) -> {
            DragUserAlbumInfo info = mGvAlbumAdapter.getAlbumInfoList().get(position);
            // Tapping position 0 does something only when it is the plus cell.
            if (position == 0) {
                if (info.mIsPlus) {
                    chooseUserPicture();
                }

            } else {
                // Only photos saved on the server (id > 0) offer deletion.
                if (null != info && info.m_id > 0 && !info.mIsPlus) {

                    new XPopup.Builder(getActivity()).asCenterList("请选择", new String[]{getResources().getString(R.string.album_manager_delete_photo)},
                            (pos, text) -> {
                                GetProgreeDialogs().setTitle(getResources().getString(R.string.album_manager_deletting_photo));
                                GetProgreeDialogs().setCancelable(false);
                                GetProgreeDialogs().show();
                                // A full album (18 photos, no plus cell) hands the plus cell to
                                // Delete so it is put back at index 0 once a slot frees up.
                                if (mAlAlbum.size() == 18 && !mAlAlbum.get(0).mIsPlus) {
                                    Delete(position, mPlusPic);
                                } else {
                                    Delete(position, null);
                                }
                            }).show();
                }

            }
        });

        findViewById(R.id.view_title_back_button).setOnClickListener(v -> getActivity().finish());
        findViewById(R.id.view_title_default_button).setOnClickListener(v -> {
            // Opens the image list for the current user, starting at index 0.
            Intent intent = ViewIntent.View_LookAlbum(LoginUserSession.userId, 0);
            ViewInstance.StartActivity(ViewType.VShowImageList, getActivity(), intent);
        });
	}


	CallBackListener readAlbumListener = new CallBackListener() {
		@Override
		public void EventActivated(EventArges arges) {
			// @LogicThread
			if(arges.IsUiDelegateCallBack){
				return;
			}

			// The sender holds the success flag and the event args hold the photo list.
			EventArges Api_arges = UserAlbumHelper.getUserAlbumList(DragUserAlbumInfo.class, LoginUserSession.userId);
			boolean IsSuccess = (boolean)Api_arges.getSender();
			if (IsSuccess) {
				ArrayList<DragUserAlbumInfo> list = (java.util.ArrayList<DragUserAlbumInfo>) Api_arges.getEventAges();
				if (null != list && !list.isEmpty()) {
					// With fewer than 18 photos, the plus cell is put in front; with 18, the grid
					// has no add cell.
					if (list.size() < 18) {
						list.add(0, mPlusPic);
					}
					// The grid's list changes only on the UI thread.
					handler.post(() -> {
						mAlAlbum.clear();
						mAlAlbum.addAll(list);
					});
					// Queued after the post on the same looper, so the list swap runs before
					// notifyDataSetChanged.
					handler.sendEmptyMessage(1);
				} else {
					// The server returned an empty list while photos are shown locally. Local DB
					// rows are deleted for every entry, skipping index 0 unless the list has 18
					// items. Example: [plus, A, B] deletes A and B, and the list becomes [plus].
					if (null != list && mAlAlbum.size() > 1) {
						int size = 1;
						if (mAlAlbum.size() == 18) {
							size = 0;
						}
						for (int i = size; i < mAlAlbum.size(); i++) {
							DragUserAlbumInfo dragUserAlbumInfo = mAlAlbum.get(i);
							DB_UserAlbum.deletePic(dragUserAlbumInfo.m_id);
						}
						list.add(0, mPlusPic);
						handler.post(() -> {
							mAlAlbum.clear();
							mAlAlbum.addAll(list);
						});
						handler.sendEmptyMessage(1);
					}
				}
			}

		}
	};

	private void dataInit(){
		Object mUid = new Object();
		DelegateAgent agent = new DelegateAgent();
		agent.SetListener_Logic_Thread(readAlbumListener);
		agent.SetLogic_EventArges(new EventArges("", mUid.hashCode()));
		agent.executeEvent_Logic_Thread();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 follows both loading and a successful delete. It closes the progress
				// dialog shown for deletion and refreshes the grid.
				GetProgreeDialogs().cancel();
				mGvAlbumAdapter.notifyDataSetChanged();
				break;
			// Deletion failed, so the list is left unchanged and only a toast is shown.
			case 2:
				GetProgreeDialogs().cancel();
                showToast(getResources().getString(R.string.album_manager_delete_fall));
                break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The network call runs on its own thread. Only on success is the tapped photo removed from the
	 * list, on the UI thread, before the handler refreshes the adapter.
	 */
	private void Delete(final int position, final DragUserAlbumInfo endUserAlbumInfo) {
		// The entry is captured on the UI thread and later removed by object rather than by
		// position, so an index that shifts meanwhile does not remove the wrong item.
		final DragUserAlbumInfo info = mAlAlbum.get(position);
		new Thread(){
			public void run() {
				EventArges arges = UserAlbumHelper.deleteUserAlbum(info.m_id);
				Message msg = Message.obtain();
				if ((boolean)arges.getSender()) {
					msg.what = 1;
					// Posted before the message below, so the removal and the plus-cell re-insert
					// are applied before the adapter refreshes.
					handler.post(() -> {
						mAlAlbum.remove(info);
						if (null != endUserAlbumInfo) {
							mAlAlbum.add(0, endUserAlbumInfo);
						}
					});
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

    private void chooseUserPicture() {
        new XPopup.Builder(getContext()).asCenterList("请选择",
                new String[]{getResources().getString(R.string.public_user_head_set_paizhao) + "",
                        getResources().getString(R.string.public_user_head_set_local)},
                (pos, text) -> {
                    switch (pos) {
                        case 0:
                        {
                            // Without camera permission, a tip is shown first and the request
                            // follows 2500 ms later. A denial opens the permission settings page.
                            if (!XXPermissions.isGranted(getActivity(), Permission.CAMERA)){
                                AppTool.showTip(getActivity(), getResources().getString(R.string.right_request_camera));
                                new android.os.Handler().postDelayed(
                                        () -> XXPermissions.with(getActivity())
                                                .permission(Permission.CAMERA)
                                                .request(new OnPermissionCallback() {

                                                    @Override
                                                    public void onGranted(List<String> permissions, boolean all) {
                                                        openCamera();
                                                    }

                                                    @Override
                                                    public void onDenied(List<String> permissions, boolean never) {
                                                        XXPermissions.startPermissionActivity(getActivity()
                                                                , new String[]{Permission.CAMERA});
                                                    }
                                                }), 2500);
                            } else {
                                openCamera();
                            }
                        }
                        break;
                        case 1:
                        {
                            // Gallery access is requested through the READ_MEDIA_IMAGES permission
                            // string.
                            if (!XXPermissions.isGranted(getActivity(), "android.permission.READ_MEDIA_IMAGES")) {
                                AppTool.showTip(getActivity(),
                                        getResources().getString(R.string.right_request_storage));
                                new android.os.Handler().postDelayed(() -> XXPermissions.with(getActivity())
                                        .permission("android.permission.READ_MEDIA_IMAGES")
                                        .request(new OnPermissionCallback() {
                                            @Override
                                            public void onGranted(List<String> permissions, boolean all) {
                                                Intent intent = new Intent(Intent.ACTION_PICK);
                                                intent.setType("image/*");
                                                // The pick result comes back under SELECT_PICTURE
                                                // and is cropped in onActivityResult.
                                                getActivity().startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.public_user_head_set_photo)), SELECT_PICTURE);
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions, boolean never) {
                                                XXPermissions.startPermissionActivity(getActivity()
                                                        , new String[]{"android.permission.READ_MEDIA_IMAGES"});
                                            }
                                        }), 2500);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                getActivity().startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.public_user_head_set_photo)), SELECT_PICTURE);
                            }
                        }
                        break;
                    }
                }
        ).show();
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File videoFile = saveFileName();

        if (videoFile != null) {
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            mCameraPicUri = FileProvider.getUriForFile(getContext(), "com.calleren.stg.rouge.activity.fileprovider", videoFile);
            // Lets the camera app write the photo to the content URI.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicUri);
            startActivityForResult(cameraIntent, PHOTO_TAKEN);
        }
    }

    private Uri getDestinationUri() {
        // The name uses a millisecond timestamp, inside the app's external Pictures directory.
        String fileName = String.format("calleren_%s.jpg", System.currentTimeMillis());
        return Uri.fromFile(new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName));
    }

    private File saveFileName() {
        File video = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The timestamp has one-second resolution, so two captures within the same second share a
        // file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String nowTime = sdf.format(new Date(System.currentTimeMillis()));
        String fileName = nowTime + ".jpg";
        File file = null;
        try {
            file = new File(video + "/" + fileName);
            // The File is assigned before createNewFile, so when creation throws, the exception is
            // logged and the File is still returned.
            file.createNewFile();
        } catch (Exception e) {
            Log.e("View_Album_manager", e.toString());
        }

        return file;
    }
}
