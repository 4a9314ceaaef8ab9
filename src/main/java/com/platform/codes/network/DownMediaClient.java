/*
 * Downloads HTTP resources to temporary files and reports the results in several ways.
 * DownMediaFile is the shared single-URL step and returns a path, or "" on any failure. The
 * MediaClient thread, DownMediaFileList and MediaDownQueue all build on it. MediaClient sends
 * either one broadcast per file or one Handler message for the whole batch. MediaDownQueue runs
 * tasks one by one on a HandlerThread and drops URLs already pending, matched by hash.
 * ProgressDownload streams a single URL itself and reports percent progress through a Handler or a
 * reused broadcast Intent.
 */
package com.platform.codes.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.platform.codes.PlatformManager;
import com.platform.codes.libs.MediaManagerBase;
import com.platform.codes.libs.StringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DownMediaClient {

	/**
	 * Built by the ThreadDownLoad factories and not started by them; if broadcastAction is set,
	 * broadcast mode runs and handler is ignored.
	 */
	public static class MediaClient extends Thread {

		String urls[] = null;
		String broadcastAction = null;
		String urlExtraKey = null;
		String pathExtraKey = null;

		int messageWhat = 0;
		/**
		 * Checked only between URLs, so a download already in progress finishes before the thread
		 * stops.
		 */
		boolean stopFlag = false;
		Handler handler = null;

		protected MediaClient(String urls[]) {
			this.urls = urls;
		}
		
		public void StopThread()
		{
			stopFlag = true;
		}

		@Override
		public void run() {
			
			// One broadcast per successful URL carrying its url and path; failures send nothing.
			if( broadcastAction != null)
			{
				for(String url:urls)
				{		
					if(stopFlag) return;
					
					String storePath = DownMediaFile(url);
					if (!"".equals(storePath)) {
							Intent intent = new Intent(broadcastAction);
							intent.putExtra(urlExtraKey, url);
							intent.putExtra(pathExtraKey, storePath);
							PlatformManager.getManager().ThisApplication.sendBroadcast(intent);
					}					
				}
				return;
			}

			// Collects successful URLs in a map whose key and value are both the URL, not the
			// path. It sends one message with messageWhat, and none if nothing succeeded. Repeated
			// URLs are downloaded once.
			if (handler != null) {
				HashMap<String, String> downList = null;
				String storePath = "";

				for (String url : urls) {
					
					// break rather than return, so URLs finished before the stop are still
					// reported.
					if(stopFlag) break; 					
					
					if (downList != null && downList.containsKey(url))
						continue;

					storePath = DownMediaFile(url);
					if (storePath.equals("")) {
						continue;
					}

					if (downList == null)
						downList = new HashMap<String, String>();

					downList.put(url, url);
				}

				if (downList != null) {
					if( handler != null){
						Message msg = new Message();
						msg.obj = downList;
						msg.what = messageWhat;
						handler.sendMessage(msg);
					}
				}

			}
		}

	}

	/**
	 * Returns an unstarted thread, or null for null or empty urls; the caller must call start().
	 */
	public static MediaClient ThreadDownLoad(Handler handler,int downDoneWhat,
			String urls[]) {
		if (urls != null && urls.length > 0) {
			MediaClient t = new MediaClient(urls);

			t.handler = handler;
			t.messageWhat = downDoneWhat;

			return t;
		}
		return null;
	}
	
	public static MediaClient ThreadDownLoad(String broadcastAction,String urlExtraKey, String pathExtraKey,
			String urls[]) {
		if (urls != null && urls.length > 0) {
			MediaClient t = new MediaClient(urls);

			t.broadcastAction = broadcastAction;
			t.urlExtraKey = urlExtraKey;
			t.pathExtraKey = pathExtraKey;

			return t;
		}
		return null;
	}
	
	/**
	 * Synchronous form that maps each URL to its stored path. Returns null for empty input or when
	 * no download succeeds, and repeated URLs are skipped once stored.
	 */
	public static HashMap<String, String> DownMediaFileList(String urls[]) {
		
		if (urls == null || urls.length <= 0) return null;
		
		HashMap<String, String> downList = null;
		String storePath = "";

		for (String url : urls) {
			if (downList != null && downList.containsKey(url))
				continue;

			storePath = DownMediaFile(url);
			if (storePath.equals("")) {
				continue;
			}

			if (downList == null)
				downList = new HashMap<String, String>();

			downList.put(url, storePath);
		}

		System.gc();
		return downList;
	}

	// 下载文件
	public static String DownMediaFile(String urlAddr) {
		
		// Returns "" for a malformed URL, a non-200 response, a present error stream, a null input
		// stream, a failed save or any exception. Otherwise it returns the temp path that SaveFile
		// wrote; the connection is disconnected in finally either way.
		URL url = null;
		try {
			url = new URL(urlAddr);
			} catch (MalformedURLException e2) {
				return "";
			}
		String storePath = "";
		HttpURLConnection conn = null;
		try{
		     conn = (HttpURLConnection)url.openConnection();
					
			conn.setDoInput(true);
		
			conn.connect();			

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && conn.getErrorStream() == null) {		
				InputStream in = conn.getInputStream();
				if (in != null) {
					String filePath = MediaManagerBase.createTempFilePath();
					boolean ret = MediaManagerBase.SaveFile(filePath, in);
					
					if (ret)
						storePath = filePath;
					}
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
			
				if( conn != null)
				{
					try{
					conn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
		}
			
			return storePath;

	}
	
	
	/**
	 * Tasks from AddDownTask run one at a time, in order, on a single worker thread.
	 */
	public static class MediaDownQueue {
		
		Context context = null;
		
		public MediaDownQueue(Context contxt)
		{
			context = contxt;
		}
		
		final class DownQueueHandler extends Handler
		{
			Context context = null;
			/**
			 * Synchronized because AddDownTask adds from the caller's thread while handleMessage
			 * removes on the worker. lastHash is the URL hash being downloaded now, or 0 when
			 * idle.
			 */
			List<Integer> pendingHashes = null;
			public int lastHash = 0;;

			public DownQueueHandler (Looper looper ,Context context)
			{
				super(looper);
				this.context =context;
				pendingHashes = Collections.synchronizedList(new ArrayList<Integer>());
			}

			@Override
			@SuppressWarnings("unchecked")
			public final void handleMessage(Message msg) {

				// Layout fixed by AddDownTask: 0 action, 1 extra keys, 2 extra values, 3 url extra
				// key, 4 path extra key, 5 url.
				List<Object> taskList = (List<Object>) msg.obj;
				
				String downUrl =(String) taskList.get(5);
				
				lastHash = downUrl.hashCode();
				
				String storePath = DownMediaFile(downUrl);
				
				if (!"".equals(storePath)) {
					Intent intent = new Intent();
					intent.setAction((String)taskList.get(0));
					intent.putExtra((String)taskList.get(3), downUrl);
					intent.putExtra((String)taskList.get(4), storePath);
					
					String[] keys = (String[]) taskList.get(1);
					String[] values = (String[]) taskList.get(2);
					for(int i =0;i<keys.length;i++)
					{
						intent.putExtra(keys[i], values[i]);
					}
					context.sendBroadcast(intent);
				}
				// Removing the hash afterwards lets the same URL be queued again once this task
				// ends, whether or not it succeeded.
				if(pendingHashes.contains(lastHash))
				{
					pendingHashes.remove(Integer.valueOf(lastHash));
				}
				
				lastHash = 0;
			}
			
		}
		
		HandlerThread workerThread = null;
		DownQueueHandler downHandler = null;

			
		/**
		 * Called lazily by AddDownTask; the thread name is the queue's hashCode.
		 */
		public void Start() {
			workerThread = new HandlerThread(String.valueOf(hashCode()));
			workerThread.start();
			downHandler = new DownQueueHandler(workerThread.getLooper(), context);			
		}

		/**
		 * Clears pending hashes and quits the looper, then nulls downHandler so a later
		 * AddDownTask starts a fresh thread. Always returns true.
		 */
		public Boolean Stop() {
			
			try {
				if (downHandler != null) {
					downHandler.removeMessages(0);
					downHandler.pendingHashes.clear();
				}
				downHandler.getLooper().quit();
				downHandler = null;
				workerThread = null;				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		public Boolean AddDownTask(String activityName,String[] actionExtraKey,String[] actionExtraValue,String urlExtraKey,String pathExtraKey,String downUrl) {
			
			if (activityName == null || "".equals(activityName) || downUrl==null||"".equals(downUrl)||
					urlExtraKey==null||"".equals(urlExtraKey)||pathExtraKey==null||"".equals(pathExtraKey))
			return false;
			
			// Keys and values must be the same length; a null keys array becomes one empty array
			// shared by both.
			if(actionExtraKey!=null&&(actionExtraValue==null||actionExtraValue.length!=actionExtraKey.length))
				return false;
			
			if(actionExtraKey==null)
			{
				actionExtraKey = new String[]{};
				actionExtraValue = actionExtraKey;
			}
			
			if (downHandler == null)
				Start();
			
			// Dedupe uses String.hashCode, so a URL already waiting returns false.
			if(downHandler.pendingHashes.contains(downUrl.hashCode())) //连续重复请求的网址不处理
				return false;
			
			downHandler.pendingHashes.add(downUrl.hashCode());
			// The message's what is the URL hash.
			Message msg = downHandler.obtainMessage(downUrl.hashCode());

			
			List<Object> sendTaskList = new ArrayList<Object>(6);
			sendTaskList.add(activityName);
			sendTaskList.add(actionExtraKey);
			sendTaskList.add(actionExtraValue);
			sendTaskList.add(urlExtraKey);
			sendTaskList.add(pathExtraKey);
			sendTaskList.add(downUrl);
			
			msg.obj = sendTaskList;
			
			msg.sendToTarget();

			return true;
		}
		
		/**
		 * Returns null if the queue was never started or has stopped. Returns true if the URL is
		 * waiting or is the one now downloading.
		 */
		public Boolean CheckMedlaUrlOnQueue(String downUrl)
		{
			if (downHandler == null) return null;
			
			if(downHandler.pendingHashes.contains(downUrl.hashCode()) ||
					downHandler.lastHash == downUrl.hashCode()		)
				return true;
			return false;
		}
	}
	
	// 带进度通知的下载线程
		public static class ProgressDownload extends Thread {
			
			/**
			 * When empty, a generic temp path is used instead of one derived from this name.
			 */
			public String SaveFileName = null;
			public String DownUrl =null;
			String intentAction = null;
			int[] handlerCodes = null;

			boolean stopFlag = false;
			Handler handler = null;
			Intent intent = null;
			
			/**
			 * Assumes handler is set; every caller checks that first.
			 */
			private void sendResult(int what, String obj)
			{
				Message msg = new Message();
				msg.what = what;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
			
			private void closeQuietly(Closeable c)
			{
				if (c == null) return;
				try {
					c.close();
				} catch (Exception e) {
				}
			}
			
			public ProgressDownload()
			{		
			}		
			
			public ProgressDownload(String downUrl)
			{	
				this.SetDownUrl(downUrl);
			}				
			
			/**
			 * handlerCodes order is progress, success, error.
			 */
			public void SetHandler(Handler downloadHandler,int progressId, int successId,int errorId)
			{
				this.handler = downloadHandler;
				this.handlerCodes = new int[]{progressId,successId,errorId};
			}
			
			public void SetDownUrl(String url)
			{
				DownUrl = url;
			}
			
			/**
			 * One Intent is reused, so each broadcast overwrites the extras of the last one.
			 */
			public void SetIntent(String action)
			{	
				intentAction = action;
				intent = new Intent(intentAction);
			}
			
			/**
			 * Handler reporting takes precedence over intent reporting; with neither set, the file
			 * downloads silently.
			 */
			public void run() {
			
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// 设置下载地址
					URL downloadurl = new URL(DownUrl);

					// 初始化请求
					URLConnection connection = downloadurl.openConnection();
					is = connection.getInputStream();

					// 获取要下载的文件长度
					final int downloadsize = connection.getContentLength();
					String downloadfile = "";
					if(StringUtil.StringEmpty(SaveFileName))
						downloadfile= MediaManagerBase.createTempFilePath();
					else
						downloadfile= MediaManagerBase.createTempFilePath(SaveFileName);

					File apkfile = new File(downloadfile);
					MediaManagerBase.createNewFile(apkfile, true);
					fos = new FileOutputStream(downloadfile,
							true);
					// 每次读取1k数据 
					int read = 0;
					int current = 0;
					int lastPercent = 0;
					byte[] buffer = new byte[1024];
					while ((read = is.read(buffer)) != -1) {
						fos.write(buffer, 0, read);					
						current += read;
						// An unknown length (-1) suppresses progress, but the download still
						// completes.
						if (downloadsize <= 0)
							continue;
						// The long math avoids int overflow: 50,000,000 bytes times 100 exceeds
						// the int range. Example: 512 of 2048 bytes gives 25.
						int currentPercent = (int) (current * 100L / downloadsize);
						// Notifies only when the percent rises, so at most 100 progress messages
						// are sent.
						if (currentPercent <= lastPercent)
							continue; // 百分比增加时才通知进度
						lastPercent = currentPercent;

						if( handler != null)
						{
							int id = handlerCodes[0];		
							Message msg = new Message();
							msg.obj = currentPercent;
							msg.what = id;
							handler.sendMessage(msg);							
						}
						else if( intentAction != null)
						{
							intent.putExtra("status", 0);
							intent.putExtra("percent", currentPercent);
							PlatformManager.getManager().ThisApplication.sendBroadcast(intent);
						}
					}

					// 关闭文件流
					is.close();
					// Closed explicitly before success is reported; the finally block closes them
					// again quietly.
					fos.close();
					
					if( handler != null)
					{
						sendResult(handlerCodes[1],downloadfile);					
					}
					else if( intentAction != null)
					{
						intent.putExtra("status", 1);
						intent.putExtra("msg", downloadfile);
						PlatformManager.getManager().ThisApplication.sendBroadcast(intent);						
					}

				} catch (Exception e) {	
					
					// The error Message has a null obj, and the broadcast has status -1; a partly
					// written file is not deleted.
					if( handler != null)
					{
						sendResult(handlerCodes[2],null);					
					}
					else if( intentAction != null)
					{
						intent.putExtra("status", -1);
						PlatformManager.getManager().ThisApplication.sendBroadcast(intent);						
					}
				} finally {
					closeQuietly(is);
					closeQuietly(fos);
				}
			}
	}
	
}
