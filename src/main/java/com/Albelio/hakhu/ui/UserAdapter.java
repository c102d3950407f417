/*
 * Binds a list of User objects to Android list rows, choosing between two row layouts by the
 * chat-history flag. Callers fill the list with setUsers or addUsers and set the flag before the
 * list view asks for rows. getView then inflates a fresh row for the user at that position and
 * fills it through AQuery, taking each thumbnail from the cache or loading it from its URL behind
 * a loading placeholder.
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
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter{
	/**
	 * getCount, getItem and getView all read this list by position; setUsers swaps in the caller's
	 * list object itself, so later changes to it show up here.
	 */
	public ArrayList<User> users = new ArrayList<User>();
	private AQuery aqu;
	private Context context;
	/**
	 * False gives the profile-style row; true gives the chat-history row with the last message and
	 * an unread count.
	 */
	private boolean isChatHistory = false;
	
	public UserAdapter(Context ctx){this.context = ctx;}
	
	public void setUsers(ArrayList<User> user){this.users = user;}
	
	public void setChatHistory(boolean isHistory){
		if(isHistory){
			isChatHistory = true;
		}else{
			isChatHistory = false;
		}
	}
	
	public void addUsers(User user){this.users.add(user);}
	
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
		// The position must lie between 0 and getCount minus one.
		final User u = users.get(position);
		LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		if(isChatHistory){
			v = vi.inflate(R.layout.item_chat_list_user, null);
		    aqu = new AQuery(v);
		    
		    Bitmap preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_loading);
		    
		    // A null thumbnail or an empty URL shows the no-image drawable. Otherwise a cached
		    // bitmap is set at once, and a cache miss starts a load that shows the loading image
		    // first and then fades in.
		    if(u.getThumbnail() != null && !u.getThumbnail().getThumb().equals("")){
    			Bitmap bitmap = aqu.getCachedImage(u.getThumbnail().getThumb());
    			if(bitmap != null){
    				aqu.id(R.id.itemUserThumbnail).image(bitmap);
    			}else{
    				aqu.id(R.id.itemUserThumbnail).image(u.getThumbnail().getThumb(), false, true, 0, 0, preset, AQuery.FADE_IN);
    			}
		    }else{
		    	aqu.id(R.id.itemUserThumbnail).image(R.drawable.img_noimage);
		    }
		    aqu.id(R.id.itemUserName).text(u.getName());
		    aqu.id(R.id.itemUserStatus).text(u.getLastChatAnother());
		    
		    // Only an online value of exactly 1 shows the online marker; any other value shows the
		    // offline one.
		    if(u.getOnline()==1){
				aqu.id(R.id.profileUserOnline).visible();
				aqu.id(R.id.profileUserOffline).gone();
			}else{
				aqu.id(R.id.profileUserOnline).gone();
				aqu.id(R.id.profileUserOffline).visible();
			}
		    
		    if(u.getUnread() > 0){
		    	aqu.id(R.id.itemChatUnreadblock).visible();
		    	// Counts above 99 are capped in the display, so 150 unread shows "+99" while 42
		    	// shows "42".
		    	aqu.id(R.id.itemChatUnread).text(u.getUnread()>99?"+99":""+u.getUnread());
		    }else{
		    	aqu.id(R.id.itemChatUnreadblock).gone();
		    }
		    
		}else{
			v = vi.inflate(R.layout.item_list_user, null);
		    aqu = new AQuery(v);
		    
		    Bitmap preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_loading);
		    
		    if(u.getThumbnail() != null && !u.getThumbnail().getThumb().equals("")){
    			Bitmap bitmap = aqu.getCachedImage(u.getThumbnail().getThumb());
    			if(bitmap != null){
    				aqu.id(R.id.itemUserThumbnail).image(bitmap);
    			}else{
    				aqu.id(R.id.itemUserThumbnail).image(u.getThumbnail().getThumb(), false, true, 0, 0, preset, AQuery.FADE_IN);
    			}
		    }else{
		    	aqu.id(R.id.itemUserThumbnail).image(R.drawable.img_noimage);
		    }
		    aqu.id(R.id.itemUserName).text(u.getName());
		    aqu.id(R.id.itemUserSex).text(Utils.getStringGender(context, u));
		    aqu.id(R.id.itemUserCity).text(context.getResources().getString(R.string.item_user_city, Utils.getStringProvince(context, u)));
		    aqu.id(R.id.itemUserStatus).text(u.getStatus());
		    // An age of zero or less shows the unknown string instead of a number.
		    aqu.id(R.id.itemUserAge).text(Utils.computeAge(u) > 0 ?""+ Utils.computeAge(u) : context.getResources().getString(R.string.unknown));
		    aqu.id(R.id.itemUserViewer).text(""+u.getViewer());
		    if(u.getOnline()==1){
				aqu.id(R.id.profileUserOnline).visible();
				aqu.id(R.id.profileUserOffline).gone();
			}else{
				aqu.id(R.id.profileUserOnline).gone();
				aqu.id(R.id.profileUserOffline).visible();
			}
		}
		
		
		return v;
	}

}
