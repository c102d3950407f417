package com.Albelio.hakhu.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of users; all_user is the count of every user, online the count of those online.
 */
public class Users extends Response implements Serializable {

	private static final long serialVersionUID = -6571938127645503391L;

	private ArrayList<User> user = new ArrayList<User>();
	private int all_user;
	private int online;

	/**
	 * Never null: an answer without users gives an empty list.
	 */
	public ArrayList<User> getUser() {
		if (user == null) {
			user = new ArrayList<User>();
		}
		return user;
	}

	public void addUser(User u) {
		getUser().add(u);
	}

	public int getAll_user() {
		return all_user;
	}

	public void setAll_user(int all_user) {
		this.all_user = all_user;
	}

	public int getOnline() {
		return online;
	}
}
