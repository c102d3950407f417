/*
 * Shows the home screen's two member lists: a horizontal strip of the newest members and a paged
 * vertical list of all members, each filled by an Ajax callback that keeps the signed-in user out
 * of the visible list. The Users holders are handed to HomeActivity in onDestroyView and taken
 * back in onCreateView, so coming back to the fragment reuses loaded data and scroll position
 * instead of fetching again. isFirstRun and userTotal control paging, and clicking a member opens
 * a profile, or a login prompt for guests.
 */
package com.Albelio.hakhu.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.items.Users;
import com.Albelio.hakhu.ui.EndlessScrollListener;
import com.Albelio.hakhu.ui.HorizontalListView;
import com.Albelio.hakhu.ui.NewUserAdapter;
import com.Albelio.hakhu.ui.UserAdapter;
import com.Albelio.hakhu.utility.Ajax;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class HomeFragment extends Fragment {
	public static String USER_CURRENT_POSITION = "user_current_position";
	
	private int NEW_USER_LIMIT = 10 ;
	private int USER_LIMIT = 20;
	private int NEW_USER_OFFSET = 0 ;

	/**
	 * Offset sent with the all-members request: 0 for a fresh load, then set to listUser's size
	 * before each further page.
	 */
	private int userTotal;
	/**
	 * Stays true until the first successful, non-empty page of all members has been added; it
	 * picks the spinner, decides which error texts are shown, and blocks scroll paging.
	 */
	private boolean isFirstRun;

	private AQuery aq;
	private View view;
	private HomeActivity home;

	private HorizontalListView newUserView;

	/**
	 * Holds every fetched member, the signed-in user included, while userAdapter holds only the
	 * shown ones, so this size is the real fetch count used as the offset.
	 */
	private Users listUser;
	private Users listNewUser;
	
	private UserAdapter userAdapter  ;
	private NewUserAdapter newUserAdapter;
	

	public HomeFragment() {
		userTotal = 0;
		isFirstRun = true;
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		aq = new AQuery(getActivity(), view);
		userAdapter  = new UserAdapter(getActivity());
		newUserAdapter = new NewUserAdapter(getActivity());
		home = (HomeActivity) getActivity();
		User userinfo = Storage.getInstatnce(getActivity()).getUserInfo();
		
		
		aq.id(R.id.homeListUser).adapter(userAdapter)
				.itemClicked(clickItemUser).scrolled(scrollListUser);
		userTotal = 0;
		
		// Saved lists are reused only when both were stored; otherwise both start empty and are
		// fetched.
		if(home != null && home.getListNewUser() != null && home.getListUser() != null ){
			listUser  = home.getListUser() ;
			listNewUser = home.getListNewUser();
		}else{
			listUser = new Users();
			listNewUser = new Users();
		}

		if (listUser.getUser().isEmpty()) {
			loadAllMember();
			log("Load all member");
		} else {
			// The signed-in user is left out of the adapter; with nobody signed in every member is
			// shown.
			for(User u : listUser.getUser()){
				if(userinfo != null && userinfo.getId() != u.getId()){
					userAdapter.addUsers(u);
				}else if(userinfo == null){
					userAdapter.addUsers(u);
				}
			}
			
			// Paging resumes after what was stored, e.g. 40 saved members makes the next request
			// start at offset 40.
			userTotal = listUser.getUser().size();
			refreshAllUser();
			// Cleared so later loads use the footer bar and scroll paging is allowed.
			isFirstRun = false;
			if(home != null)
				aq.id(R.id.homeListUser).getListView().setSelection(home.getListUserPosition());
			log("Refresh all member");
		}

		if (listNewUser.getUser().isEmpty()) {
			loadNewMember();
		} else {
			refreshNewUser();
		}

		return view;
	}

	/**
	 * Reload both the new user list and the full user list
	 */
	public void refreshHomeFragment() {
		// Drops stored members and both adapters and fetches both lists from offset 0 as a first
		// run; needs onCreateView to have run, since aq is used, and the new-member adapter is
		// only attached when refreshNewUser runs on its answer.
		userTotal = 0;
		listUser  = new Users();
		listNewUser =  new Users();
		userAdapter  = new UserAdapter(getActivity());
		newUserAdapter = new NewUserAdapter(getActivity());
		isFirstRun  = true;
		loadNewMember();
		loadAllMember();
		aq.id(R.id.homeListUser).adapter(userAdapter)
				.itemClicked(clickItemUser).scrolled(scrollListUser);
	}

	private void refreshAllUser() {
		if (listUser != null) {
			// Counter shows loaded over total, e.g. 20 fetched of 135 gives "20/135" in the
			// home_number_user text.
			aq.id(R.id.homeNumberAllUser).text(getActivity()
					.getResources().getString(R.string.home_number_user,
							listUser.getUser().size() + "/" + listUser.getAll_user()));
			userAdapter.notifyDataSetChanged();
		}
	}

	private void refreshNewUser() {

		if (listNewUser != null) {
			aq.id(R.id.homeNumberNewUser).text(getActivity()
					.getResources().getString(R.string.home_number_user,
							listNewUser.getUser().size()));
			// The strip is rebound on every refresh, which also attaches an adapter newly made by
			// refreshHomeFragment.
			newUserAdapter.setUsers(listNewUser.getUser());
			newUserView = ((HorizontalListView) aq.id(R.id.homeListNewUser).getView());
			newUserView.setAdapter(newUserAdapter);
			newUserView.setOnItemClickListener(clickItemNewUser);
			newUserAdapter.notifyDataSetChanged();
		}

	}

	private void loadNewMember() {

		// New members are always requested from NEW_USER_OFFSET (0), NEW_USER_LIMIT (10) at a time.
		Ajax.TopNewMember(getActivity(), NEW_USER_OFFSET, NEW_USER_LIMIT,
				new Ajax.Callback<Object>() {

					@Override
					public void response(Object t) {
						// An answer that comes after the fragment has left its activity is dropped.
						if (getActivity() == null) {
							return;
						}

						// A String answer means failure: "error" shows the general alert, any
						// other text the unknown one.
						if (t instanceof String) {
							if (((String) t).equals("error")) {
								aq.id(R.id.homeListNewUserAlert)
										.text(R.string.home_new_user_alert);
							} else {
								aq.id(R.id.homeListNewUserAlert)
										.text(R.string.home_new_user_alert_unknown);
							}
						} else if (t instanceof Users) {
							Users users = (Users) t;
							// Only success 1 with members fills the strip; success with no members
							// shows the unknown alert, and other results show the server's
							// message.
							if (users != null && users.getSuccess() == 1) {
								if (!users.getUser().isEmpty()) {
									for (User u : users.getUser()) {
											// The signed-in user is skipped so the strip never
											// lists them.
											User userinfo = Storage.getInstatnce(getActivity()).getUserInfo();
											if(userinfo != null && u.getId() != userinfo.getId()){
												listNewUser.addUser(u);
											}else if(userinfo == null){
												listNewUser.addUser(u);
											}
									}
									refreshNewUser();
								} else {
									aq.id(R.id.homeListNewUserAlert)
											.text(R.string.home_new_user_alert_unknown);
								}

							} else {
								if (users != null) {
									aq.id(R.id.homeListNewUserAlert)
											.text(users.getMessage());
								} else {
									aq.id(R.id.homeListNewUserAlert)
											.text(R.string.home_new_user_alert);
								}

							}

						}
					}
				});

	}

	private void loadAllMember() {
		
		if (isFirstRun) {
			// The first load shows the full-body progress and later pages the footer bar; the
			// callback hides whichever matches isFirstRun when the answer comes.
			aq.id(R.id.homeLoadingProgressBody).visible();
		} else {
			aq.id(R.id.homeListUserFooterBar).visible();
		}

		Ajax.NewMember(getActivity(), userTotal, USER_LIMIT,
				new Ajax.Callback<Object>() {

					@Override
					public void response(Object t) {
						if (getActivity() == null) {
							return;
						}
						if (isFirstRun) {
							aq.id(R.id.homeLoadingProgressBody)
									.gone();
						} else {
							aq.id(R.id.homeListUserFooterBar)
									.gone();
						}

						if (t instanceof String) {
							String msg = (String) t;
							// On the first run "error" shows the all-members alert; other strings,
							// and any string once paging has begun, show the unknown alert.
							if (isFirstRun && msg.equals("error")) {
								aq.id(R.id.homeListUserAlert)
										.text(R.string.home_all_user_alert);
							} else {
								aq.id(R.id.homeListUserAlert)
										.text(R.string.home_new_user_alert_unknown);
							}
						} else if (t instanceof Users) {
							Users users = (Users) t;
							User userinfo = Storage.getInstatnce(getActivity()).getUserInfo();
							if (users != null && users.getSuccess() == 1) {
								if (!users.getUser().isEmpty()) {
									if (isFirstRun) {
										// The signed-in user goes into listUser but not the
										// adapter, e.g. a page of 20 holding that user adds 20 to
										// listUser, 19 rows to the list, and the next offset is
										// 20.
										for (User u : users.getUser()) {
											if(userinfo != null && u.getId() != userinfo.getId()){
												listUser.addUser(u);
												userAdapter.addUsers(u);
											}else if(userinfo != null && u.getId() == userinfo.getId()){
												listUser.addUser(u);
											}else if(userinfo == null){
												listUser.addUser(u);
												userAdapter.addUsers(u);
											}
										}
										// The server's total replaces the stored one on every
										// page.
										listUser.setAll_user(users.getAll_user());
										log("First run");
									} else {
										for (User u : users.getUser()) {
											if(userinfo != null && u.getId() != userinfo.getId()){
												listUser.addUser(u);
												userAdapter.addUsers(u);
											}else if(userinfo != null && u.getId() == userinfo.getId()){
												listUser.addUser(u);
											}else if(userinfo == null){
												listUser.addUser(u);
												userAdapter.addUsers(u);
											}
										}
										listUser.setAll_user(users.getAll_user());
										log("Not First run");
									}
									refreshAllUser();
									// Only a non-empty page ends the first run, so an empty or
									// failed first answer keeps the spinner mode and paging stays
									// blocked.
									isFirstRun = false;
								} else {
									aq.id(R.id.homeListUserAlert)
											.text(R.string.home_new_user_alert_unknown);
								}
							} else {
								// After the first run, failures leave the alert text unchanged.
								if (users != null) {
									if (isFirstRun) {
										aq.id(R.id.homeListUserAlert)
												.text(users.getMessage());
									}
								} else {
									if (isFirstRun) {
										aq.id(R.id.homeListUserAlert)
												.text(R.string.home_all_user_alert);
									}
								}
							}
						}
					}
				});

	}

	private void showAlert(Object obj) {
		// A String is shown as text and an Integer as a string resource id; other types show
		// nothing.
		if (obj instanceof String) {
			String text = (String) obj;
			Crouton.makeText(getActivity(), text, Style.ALERT,
					R.id.homeListUserAlertBar).show();
		} else if (obj instanceof Integer) {
			Integer integer = (Integer) obj;
			Crouton.makeText(getActivity(), integer.intValue(), Style.ALERT,
					R.id.homeListUserAlertBar).show();
		}
	}



	/**
	 * Item click
	 */

	private OnItemClickListener clickItemUser = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Guests get the login dialog; with no HomeActivity nothing opens, since the profile
			// step also needs it.
			if(home != null && !home.isHasLogin()){
				home.dialogAlertLogin();
			}else{
				User u = (User) aq.id(R.id.homeListUser).getListView().getItemAtPosition(position);
				if(u != null && home != null){
					Bundle b = new Bundle();
					// The chosen User is passed serialized under ANOTHER_PROFILE to the profile
					// fragment.
					b.putSerializable(HomeActivity.ANOTHER_PROFILE, u);
					home.setFragment(Utils.FRAGMENT_PROFILE_VIEW, b);
				}
			}
		}
	};

	private OnItemClickListener clickItemNewUser = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(home != null && !home.isHasLogin()){
				home.dialogAlertLogin();
			}else{
				
				// newUserView is set by refreshNewUser, the same method that installs this
				// listener.
				User u = (User) newUserView.getItemAtPosition(position);
				if(u != null && home != null){
					Bundle b = new Bundle();
					b.putSerializable(HomeActivity.ANOTHER_PROFILE, u);
					home.setFragment(Utils.FRAGMENT_PROFILE_VIEW, b);
				}
			}
		}
	};

	private EndlessScrollListener scrollListUser = new EndlessScrollListener() {

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// Scrolling before the first page has arrived does nothing, so no second request
			// starts at offset 0.
			if (!isFirstRun) {
				userTotal = listUser.getUser().size();
				loadAllMember();
			}
		}
	};






	private void log(String text) {
		Log.d("CHK", text);
	}

	@Override
	public void onDestroyView() {
		
		if(home != null ){
			// Saves the first visible row and both lists in the activity, read back in
			// onCreateView.
			home.setListUserPosition(aq.id(R.id.homeListUser).getListView().getFirstVisiblePosition());
			home.setListUser(listUser);
			home.setListNewUser(listNewUser);
		}
		
		super.onDestroyView();
	}


}
