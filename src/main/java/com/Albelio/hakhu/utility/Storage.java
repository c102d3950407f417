/*
 * Persists the signed-in user and the last private-chat result as Gson JSON in the "storage"
 * preferences file, and the sound setting in a separate "setting" file, so clearing one leaves the
 * other. Each getInstatnce call builds a fresh instance over the same files, and every write is
 * committed synchronously.
 */
package com.Albelio.hakhu.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.Albelio.hakhu.items.RoomMessage;
import com.Albelio.hakhu.items.User;

public class Storage {
	public static String STORAGE = "storage";
	public static String SETTING = "setting";
	
	public static String USER_INFO = "userinfo";
	public static String USER_SETTING = "user_setting";
	public static String ENABLE_SOUND = "enable_sound";
	public static String PRIVATE_CHAT_CACHE = "private_chat_cache";

	private static Storage storage;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditorSetting;
	private SharedPreferences mPrefsSetting;

	/**
	 * Replaces the static field with a new instance on each call rather than reusing it.
	 */
	public static Storage getInstatnce(Context context) {
		storage = new Storage(context);
		return storage;
	}

	public Storage(Context context) {
		mPrefs = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();

		mPrefsSetting = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		mEditorSetting = mPrefsSetting.edit();
	}
	
	/**
	 * Clears the whole "storage" file, so the private-chat cache goes with the user.
	 */
	public void clearUser() {
		mEditor.clear().commit();
	}

	public void defaultSetting() {
		mEditorSetting.clear().commit();
	}
	
	public void setSettingSoundAlert(boolean enable) {
		mEditorSetting.putBoolean(ENABLE_SOUND, enable).commit();
	}
	
	public boolean isEnableSound() {
		// Sound is on until set otherwise.
		return mPrefsSetting.getBoolean(ENABLE_SOUND, true);
	}

	public void setUserInfo(User data) {
		String json = Utils.ObjToJson(User.class, data);
		mEditor.putString(USER_INFO, json).commit();
	}

	/**
	 * Null when nothing was saved, which isSigned takes to mean signed out.
	 */
	public User getUserInfo() {
		User u = null;
		String json = mPrefs.getString(USER_INFO, null);
		if (json != null) {
			u = (User) Utils.ObjFromJson(User.class, json);
		}
		return u;
	}

	public void setPrivateChatCache(RoomMessage roomMsg) {
		String json = Utils.ObjToJson(RoomMessage.class, roomMsg);
		mEditor.putString(PRIVATE_CHAT_CACHE, json).commit();
	}
	
	/**
	 * Null when no chat result was saved; ChatServices then polls from id 0.
	 */
	public RoomMessage getPrivateChatCache() {
		RoomMessage roomMsg = null;
		String json = mPrefs.getString(PRIVATE_CHAT_CACHE, null);
		if (json != null) {
			roomMsg = (RoomMessage) Utils.ObjFromJson(RoomMessage.class, json);
		}
		return roomMsg;
	}

	public boolean isSigned() {
		return getUserInfo()!=null;
	}

}
