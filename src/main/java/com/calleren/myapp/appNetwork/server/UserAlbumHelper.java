/*
 * Fetches, parses, uploads and deletes a user's album pictures, keeping the local DB_UserAlbum
 * data in step with the server. Both list fetchers rely on parseUserAlbumList, which fills either
 * an ArrayList or a List_HashMap keyed by picture id and then passes the ids the server reported
 * to the database. Each server method returns an EventArges with Sender true on success. Command
 * code 103 counts as success with an empty collection, while other failures carry the server or
 * request message. Local rows change only after the server confirms a delete or upload.
 */
package com.calleren.myapp.appNetwork.server;

import com.platform.codes.events.EventArges;
import com.platform.codes.libs.List_HashMap;
import com.calleren.myapp.appBase.LoginUserSession;
import com.calleren.myapp.appDb.DB_UserAlbum;
import com.calleren.myapp.appNetwork.HttpInterfaceUri;
import com.calleren.myapp.appNetwork.RequestCallBackInfo;
import com.calleren.myapp.model.DragUserAlbumInfo;
import com.calleren.myapp.tools.lib.OperateJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAlbumHelper {
	/**
	 * The container is chosen by exact class: only a plain ArrayList is appended to, and anything
	 * else is cast to List_HashMap and keyed by picture id. Entries whose picid is absent or not
	 * positive are skipped, but m_ord still takes the raw array index, so with ids 0, 7 and 9 the
	 * kept pictures get orders 1 and 2.
	 */
	static <T> void parseUserAlbumList(Long UserID, Object listAlbum, JSONArray serverArray, Class<T> cls) {
		boolean isList = listAlbum.getClass().equals(ArrayList.class);
		StringBuilder skipPicId = new StringBuilder();
		int length = serverArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonPictInfo = OperateJson.getJSONObject(serverArray, i);
			DragUserAlbumInfo info = new DragUserAlbumInfo();
			info.m_id = OperateJson.getLong(jsonPictInfo, "picid", 0);
			if (info.m_id > 0) {
				info.m_ord = i;
				info.m_icoNetWorkUrl = OperateJson.getString(jsonPictInfo, "small");
				info.m_imageNetWorkUrl = OperateJson.getString(jsonPictInfo, "large");
				info.m_uid = UserID;
				// A picture is added to the result only when the database edit reports true, yet
				// its id is recorded below either way.
				if (DB_UserAlbum.EditAlbumInfoByUpdateInfo(info)) {
					if (isList) {
						((ArrayList) listAlbum).add(info);
					} else {
						((List_HashMap) listAlbum).put(info.m_id, info);
					}
				}
				if (skipPicId.length() > 0) {
					skipPicId.append(",");
				}
				skipPicId.append(info.m_id);
			}
		}
		// The comma-joined list of every valid id, such as "7,9", goes to syncAlbumList; when no
		// entry had a valid id, the sync is not called.
		if (skipPicId.length() > 0) {
			DB_UserAlbum.syncAlbumList(UserID, skipPicId.toString());
		}
	}

	/**
	 * Sender is set before parsing, so a success with an empty photolist leaves EventAges null,
	 * whereas code 103 gives an empty list.
	 */
	public static <T> EventArges getUserAlbumList(Class<T> cls, Long UserId) {
		EventArges arges = new EventArges(false);
		RequestCallBackInfo request = HttpInterfaceUri.getUserPicList(UserId);
		if (request.RequestStatus) {
			if (request.checkServerCmdStatus()) {
				arges.setSender(true);
				ArrayList<Object> listAlbum = null;
				JSONArray serverArray = OperateJson.getJSONArray(request.getServerJsonInfo(), "photolist");
				if (serverArray != null && serverArray.length() > 0) {
					listAlbum = new ArrayList<Object>(serverArray.length());
					UserAlbumHelper.parseUserAlbumList(UserId, listAlbum, serverArray, cls);
				}
				arges.setEventAges(listAlbum);
			} else if (request.getServerCmdCode() == 103) {
				// 空返回
				arges.setSender(true);
				arges.setEventAges(new ArrayList<Object>(0));
			} else {
				arges.setEventAges(request.getServerContent());
			}
		} else {
			arges.setEventAges(request.ServerCallBackInfo);
		}
		return arges;
	}

	/**
	 * Returns null for a null or empty array rather than an empty map.
	 */
	public static <T> List_HashMap<Long, T> parseUserAlbumListByListMap(JSONArray serverArray, Class<T> cls, Long UserId) {
		if (serverArray != null && serverArray.length() > 0) {
			List_HashMap<Long, T> listAlbum = new List_HashMap<Long, T>(serverArray.length());
			UserAlbumHelper.parseUserAlbumList(UserId, listAlbum, serverArray, cls);
			return listAlbum;
		}
		return null;
	}

	/**
	 * Same flow as getUserAlbumList, but the pictures are keyed by id in a List_HashMap.
	 */
	public static <T> EventArges getUserAlbumListByListMap(Class<T> cls, Long UserId) {
		EventArges arges = new EventArges(false);
		RequestCallBackInfo request = HttpInterfaceUri.getUserPicList(UserId);
		if (request.RequestStatus) {
			if (request.checkServerCmdStatus()) {
				arges.setSender(true);
				List_HashMap<Long, T> listAlbum = null;
				JSONArray serverArray = OperateJson.getJSONArray(request.getServerJsonInfo(), "photolist");
				if (serverArray != null && serverArray.length() > 0) {
					listAlbum = parseUserAlbumListByListMap(serverArray, cls, UserId);
				}
				arges.setEventAges(listAlbum);
			} else if (request.getServerCmdCode() == 103) {
				// 空返回
				arges.setSender(true);
				arges.setEventAges(new List_HashMap<Long, T>(0));
			} else {
				arges.setEventAges(request.getServerContent());
			}
		} else {
			arges.setEventAges(request.ServerCallBackInfo);
		}
		return arges;
	}

	/**
	 * Delegates with isDelSource false.
	 */
	public static boolean checkUserAlbum(Long UserId, long PicId, String FileName) {
		return checkUserAlbum(UserId, PicId, FileName, false);
	}

	/**
	 * Returns true after passing the file name and delete flag to
	 * DB_UserAlbum.SetAlbumInfoFileName.
	 */
	public static boolean checkUserAlbum(Long UserId, long PicId, String FileName, boolean isDelSource) {
		DB_UserAlbum.SetAlbumInfoFileName(UserId, PicId, FileName, isDelSource);
		return true;
	}

	/**
	 * 删除相册信息
	 *
	 * @param picID
	 *            相册ID
	 * @return 删除结果
	 */
	public static EventArges deleteUserAlbum(long picID) {
		EventArges arges = new EventArges(false);
		RequestCallBackInfo request = HttpInterfaceUri.delUserPic(picID);
		if (request.RequestStatus) {
			if (request.checkServerCmdStatus()) {
				// The local row is removed only after the server accepts the delete; on any
				// failure, local data is left as it was.
				DB_UserAlbum.deletePic(picID);
				arges.setSender(true);
			} else {
				arges.setEventAges(request.getServerContent());
			}
		} else {
			arges.setEventAges(request.ServerCallBackInfo);
		}
		return arges;
	}

	/**
	 * 上传本地相片为新的相册信息
	 *
	 * @param FileName
	 *            本地文件路径
	 * @return 上传结果,OtherEventAges:新的相册信息
	 */
	public static EventArges uploadUserAlbum(String FileName) {
		EventArges arges = new EventArges(false);
		RequestCallBackInfo request = HttpInterfaceUri.uploadUserPict(FileName);
		if (request.RequestStatus) {
			if (request.checkServerCmdStatus()) {
				// The new picture belongs to the logged-in user. A missing picid is stored as 0
				// and missing URLs as empty text. On success the new record is in OtherEventAges
				// and EventAges stays unset.
				JSONObject serverJson = OperateJson.getJSONObject(request.getServerJsonInfo(), "photoinfo");
				DragUserAlbumInfo info = new DragUserAlbumInfo();
				info.m_uid = LoginUserSession.userId;
				info.m_id = OperateJson.getLong(serverJson, "picid", 0);
				info.m_icoNetWorkUrl = OperateJson.getString(serverJson, "small", "");
				info.m_imageNetWorkUrl = OperateJson.getString(serverJson, "large", "");
				DB_UserAlbum.editAlbumInfo(info);
				arges.setOtherEventAges(info);
				arges.setSender(true);
			} else {
				arges.setEventAges(request.getServerContent());
			}
		} else {
			arges.setEventAges(request.ServerCallBackInfo);
		}
		return arges;
	}
}
