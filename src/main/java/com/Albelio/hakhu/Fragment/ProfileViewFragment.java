/*
 * Shows another member's profile read-only, reusing the profile editor's layout with its edit
 * controls hidden and its bottom buttons turned into Chat and Report. onCreateView sends anyone
 * not stored as logged in to the login screen. Otherwise initUI takes the target user from the
 * arguments and loadContact asks the server for that member's details. The reply is drawn by
 * showMemberDetail, which ends in initContact building the contact grid. Photo taps open
 * PhotoActivity on the photo map, while contact taps open a copy dialog. The nested
 * DialogReportUser asks for a description and a small sum before it sends a report.
 */
package com.Albelio.hakhu.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Activity.LoginActivity;
import com.Albelio.hakhu.Activity.PhotoActivity;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.items.User.Contact;
import com.Albelio.hakhu.items.Users;
import com.Albelio.hakhu.utility.Ajax;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhu.utility.Utils.DialogAction;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Random;

public class ProfileViewFragment extends Fragment implements OnClickListener{
	
	/**
	 * Extra keys under which viewPhoto hands the photo map and the starting index to
	 * PhotoActivity.
	 */
	public static String PHOTOS = "photos";
	public static String CURRENT_PHOTO = "current_photo";
	
	/**
	 * Number of contact cells per row in initContact, and the divisor for each cell's width.
	 */
	public static int COLUNM = 5;
	private AQuery aq;
	private View view;
	private HomeActivity home;
	private User myself;
	private User user;
	/**
	 * Value of HomeActivity.FROM_FRAGMENT from the arguments, read through getStateFragment and
	 * reset to 0 in onDestroyView.
	 */
	private int state_fragment;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_profile_viewer, container, false);
		aq=new AQuery(getActivity(),view);
	
		// The cast requires this fragment to be hosted only by HomeActivity.
		home=(HomeActivity)getActivity();
		user=new User();
		myself=Storage.getInstatnce(getActivity()).getUserInfo();
		// Without a stored own user, no request can be made, so the fragment returns its bare view
		// and initUI is skipped.
		if(myself==null){
			getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
			getActivity().finish();
			return view;
		}
		initUI();
		return view;
	}
	
	private void initUI(){
		// Runs before the arguments are read, so the edit buttons are hidden and the spinner shows
		// even when no profile follows.
		hiddenEditBtn();
		showLoading(true);
		Bundle bundle=this.getArguments();
		if(bundle!=null){
			User user=(User)bundle.getSerializable(HomeActivity.ANOTHER_PROFILE);
			if(user==null){
				showNoProfile();
			}else{
				this.user=user;
				home.log("view id "+user.getId());
			}
			// Read even when the target user is missing, so getStateFragment still reports where
			// the screen was opened from.
			state_fragment=bundle.getInt(HomeActivity.FROM_FRAGMENT);
		}else{
			showNoProfile();
		}
    	// onCreateView already set this.user to a new User, so without a target its id stays 0
    	// and no profile is asked for.
    	if(this.user.getId()!=0){
    		loadContact();
    	}
	}
	
	public int getStateFragment(){
		return this.state_fragment;
	}
	

	/**
	 * Asks for the target's details with the own id and the target id. The callback picks one of
	 * four cases. With "error" or an empty or unknown reply, it alerts and draws the user passed
	 * in. With a list, it draws its first entry. With any other string, it only hides the loading
	 * panel.
	 */
	private void loadContact(){
		Ajax.MamberDetail(getActivity(), myself.getId(), user.getId(), new Ajax.Callback<Object>() {
			@Override
			public void response(Object obj) {
				// An answer that comes after the user has left the screen is dropped.
				if(getActivity()==null){
					return;
				}
				showLoading(false);
				if(obj instanceof String){
					String status = (String)obj;
					if(status.equals("error")){
						if(home!=null){
							home.showAlert(Style.ALERT, R.string.profile_load_no_more_profile);
						}
						showMemberDetail();
					}
				}else if(obj instanceof Users){
					Users users=(Users)obj;
					if(users==null || users.getUser().isEmpty()){
						if(home!=null){
							home.showAlert(Style.ALERT, R.string.profile_load_no_more_profile);
						}
						showMemberDetail();
					}else{
						ProfileViewFragment.this.user=users.getUser().get(0);
						showMemberDetail();
					}
				}else{
					if(home!=null){
						home.showAlert(Style.ALERT, R.string.profile_load_no_more_profile);
					}
					showMemberDetail();
				}

			}

		});
	}
	
	private void showMemberDetail(){
		
		// Placeholder shown by AQuery while a remote image downloads.
		Bitmap defaultImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.img_loading);
		if(user.getThumbnail()!=null&&!user.getThumbnail().getThumb().equals("")){
			// An image already in AQuery's memory cache is set directly, and only a miss triggers
			// a network load.
			Bitmap cached = aq.getCachedImage(user.getThumbnail().getThumb());
			if(cached!=null){
				aq.id(R.id.profileImage).image(cached);
			}else{
				// Loads with memory cache off, file cache on, no target width, no fallback
				// resource, the placeholder preset, and a fade-in.
				aq.id(R.id.profileImage).image(user.getThumbnail().getThumb(), false, true, 0, 0, defaultImage, AQuery.FADE_IN);
			}
		}else{
			aq.id(R.id.profileImage).image(R.drawable.img_noimage);
		}
		aq.id(R.id.profileImage).clicked(clickPhoto);
		aq.id(R.id.profileView).text(getActivity().getResources().getString(R.string.profile_view, user.getViewer()));
		aq.id(R.id.profileName).text(user.getName());
		aq.id(R.id.profileStatus).text(user.getStatus());
		aq.id(R.id.profileSex).text(Utils.getStringGender(getActivity(),user));
		aq.id(R.id.profileBirthDay).text(user.getBirthday());
		// A zero age from the server is treated as unknown and computed by Utils.computeAge
		// instead.
		aq.id(R.id.profileAge).text(""+(user.getAge()==0?Utils.computeAge(user):user.getAge()));
		aq.id(R.id.profileCity).text(Utils.getStringProvince(getActivity(),user));
		aq.id(R.id.profileDescription).text(user.getDetail());
		
		if(user.getOnline()==1){
			aq.id(R.id.profileUserOnline).visible();
			aq.id(R.id.profileUserOffline).gone();
		}else{
			aq.id(R.id.profileUserOnline).gone();
			aq.id(R.id.profileUserOffline).visible();
		}
		
		// Walks the contact list alongside its position. Every map key equal to a contact's
		// parameter name copies that value into the contact, and initContact later shows those
		// values.
		Integer index=0;
		
		for(Contact c:user.getUserContact().getContacts()){
			for(String key:user.getContacts().keySet()){
				if(c.getParamsName().equals(key)){
					user.getUserContact().getContacts().get(index).setValue(user.getContacts().get(key));
				}
			}
			index++;
		}
		
		if(user.getPhoto()!=null){
			// Photo keys start at 1, so key k is drawn in PHOTO_VIEW[k-1]. A null entry shows the
			// no-image picture and gets no click handler.
			for(Integer key:user.getPhoto().keySet()){
				if(user.getPhoto().get(key)!=null){
					Bitmap cached = aq.getCachedImage(user.getPhoto().get(key).getThumb());
					if(cached!=null){
						aq.id(ProfileEditFragment.PHOTO_VIEW[key-1]).image(cached);
					}else{
						aq.id(ProfileEditFragment.PHOTO_VIEW[key-1]).image(user.getPhoto().get(key).getThumb(),false, true, 0, 0, defaultImage, AQuery.FADE_IN);
					}
					aq.id(ProfileEditFragment.PHOTO_VIEW[key-1]).clicked(clickPhoto);
				}else{
					aq.id(ProfileEditFragment.PHOTO_VIEW[key-1]).image(R.drawable.img_noimage);
				}
			}
			// Stored after the loop so key 0 is never looked up in PHOTO_VIEW. PhotoActivity then
			// gets the main picture at index 0, which matches viewPhoto(0) for profileImage.
			if(user.getThumbnail()!=null&&!user.getThumbnail().getThumb().equals("")){
				user.getPhoto().put(0,user.getThumbnail());
			}
		}
		initContact();
	}
	
	/**
	 * Maps the tapped view to a photo map key. The main picture maps to 0, and PHOTO_VIEW entry i
	 * maps to i+1. For example, the third slot gives 3. A view not found in PHOTO_VIEW opens
	 * nothing.
	 */
	private OnClickListener clickPhoto=new OnClickListener() {
		@Override
		public void onClick(View v) {
			int count=0;
			
			if(v.getId()==R.id.profileImage){
				count=0;
				viewPhoto(count);
			}else{
				
				count=1;
				for(Integer id:ProfileEditFragment.PHOTO_VIEW){
					if(id==v.getId()){
						viewPhoto(count);
						return;
					}
					count++;
				}
			}
		}
	};
	private void viewPhoto(int current){
		try{
			Intent intent=new Intent(getActivity(),PhotoActivity.class);
			// Passes the whole photo map, including the thumbnail at key 0 when it was added.
			intent.putExtra(PHOTOS, user.getPhoto());
			intent.putExtra(CURRENT_PHOTO, current);
			getActivity().startActivity(intent);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses the loading panel with the spinner hidden, so the status text can explain that no
	 * profile was given.
	 */
	private void showNoProfile(){
		aq.id(R.id.profileLoadingLayout).visible();
		aq.id(R.id.profileLoadingProgress).gone();
    	aq.id(R.id.profileTextLoadingStatus).text(getActivity().getResources().getString(R.string.profile_load_no_profile));
	}
	
	private void showLoading(boolean b){
		if(b){
			aq.id(R.id.profileLoadingLayout).visible();
			aq.id(R.id.profileLoadingProgress).visible();
	    	aq.id(R.id.profileTextLoadingStatus).text("");
		}else{
			aq.id(R.id.profileLoadingLayout).gone();
			aq.id(R.id.profileLoadingProgress).visible();
	    	aq.id(R.id.profileTextLoadingStatus).text("");
		}
	}

	private void hiddenEditBtn(){
		aq.id(R.id.profileBtnEditName).gone();
		aq.id(R.id.profileBtnEditStatus).gone();
		aq.id(R.id.profileBtnEditSex).gone();
		aq.id(R.id.profileBtnEditBirthday).gone();
    	aq.id(R.id.profileBtnEditAge).gone();
    	aq.id(R.id.profileBtnEditCity).gone();
        aq.id(R.id.profileBtnEditDescription).gone();
        aq.id(R.id.profileBtnEditName).gone();
        
        // The logout and delete-account buttons of the shared layout are relabelled and rewired as
        // Chat and Report.
        aq.id(R.id.btnProfileLogout).text(R.string.chat).clicked(clickChat);
        aq.id(R.id.btnProfileDeleteAc).text(R.string.report_delete).clicked(clickReport);
        aq.id(R.id.btnProfileSave).gone();
        aq.id(R.id.btnProfileChangePassword).gone();
	}
	
	private OnClickListener clickChat=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle=new Bundle();
			// The chat screen is opened with whatever user this fragment currently holds, which is
			// the loaded one after a successful reply.
			bundle.putSerializable(PrivateChatFragment.TARGET_USER, user);
			home.setFragment(Utils.FRAGMENT_CHAT, bundle);
		}
	};
	
	private OnClickListener clickReport=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// On Yes a DialogReportUser is created and shows itself, and No does nothing.
			Utils.dialogMessage(
					getActivity(),
					getActivity().getResources().getString(R.string.register_user_alert_title),
					getActivity().getResources().getString(R.string.profile_dialog_alert_report_another,user.getName()),
					R.string.yes,R.string.no,
					new DialogAction<View>() {
						@Override
						public void onClickAction(View obj) {
							new DialogReportUser(getActivity(), myself.getId(), user.getId());
						}
					},
					new DialogAction<View>() {
						@Override
						public void onClickAction(View obj) {
						}
					});
		}
	};
	
	/**
	 * Lays out contacts in rows of COLUNM cells. For example, a 1080-pixel screen with 40 pixels
	 * of padding on each side gives 1000 / 5 = 200 pixels per cell.
	 */
	private void initContact(){
		
		LinearLayout profileBodyParnel=(LinearLayout)view.findViewById(R.id.profileBodyParnel);
		int sw_profile = getScreenSize().x-(profileBodyParnel.getPaddingLeft()+profileBodyParnel.getPaddingRight());
		
		int pane_colum = (sw_profile/COLUNM);
		
		LinearLayout contactParnel=(LinearLayout)view.findViewById(R.id.userContactPanel);
		// Clears cells from an earlier call, so drawing a second time does not duplicate the grid.
		if(contactParnel.getChildCount()>0){
			contactParnel.removeAllViews();
		}
		
		LinearLayout moreParent = new LinearLayout(getActivity());
		LinearLayout.LayoutParams parentParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		moreParent.setLayoutParams(parentParams);
		moreParent.setGravity(Gravity.CENTER);
		contactParnel.addView(moreParent);
		
		int count=0;
		for(Contact c:user.getUserContact().getContacts()){
			count++;
			LayoutInflater li = (LayoutInflater) (getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v =li.inflate(R.layout.item_register_contact, null);
			LinearLayout contactParent=(LinearLayout)v.findViewById(R.id.contactParent);
			contactParent.setLayoutParams(new LinearLayout.LayoutParams(pane_colum,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			AQuery aqd=new AQuery(v);
			aqd.id(R.id.contactThumbnail).image(c.getImageRes());
			
			LinearLayout contactBtnParnel=(LinearLayout)v.findViewById(R.id.contactBtnParnel);
			LinearLayout.LayoutParams btn_layout = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.profile_sym_show_cantact),getResources().getDimensionPixelSize(R.dimen.profile_sym_show_cantact));
			btn_layout.gravity = Gravity.CENTER;
			ImageButton btnRadio=new ImageButton(getActivity());
			btnRadio.setLayoutParams(btn_layout);
			
			// A value that is empty after removing spaces counts as absent. Only contacts with a
			// value get the active marker, a tag and this fragment as click listener.
			if(c.getValue()!=null&&!c.getValue().replaceAll(" ", "").equals("")){
				btnRadio.setBackgroundResource(R.drawable.ic_register_radio_bt_active);
				// The tag is the contact's image resource, and onClickContact later uses it to
				// find the contact again.
				v.setTag(c.getImageRes());
				v.setOnClickListener(this);
			}else{
				btnRadio.setBackgroundResource(R.drawable.ic_register_radio_bt_nomal);
			}
			
			contactBtnParnel.addView(btnRadio);
			
			moreParent.addView(v);
			
			// After every fifth cell, a horizontal divider and a fresh row are appended. Otherwise
			// a one-pixel vertical divider follows the cell.
			if(count%COLUNM==0){
				moreParent = new LinearLayout(getActivity());
				moreParent.setLayoutParams(parentParams);
				ImageView divide=new ImageView(getActivity());
				divide.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,1));
				divide.setBackgroundColor(Color.argb(100,218, 218, 218));
				moreParent.setGravity(Gravity.CENTER);
				contactParnel.addView(divide);
				contactParnel.addView(moreParent);
			}else{
				ImageView divide=new ImageView(getActivity());
				divide.setLayoutParams(new LayoutParams(1,LayoutParams.MATCH_PARENT));
				divide.setBackgroundColor(Color.argb(100,218, 218, 218));
				moreParent.addView(divide);
			}
		}
		
	}
	
	@SuppressLint("UseValueOf")
	public void onClickContact(View v){
		for(final Contact c:user.getUserContact().getContacts()){
			Integer in=new Integer(c.getImageRes());
			if(in.equals((Integer)v.getTag())){
				Utils.dialogMessage(getActivity(), "Contact "+c.getName(), c.getValue(), R.string.copy,R.string.close, new DialogAction<View>() {
					@Override
					public void onClickAction(View obj) {
						
						ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
						clipboard.setText(c.getValue());


						if(home!=null){
							home.showAlert(Style.CONFIRM, "Copy "+c.getValue());
						}
					}
				}, new DialogAction<View>() {
					@Override
					public void onClickAction(View obj) {
						
					}
				});
				break;
			}
		}
	}
	
	/**
	 * Gives the full display size in pixels, of which initContact uses only the width.
	 */
	public Point getScreenSize(){
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    return new Point(displaymetrics.widthPixels,displaymetrics.heightPixels);
	}
	
	@Override
	public void onDestroyView() {
		// Cleared so a stale origin is not reported once the view is gone, and the host is told to
		// drop its reference to this fragment.
		state_fragment=0;
		if(home!=null){
			home.clearProfileViewFragment();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Only contact cells that have a value carry a tag, so taps on anything else are ignored.
		if(v.getTag()!=null){
			onClickContact(v);
		}
	}

	@SuppressLint("NewApi")
	public static class DialogReportUser implements OnClickListener{
		
		private Context context;
		private Dialog dialog;
		private ProgressBar titleProgress;
		private TextView textWarning;
		private EditText textDescription;
		private EditText textVerify;
		private TextView titleVerify;
		private LinearLayout warning;
		
		private int myId;
		private int targetId;
		
		

		/**
		 * Operands of the check sum. val1 lies in 1..100 and val2 in 1..10, so the answer is
		 * always between 2 and 110.
		 */
		private int val1;
		private int val2;
		
		public DialogReportUser(Context context,int myId,int targetId){
			this.context=context;
			this.myId=myId;
			this.targetId=targetId;
			this.dialog=new Dialog(context,R.style.DialogNoTitle);
			initDialog();

		}
		
		private void initDialog(){
			
			dialog.setContentView(R.layout.dialog_report_user);
			dialog.setCancelable(true);
			dialog.show();
			dialog.getWindow().setLayout((int)context.getResources().getDimension(R.dimen.dialog_default_width), LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setDimAmount(0.7f);
			titleProgress=(ProgressBar)dialog.findViewById(R.id.dialogRUProgress);
			warning=(LinearLayout)dialog.findViewById(R.id.dialogRUWarn);
			textWarning=(TextView)dialog.findViewById(R.id.dialogRUTextWarn);
			textDescription=(EditText)dialog.findViewById(R.id.dialogRUDescription);
			textVerify=(EditText)dialog.findViewById(R.id.dialogRUVerify);
			titleVerify=(TextView)dialog.findViewById(R.id.dialogRUTitleVerify);

			Button btnOk=(Button)dialog.findViewById(R.id.dialogRUBtnOk);
			Button btnCancel=(Button)dialog.findViewById(R.id.dialogRUBtnCanel);

			btnOk.setOnClickListener(this);
			btnCancel.setOnClickListener(this);

			calculateVerify();
			statusNormal();
		}

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.dialogRUBtnOk){
				sendReport();
			}
			if(v.getId()==R.id.dialogRUBtnCanel){
				dialog.cancel();
			}
		}
		
		/**
		 * Both fields must be non-empty. A failed parse leaves v at 0, which can never match a sum
		 * of at least 2. For example, with 37 and 4 only "41" sends, and a wrong answer shows a
		 * warning and draws a new sum.
		 */
		private void sendReport(){
			String descr=textDescription.getText().toString();
			String verify=textVerify.getText().toString();
			int v=0;
			try{
				v=Integer.parseInt(verify);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(descr.length()<1||verify.length()<1){
				statusWorning(R.string.profile_dialog_report_alert_description);
			}else{
				if(v==0||v!=val1+val2){
					statusNormal();
					statusWorning(R.string.profile_dialog_report_alert_verify);
					calculateVerify();
				}else{
					statusNormal();
					statusLoading();
					Ajax.ReportUser(context, descr, myId, targetId, new Ajax.Callback<Object>() {
						@Override
						public void response(Object obj) {
							// A String reply counts as success and closes the form for a
							// confirmation dialog. Any other reply keeps the form open with an
							// error warning.
							statusNormal();
							if(obj instanceof String){
								String code=(String)obj;
								dialog.cancel();
								Utils.dialogMessage(
										context,
										context.getResources().getString(R.string.register_user_alert_title),
										context.getResources().getString(R.string.profile_dialog_report_alert_send_success),
										0,0,
										new DialogAction<View>() {
											@Override
											public void onClickAction(View obj) {
											}
										},
										null);
							}else{
								statusWorning(R.string.profile_dialog_report_alert_send_error);
							}
						}
					});
				}
			}
		}
		
		// simple sum the user must solve before a report is sent
		private void calculateVerify(){
			Random r=new Random();
			val1=r.nextInt(100)+1;
			val2=r.nextInt(10)+1;
			titleVerify.setText(context.getResources().getString(R.string.profile_dialog_report_calculate, val1,val2));
		}


		private void statusNormal(){
			titleProgress.setVisibility(View.GONE);
			warning.setVisibility(View.GONE);
			textWarning.setText("");
		}
		private void statusLoading(){
			titleProgress.setVisibility(View.VISIBLE);
			warning.setVisibility(View.GONE);
			textWarning.setText("");
		}
		/**
		 * Takes either literal text or a string resource id. The ids passed in elsewhere arrive
		 * boxed as Integer, so setText(int) resolves the resource, and any other type leaves the
		 * text unchanged.
		 */
		private void statusWorning(Object obj){
			titleProgress.setVisibility(View.GONE);
			warning.setVisibility(View.VISIBLE);
			if(obj instanceof String){
				textWarning.setText((String)obj);
			}else if(obj instanceof Integer){
				textWarning.setText((Integer)obj);
			}
		}
	}
}
