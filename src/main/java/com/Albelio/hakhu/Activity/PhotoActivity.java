/*
 * Pages through photos passed in as a map from key to Thumbnails, plus the key to open first.
 * onCreate builds one PhotoFragment per entry with its image URL and shows them in a ViewPager
 * through a FragmentPagerAdapter backed by the fragments list. Selecting a page resets the fit of
 * that photo.
 */
package com.Albelio.hakhu.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.Albelio.hakhu.Fragment.PhotoFragment;
import com.Albelio.hakhu.Fragment.ProfileViewFragment;
import com.Albelio.hakhu.items.Thumbnails;
import com.Albelio.hakhu.ui.ActionBarCompat;
import com.Albelio.hakhuv2.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoActivity extends FragmentActivity{
	
	/**
	 * This is the argument key under which each page fragment gets its image URL.
	 */
	public static String LINK_PHOTO = "link_photo"; 
	
	private ActionBarCompat ac;
	private viewPagerAdapter mPageAdapter;
	private ViewPager  mPager;
	private HashMap<Integer,Thumbnails> photos;
	/**
	 * The fragments list is shared: onCreate fills it, the adapter reads it and instantiateItem
	 * replaces entries in it. Its order is the page order.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int currentItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_photo);
		initActionBar();
		initAdmobBanner();
		 mPager = (ViewPager) findViewById(R.id.photoPager);
		 // Without the photos extra nothing is set up and the pager has no adapter. When the
		 // photos extra is present the current-photo extra must be too, because it is unboxed to
		 // an int.
		 photos = (HashMap<Integer,Thumbnails>)getIntent().getSerializableExtra(ProfileViewFragment.PHOTOS);
		 if(photos !=null){
			 currentItem = (Integer)getIntent().getSerializableExtra(ProfileViewFragment.CURRENT_PHOTO);
			 // The adapter is attached while the list is still empty. notifyDataSetChanged below
			 // makes the pager pick up the count.
			 refreshPage();
			 if(!photos.isEmpty()){
				 // Pages are created in the map's key iteration order, and currentItem, a map key,
				 // selects the position of its own page.
				 int position = 0;
				 for(Integer key : photos.keySet()){
					 // The key is compared by value after unboxing. With keys iterated as 3, 7, 9
					 // and currentItem 7, the list has size 1 when key 7 comes up, so position is
					 // 1. A currentItem not among the keys leaves position at 0.
					 if(key == currentItem) position = fragments.size();
					 addFragment(photos.get(key).getFileImage());
				 }
				 mPageAdapter.notifyDataSetChanged();
				 // This runs after notifyDataSetChanged so the position exists.
				 mPager.setCurrentItem(position);
				 // The listener is attached after setCurrentItem, so the first page shown does not
				 // get setFitCenter.
				 mPager.setOnPageChangeListener(onPagechange);
			 }
		 }
	
	}
	
	public void showToast(String message){
		Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
	
	}
	
	private void initActionBar() {
		ac = (ActionBarCompat) findViewById(R.id.actionbar);
		ac.setHomeAction(R.string.action_bar_other_left_menu, null, 
            new ActionBarCompat.Action() {
                @Override
                public void onActionClick(View v) {
                	finish();
                }
            });
	}
	
	private void refreshPage(){
		mPageAdapter = new viewPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPageAdapter);
	}
	
	private void addFragment(String url){
		// Add fragment to page
		PhotoFragment fragment = new PhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putString(LINK_PHOTO, url);
		fragment.setArguments(bundle);
		fragments.add(fragment);
		
	}
	
	private void initAdmobBanner(){
        // Build the ad request and load it into the banner
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
       
		AdView adView =  (AdView) findViewById(R.id.admobBanner);
	    adView.loadAd(adRequest);
	  
	}
	
	  // Class for View Pager Adapter
		public class viewPagerAdapter extends FragmentPagerAdapter {

			public viewPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only for positions the fragment manager has no
				// fragment for yet.
				return fragments.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After a recreation the pager shows the fragments the manager restored, not the new
				// ones in the list, so the list takes the one shown.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				return fragment;
			}
		}
		
		private ViewPager.OnPageChangeListener onPagechange = new ViewPager.OnPageChangeListener() {
	        
	        @Override
	        public void onPageSelected(int position) {
	        	// Every list entry is a PhotoFragment. The entry is the fragment instantiateItem
	        	// recorded, which is the one on screen.
	        	PhotoFragment photo = (PhotoFragment)mPageAdapter.getItem(position);
	        	if(photo!= null) photo.setFitCenter();
	        }
	        
	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        	
	        }
	        @Override
	        public void onPageScrollStateChanged(int state) {
	        	
	        }
	       
	    };
		
}
