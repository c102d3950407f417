/*
 * Collects search criteria (name, province, gender and an age range) into a User and hands it to
 * the result screen. onClick opens a dialog for the province, the gender or either age. Each
 * choice is stored both in the User and in a field, then refreshView redraws the labels. initUI
 * empties the activity's cached results and resets ResultSearchFragment's static state, so the
 * result screen starts a new search instead of restoring old rows.
 */
package com.Albelio.hakhu.Fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Class Fragment Search
 * ค้นหาผู้ใช้ 
 */
public class SearchFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Bundle key under which ResultSearchFragment reads the criteria.
	 */
	public static String USER_INFO = "user_info";
	
	private AQuery aq;	
	private View view;
	private HomeActivity home;	
	private User user;
	
	
	/**
	 * 0 means unset; chosen values start at 1 for city and sex, and at 18 for the ages.
	 */
	private int cityNo;
	private int sexNo;
	private int mAge;
	private int toAge;
	
	
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, container, false);
		aq = new AQuery(getActivity(),view);	
		home = (HomeActivity) getActivity();
		user = new User();
		
		initUI();		
		return view;
	}	
	
	private void initUI() {
		aq.id(R.id.userCity).clicked(this);
		aq.id(R.id.userSex).clicked(this);
		aq.id(R.id.searchUserAge).clicked(this);
		aq.id(R.id.searchUserAgeTo).clicked(this);
		aq.id(R.id.btnSearchSubmit).clicked(this);	
		// Emptying the cache makes ResultSearchFragment take its search branch, not its restore
		// branch.
		home.getSearchUser().getUser().clear();	
		ResultSearchFragment.position = 0;
		ResultSearchFragment.user = null;
	}
	
	@SuppressLint("NewApi")
	public void dialodCity(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.DialogNoBG);
		builder.setTitle(R.string.register_user_city_label).setItems(getResources().getStringArray(R.array.register_county_array), new
				DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dialog indexes start at 0 but province numbers start at 1, so the first entry
				// gives 1 and 0 keeps meaning unset, which refreshView checks.
				cityNo = which + 1;
				user.setProvince(cityNo);
				refreshView();	
			}					
		});
		builder.create();
		builder.show();
	}	
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void dialodSex(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.DialogNoBG);
		builder.setTitle(R.string.register_user_sex_label).setItems(getResources().getStringArray(R.array.register_sex_array), new
				DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Gender is stored as the 1-based index in text, e.g. the second entry gives "2".
				sexNo = which+1;
				user.setGender(""+sexNo);					
				refreshView();				
			}					
		});
		builder.create();
		builder.show();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void dialodAge(final int type){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.DialogNoBG);
		// The 83 slots hold the ages 18 through 100; index i shows i+18, so index 0 is "18" and
		// index 82 is "100".
		String [] age = new String[83];
		int start = 18;
		while(start<=100){
			age[start-18] = ""+start;
			start++;
		}
		builder.setTitle(R.string.profile_user_age_label).
		setItems(age, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {	
				// Type 0 sets the lower age and type 1 the upper. An upper age below the current
				// lower one, or a lower age above the current upper one, is refused and not stored.
				if (type==0) {
					// An upper age still at 0 counts as unset, so any lower age passes; likewise
					// an mAge of 0 lets any upper age through.
					if (toAge>=18 && (which+18)>toAge) {
						home.showAlert(Style.ALERT, R.string.search_alert_age);
					} else {
						mAge =  which+18;
						user.setAge(mAge);
						refreshView();
					}
				} else if(type == 1){
					if ((which+18)<mAge) {
						home.showAlert(Style.ALERT, R.string.search_alert_age);
					} else {
						toAge = which+18;
						user.setToage(toAge);
						refreshView();
					}					
				}				
			}});
		builder.create();
		builder.show();
	}	
	
	private void refreshView() {
		if (user.getProvince()!=0) {
			aq.id(R.id.userCity).text(Utils.getStringProvince(getActivity(), user));
		} 
		
		if (user.getGender()!=null) {
			aq.id(R.id.userSex).text(Utils.getStringGender(getActivity(), user));
		}	
		// Unset ages, those below 18, show as an empty label.
		aq.id(R.id.searchUserAge).text((""+(mAge<18 ? "":mAge)));
		aq.id(R.id.searchUserAgeTo).text((""+(toAge<18 ? "":toAge)));
	}
	
	@Override
	public void onClick(View v) {
		if(v==null||v.getId()==0)
			return;
		switch (v.getId()) {
		case R.id.userSex:
			dialodSex();
			break;
		case R.id.userCity:
			dialodCity();
			break;
		case R.id.searchUserAge: 			
			dialodAge(0);
			break;
		case R.id.searchUserAgeTo: 			
			dialodAge(1);
			break;
		
		case R.id.btnSearchSubmit: 			
			// The name is stored even when the field is empty.
			String name = aq.id(R.id.searchUserName).getEditText().getText().toString();
			if (name!=null) {
				user.setName(name);
			}			
			// A lower age without an upper one is refused. An upper age alone, or no ages at all,
			// is allowed.
			if (mAge>=18&&toAge<18) {
				home.showAlert(Style.ALERT, R.string.search_alert_age);
			} else {					
				Bundle b = new Bundle();
				b.putSerializable(USER_INFO, user);
				home.setFragment(Utils.FRAGMENT_SEARCH_RESULT, b);
			}
			
			break;
		default:
			break;
		}		
	}

}
