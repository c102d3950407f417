/*
 * Shows a paged list of members that match the search criteria, and keeps that list across trips
 * to a profile. On creation it either refills the adapter from the results cached in HomeActivity
 * and scrolls back to the saved row, or reads the criteria User from the arguments and fetches the
 * first page. The endless scroll listener fetches later pages, using the size of the loaded list
 * as the offset. The static position and user are shared with SearchFragment, which resets them
 * before each new search.
 */
package com.Albelio.hakhu.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.items.Users;
import com.Albelio.hakhu.ui.EndlessScrollListener;
import com.Albelio.hakhu.ui.UserAdapter;
import com.Albelio.hakhu.utility.Ajax;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

public class ResultSearchFragment extends Fragment {
	
	//UI
	private AQuery aq;	
	private View view;
	private HomeActivity home;
	
	//Adapter 
	private UserAdapter userAdapter;
	
	private Users listUser;	
	
	//Fix Amount User
	private int USER_OFFSET = 0;
	/**
	 * Page size sent with every request; USER_OFFSET is only the starting offset that initUI
	 * copies into userTotal.
	 */
	private int USER_LIMIT = 20;
	private int NEW_USER_OFFSET = 0;
	/**
	 * Offset of the next request: 0 for the first page, then the number of users already loaded.
	 */
	private int userTotal = 0;
	
	//Search
	private boolean isFirstRun = true;
	/**
	 * Static so they outlive this fragment's view: position is the first visible row saved in
	 * onDestroyView, and user holds the criteria of the current search.
	 */
	public static int position = 0;
	public static User user = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_result, container,false);
		
		aq = new AQuery(getActivity(),view);
		home = (HomeActivity) getActivity();
		userAdapter = new UserAdapter(getActivity());
		listUser = new Users();
		
		initUI();
		// A non-empty list cached in the activity is stored by the item click handler before it
		// opens a profile; it is shown again here instead of searching anew.
		if (home!=null&&!home.getSearchUser().getUser().isEmpty()) {
			listUser.getUser().clear();
			listUser = home.getSearchUser();
			
			for (User u: listUser.getUser()) {
				userAdapter.addUsers(u);
				
			}
			home.log(""+userAdapter.getCount());
			// The offset continues after the restored rows, e.g. 40 cached users make the next
			// request start at 40.
			userTotal = userAdapter.getCount();
			refreshSearchUser();
			if (ResultSearchFragment.position>0) {
				aq.id(R.id.searchListUser).getListView().setSelection(ResultSearchFragment.position);
			}
			// Clearing the flag lets the scroll listener fetch more pages, which it refuses while
			// isFirstRun is still true.
			isFirstRun = false;
		} else {		
			Bundle extra = getArguments();
			if (extra!=null) {
				// The criteria come from SearchFragment under its USER_INFO key; nothing is
				// fetched when they are absent.
				user = (User) extra.getSerializable(SearchFragment.USER_INFO);
				if (user!=null) {
					searchAllMember();
				}
			}
		}
		
		
		return view;
	}
	
	private void initUI() {
		userTotal = USER_OFFSET;
		aq.id(R.id.searchListUser).adapter(userAdapter)
		.itemClicked(clickItemUser)
		.scrolled(scrollListUser);	
	}
	
	//Loading Status
		private void searchingStatus() {
			aq.id(R.id.searchLoadingProgressBody).visible();
			aq.id(R.id.searchLoadingProgress).visible();
			aq.id(R.id.searchTextLoadingStatus).text("");
		}

		private void searchedCompleteStatus() {
			aq.id(R.id.searchLoadingProgressBody).gone();
			aq.id(R.id.searchLoadingProgress).visible();
			aq.id(R.id.searchTextLoadingStatus).text("");
		}

		private void searchedErrorStatus(Object obj) {
			aq.id(R.id.searchLoadingProgressBody).visible();
			aq.id(R.id.searchLoadingProgress).gone();
			
			if (obj instanceof String) {
				aq.id(R.id.searchTextLoadingStatus).text((String) obj);
			}
			if (obj instanceof Integer) {
				aq.id(R.id.searchTextLoadingStatus).text((Integer) obj);
			}
		}
	
	private void refreshSearchUser() {
		if (listUser!=null) {
			userAdapter.notifyDataSetChanged();
		}
	}
	
	//Search User
	private void searchAllMember() {
		
		if (isFirstRun) {
			searchingStatus(); 
		} else {
			aq.id(R.id.searchListUserFooterBar).visible();
		}
		
		// Asks for up to USER_LIMIT users starting at userTotal; a String reply is treated as an
		// error, and a Users reply as the page.
		Ajax.SearchMember(getActivity(), userTotal, USER_LIMIT,user, new Ajax.Callback<Object>() {
			
			@Override
			public void response(Object t) {
				if (!isFirstRun) {
					aq.id(R.id.searchListUserFooterBar).gone();
				}
				
				if (t instanceof String) {
					String msg = (String) t;
					// Only the first page maps the "error" string to the general alert; any other
					// string, or any string on a later page, shows the unknown-error text.
					if (isFirstRun&&msg.equals("error")) {
						searchedErrorStatus(R.string.home_all_user_alert);
					} else {
						searchedErrorStatus(R.string.home_new_user_alert_unknown);
					}					
				} else if (t instanceof Users) {
					Users users = (Users) t;
					if (users!=null&&users.getSuccess()==1) {
						if (!users.getUser().isEmpty()) {
							// The first page replaces listUser with the response. Later pages
							// append to both listUser and the adapter together, so the list size
							// used as the next offset matches the rows shown.
							if (isFirstRun) {
								listUser = users;
								for (User u: users.getUser()) {									
									userAdapter.addUsers(u);
								}
							} else {
								for (User u: users.getUser()) {									
									listUser.addUser(u);
									userAdapter.addUsers(u);
								}
							}
							
							refreshSearchUser();
							if (isFirstRun) {
								searchedCompleteStatus();
							} else {
								aq.id(R.id.searchListUserFooterBar).gone();
							}
							isFirstRun = false;
						} else {
							searchedErrorStatus(R.string.home_new_user_alert_unknown);
						}
					} else if (users!=null) {
						
						// A failed status shows the server message only on the first page; a later
						// page just hides its footer.
						if (isFirstRun) {
							searchedErrorStatus(users.getMessage());
						}
						
					}
					else {
						if (isFirstRun) {
							searchedErrorStatus(R.string.home_all_user_alert);
						}
						
					}
				}
				
			}
		});
	}
	
private EndlessScrollListener scrollListUser = new EndlessScrollListener() {
		
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// Ignored until the first page has arrived. Example: after two pages of 20, the next
			// request starts at offset 40.
			if (!isFirstRun) {
				userTotal = listUser.getUser().size();
				searchAllMember();
			}
			
		}
	};
	
	private AdapterView.OnItemClickListener clickItemUser = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(home!=null&&!home.isHasLogin()){
				home.dialogAlertLogin();
			}else{
				User u = (User) aq.id(R.id.searchListUser).getListView().getItemAtPosition(position);
				if (u!=null&&home!=null) {
					// Cached in the activity so that onCreateView can rebuild this list when the
					// screen is shown again.
					home.setSearchUser(listUser);
					Bundle b = new Bundle();
					b.putSerializable(HomeActivity.ANOTHER_PROFILE, u);
					b.putInt(HomeActivity.FROM_FRAGMENT,Utils.FRAGMENT_SEARCH_RESULT);
					home.setFragment(Utils.FRAGMENT_PROFILE_VIEW,b);
				} 
			}
			
		}
	};

	@Override
	public void onDestroyView() {
		// Saved so the next onCreateView can scroll back to this row.
		ResultSearchFragment.position =  aq.id(R.id.searchListUser).getListView().getFirstVisiblePosition();
		super.onDestroyView();
	}	
}
