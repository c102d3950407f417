package com.Albelio.hakhu.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A set of chat messages, oldest first; unread counts the ones not read yet.
 */
public class SetMessage extends Response implements Serializable {

	private static final long serialVersionUID = 7370285315527139916L;

	private ArrayList<Message> set_message = new ArrayList<Message>();
	private int unread;

	/**
	 * Never null: an answer without messages gives an empty list.
	 */
	public ArrayList<Message> getSetMassage() {
		if (set_message == null) {
			set_message = new ArrayList<Message>();
		}
		return set_message;
	}

	public void addSetMessage(Message msg) {
		getSetMassage().add(msg);
	}

	public int getUnread() {
		return unread;
	}

	public static class Message implements Serializable {

		private static final long serialVersionUID = -2406357925373457318L;

		/**
		 * Send states of an own message: WAIT until the server answers, then SUCCESS or FAIL.
		 */
		public static final int WAIT = 0;
		public static final int SUCCESS = 1;
		public static final int FAIL = 2;

		private int id;
		private int user_id;
		private int to_user_id;
		private String name;
		private String photo;
		private String message;
		private String date_format;
		/**
		 * Local send time in milliseconds, set only on messages written here.
		 */
		private long chatTime;
		private boolean myself;
		private int sendMsgStatus;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public int getTo_user_id() {
			return to_user_id;
		}

		public void setTo_user_id(int to_user_id) {
			this.to_user_id = to_user_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getDate_format() {
			return date_format;
		}

		public long getChatTime() {
			return chatTime;
		}

		public void setChatTime(long chatTime) {
			this.chatTime = chatTime;
		}

		public boolean isMyself() {
			return myself;
		}

		public void setMyself(boolean myself) {
			this.myself = myself;
		}

		public int getSendMsgStatus() {
			return sendMsgStatus;
		}

		public void setSendMsgStatus(int sendMsgStatus) {
			this.sendMsgStatus = sendMsgStatus;
		}
	}
}
