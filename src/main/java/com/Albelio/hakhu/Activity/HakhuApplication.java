/*
 * When the process starts, this launches the chat service through an action intent bound to the
 * app's package, but only if local storage holds a user.
 */
package com.Albelio.hakhu.Activity;

import android.app.Application;
import android.content.Intent;

import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.Storage;

public class HakhuApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		User u = Storage.getInstatnce(this).getUserInfo();
		if(u != null ){
			 Intent service = new Intent("com.Albelio.hakhu.ChatServices").setPackage("com.Albelio.hakhu");
			 startService(service);
		}
	}

}
