/*
 * Polls the server for the signed-in user's private chats, caches each result, rebroadcasts it and
 * posts notifications for users with unread messages. A Runnable on a main-thread Handler sends
 * each request with the cached last_msg_id. The response callback then queues the next run after
 * removing any pending one. Connectivity broadcasts drop the chain while offline and restart it on
 * mobile or Wi-Fi. Clients in the same process bind through LocalBinder.
 */
package com.Albelio.hakhu.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Fragment.PrivateChatFragment;
import com.Albelio.hakhu.items.RoomMessage;
import com.Albelio.hakhu.items.SetMessage;
import com.Albelio.hakhu.items.Thumbnails;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ChatServices extends Service{

	private final IBinder mBinder = new LocalBinder();
	private SetMessage allMessage;
	private Handler mHandler;
	private User myself;
	private AQuery aq;
	/**
	 * Static, so it outlives one service instance; onCreate loads the stored cache only while it
	 * is true.
	 */
	private static boolean isFirstLoadMsg = true;
	private static int chatroomId;

	/* Init values for get group message*/
	private int limitGroupMessage = 40;
	
	/**
	 * Written only by connectionReceiver; while it equals TYPE_NOT_CONNECTED, the response
	 * callback stops queuing polls.
	 */
	private int NETWORK_STATUS;

	private NotificationMsg notifyMsg;

	/**
	 * Seeded from the stored cache and replaced by each successful response; its last_msg_id is
	 * the cursor sent with the next poll.
	 */
	private RoomMessage oldRoomMessage = null;
	/**
	 * Id the latest poll was sent with; a response whose last id differs triggers notifications.
	 * Example: a poll sent with 120 that gets back 125 notifies, while one that gets back 120 does
	 * not.
	 */
	private long oldLastId = 0;
	private boolean destroyed;

	/**
	 * Removing before posting means repeated broadcasts never leave two runs pending. It runs on
	 * the main thread, so it cannot fire before onCreate has created mHandler.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NETWORK_STATUS = NetworkUtil.getConnectivityStatus(context);
			if (NETWORK_STATUS == NetworkUtil.TYPE_NOT_CONNECTED) {
				mHandler.removeCallbacks(runUpdateChat);
			} else if (NETWORK_STATUS == NetworkUtil.TYPE_MOBILE) {
				mHandler.removeCallbacks(runUpdateChat);
				mHandler.postDelayed(runUpdateChat,NetworkUtil.TIME_SYNC_PRIVATE_CHAT);
			} else if (NETWORK_STATUS == NetworkUtil.TYPE_WIFI) {
				mHandler.removeCallbacks(runUpdateChat);
				mHandler.postDelayed(runUpdateChat,NetworkUtil.TIME_SYNC_PRIVATE_CHAT);
			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("Start Service");
		// Above Gingerbread, lets the main thread do disk and network work, such as Storage's
		// synchronous preference reads, without StrictMode penalties.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		registerBroadcast();
		aq = new AQuery(this);
		myself = Storage.getInstatnce(this).getUserInfo();
		mHandler = new Handler();
		notifyMsg = new NotificationMsg(this);

		if (isFirstLoadMsg) {
			oldRoomMessage = Storage.getInstatnce(this).getPrivateChatCache();
		}
		
		mHandler.post(runUpdateChat);
	}

	private void registerBroadcast(){
		// The same receiver is registered under two filters; the single unregisterReceiver call in
		// unregisterBroadcast removes both.
		registerReceiver(connectionReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(connectionReceiver,new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	private void unregisterBroadcast(){
		unregisterReceiver(connectionReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after killing it; the intent is ignored, so a
		// null one on restart changes nothing.
		return START_STICKY;
	}

	/**
	 * Without a stored user, no request is sent and a retry is queued. Otherwise the callback
	 * either logs the string "error" or handles a RoomMessage: it caches it in memory and in
	 * Storage, broadcasts it as ACTION_RECEIVE_ALLMESSAGE, and notifies when its last id moved.
	 * Either way, it then queues the next poll unless the service is destroyed or offline.
	 */
	public void updateAllChat(long lastMsgId) {
		myself = Storage.getInstatnce(this).getUserInfo();
		if (myself == null) {
			mHandler.postDelayed(runUpdateChat, NetworkUtil.TIME_SYNC_PRIVATE_CHAT);
		}else  {
			Ajax.PrivateAllMessage(this, myself.getId(), lastMsgId, limitGroupMessage, new Ajax.Callback<Object>() {
				@Override
				public void response(Object obj) {
					if (obj instanceof String) {
						String str = (String) obj;
						if (str.equals("error")){
							log("ERROR");
						}
					}
					else if (obj instanceof RoomMessage) {
						RoomMessage roomMessage = (RoomMessage) obj;
						if (roomMessage != null) { 
							oldRoomMessage = roomMessage;
							Storage.getInstatnce(ChatServices.this).setPrivateChatCache(roomMessage);
							Intent intent = new Intent(NetworkUtil.ACTION_RECEIVE_ALLMESSAGE);
							intent.putExtra(NetworkUtil.DATA_ROOM_MESSAGE, roomMessage);
							sendBroadcast(intent);
							if (oldRoomMessage.getLast_msg_id()!=oldLastId) {
								updateNotification();
							}
						}
					}
					// A poll asked for while this one was in flight is replaced, so one chain goes on.
					if (!destroyed && NETWORK_STATUS!=NetworkUtil.TYPE_NOT_CONNECTED) {
						mHandler.removeCallbacks(runUpdateChat);
						mHandler.postDelayed(runUpdateChat, NetworkUtil.TIME_SYNC_PRIVATE_CHAT);
					}
				}
			});
		}
	}

	/**
	 * Looks only at the first message of each room and skips rooms with no messages. Sender id,
	 * name, unread count and photo go into the new User only when that message's user_id equals
	 * the room key; the last chat text is copied either way.
	 */
	private void updateNotification() {
		Iterator<Map.Entry<Integer, SetMessage>> iMessage = oldRoomMessage
				.getRoom().entrySet().iterator();

		while (iMessage.hasNext()) {
			Map.Entry<Integer, SetMessage> en = iMessage.next();
			User user = new User();
			SetMessage sm = en.getValue();
			
			if (sm.getSetMassage() == null || sm.getSetMassage().isEmpty()) {
				continue;
			}else{
				SetMessage.Message m = sm.getSetMassage().get(0);
				if (m.getUser_id()==en.getKey()) {
					user.setId(m.getUser_id());
					user.setName(m.getName());
					user.setUnread(sm.getUnread());

					Thumbnails thumb = new Thumbnails();
					thumb.setThumb(m.getPhoto());
					user.setThumbnail(thumb);
				}

				user.setLastChatAnother(sm.getSetMassage().get(0).getMessage());
				if (user.getUnread()!=0) { //สร้าง notification เฉพาะที่มี message ยังไม่อ่าน
					notifyMsg.generateNotification(user);
				}
			}
		}
	}

	public NotificationMsg getNotifyMsg(){
		return notifyMsg;
	}
	
	public int getNetworkStatus(){
		return NETWORK_STATUS;
	}

	/**
	 * Lets a client force a poll at once instead of waiting out the interval.
	 */
	public void updateNow(){
		mHandler.removeCallbacks(runUpdateChat);
		mHandler.post(runUpdateChat);
	}
	
	public RoomMessage getRoomMessage() {
		return oldRoomMessage;
	}
	
	public void inChatRoomId(int chatId){
		chatroomId = chatId;
	}
	
	public void clearChatRoomId(){
		chatroomId = 0;
	}

	/**
	 * Sends 0 when nothing is cached, else the cached last_msg_id, which it then stores in
	 * oldLastId; a cache ending at 120 asks for messages after 120.
	 */
	private Runnable runUpdateChat = new Runnable() {
		@Override
		public void run() {
			if (oldRoomMessage!=null) {
				log("run update "+oldRoomMessage.getLast_msg_id());
			}
			if (oldRoomMessage==null) {
				updateAllChat(0);
			}else{
				updateAllChat(oldRoomMessage.getLast_msg_id());
				oldLastId = oldRoomMessage.getLast_msg_id();
			}
		}
	};

	/**
	 * destroyed is set first so a response still in flight does not restart the chain.
	 */
	@Override
	public void onDestroy() {
		destroyed = true;
		mHandler.removeCallbacks(runUpdateChat);
		unregisterBroadcast();
	}
	
	public class LocalBinder extends Binder {
		public ChatServices getService() {
			return ChatServices.this;
		}
	}

	private static void log(String message) {
		Log.d("chk_services", message);
	}
	
	/**
	 * Uses the user id as both notification id and PendingIntent request code, so each user has
	 * one notification and one PendingIntent, and a newer message replaces the older notification;
	 * listId tracks those users.
	 */
	public static class NotificationMsg{
		
		private ArrayList<Integer> listId;
		private Context context;
		
		public NotificationMsg(Context ctx) {
			context = ctx;
			listId = new ArrayList<Integer>();
		}
		
		public void addId(Integer id) {
			if (!listId.contains(id)) {
				listId.add(id);
			}
		}
		
		/**
		 * An id not in the list changes nothing.
		 */
		public void removeId(Integer id) {
			int count = 0;
			for (Integer i : listId) {
				if (i.equals(id)) {
					listId.remove(count);
					CancelIdNotification(id);
					// ids are unique; stop before the iterator sees the modified list
					break;
				}
				count++;
			}
		}
		
		/**
		 * Sound plays only when the sound setting is on, which is the default, and vibration is
		 * always added. Below Honeycomb a plain Notification with ticker text is posted; otherwise
		 * NotificationCompat adds the thumbnail image from AQuery's cache as large icon and the
		 * unread count as number.
		 */
		public void generateNotification(User user) {
			addId(user.getId());
			
			final Uri path = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/raw/alert_message");
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent notificationIntent = new Intent("com.albelio.hakhu.HOME");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra(HomeActivity.START_FRAGMENT, Utils.FRAGMENT_CHAT);
			notificationIntent.putExtra(PrivateChatFragment.TARGET_USER,user);

			PendingIntent contentIntent = PendingIntent.getActivity(context, user.getId(), notificationIntent,
					0);
			
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
				int icon = R.drawable.ic_launcher;
				try {
					long when = System.currentTimeMillis();
					Notification notification = new Notification(icon, user.getName()+" : "+user.getLastChatAnother(), when);
					CharSequence contentTitle = context.getString(R.string.app_name); 

					if (Storage.getInstatnce(context).isEnableSound()) {
						notification.sound = path;
					}
					notification.defaults |= Notification.DEFAULT_VIBRATE;

					notificationManager.notify(user.getId(), notification);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else{
				// Any exception here, such as from a missing thumbnail, is printed and this
				// notification is skipped.
				try {
					AQuery aqnoti = new AQuery(context);
					
					NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
					.setContentTitle(context.getString(R.string.app_name))
					.setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis())
					.setLargeIcon(aqnoti.getCachedImage(user.getThumbnail().getThumb()));
					
					//for new version notification
					mNotifyBuilder.setContentText(user.getName()+" : "+user.getLastChatAnother())
					.setNumber(user.getUnread());

					if (Storage.getInstatnce(context).isEnableSound()) {
						mNotifyBuilder.setSound(path);
					}
					mNotifyBuilder.setContentIntent(contentIntent);
					Notification note = mNotifyBuilder.build();
					note.defaults |= Notification.DEFAULT_VIBRATE;

					// Post the notification
					notificationManager.notify(user.getId(), note);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				log("Service user id "+user.getId());
			}
		}
		
		public void CancelAllNotification() {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
			nMgr.cancelAll();
		}

		public void CancelIdNotification(Integer id){
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
			nMgr.cancel(id);
		}
		
	}

}
