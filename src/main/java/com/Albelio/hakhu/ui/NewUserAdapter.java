/*
 * Shows a list of users as new-user rows, each with a thumbnail image and a name. Rows are read
 * from the list given to setUsers, which must be set before the list view asks for the count.
 */
package com.Albelio.hakhu.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Albelio.hakhu.items.User;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import java.util.ArrayList;

public class NewUserAdapter extends BaseAdapter {
	
	private Context context;
	private AQuery aqu;

	public ArrayList<User> users;
	
	public NewUserAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * This only swaps the reference; calling notifyDataSetChanged is the caller's job.
	 */
	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public User getItem(int index) {
		return users.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		User u = users.get(position);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call, and convertView is ignored.
        View v = inflater.inflate(R.layout.item_new_user, null);
		aqu = new AQuery(v);
		
		if (u != null) {
			Bitmap preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_loading);
			// An empty thumb string counts as no image and shows the placeholder drawable. A
			// cached bitmap is used directly; otherwise the URL downloads with the loading image
			// shown first.
			if (u.getThumbnail() != null && !(u.getThumbnail().getThumb().equals(""))) {
				Bitmap cached = aqu.getCachedImage(u.getThumbnail().getThumb());
				if (cached != null) {
					aqu.id(R.id.newUserImage).image(cached);
				} else {
					aqu.id(R.id.newUserImage).image(u.getThumbnail().getThumb(), false, true, 0, 0, preset, AQuery.FADE_IN);
				}
			} else {
				aqu.id(R.id.newUserImage).image(R.drawable.img_noimage);
			}

			// A null name leaves whatever text the layout shows by default.
			if (u.getName() != null) {
				aqu.id(R.id.newUserName).text(u.getName());
			}
		}
		return v;
	}
}
