package com.Albelio.hakhu.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/**
	 * Connection states. 0 is none of them: a status not read yet does not count as offline.
	 */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 3;

	/**
	 * Poll periods in milliseconds.
	 */
	public static int TIME_SYNC_PRIVATE_CHAT = 5000;
	public static int TIME_SYNC_GROUP_CHAT = 3000;
	public static int TIME_SYNC_USER_ONLINE_GROUP_CHAT = 10000;

	/**
	 * Broadcast ChatServices sends with each RoomMessage it polls, under DATA_ROOM_MESSAGE.
	 */
	public static String ACTION_RECEIVE_ALLMESSAGE = "com.Albelio.hakhu.RECEIVE_ALLMESSAGE";
	public static String DATA_ROOM_MESSAGE = "data_room_message";

	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return TYPE_WIFI;
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return TYPE_MOBILE;
		}
		return TYPE_NOT_CONNECTED;
	}
}
