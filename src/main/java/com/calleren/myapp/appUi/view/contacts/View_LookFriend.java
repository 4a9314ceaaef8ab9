/*
 * Shows one friend's profile card. initView reads the uid and name from the intent, binds the
 * views, shows any cached FriendInfo at once and starts a worker with friendInfoCallback. Profile
 * data goes through showFriendInfo, which fills the text fields and loads the header image from
 * cached files. The album flows through loadAlbum: it fetches the photo list, stores it with
 * addPhotos in albumPhotos (shown by the gallery) and pendingPhotos, downloads the first few
 * photos and posts messages to handler. loadNextPhoto then works through pendingPhotos one photo
 * at a time. The title menu leads to showJubaoMenu, showJubaoReasons and showMenuAction.
 */
package com.calleren.myapp.appUi.view.contacts;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleren.myapp.R;
import com.calleren.myapp.appUi.activity.BaseActivity;
import com.calleren.myapp.appUi.view.BaseView;
import com.calleren.myapp.widget.mygallery.MySimpleGallery;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

import unnamed.AlbumAdapter;
import unnamed.AlbumItemClickListener;
import unnamed.AlbumPhoto;
import unnamed.ApiResponse;
import unnamed.AsyncCallback;
import unnamed.AsyncWorker;
import unnamed.BitmapUtil;
import unnamed.DataMap;
import unnamed.DisplayUtil;
import unnamed.FileType;
import unnamed.FileUtil;
import unnamed.FriendApi;
import unnamed.FriendCache;
import unnamed.FriendInfo;
import unnamed.FriendInfoCallback;
import unnamed.FriendMenuListener;
import unnamed.ImageSize;
import unnamed.JsonUtil;
import unnamed.LoadStyle;
import unnamed.LoadingDialog;
import unnamed.LookFriendClickListener;
import unnamed.LookFriendHandler;
import unnamed.MenuActionTask;
import unnamed.MenuOption;
import unnamed.NetworkState;
import unnamed.PhotoCallback;
import unnamed.PhotoHelper;
import unnamed.PhotoInfo;
import unnamed.ReasonDialog;
import unnamed.ReportReasonListener;
import unnamed.ResourceUtil;
import unnamed.StringUtil;
import unnamed.TaskParam;
import unnamed.TitleMenu;
import unnamed.ToastUtil;
import unnamed.UserAccount;

public class View_LookFriend extends BaseView {
	
	TextView numberText;
	TextView nicknameText;
	public ImageView headerImage;
	ImageView sexImage;
	TextView ageText;
	TextView cityText;
	TextView signText;
	TextView collText;
	public FriendInfo friendInfo;
	Bitmap headerBitmap;
	String headerUrl;
	public String headerKey;
	Button callButton;
	public String friendName;
	public long friendUid;
	public MySimpleGallery albumGallery;
	public AlbumAdapter albumAdapter;
	/**
	 * Holds every photo of the album in gallery order; addPhotos replaces its content, and
	 * initView hands this same map to the adapter.
	 */
	public DataMap albumPhotos;
	ImageView titleGoButton;
	public LoadingDialog loadingView;
	LinearLayout albumLayout;
	/**
	 * Chooses the message that loadAlbum sends on failure: 13 while false, 12 when true.
	 */
	public boolean albumLoaded;
	public boolean finishing;
	public Handler handler;
	AsyncCallback friendInfoCallback;
	/**
	 * A Boolean that showMenuAction uses both as a flag and as its lock object; while it holds
	 * true, further menu actions are ignored.
	 */
	public Object loadingFlag;
	/**
	 * Sets how many photos loadAlbum handles up front. It starts at 3 and is replaced by the
	 * gallery's visible count when it is 0 or less.
	 */
	public int albumLoadCount;
	/**
	 * Holds photos still waiting for a local file. It is null until addPhotos first runs, and
	 * entries are removed as each photo is resolved or its download fails.
	 */
	public DataMap pendingPhotos;
	public LinearLayout albumLoadLayout;
	public LinearLayout albumDownloadLayout;
	public LinearLayout albumRestartLayout;
	AsyncCallback photoCallback;
	
	public View_LookFriend(BaseActivity activity){
		super(activity);
		this.albumPhotos = new DataMap(18);
		this.pendingPhotos = null;
		this.albumLoadCount = 3;
		this.albumLoaded = false;
		this.handler = new LookFriendHandler(this);
		this.loadingView = null;
		this.finishing = false;
		this.friendInfoCallback = new FriendInfoCallback(this);
		this.photoCallback = new PhotoCallback(this);
		this.loadingFlag = Boolean.valueOf(false);
	}
	
	// Tries the full header image first, then the backup image if nothing is shown yet
	private void loadHeader(ImageView image, String key, String url) {
		Bitmap bm = null;
		// 获取头像文件路径
		String fn = "";
		if (!StringUtil.isEmpty(url)) {
			fn = FileUtil.getFileName(url);
			fn = FileUtil.getCachePath(fn);
			if (!StringUtil.isEmpty(fn)) {
				// Screens wider than 1280 px decode the file at full size; smaller ones decode it
				// with an ImageSize of screen width by screen width.
				if (DisplayUtil.screenWidth > 1280) {
					bm = BitmapUtil.decodeFile(fn, null);
				} else {
					bm = BitmapUtil.decodeScaled(new ImageSize(DisplayUtil.screenWidth, DisplayUtil.screenWidth), fn);
				}
				// A usable bitmap recycles and replaces the previous one, and the method returns
				// before any fallback.
				if (!BitmapUtil.isInvalid(bm)) {
					BitmapUtil.recycle(headerBitmap);
					headerBitmap = bm;
					image.setImageBitmap(headerBitmap);
					return;
				}
			}
		}
		// The fallback runs only when no usable bitmap is shown, so a picture already on screen is
		// kept if the first file fails. The key file is decoded at full size, and the default
		// drawable is used only when that also fails.
		if (BitmapUtil.isInvalid(headerBitmap)) {
			if (!StringUtil.isEmpty(key)) {
				fn = FileUtil.getFileName(key);
				fn = FileUtil.getCachePath(fn);
				if (!StringUtil.isEmpty(fn)) {
					bm = BitmapUtil.decodeFile(fn, null);
					if (!BitmapUtil.isInvalid(bm)) {
						BitmapUtil.recycle(headerBitmap);
						headerBitmap = bm;
						image.setImageBitmap(headerBitmap);
						return;
					}
				}
			}
			image.setImageResource(R.drawable.user_card_header_default);
		}
	}
	
	public static void loadNextPhoto(View_LookFriend friend) {
		// Nothing happens when pendingPhotos is null or empty.
		if (friend.pendingPhotos == null) {
			return;
		}
		if (friend.pendingPhotos.map.size() <= 0) {
			return;
		}
		AlbumPhoto photo = (AlbumPhoto) friend.pendingPhotos.getAt(0);
		if (photo != null) {
			// A photo that already has a local path just leaves the pending set, and message 16 is
			// sent. Otherwise a worker downloads it with photoCallback as both callbacks. A null
			// first entry also sends 16.
			if (!StringUtil.isEmpty(photo.localPath)) {
				if (friend.pendingPhotos != null) {
					if (friend.pendingPhotos.containsKey(photo.m_id)) {
						friend.pendingPhotos.remove(photo.m_id);
					}
				}
				friend.handler.sendEmptyMessage(16);
			} else {
				AsyncWorker async = new AsyncWorker();
				async.setParam(new TaskParam(photo));
				async.setCallbacks(friend.photoCallback, friend.photoCallback);
				async.execute();
			}
		} else {
			friend.handler.sendEmptyMessage(16);
		}
	}
	
	public final void showFriendInfo(FriendInfo info, boolean save) {
		if (info == null)
			return;
		// A missing city, age, signature or college shows as empty text. An empty nickname keeps
		// the name from the intent, and sex values other than 1 and 2 leave the icon as it is.
		cityText.setText((info.city == null) ? ""
				: info.city);
		if (!StringUtil.isEmpty(info.nickname)) {
			friendName = info.nickname;
			nicknameText.setText(info.nickname);
		}
		ageText.setText((info.age == null) ? ""
				: info.age);
		if (info.detail != null) {
			signText.setText((info.detail.signature == null) ? ""
					: info.detail.signature);
		}
		collText.setText((info.college == null) ? ""
				: info.college);
		if (info.sex == 1) {
			sexImage.setImageResource(R.drawable.sex_man);
		} else if (info.sex == 2) {
			sexImage.setImageResource(R.drawable.sex_woman);
		}
		// The header URLs come from info.
		if (info.header != null) {
			headerKey = info.header.originalUrl;
			headerUrl = info.header.thumbUrl;
		}
		// The original URL is passed as the first source tried and the thumbnail URL as the
		// fallback; when info has no header, the previous values stay.
		loadHeader(headerImage, headerUrl, headerKey);
		
		// With save false, as initView calls it for cached data, friendInfo is not reassigned.
		if (save)
			friendInfo = info;
	}
	
	public final void showMenuAction(int type) {
		// The check and the set sit in one synchronized block, so only one caller can switch the
		// flag from false to true.
		synchronized(loadingFlag){
			if (((Boolean) loadingFlag).booleanValue())
				return;
			loadingFlag = Boolean.valueOf(true);
		}
		// Type 0 shows the go-back message and any other type the jubao message; the dialog is
		// shown before the MenuActionTask starts.
		if(type == 0){
			loadingView.setMessage(R.string.friend_card_menu_go_back);
		}else{
			loadingView.setMessage(R.string.friend_card_menu_go_jubao);
		}
		loadingView.show(0);
		
		
		AsyncWorker async = new AsyncWorker();
		async.setTask(new MenuActionTask(this, type));
		async.execute();
	}
	
	/**
	 * Returns on a null or empty map.
	 */
	public final void addPhotos(DataMap photos) {
		if(photos == null){
			return;
		}
		if (photos.map.size() <= 0) {
			return;
		}
		
		if (photos != null && photos.map.size() > 0) {
			// A copy is taken first because the caller's map is cleared at the end. The album
			// content is replaced with the copy, while the copy is appended to pendingPhotos,
			// which is created on first use, before message 10 is sent.
			DataMap np = photos.copy();
			albumPhotos.clear();
			albumPhotos.addAll(np);
			if (pendingPhotos == null) {
				pendingPhotos = new DataMap(18);
			}
			pendingPhotos.addAll(np);
			handler.sendEmptyMessage(10);
			photos.clear();
		}
	}

	/**
	 * Works synchronously: it calls FriendApi.getPhotoList and downloads photos on the calling
	 * thread, reporting only through handler messages.
	 */
	public final void loadAlbum() {
		TaskParam pdata;
		
		ApiResponse info;
		boolean resultSent = false;
		
		// Any exception ends the load. If no result message was sent yet, it sends the same
		// message as a failed result.
		try {
				Long uid = friendUid;
				// success starts false and is set only on a successful reply or on code 103, which
				// counts as success with an empty map; other failures put the error in data.
				pdata = new TaskParam(Boolean.valueOf(false));
				info = FriendApi.getPhotoList(uid);
				if (info.completed) {
					DataMap photos = null;
					if (info.isSuccess()) {
						pdata.success = true;
						JSONArray list = JsonUtil.getJSONArray(info.getData(), "photolist");	
						if ((list != null) && (list.length() > 0))
							photos = PhotoHelper.parsePhotos(list, uid);
						pdata.data = photos;
					} else if (info.getCode() == 103) {
						pdata.success = true;
						pdata.data = new DataMap(0);
					} else {
						pdata.data = info.getError();
					}
				} else {
					pdata.data = info.errorData;
				}
			
				
			// On success, each photo gets localPath and localThumbPath in this friend's image
			// folder, built from the file names of its URLs, and is stored through addPhotos.
			// Message 12 follows even when the list was empty.
			if (((Boolean) pdata.success).booleanValue()) {
				DataMap photos = (DataMap) pdata.data;
				if (photos != null && photos.map.size() > 0) {
					// 拼接缓存的路径
					if (photos != null && photos.map.size() > 0) {
						for (Map.Entry entry : (Set<Map.Entry>) photos.map.entrySet()) {  
							((PhotoInfo) entry.getValue()).localPath = FileUtil.getUserFilePath(friendUid,FileType.Image,
									FileUtil.getFileName(((PhotoInfo) (entry.getValue())).url));
							((PhotoInfo) entry.getValue()).localThumbPath = FileUtil.getUserFilePath(friendUid,FileType.Image,
									FileUtil.getFileName(((PhotoInfo) (entry.getValue())).thumbUrl));
						}
					}
					addPhotos(photos);
				}
				handler.sendEmptyMessage(12);
			} else {
				if (!albumLoaded) {
					handler.sendEmptyMessage(13);
				} else {
					handler.sendEmptyMessage(12);
				}
			}
			// From here on a result message has been sent, so the catch block sends none. An
			// exception before this point sends 13 or 12, just like a failed reply.
			resultSent = true;

			int count = albumPhotos.map.size();
			// For example, with 10 photos and albumLoadCount 3, photos 0 to 2 are handled; when
			// not on Wi-Fi and networkType is 4, only photo 0 is.
			if (count > 0) {
				if (albumLoadCount <= 0) {
					albumLoadCount = albumGallery.getVisibleCount();
				} else if (!NetworkState.isWifi() && NetworkState.networkType == 4) {
					albumLoadCount = 1;
				}
				AlbumPhoto photo = null;
				int index = 0;
				boolean success = false;
				while ((index < albumLoadCount) && (index < count)) {
					photo = (AlbumPhoto) albumPhotos.getAt(index);
					// Only photos without a local path are downloaded, and a success sets the path
					// and sends message 10. Whatever the outcome, each handled photo leaves
					// pendingPhotos, so loadNextPhoto does not take it again.
					if (StringUtil.isEmpty(photo.localPath)) {
						success = PhotoHelper.downloadPhoto(friendUid, photo.m_id, photo.url,
								false);
						if (success) {
							photo.localPath =  FileUtil.getUserFilePath(friendUid,FileType.Image,
									FileUtil.getFileName(photo.url));
							handler.sendEmptyMessage(10);
							if (pendingPhotos != null) {
								if (pendingPhotos.containsKey(photo.m_id))
									pendingPhotos.remove(photo.m_id);
							}
						} else {
							if (pendingPhotos != null) {
								if (pendingPhotos.containsKey(photo.m_id))
									pendingPhotos.remove(photo.m_id);
							}
						}
					} else {
						if (pendingPhotos != null) {
							if (pendingPhotos.containsKey(photo.m_id)) {
								pendingPhotos.remove(photo.m_id);
							}
						}
					}
					index++;
				}
				// Message 16 is sent once after the loop, only when the album has photos.
				handler.sendEmptyMessage(16);
			}
		} catch (Exception e) {
			if (resultSent) {
				return;
			}
			if (!albumLoaded) {
				handler.sendEmptyMessage(13);
			} else {
				handler.sendEmptyMessage(12);
			}
		}
	}
	
	public final void showJubaoReasons() {
		// Offers six reasons with ids 1 to 6, and ReportReasonListener receives the choice.
		ArrayList list = new ArrayList(7);
		list.add(new MenuOption(1, ResourceUtil.getString(R.string.friend_card_menu_jubao_1)));
		list.add(new MenuOption(2, ResourceUtil.getString(R.string.friend_card_menu_jubao_2)));
		list.add(new MenuOption(3, ResourceUtil.getString(R.string.friend_card_menu_jubao_3)));
		list.add(new MenuOption(4, ResourceUtil.getString(R.string.friend_card_menu_jubao_4)));
		list.add(new MenuOption(5, ResourceUtil.getString(R.string.friend_card_menu_jubao_5)));
		list.add(new MenuOption(6, ResourceUtil.getString(R.string.friend_card_menu_jubao_6)));
		ReasonDialog dialog = new ReasonDialog(getActivity());
		dialog.setListener(new ReportReasonListener(this));
		dialog.setItems(list);
		dialog.show();
	}

	public final void showJubaoMenu() {
		// Offers two options, id 1 for jubao and id 2 for addBlack, dropped down from the title go
		// button.
		ArrayList list = new ArrayList(2);
		list.add(new MenuOption(1, ResourceUtil
				.getString(R.string.friend_card_menu_jubao)));
		list.add(new MenuOption(2, ResourceUtil
				.getString(R.string.friend_card_menu_addBlack)));
		TitleMenu menu = new TitleMenu(getActivity());
		menu.setItems(list);
		menu.setListener(new FriendMenuListener(this));
		menu.showAsDropDown(findViewById(R.id.view_title_go_button));
	}
	
	/**
	 * Passes a null key, so only the given uri is tried before the default-image rule of
	 * loadHeader applies.
	 */
	public static void loadHeaderImage(View_LookFriend activity,
			ImageView image, String uri) {
		activity.loadHeader(image, null, uri);
	}
	
	@Override
	public final void onFinish() {
		// finishing is set before the dialog is dismissed and the activity finished.
		finishing = true;
		loadingView.dismiss();
		super.onFinish();
		getActivity().finish();
	}
	
	@Override
    public final void initView(){
		 // Nothing is built when checkLogin fails. A uid of 0 or less, which is also the default
		 // when the intent lacks it, only shows a toast and leaves the views unbound.
		 if(UserAccount.checkLogin(getActivity(),false)){
			 setLayout(R.layout.ui_view_show_friend_info);
			 friendUid = getIntent().getLongExtra("uid", 0);
			    if (friendUid <= 0) {
			      ToastUtil.show(getContext(), R.string.friend_look_error);
			    } else {
			      friendName = getIntent().getStringExtra("name");
			      cityText = ((TextView)findViewById(R.id.ui_view_show_friend_city));
			      collText = ((TextView)findViewById(R.id.ui_view_show_friend_coll));
			      signText = ((TextView)findViewById(R.id.ui_view_show_friend_sign));
			      numberText = ((TextView)findViewById(R.id.ui_view_show_friend_num));
			      nicknameText = ((TextView)findViewById(R.id.ui_view_show_friend_nickname));
			      headerImage = ((ImageView)findViewById(R.id.ui_view_show_friend_header));
			      sexImage = ((ImageView)findViewById(R.id.ui_view_show_friend_sex));
			      ageText = ((TextView)findViewById(R.id.ui_view_show_friend_age));
			      albumLayout = ((LinearLayout)findViewById(R.id.ui_view_show_friend_album_layout));
			      
			      albumLoadLayout = ((LinearLayout)findViewById(R.id.view_album_load_layout));
			      albumDownloadLayout = ((LinearLayout)findViewById(R.id.view_album_download));
			      albumRestartLayout = ((LinearLayout)findViewById(R.id.view_album_restart_download));
			      
			      callButton = ((Button)findViewById(R.id.ui_view_show_friend_call));
			      titleGoButton = ((ImageView)findViewById(R.id.view_title_go_button));
			      albumGallery = ((MySimpleGallery)findViewById(R.id.ui_view_show_friend_album));
			      albumAdapter = new AlbumAdapter(getActivity());
			      albumAdapter.setItemSize(93, 120);
			      albumAdapter.mode = 1;
			      albumAdapter.setData(albumPhotos);
			      albumAdapter.prepare();
			      albumGallery.setupLayout();
			      albumGallery.setupSelection();
			      albumGallery.setAdapter(albumAdapter);
			      loadingView = new LoadingDialog(getActivity(), false);
			      loadingView.setStyle(LoadStyle.LoadIng);
			      loadingView.setMessage(R.string.dataload_default_tip);
			      
			      LookFriendClickListener lis = new LookFriendClickListener(this);
			      findViewById(R.id.view_title_back_button).setOnClickListener(lis);
			      callButton.setOnClickListener(lis);
			      titleGoButton.setOnClickListener(lis);
			      albumGallery.setOnItemClickListener(new AlbumItemClickListener(this));
			      // The uid and the intent name show at once, before any profile data arrives.
			      numberText.setText(String.valueOf(friendUid));
			      nicknameText.setText(friendName);
			      
			      FriendCache cache = FriendCache.getInstance();
			      Long uid = friendUid;
			      FriendInfo cached;
			      // cached stays null when the cache has no map, the uid is not positive or no
			      // entry exists. A hit is shown straight away, and the worker started below still
			      // runs.
			      if (cache.friends == null || uid <= 0 || (cached = (FriendInfo) cache.friends.map.get(uid)) == null) {
			        cached = null;
			      }
			      friendInfo = cached;
			      if (friendInfo != null) {
			        showFriendInfo(friendInfo, false);
			      }
			      AsyncWorker asyTask = new AsyncWorker();
			      asyTask.setCallbacks(friendInfoCallback, friendInfoCallback);
			      asyTask.execute();
			    }
		       }
	}
	
	 @Override
	  public final void onDestroy() {
	    // Frees the header bitmap that loadHeader keeps.
	    BitmapUtil.recycle(this.headerBitmap);
	 }
	
}
