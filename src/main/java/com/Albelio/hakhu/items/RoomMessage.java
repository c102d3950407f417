package com.Albelio.hakhu.items;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class RoomMessage extends Response implements Serializable {

	private static final long serialVersionUID = 1861815315268198582L;

	/**
	 * One SetMessage per target id; putting another for the same id replaces the earlier one. The
	 * whole map is serialized together with last_msg_id.
	 */
	private HashMap<Integer, SetMessage> room = new HashMap<Integer, SetMessage>();
	private long last_msg_id;
	
	public HashMap<Integer, SetMessage> getRoom() {
		return room;
	}

	public void setRoom(HashMap<Integer, SetMessage> room) {
		this.room = room;
	}
	
	/**
	 * Put SetMessage into Room
	 * @param target_id
	 * @param setMsg
	 */
	public void putRoomMessage(int target_id, SetMessage setMsg) {
		room.put(target_id, setMsg);
	}
	
	/**
	 * Set Last Message ID
	 * @param last_msg_id
	 */
	public void setLast_msg_id(long last_msg_id) {
		this.last_msg_id = last_msg_id;
	}
	
	/**
	 * Get Last Message ID
	 */
	public long getLast_msg_id() {
		return last_msg_id;
	}
}
