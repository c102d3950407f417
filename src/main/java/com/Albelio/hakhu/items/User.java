package com.Albelio.hakhu.items;

import android.annotation.SuppressLint;

import com.Albelio.hakhuv2.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class User extends Response implements Serializable {

	private static final long serialVersionUID = -8215561047829345523L;

	private int id;
	private String email;
	private String name;
	private String password;
	/**
	 * One-based index into register_sex_array, as text.
	 */
	private String gender;
	/**
	 * yyyy-MM-dd
	 */
	private String birthday;
	/**
	 * One-based index into register_county_array.
	 */
	private int province;
	private String status;
	private String detail;
	private String deviceid;
	/**
	 * age and toage are the age range of a search.
	 */
	private int age;
	private int toage;
	private int viewer;
	/**
	 * 1 is online.
	 */
	private int online;
	private int unread;
	private String lastChatAnother;
	private Thumbnails thumbnail;
	/**
	 * Keys 1 to 4 are the photo slots; 0 is the profile picture, added here after loading.
	 */
	private HashMap<Integer, Thumbnails> photo;
	/**
	 * Contact values as the server sends them, keyed by params name.
	 */
	private HashMap<String, String> contacts = new HashMap<String, String>();
	private boolean updateContact;

	/**
	 * Left out of the JSON, but written along when the user is serialized into a Bundle.
	 */
	private transient UserContact userContact;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getToage() {
		return toage;
	}

	public void setToage(int toage) {
		this.toage = toage;
	}

	public int getViewer() {
		return viewer;
	}

	public int getOnline() {
		return online;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getLastChatAnother() {
		return lastChatAnother;
	}

	public void setLastChatAnother(String lastChatAnother) {
		this.lastChatAnother = lastChatAnother;
	}

	public Thumbnails getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Thumbnails thumbnail) {
		this.thumbnail = thumbnail;
	}

	public HashMap<Integer, Thumbnails> getPhoto() {
		return photo;
	}

	/**
	 * Never null: a user without contacts gives an empty map.
	 */
	public HashMap<String, String> getContacts() {
		if (contacts == null) {
			contacts = new HashMap<String, String>();
		}
		return contacts;
	}

	public void setUpdateContact(boolean updateContact) {
		this.updateContact = updateContact;
	}

	/**
	 * The fixed contact list. The same user always returns the same list, so values set through it
	 * are there when read again.
	 */
	public UserContact getUserContact() {
		if (userContact == null) {
			userContact = new UserContact();
		}
		return userContact;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(userContact);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		userContact = (UserContact) in.readObject();
	}

	/**
	 * The contacts a user can fill in, always in this order. Each icon is distinct: the screens find a
	 * contact by its icon.
	 */
	public static class UserContact implements Serializable {

		private static final long serialVersionUID = 2650493916723115248L;

		private ArrayList<Contact> contacts = new ArrayList<Contact>();

		public UserContact() {
			contacts.add(new Contact("facebook", R.drawable.contact_facebook, "Facebook"));
			contacts.add(new Contact("line", R.drawable.contact_line, "Line"));
			contacts.add(new Contact("twitter", R.drawable.contact_twitter, "Twitter"));
			contacts.add(new Contact("instagram", R.drawable.contact_instagram, "Instagram"));
			contacts.add(new Contact("skype", R.drawable.contact_skype, "Skype"));
			contacts.add(new Contact("whatsapp", R.drawable.contact_whatsapp, "WhatsApp"));
			contacts.add(new Contact("wechat", R.drawable.contact_wechat, "WeChat"));
			contacts.add(new Contact("msn", R.drawable.contact_msn, "MSN"));
			contacts.add(new Contact("phone", R.drawable.contact_phone, "Phone"));
			contacts.add(new Contact("website", R.drawable.contact_website, "Website"));
		}

		public ArrayList<Contact> getContacts() {
			return contacts;
		}
	}

	/**
	 * One contact: paramsName is the request parameter and the server's key, imageRes its icon.
	 */
	public static class Contact implements Serializable {

		private static final long serialVersionUID = -1379217463509278865L;

		private String paramsName;
		private String value;
		private int imageRes;
		private String name;

		public Contact(String paramsName, int imageRes, String name) {
			this.paramsName = paramsName;
			this.imageRes = imageRes;
			this.name = name;
		}

		public String getParamsName() {
			return paramsName;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getImageRes() {
			return imageRes;
		}

		/**
		 * The contact's name, shown as a dialog title.
		 */
		public String getName() {
			return name;
		}
	}
}
