/*
 * Shows one picked image, named by the hosting activity's intent, and uploads it to the server,
 * then hands the server's id and URLs back to that activity. A click on the save listener calls
 * UpAlbumToServer, which checks the path and the album count, shows a progress dialog that cannot
 * be cancelled, and runs the upload on a worker thread. The worker posts a message to the handler:
 * code 1 opens a retry dialog, and code 2 returns the result. The back key and the callback
 * listener both ask for confirmation before closing through childCompleteNotify.
 */
package com.calleren.myapp.appUi.view.userCenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.platform.codes.events.EventArges;
import com.platform.codes.ui.SuperView;
import com.calleren.myapp.R;
import com.calleren.myapp.appNetwork.server.UserAlbumHelper;
import com.calleren.myapp.appUi.activity.UiProperty;
import com.calleren.myapp.model.DragUserAlbumInfo;
import com.calleren.myapp.tools.Function;
import com.calleren.myapp.tools.SystemEnum;
import com.calleren.myapp.widget.dialogs.DialogSelectDialogs;

/**
 * 代理类(上传相册)
 */

public class View_Album_Upload extends SuperView {
	/**
	 * Hosting activity, which supplies the intent, the progress dialog, tips and the completion
	 * calls.
	 */
	UiProperty mBindActivity;
	public ImageView m_view_user_photo_up_service_image;
	private String imagePath;
	/**
	 * Count of images already in the album, read from the "size" extra; it is 0 when the extra is
	 * absent.
	 */
	private int imageArraySize;
	// 最多上传此数的图片
	static final int mUploadPicMaxNum = 19;

	public View_Album_Upload(UiProperty bindActivity) {
		super(bindActivity);
		mBindActivity = bindActivity;
		// The layout must be set before initView, because findViewById looks up the image view in
		// it.
		setContentView(R.layout.ui_view_album_upload);
		initView();
		initListener();
	}

	@Override
	public void onCreate(Object savedInstanceState) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回健，dialog询问
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed even if the user cancels; only a pick of OK closes the
			// view.
			DialogSelectDialogs dialogs = new DialogSelectDialogs(mBindActivity);
			dialogs.setTitle(R.string.diao_title_string);
			dialogs.setMessage(R.string.album_manager_update_tip);
			dialogs.setButtonText(Function.GetResourcesString(R.string.dialog_ok), Function.GetResourcesString(R.string.dialog_cancel));
			dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel, new DialogSelectDialogs.IDialogsCallBack() {

				@Override
				public void EventActivated(SystemEnum.DialogPick pickEnum, DialogSelectDialogs currentDialog, Object object1, Object object2) {
					if (pickEnum.equals(SystemEnum.DialogPick.ok)) {
						mBindActivity.childCompleteNotify();
					}
				}
			});
			dialogs.show();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		m_view_user_photo_up_service_image = (ImageView) this.findViewById(R.id.ui_view_album_upload_img);

		Intent intent = mBindActivity.getIntent();
		imageArraySize = intent.getIntExtra("size", 0);
		imagePath = intent.getStringExtra("imagePath");
		// Glide refuses to load into a destroyed activity, so loading is skipped in that case.
		if (!mBindActivity.isDestroyed()) {
			Glide.with(mBindActivity).load(imagePath).format(DecodeFormat.PREFER_ARGB_8888).into(m_view_user_photo_up_service_image);
		}
	}

	/**
	 * Built without a Looper argument, so it runs messages on the looper of the thread that
	 * creates this view; the upload thread reports here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			// Failure: obj holds the error text, and a pick of OK starts the whole upload again.
			case 1:
				mBindActivity.GetProgreeDialogs().cancel();
				DialogSelectDialogs dialogs = new DialogSelectDialogs(mBindActivity);
				dialogs.setMessage((msg.obj.toString()));
				dialogs.setButtonText(Function.GetResourcesString(R.string.dialog_tautology), Function.GetResourcesString(R.string.dialog_cancel));
				dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel, new DialogSelectDialogs.IDialogsCallBack() {
					@Override
					public void EventActivated(SystemEnum.DialogPick pickEnum, DialogSelectDialogs currentDialog, Object object1, Object object2) {
						if (pickEnum.equals(SystemEnum.DialogPick.ok)) {
							UpAlbumToServer();
						}
					}
				});
				dialogs.show();

				break;
			// Success: obj holds the uploaded album entry, whose id and URLs go back under
			// RESULT_OK.
			case 2:
				mBindActivity.GetProgreeDialogs().cancel();
				DragUserAlbumInfo dUserAlbumInfo = (DragUserAlbumInfo) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("id", dUserAlbumInfo.m_id);
				intent.putExtra("m_icoNetWorkUrl", dUserAlbumInfo.m_icoNetWorkUrl);
				intent.putExtra("m_imageNetWorkUrl", dUserAlbumInfo.m_imageNetWorkUrl);
				// -1: RESULT_OK
				mBindActivity.childCompleteNotify(-1, intent);
				break;

			default:
				break;
			}
		};

	};

	private View.OnClickListener mSaveListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			UpAlbumToServer();
		}
	};

	private void initListener() {

	}

	private void UpAlbumToServer() {
		if (imagePath != null) {
			// With the limit at 19, a size of 18 still uploads, while a size of 19 or more only
			// shows the limit tip.
			if (imageArraySize < mUploadPicMaxNum) {
				mBindActivity.GetProgreeDialogs().setTitle(getResources().getString(R.string.album_manager_image_uploading));
				mBindActivity.GetProgreeDialogs().setCancelable(false);
				mBindActivity.GetProgreeDialogs().show();

				// The network call runs off the calling thread, and its result returns only
				// through the handler message.
				new Thread() {
					@Override
					public void run() {
						EventArges eventArges = UserAlbumHelper.uploadUserAlbum(imagePath);
						android.os.Message msg = android.os.Message.obtain();
						// The sender field carries the success flag and must be a Boolean for this
						// cast to work.
						if ((Boolean) eventArges.getSender()) {
							msg.what = 2;
							msg.obj = eventArges.getOtherEventAges();
						} else {
							msg.what = 1;
							msg.obj = eventArges.getEventAges();
						}
						handler.sendMessage(msg);
					}
				}.start();

			} else {
				mBindActivity.showTips(getFullMaxCountTip());
				return;
			}

		} else {
			mBindActivity.showTips(getResources().getString(R.string.album_manager_iamge_upload_fall));
		}
	}

	private String getFullMaxCountTip() {
		StringBuilder stringBuilder = new StringBuilder();
		// The tip states one less than the limit, so with 19 it shows 18.
		stringBuilder.append(getResources().getString(R.string.album_manager_image_can_upload) + (mUploadPicMaxNum - 1)
				+ getResources().getString(R.string.album_manager_spread));
		return stringBuilder.toString();
	}

	public View.OnClickListener getSaveListener() {
		return mSaveListener;
	}

	public View.OnClickListener getCallBackListener() {
		// Builds a new listener on each call; it asks the same close confirmation as the back key.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogSelectDialogs dialogs = new DialogSelectDialogs(mBindActivity);
				dialogs.setTitle(R.string.diao_title_string);
				dialogs.setMessage(R.string.album_manager_update_tip);
				dialogs.setButtonText(Function.GetResourcesString(R.string.dialog_ok), Function.GetResourcesString(R.string.dialog_cancel));
				dialogs.setButtonProperty(SystemEnum.DialogType.ok_cancel, new DialogSelectDialogs.IDialogsCallBack() {

					@Override
					public void EventActivated(SystemEnum.DialogPick pickEnum, DialogSelectDialogs currentDialog, Object object1, Object object2) {
						if (pickEnum.equals(SystemEnum.DialogPick.ok)) {
							mBindActivity.childCompleteNotify();
						}
					}
				});
				dialogs.show();
			}
		};
	}

	@Override
	public void onDestroy() {

	}
}
