/*
 * Shows and edits the signed-in member's profile inside HomeActivity. onCreateView checks for a
 * stored member, initUI takes the profile passed in the arguments and wires buttons and popup
 * menus, and loadContact fetches full detail from the server before showMemberDetail fills the
 * views. Edits made in text dialogs, list pickers, the date picker and the contact grid only
 * change the in-memory user and redraw it; nothing reaches the server until Save calls
 * updateProfile. Photo taps record selectThumb and pictureOrder, which the host activity's picture
 * flow later uses through actionAfterEditImage to upload into the matching slot. Photo delete,
 * profile picture change, account delete and the nested password dialog each call Ajax and branch
 * on a String "error" or a Response whose success is 1.
 */
package com.Albelio.hakhu.Fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Activity.SplashScreenActivity;
import com.Albelio.hakhu.Activity.LoginActivity;
import com.Albelio.hakhu.items.Response;
import com.Albelio.hakhu.items.Thumbnails;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.items.User.Contact;
import com.Albelio.hakhu.items.Users;
import com.Albelio.hakhu.utility.Ajax;
import com.Albelio.hakhu.utility.Ajax.Callback;
import com.Albelio.hakhu.utility.ChatServices;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhu.utility.Utils.DialogAction;
import com.Albelio.hakhu.utility.Utils.DialogActionInput;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import net.londatiga.android.q3d.ActionItem;
import net.londatiga.android.q3d.QuickAction;
import net.londatiga.android.q3d.QuickAction.OnActionItemClickListener;

public class ProfileEditFragment extends Fragment implements OnClickListener, OnLongClickListener{
	
	
	
	
	
	
	/**
	 * Root of the inflated layout; initContact looks up its panels through it rather than through
	 * aq.
	 */
	private View view;
	private AQuery aq;
	private HomeActivity home;
	/**
	 * user is the profile being edited and is replaced on every loadContact; myself is the stored
	 * session member read once in onCreateView, and only its id is sent with detail requests.
	 */
	private User user,myself;
	
	/**
	 * Both hold 1-based list positions picked in the dialogs (which + 1), written back to user as
	 * the gender string and the province number.
	 */
	private int sexNo,cityNo ;

	
	/****** use add dialog ******/
	private QuickAction quickActionUploadPhoto;
	/**
	 * Menu for a photo slot that already holds a picture (set as profile, camera, gallery,
	 * delete), while quickActionUploadPhoto serves empty slots and the main image.
	 */
	private QuickAction quickActionChangPhotoProfile;
	/**
	 * Photo picked by the last tap in clickPhoto; its id becomes the upload id and the target of
	 * delete or change, and it stays null for an empty slot so uploads use id 0.
	 */
	private Thumbnails selectThumb;
	/****** Menu Upload Photo ********/
	
	
	public static int[] PHOTO_VIEW = {R.id.profilePhoto1,R.id.profilePhoto2,R.id.profilePhoto3, R.id.profilePhoto4};
	/**
	 * Parallel arrays: index k-1 belongs to photo slot k (1 to 4) in user.getPhoto(); slot 0 is
	 * the main profile picture, which has its own view and progress bar outside these arrays.
	 */
	public static int[] PHOTO_VIEW_PROGRESSBAR = {R.id.userPictureProgressBar1,R.id.userPictureProgressBar2,R.id.userPictureProgressBar3,R.id.userPictureProgressBar4};
	/**
	 * 0 for the main picture, 1 to 4 for a gallery slot; set by clickPhoto and read by uploadPhoto
	 * to choose which progress bar to show.
	 */
	private int pictureOrder = 0;	
	
	
	
	
	/****** Dialog BirthDay ******/
	Calendar myCalendar;
	/**
	 * myCalendar holds the picked birthday and starts at today; myCalendarNow is fixed when initUI
	 * runs and is only used for the age range check in chkDate.
	 */
	Calendar myCalendarNow;
	SimpleDateFormat formatter;
	/**
	 * Contact buttons per row in initContact; each column gets an equal share of the usable width,
	 * e.g. 1040 px left after padding gives 208 px per column.
	 */
	public static int COLUNM = 5;
	
	/**
	 * Last thumbnail returned by a successful upload.
	 */
	private Thumbnails thumbnail;
	
	/**
	 * Writes the whole edited user into Storage; run only after the server accepts an update,
	 * whereas loadContact stores a trimmed copy with id, email, name and thumbnail.
	 */
	Runnable saveMyself = new Runnable() {
		@Override
		public void run() {
			Storage.getInstatnce(getActivity()).setUserInfo(user);
		}
	};
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_profile_viewer, container,false);	
		aq = new AQuery(getActivity(),view);
		home = (HomeActivity) getActivity();
		user = new User();
		myself = Storage.getInstatnce(getActivity()).getUserInfo();
		// With no stored member the screen goes to login and finishes; initUI is skipped, so none
		// of the views are wired.
		if(myself==null){			 
			getActivity().startActivity(new Intent(getActivity(),LoginActivity.class));
			getActivity().finish();
			return view;
		}
		
		
		initUI();
		return view;
	}
	
	
	@Override
	public void onResume() {	
		super.onResume();
	// Logs the image file name the host currently holds, or an empty string when it has none.
	home.log(home.getImageFileName()!=null?home.getImageFileName():"");
	}
	
	
	

	@SuppressLint("SimpleDateFormat")
	private void initUI(){
		myCalendar = Calendar.getInstance();
		myCalendarNow = Calendar.getInstance();
		// Birthday text is stored in this pattern, e.g. "1990-05-21".
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		
		Bundle args = getArguments();
		if(args!=null){
			// When the argument is missing, user stays the blank User made in onCreateView, so the
			// block below still runs with that blank object after the no-profile message is shown.
			User profile = (User) args.getSerializable(HomeActivity.MY_PROFILE);
			if(profile==null)showNoProfile();
			else user = profile;
			
		}  else showNoProfile();
		
		if(user!=null){
				loadContact();				
				dialogMenuInitPicture();
				dialogMenuInitProfilePicture();
				
				// All four action buttons share clickBtn, which dispatches on the view id.
				aq.id(R.id.btnProfileLogout).clicked(clickBtn);
				aq.id(R.id.btnProfileSave).clicked(clickBtn);
				aq.id(R.id.btnProfileDeleteAc).clicked(clickBtn);
				aq.id(R.id.btnProfileChangePassword).clicked(clickBtn);
				
				// Online and offline badges are hidden on this screen.
				aq.id(R.id.profileUserOffline).gone();
				aq.id(R.id.profileUserOnline).gone();
				
				
		}
		
		
	}
	
	
	
	/************************************  Load Detial **************************************************/
	private void loadContact(){
		// Overlay stays up until the callback calls showLoading(false) or showNoProfile.
		showLoading(true);
		// Detail is requested with the viewer's id from myself and the target id from user.
		Ajax.MamberDetail(getActivity(),myself.getId(), user.getId(), new Callback<Object>() {			
			@Override
			public void response(Object t) {
				// The reply can arrive after the fragment is detached; getActivity() is null then
				// and the view work below would fail, so it returns early.
				if(getActivity()==null)return;
				showLoading(false);
				// Three outcomes: the String "error", a Users list, or anything else, which is
				// treated like an empty list.
				if(t instanceof String){
					if(((String)t).equals("error")){
						if(home!=null)home.showAlert(Style.ALERT, R.string.profile_load_no_more_profile);
						showNoProfile();
					}
				} else if(t instanceof Users){
					Users users = (Users) t;
					if(users!=null && !users.getUser().isEmpty()){
						// The first entry replaces the edited user, so any unsaved local edits are
						// dropped on every reload.
						user = null;
						user = users.getUser().get(0);						
						// Only id, email, name and thumbnail go into the stored member record,
						// replacing what was stored before.
						User my =new User();
						my.setId(user.getId());
						my.setEmail(user.getEmail());
						my.setName(user.getName());
						my.setThumbnail(user.getThumbnail());
						
						Storage.getInstatnce(getActivity()).setUserInfo(my);
						showMemberDetail();						
					}
					else {
						if(home!=null)home.showAlert(Style.ALERT, R.string.profile_load_no_more_profile);
						showNoProfile();
					}
				}else{
					if(home!=null)home.showAlert(Style.ALERT, R.string.profile_load_no_more_profile);
					showNoProfile();
				}
			}
		});
	}
	
	
	
	
	private void showMemberDetail(){		
		if(user != null){
			// Gender arrives as a numeric string; Integer.parseInt throws NumberFormatException
			// when it is null or not a decimal integer.
			sexNo = Integer.parseInt(user.getGender());
		}
			
		// Edit buttons are rewired on each redraw; AQuery's clicked sets the listener, so repeat
		// calls replace rather than add one.
		setEditBtn();	
		// Placeholder bitmap shown while remote images download.
		Bitmap preset = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.img_loading);
		
		// Memory cache is checked first; otherwise AQuery fetches the URL with memory cache off,
		// file cache on, target width 144 and a fade-in over the preset.
		if(user.getThumbnail()!=null && !user.getThumbnail().getThumb().equals("")){
			Bitmap cached = aq.getCachedImage(user.getThumbnail().getThumb());
			if(cached != null){
				aq.id(R.id.profileImage).image(cached);
			}else{				
				aq.id(R.id.profileImage).image(user.getThumbnail().getThumb(), false, true, 144,0,preset,AQuery.FADE_IN);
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
		// Server age is used unless it is 0, in which case it is computed from the birthday by
		// Utils.computeAge.
		aq.id(R.id.profileAge).text( "" +(user.getAge()==0?Utils.computeAge(user):user.getAge()));
		aq.id(R.id.profileCity).text(Utils.getStringProvince(getActivity(),user));
		aq.id(R.id.profileDescription).text(user.getDetail());
		
		
		
		// Copies values from the contacts map into the contact list by matching each entry's
		// params name to a map key; count tracks the index of c, so the list entry at index 2
		// whose params name equals a key receives that key's value.
		int count = 0;
		
		for(Contact c : user.getUserContact().getContacts()){
			for(String key : user.getContacts().keySet()){
				if(c.getParamsName().equals(key)){					
					user.getUserContact().getContacts().get(count).setValue(user.getContacts().get(key));
				}
			}
			count++;
		}
		
		
		
		// Photo map keys are slots; key 0 draws nothing here, and keys from 1 map to
		// PHOTO_VIEW[key - 1], e.g. key 3 fills profilePhoto3.
		if(user.getPhoto()!=null){
			for(Integer i : user.getPhoto().keySet()){
				
				if(user.getPhoto().get(i) != null &&  i>=1){
					Bitmap cached = aq.getCachedImage(user.getPhoto().get(i).getThumb());
					if(cached != null){
						aq.id(PHOTO_VIEW[i-1]).image(cached);
					}else{						
						aq.id(PHOTO_VIEW[i-1]).image(user.getPhoto().get(i).getThumb(), false, true, 0,0,preset,AQuery.FADE_IN);
					}
				}else if(i>=1)aq.id(PHOTO_VIEW[i-1]).image(R.drawable.img_noimage);
				
				
				if(i>=1)aq.id(PHOTO_VIEW[i-1]).clicked(clickPhoto);
			}		
			
			// After drawing, the main thumbnail is put under key 0, so the photo map also carries
			// the profile picture.
			if(user.getThumbnail()!=null && !user.getThumbnail().getThumb().equals("")) user.getPhoto().put(0, user.getThumbnail());
		}
		
		
		
		// Every slot gets clickPhoto even when the photo map is null, so an empty slot can still
		// start an upload.
		for(Integer photoViewId : PHOTO_VIEW){
			aq.id(photoViewId).clicked(clickPhoto);
		}
		// Contact grid is rebuilt at the end of every redraw so button labels follow the current
		// values.
		initContact();
	}

	
	

	/**
	 * Resets the four slots to the upload placeholder before a reload, so a removed photo does not
	 * stay on screen when the new data lacks that key.
	 */
	private void clearPhoto(){
		for(Integer photoViewId : PHOTO_VIEW){
			aq.id(photoViewId).image(R.drawable.bt_user_upload_img);
		}
	}
	
	
	
	/**
	 * Keeps the overlay visible but hides the spinner and shows the no-profile message in its
	 * place.
	 */
	private void showNoProfile(){
		aq.id(R.id.profileLoadingLayout).visible();
		aq.id(R.id.profileLoadingProgress).gone();
		aq.id(R.id.profileTextLoadingStatus).text(getActivity().getResources().getString(R.string.profile_load_no_profile));
	}
	/**
	 * true shows the overlay with its spinner and empty text; false hides the whole overlay.
	 */
	private void showLoading(boolean isLoading){
		if(isLoading){
			aq.id(R.id.profileLoadingLayout).visible();
			aq.id(R.id.profileLoadingProgress).visible();
			aq.id(R.id.profileTextLoadingStatus).text("");
		}else{
			aq.id(R.id.profileLoadingLayout).gone();
			aq.id(R.id.profileLoadingProgress).visible();
			aq.id(R.id.profileTextLoadingStatus).text("");
		}
	}
	
	
	/**
	 * Routes the six edit buttons to this fragment's onClick; they carry no tag, so onClick sends
	 * them to onClickItemAction.
	 */
	private void setEditBtn(){
		aq.id(R.id.profileBtnEditName).clicked(this);
		aq.id(R.id.profileBtnEditStatus).clicked(this);
		aq.id(R.id.profileBtnEditSex).clicked(this);
		aq.id(R.id.profileBtnEditBirthday).clicked(this);
		aq.id(R.id.profileBtnEditCity).clicked(this);
		aq.id(R.id.profileBtnEditDescription).clicked(this);
	}
	
	
	
	
	

	
	
	
	
	/********************************* Click Item ****************************************/
	
	public void onClickItemAction(View v){

		// Dispatches on the button id; for text fields the dialog closes only when the callback
		// accepts the input, so invalid text leaves it open for another try.
		if(v.getId() == R.id.profileBtnEditName){
			
			setInputDialog(getResources().getString(R.string.register_user_name_label), user.getName(), new DialogActionInput<Dialog, View, String>() {
				@Override
				public void onClickAction(Dialog dialog, View t, String text) {
					// The name must contain a non-space character and be at least two characters
					// long, spaces included: "a" is rejected, "Al" is accepted.
					if(text!=null && !text.replaceAll(" ", "").isEmpty()){
						if( text.length()<2){
							if(home!=null)home.showAlert(Style.ALERT, R.string.register_user_alert_user_name);
						}else{		
							user.setName(text);
							showMemberDetail();
							dialog.cancel();
						}
					}else{
						if(home!=null)home.showAlert(Style.ALERT, R.string.register_user_alert_user_name);
					}
						
				}
			});
		
		}else if(v.getId() == R.id.profileBtnEditStatus){
			setInputDialog(getResources().getString(R.string.register_user_status_label), user.getStatus(), new DialogActionInput<Dialog, View, String>() {
				@Override
				public void onClickAction(Dialog dialog, View t, String text) {
					if(text!=null && !text.replaceAll(" ", "").isEmpty()){
						user.setStatus(text);
						showMemberDetail();
						dialog.cancel();
					}else{
						if(home!=null)home.showAlert(Style.ALERT, R.string.register_user_alert_user_status);
					}
						
				}
			});
			
		}else if(v.getId() == R.id.profileBtnEditSex){
			dialodSex();
		}else if(v.getId() == R.id.profileBtnEditBirthday){
			dialogBirthDay();
		}else if(v.getId() == R.id.profileBtnEditCity){
			dialodCity();
		}else if(v.getId() == R.id.profileBtnEditDescription){
			// Blank description input is ignored without an alert, and the dialog stays open.
			setInputDialog(getResources().getString(R.string.register_user_description_label), user.getDetail(), new DialogActionInput<Dialog, View, String>() {
				@Override
				public void onClickAction(Dialog dialog, View t, String text) {
					if(text!=null && !text.replaceAll(" ", "").isEmpty()){
						user.setDetail(text);
						showMemberDetail();
						dialog.cancel();
					}
						
				}
			});
		}
		
	}
	
	
	//@ Tab Profile
	private OnClickListener clickBtn = new OnClickListener() {		
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
				case R.id.btnProfileSave:
					updateProfile();
				break;
				case R.id.btnProfileChangePassword:
					// The dialog builds and shows itself in its constructor, so the reference is
					// not needed afterwards.
					DialogChangePassword dcp = new DialogChangePassword(getActivity(), user);
				break;

				case R.id.btnProfileLogout:
					// Logout is handled entirely by the host activity.
					home.dialogLogout();
				break;
				case R.id.btnProfileDeleteAc:
					deleteAccount();
				break;
			}

		}
	};
	
	
	
	/**
	 * Wraps Utils.dialogInput with a null description, the old value as prefill, two zero int
	 * arguments and a cancel action that does nothing.
	 */
	private void setInputDialog(String title, String oldValue, DialogActionInput<Dialog, View, String> okcb){
		Utils.dialogInput(getActivity(), 
				title,
				null, 
				oldValue,0,0, 
				okcb, new DialogAction<View>(){
					@Override
					public void onClickAction(View t){						
						
					}
				});
	}
	
	
	
	/**************** Sex ***********************************************/
	@SuppressLint("NewApi")@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void dialodSex (){		
		// The themed Builder constructor needs API 11, hence the Honeycomb target.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.DialogNoBG);
		builder.setTitle(R.string.register_user_sex_label).setItems(getResources().getStringArray(R.array.register_sex_array), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is 0-based while stored gender is 1-based: the second list entry becomes
				// "2".
				sexNo = which+1;
				user.setGender(""+sexNo);
				showMemberDetail();
			}
		});
		builder.create();
		builder.show();
	}
	
	
	/**************** City ***********************************************/
	@SuppressLint("NewApi")	public void dialodCity (){		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.DialogNoBG);
		builder.setTitle(R.string.register_user_city_label).setItems(getResources().getStringArray(R.array.register_county_array), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Province is stored the same 1-based way, e.g. the first county entry gives 1.
				cityNo = which+1;
				user.setProvince(cityNo);
				showMemberDetail();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**************** BirthDay ***********************************************/
	@SuppressLint("InlinedApi") public void dialogBirthDay(){
		// Opens at myCalendar: today on first use, later the last picked date, even a rejected
		// one, because onDateSet stores it before validating.
		new DatePickerDialog(getActivity(),R.style.DialogNoBG, date,myCalendar.get(Calendar.YEAR),
        		  myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}


	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The calendar is updated before updateLabel validates, so chkDate reads the new date.
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}
	};
	
	/**
	 * Compares years only: 0 when the difference is 18 to 80, 2 when it is 0 to 17 or above 80, 1
	 * when the birth year is in the future; a year 10 back gives diff 10 and 2, a year ahead gives
	 * -1 and 1.
	 */
	private int chkDate(){
		int result = 1;
		int birthYear,yearNow,diff;
		birthYear = myCalendar.get(Calendar.YEAR);
		yearNow = myCalendarNow.get(Calendar.YEAR);
		diff = yearNow-birthYear;
		if(diff>=18 && diff<=80){
			result = 0;
		}else{
			if(diff>=0)result = 2;
			else result = 1;
		}
		return result;
	}
	
	
	private void updateLabel() { 	
		SimpleDateFormat sdf = formatter;
		
		String date = sdf.format(myCalendar.getTime());
		// Only an accepted date is stored and the age recomputed; otherwise the field shows a red
		// warning and user keeps its old birthday.
		if(chkDate()==0){
			// showMemberDetail right after resets this text to the stored birthday, which is the
			// same string here.
			aq.id(R.id.profileBirthDay).text(date).textColor(Color.rgb(149,149,149));
			user.setBirthday(date);
			user.setAge(Utils.computeAge(user));
			showMemberDetail();
		}
		else if(chkDate()==1){
		if(home!=null)home.showAlert(Style.ALERT, R.string.register_user_alert_user_year);
			aq.id(R.id.profileBirthDay).text(R.string.register_user_alert_user_year).textColor(Color.RED);
		}
		else{
			if(home!=null)home.showAlert(Style.ALERT, R.string.register_user_alert_user_age);
			aq.id(R.id.profileBirthDay).text(R.string.register_user_alert_user_age).textColor(Color.RED);
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	

	
	/**
	 * Lays contacts out in rows of COLUNM cells, each with an icon and an Edit or Add button,
	 * separated by thin grey dividers.
	 */
	private void initContact(){
		if(home!=null){
			 LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.profileBodyParnel);
			 int width = getScreenSize().x;
			 // Usable width is the screen width minus the main panel's left and right padding.
			 width = width -(mainLayout.getPaddingLeft()+mainLayout.getPaddingRight());
			 int colunmWidth = width / COLUNM;
			 
			 LinearLayout   contactParnel = (LinearLayout) view.findViewById(R.id.userContactPanel);
			 // Old cells are removed so repeated calls from redraws do not stack rows.
			 if(contactParnel.getChildCount()>0)contactParnel.removeAllViews();
			 
			  LinearLayout rows = new LinearLayout(getActivity());
			 LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			 rows.setLayoutParams(params);
			 rows.setGravity(Gravity.CENTER);		
			 
			 contactParnel.addView(rows);

			 int count = 0;
			 for(Contact ct :  user.getUserContact().getContacts()){				
				 count++;
				 // Each cell is inflated fresh and sized to one column width.
				 LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 View v = vi.inflate(R.layout.item_register_contact, null);
				 LinearLayout parent = (LinearLayout) v.findViewById(R.id.contactParent);				 
				 parent.setLayoutParams(new LayoutParams(colunmWidth, LayoutParams.WRAP_CONTENT));
			
				 AQuery aqd = new AQuery(v);
				 aqd.id(R.id.contactThumbnail).image(ct.getImageRes());
				
				 LinearLayout btnParnel = (LinearLayout) v.findViewById(R.id.contactBtnParnel);				
				 Button useBtn = new Button(getActivity());
				 useBtn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				 // Label is Edit when the value has a non-space character, otherwise Add.
				 useBtn.setText(ct.getValue()!=null && !ct.getValue().replaceAll(" ", "").equals("")?R.string.edit:R.string.add);
				 useBtn.setTextColor(Color.argb(255, 127, 127, 127));
				 useBtn.setTypeface(Typeface.DEFAULT_BOLD);
				 useBtn.setBackgroundResource(R.drawable.bg_block);
				 // The tag is the contact's image resource id; onClick and onLongClick treat any
				 // tagged view as a contact button, and the contact lookups match on this id,
				 // taking the first contact that has it.
				 useBtn.setTag(ct.getImageRes());
				 useBtn.setOnClickListener(ProfileEditFragment.this);
				 useBtn .setOnLongClickListener(ProfileEditFragment.this);
				 if(home!=null)home.log("And  click event "+ct.getName());
				 
				 btnParnel.addView(useBtn);
				 
				 rows.addView(v);
				 
				 
				 // After every fifth cell a 1 px horizontal line and a new row follow; other cells
				 // get a 1 px vertical divider. With 7 contacts: row one holds cells 1 to 5 with
				 // dividers after 1 to 4, then the line, then row two with cells 6 and 7, each
				 // followed by a divider.
				 if(count%COLUNM==0){
					 rows = new LinearLayout(getActivity());
					 rows.setLayoutParams(params);
					 
					 ImageView section = new ImageView(getActivity());
					 section.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,1));
					 section.setBackgroundColor(Color.argb(100,218,218,218));
					 rows.setGravity(Gravity.CENTER);		
					 
					 contactParnel.addView(section);
					 contactParnel.addView(rows);
				 }else{
					 ImageView section = new ImageView(getActivity());
					 section.setLayoutParams(new ViewGroup.LayoutParams(1,LayoutParams.MATCH_PARENT));
					 section.setBackgroundColor(Color.argb(100,218,218,218));
					rows.addView(section);
				 }
			 }
		}
	}
	
	
	
	@SuppressLint("UseValueOf") 
	public void onClickContact(View v){
		// Linear search for the contact whose image id equals the button's tag; count becomes the
		// list index handed to the edit dialog.
		int count = 0;
		for(Contact ct :  user.getUserContact().getContacts()){
			// Boxed so equals can compare it with the Integer tag.
			Integer in = new Integer(ct.getImageRes());
			if(in.equals((Integer) v.getTag())){
				 dialogInsertContect(count, ct.getName());
				 break;
			}
			count++;
	 }
	}
	
	
	
	@SuppressLint("UseValueOf") 
	public void onLongClickContact(View v){
		int count = 0;
		for(final Contact ct :  user.getUserContact().getContacts()){
			Integer in = new Integer(ct.getImageRes());
			if(in.equals((Integer) v.getTag())){
				// Index copied to a final local so the confirm callback can reach it.
				final int c = count;
				Utils.dialogMessage(getActivity(), 
						ct.getName(),
						getResources().getString(R.string.register_user_alert_delete_contact, ct.getName()), 
						0, 0,new DialogAction<View>() {
							@Override
							public void onClickAction(View t) {
											// On confirm the value is cleared, the contact list is
											// marked as changed for the next save, and the grid is
											// redrawn; nothing is sent yet.
											user.getUserContact().getContacts().get(c).setValue(null);
											user.setUpdateContact(true);
											initContact();
							}
					},new DialogAction<View>() {
							@Override
							public void onClickAction(View t) {
							}
				});
					
				 break;
			}
			count++;
	 }
	
	}
	
	
	
	@Override
	public void onDestroyView() {
		// Lets the host drop its reference to this fragment before the view goes away.
		if(home!=null)home.clearProfileEditFragment();
		super.onDestroyView();
	}
	
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void dialogInsertContect(final int contactNo , String contactName  ) {
		// Custom text dialog for one contact value; contactNo indexes the user's contact list.
		final Dialog dialog = new Dialog(getActivity(),R.style.DialogNoTitle);
	
		new ViewGroup.LayoutParams(400, LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.dialog_input);
		dialog.setCancelable(true);
		dialog.show();
		// The window is sized after show, to the shared default dialog width.
		dialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.dialog_default_width), LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setDimAmount(0.7f);


		TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);		
		title.setText(contactName);
		TextView desc = (TextView) dialog.findViewById(R.id.dialogDescription);		
		desc.setText("");
		desc.setVisibility(View.GONE);
		
		final EditText input = (EditText) dialog.findViewById(R.id.dialogInput);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		String oldValue = user.getUserContact().getContacts().get(contactNo).getValue();	
		// Blank or space-only old values are not prefilled.
		if(oldValue!=null && !oldValue.replaceAll(" ", "").isEmpty()) input.setText(oldValue);
		
		Button btnOk = (Button) dialog.findViewById(R.id.dialogBtnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialogBtnCanel);
		btnOk.setText(R.string.save);
		btnCancel.setText(R.string.cancel);
		
		
		btnOk.setOnClickListener( new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here, so a value of spaces is accepted; the list is
				// marked as changed and the grid redrawn.
				if(input.getText().toString()!=null && !input.getText().toString().isEmpty()){
					user.getUserContact().getContacts().get(contactNo).setValue(input.getText().toString());
					user.setUpdateContact(true);
					initContact();
					dialog.cancel();
				}else{
					home.showAlert(Style.ALERT, R.string.register_user_alert_other);
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Full display size in pixels from the default display's metrics.
	 */
	public Point getScreenSize(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);		
		return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}
	
	
	
	
	/*******************************************************************************/	
	//@  Upload photo Area
	
	
	private void dialogMenuInitPicture(){
		
		// Two entries; the listener branches on position, 0 for camera and any other for gallery.
		ActionItem uploadCamera = new ActionItem(1, getResources().getString(R.string.profile_dialog_uplaod_take_picture));
		ActionItem uploadGallery = new ActionItem(2, getResources().getString(R.string.profile_dialog_uplaod_select_gellory));
		
    	quickActionUploadPhoto = new QuickAction(getActivity(),1,R.layout.popup_vertical,R.layout.action_item_vertical);
    	quickActionUploadPhoto.addActionItem(uploadCamera);
    	quickActionUploadPhoto.addActionItem(uploadGallery);
    	quickActionUploadPhoto.setOnActionItemClickListener(new OnActionItemClickListener() {				
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				int uploadId = 0;
				
				// Upload id is 0 when no thumbnail is selected, otherwise the selected photo's id,
				// passed on to the host's picture flow.
				if(selectThumb!=null)uploadId = selectThumb.getId();
					
				
				if(pos==0){	
					home.takePicture(uploadId);
				} else{	
					home.choosePicture(uploadId);
				}
			}
		});
    	 
	}
	 
	private void dialogMenuInitProfilePicture(){
		 // Order matters: the listener maps position 0 to set as profile, 1 to camera, 2 to
		 // gallery and any other to delete.
		 ActionItem profilePicture = new ActionItem(0, getResources().getString(R.string.profile_dialog_uplaod_set_profile_picture));
		 ActionItem uploadCamera = new ActionItem(1, getResources().getString(R.string.profile_dialog_uplaod_take_picture));
			ActionItem uploadGallery = new ActionItem(2, getResources().getString(R.string.profile_dialog_uplaod_select_gellory));
			ActionItem deletePicture = new ActionItem(3, getResources().getString(R.string.profile_dialog_delete_picture));
			
	    	quickActionChangPhotoProfile = new QuickAction(getActivity(),1,R.layout.popup_vertical,R.layout.action_item_vertical);
	    	quickActionChangPhotoProfile.addActionItem(profilePicture);
	    	quickActionChangPhotoProfile.addActionItem(uploadCamera);
	    	quickActionChangPhotoProfile.addActionItem(uploadGallery);
	    	quickActionChangPhotoProfile.addActionItem(deletePicture); 
	    	quickActionChangPhotoProfile.setOnActionItemClickListener(new OnActionItemClickListener() {				
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					int uploadId = 0;
					if(selectThumb!=null)uploadId = selectThumb.getId();
					
					if(pos==0){			
						changePictureProfile();						
					} else if(pos==1){
						home.takePicture(uploadId);
					} else if(pos==2){
						home.choosePicture(uploadId);
					}else{
						deletePhoto();
					}
					
				}
			});
	}
	
	
	
	
	
	
	
	
	/**
	 * Decides which menu opens for a tapped photo and records selectThumb and pictureOrder for the
	 * later upload, change or delete.
	 */
	private OnClickListener clickPhoto = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			selectThumb = null;
			// For a gallery slot, kk is its 1-based position found by scanning PHOTO_VIEW; a slot
			// whose photo has a thumb gets the full menu, an empty one the upload menu.
			if(v.getId()!=R.id.profileImage){
				int kk = 1;
				for(Integer photoViewId : PHOTO_VIEW){
					// The Integer from the array is unboxed, so this compares id values.
					if(photoViewId==v.getId()){
						if(user.getPhoto()!=null && user.getPhoto().get(kk)!=null && user.getPhoto().get(kk).getThumb()!=null){
							selectThumb = user.getPhoto().get(kk);
							quickActionChangPhotoProfile.show(v);
						}else{
							quickActionUploadPhoto.show(v);							
						}
						
						pictureOrder = kk;
						break;
					}
					kk++;
				}
			}else{
				// The main image always opens the upload menu, with the current thumbnail as the
				// selection, so its id becomes the upload id.
				selectThumb = user.getThumbnail();
				if(selectThumb!=null)home.log("Select User id "+selectThumb.getId());
				quickActionUploadPhoto.show(v);
				
				pictureOrder = 0;
			}
			
		}
	};
	
	
	
	/**
	 * Sends the whole edited user; only a Response with success 1 stores it locally and shows the
	 * confirmation.
	 */
	private void updateProfile(){
		Ajax.UpdateProfile(user, getActivity(), new Callback<Object>() {			
			@Override
			public void response(Object t) {
				// Hides a progress view with this id when any reply arrives.
				aq.id(R.id.register_layout_parent_progress).gone();
				if(t instanceof String){
					if(((String)t).equals("error")){
						home.showAlert(Style.ALERT, R.string.profile_dialog_alert_update_error);
					}
				} else if(t instanceof Response) {
					final Response res = (Response) t;					
					if(res.getSuccess() == 1){
						saveMyself.run();
						Utils.dialogMessage(getActivity(), 
								getResources().getString(R.string.register_user_alert_title),
								getResources().getString(R.string.profile_dialog_alert_update_success, user.getName()), 0, 0, new DialogAction<View>() {
																		
									@Override
									public void onClickAction(View t) {
										// Clears the changed-contacts mark once the user dismisses
										// the success dialog.
										user.setUpdateContact(false);										
									}
								}, null);
					}else{
						// Server message shown for any other success value.
						home.showAlert(Style.ALERT, res.getMessage());
					}
					
				}
			}
		});
		
		
	}
	
	
	/**
	 * Shows the progress bar for the slot in pictureOrder and uploads the file; a Thumbnails reply
	 * triggers a full reload from the server.
	 */
	private  void uploadPhoto(File file,final int upload_id){
		int resProgressId = 0;
		// Clears the click handler on the view with id userPicture.
		aq.id(R.id.userPicture).clicked(null);
		// The file must exist as a regular file; otherwise only an alert is shown.
		if(file!=null && file.isFile()){
			if(pictureOrder == 0){
				resProgressId = R.id.userPictureProgressBar;
			}else{
				resProgressId = PHOTO_VIEW_PROGRESSBAR[pictureOrder-1];
				@SuppressWarnings("unused")
				int i = PHOTO_VIEW[pictureOrder-1];
			}
			
			aq.id(resProgressId).visible();
			String txt = UUID.randomUUID().toString();
			final int progressBarId = resProgressId;
			// Passes the user id, the upload id from the menu and the progress bar id along with
			// the file.
			Ajax.Upload(file, user.getId(), upload_id, null, 1, resProgressId, getActivity(), new Callback<Object>() {			
				@Override
				public void response(Object t) {
					// Any String reply hides the bar, but only "error" raises an alert.
					if(t instanceof String){
						String s = (String)t;
						if(s.equals("error"))home.showAlert(Style.ALERT, R.string.register_user_alert_upload_picture);
						aq.id(progressBarId).gone();
						home.log(s);
						
					}else if(t instanceof Thumbnails){
							aq.id(progressBarId).gone();
							Thumbnails thumb = (Thumbnails) t;
							if(thumb!=null){
								// Success clears the slots and reloads, so every photo is redrawn
								// from server data.
								thumbnail = thumb;
								clearPhoto();
								loadContact();									
								setEditBtn();
							}
						}
				}
			});
		}else{
			home.showAlert(Style.ALERT, R.string.register_user_alert_upload_picture);
		}
	}
	
	//@ Implement  from Home Activity select image status
	public void actionAfterTakePicture(){		
		home.log("Fragment Take picture");
	}
	/**
	 * Only logs; uploading waits for actionAfterEditImage.
	 */
	public void actionAfterSelectFromGallery(String filename){
		home.log("Fragment select picture");
	}
	/**
	 * A given file name is uploaded as is; without one, the host's image path is resized by
	 * Utils.resizeBitmap first, and with neither an alert is shown.
	 */
	public void actionAfterEditImage(String filename , int upload_id){			
		if(filename!=null){
			uploadPhoto( new File(filename),upload_id);			
		}else{
			if(home.getImagePath()!=null){
				File reImage = Utils.resizeBitmap(new File(home.getImagePath()));
				uploadPhoto(reImage,upload_id);
			}
			else home.showAlert(Style.ALERT, R.string.register_user_alert_upload_picture);
		}
	}	
	
	
	/**
	 * Asks for confirmation, then deletes the photo in selectThumb; on success the slots are
	 * reloaded after the user dismisses the alert.
	 */
	private void deletePhoto(){
		Utils.dialogMessage(getActivity(), 
				getActivity().getResources().getString(R.string.register_user_alert_title),
				getResources().getString(R.string.profile_dialog_photo_delete), R.string.yes, R.string.no,new DialogAction<View>(){
					@Override
					public void onClickAction(View t) {
						ringProgressDialog = ProgressDialog.show(getActivity(), 
						        getActivity().getResources().getString(R.string.profile_dialog_photo_delete_progress_title),getActivity().getResources().getString(
									R.string.profile_dialog_photo_delete_progress_body), true); 
							// selectThumb was set by clickPhoto when the full menu opened, which
							// only happens for a slot holding a photo.
							Ajax.DeleteImage(selectThumb.getId(), getActivity(),new Callback<Object>() {			
								@Override
								public void response(Object t) {
									ringProgressDialog.dismiss();
									if(t instanceof String){
										if(((String)t).equals("error")){
											Utils.dialogAlert(getActivity(), R.string.profile_dialog_photo_delete_alert_error);
										}
									} else if(t instanceof Response) {
										Response res = (Response) t;
										if(res!=null && res.getSuccess() ==1){
											Utils._dialogAlert(getActivity(), R.string.profile_dialog_photo_delete_alert_success, new DialogAction<View>() {																		
												@Override
												public void onClickAction(View t) {
														clearPhoto();
														loadContact();
														setEditBtn();
												}
											});
										}else Utils.dialogAlert(getActivity(), R.string.profile_dialog_photo_delete_alert_error);
									}
								}
							});
					}
					
				}, new DialogAction<View>(){
					@Override
					public void onClickAction(View t) {
																			
					}
				});
		
		
		
	}
	
	
	/**
	 * Asks the server to make the selected photo the profile picture; success reloads at once
	 * without an extra alert.
	 */
	private void changePictureProfile(){
		ringProgressDialog = ProgressDialog.show(getActivity(), 
		        getActivity().getResources().getString(R.string.profile_dialog_photo_change_profile_progress_title),getActivity().getResources().getString(
					R.string.profile_dialog_photo_change_profile_progress_body), true); 
			
		Ajax.ChangePicture(selectThumb, getActivity(),new Callback<Object>() {			
			@Override
			public void response(Object t) {
				ringProgressDialog.dismiss();
				if(t instanceof String){
					if(((String)t).equals("error")){
						Utils.dialogAlert(getActivity(), R.string.profile_dialog_photo_change_profile_alert_error);
					}
				} else if(t instanceof Response) {
					Response res = (Response) t;
					if(res!=null && res.getSuccess() ==1){						
						clearPhoto();
						loadContact();
						setEditBtn();
					}else Utils.dialogAlert(getActivity(), R.string.profile_dialog_photo_change_profile_alert_error);
				}else  Utils.dialogAlert(getActivity(), R.string.profile_dialog_photo_change_profile_alert_error);
			}
		});
		
	}
	
	/**
	 * Shared by photo delete, picture change and account delete; each callback dismisses the
	 * dialog last stored here.
	 */
	private ProgressDialog ringProgressDialog;
	
	/**
	 * After confirmation, deletes the account on the server; on success it stops the chat service
	 * if running, clears the stored member and returns to the splash screen once the alert is
	 * dismissed.
	 */
	private void deleteAccount(){
		Utils.dialogMessage(getActivity(),
				getActivity().getResources().getString(R.string.register_user_alert_title),
				getActivity().getResources().getString(R.string.profile_dialog_delete_my_account,user.getName()),
				R.string.yes, R.string.no, new DialogAction<View>() {										
					@Override
					public void onClickAction(View t) {
						ringProgressDialog = ProgressDialog.show(getActivity(), 
						        getActivity().getResources().getString(R.string.profile_dialog_photo_change_profile_progress_title),getActivity().getResources().getString(
									R.string.profile_dialog_delete_my_account_processing), true);						
						 Ajax.DeleteAccount(getActivity(), user.getId(), new Callback<Object>() {							
							@Override
							public void response(Object t) {
								ringProgressDialog.dismiss();
								if(t instanceof String){
									if(((String)t).equals("error")) Utils.dialogAlert(getActivity(), R.string.profile_dialog_delete_my_account_error);
								}else if(t instanceof Response){
									Response res = (Response) t;
									if(res!=null && res.getSuccess() == 1){
										if (isMyServiceRunning(ChatServices.class)) getActivity().stopService(new Intent(getActivity(),ChatServices.class));
										Storage.getInstatnce(getActivity()).clearUser();
										Utils._dialogAlert(getActivity(), R.string.profile_dialog_delete_my_account_success, new DialogAction<View>(){
											@Override
											public void onClickAction(View t) {
												startActivity(new Intent(getActivity(),SplashScreenActivity.class));
												getActivity().finish();
											}
										});
									}else{
										Utils.dialogAlert(getActivity(), R.string.profile_dialog_delete_my_account_error);
									}
								} else  Utils.dialogAlert(getActivity(), R.string.profile_dialog_delete_my_account_error);
							}
						});
					}
			}, new DialogAction<View>() {
					@Override
					public void onClickAction(View t) {
				}
		});
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Tagged views are contact buttons; untagged ones are the edit buttons from setEditBtn.
		if(v.getTag()!=null)onClickContact(v);
		else onClickItemAction(v);
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Long clicks are consumed only for contact buttons.
		boolean flag = false;;
		if(v.getTag()!=null){
			onLongClickContact(v);
			flag = true;
		}
		return flag;
	}
	
	
	
	/**
	 * Password change dialog that builds and shows itself on construction, validates the three
	 * fields locally, calls Ajax.ChangePassword and, on success, clears the stored member and
	 * sends the user to login.
	 */
	@SuppressLint("NewApi")
	public static class DialogChangePassword implements OnClickListener{
		private Context context;
		private Dialog dialog;
		private User user;
		
		ProgressBar titleProgress;		
		LinearLayout warning;
		TextView textWarning;
		/**
		 * Old password, new password and its confirmation, read only when OK is pressed.
		 */
		EditText oldPass,newPass,newConfirm;
		Button btnOk , btnCancel;
		
		public DialogChangePassword(Context context,User user) {
			this.context = context;
			this.user = user;
			dialog = new Dialog(context,R.style.DialogNoTitle);	
			initDialog();
		}

		private void initDialog(){			 
				dialog.setContentView(R.layout.dialog_change_password);
				dialog.setCancelable(true);
				dialog.show();
				// Sized after show, like the contact dialog, to the default dialog width.
				dialog.getWindow().setLayout((int) context.getResources().getDimension(R.dimen.dialog_default_width), LayoutParams.WRAP_CONTENT);
				dialog.getWindow().setDimAmount(0.7f);
				
				titleProgress= (ProgressBar) dialog.findViewById(R.id.dialogCHPProgress);
				warning= (LinearLayout) dialog.findViewById(R.id.dialogCHPWarn);
				
				textWarning= (TextView) dialog.findViewById(R.id.dialogCHPTextWarn);
				oldPass= (EditText) dialog.findViewById(R.id.dialogCHPOldPass);
				newPass= (EditText) dialog.findViewById(R.id.dialogCHPNewPass);
				newConfirm= (EditText) dialog.findViewById(R.id.dialogCHPNewPassConfirm);
				
				btnOk = (Button) dialog.findViewById(R.id.dialogCHPBtnOk);
				btnCancel = (Button) dialog.findViewById(R.id.dialogCHPBtnCanel);
				
				btnOk.setOnClickListener( this);
				btnCancel.setOnClickListener(this);
		}
		
		
		@Override
		public void onClick(View v) {		
			// The two checks are independent; each id triggers only its own action.
			if(v.getId() == R.id.dialogCHPBtnOk)sendChangePass();
			if(v.getId() == R.id.dialogCHPBtnCanel)dialog.cancel();
		}
		
		/**
		 * Three display states: idle, loading with the title spinner, and warning with the message
		 * box.
		 */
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
		 * Accepts literal text or a string resource id; any other type shows the warning box with
		 * the previous text.
		 */
		private void statusWorning(Object obj){
			titleProgress.setVisibility(View.GONE);
			warning.setVisibility(View.VISIBLE);
			if(obj instanceof String) textWarning.setText((String)obj);
			else  if(obj instanceof Integer) textWarning.setText( (Integer) obj);
		}
		
		
		/**
		 * Checks run in order: old filled, new filled, new at least 4 characters, confirmation
		 * equal; the first failure shows its warning and nothing is sent, e.g. a new password
		 * "abc" gets the length warning.
		 */
		private void sendChangePass(){
			String old = oldPass.getText().toString();
			String pass = newPass.getText().toString();
			String repass = newConfirm.getText().toString();
			
			
			//@ Check Old Password is filled in
			if(old !=null  && !old.equals("")){
				if(pass !=null  && !pass.equals("")){
					//@ check password length				
					if(pass.length() < 4){
						statusWorning(R.string.register_user_alert_user_pass);								
					 }else{
						 if(!repass.equals(pass)){
							 statusWorning(R.string.profile_dialog_alert_new_password_confirm);
						 }					 
						 else{
							 // Clears any earlier warning before showing the spinner.
							 statusNormal();
							 statusLoading();
							 Ajax.ChangePassword(context,user.getId(), old, pass, new Callback<Object>() {
								
								@Override
								public void response(Object t) {
									
									// Resets the spinner before showing the outcome.
									statusNormal();
									if(t instanceof String){
										if(((String)t).equals("error"))statusWorning(R.string.profile_dialog_alert_change_password_error) ;
									}else if(t instanceof Response){
										Response res = (Response) t;
										if(res!=null){
											// Success closes this dialog and opens the
											// confirmation that logs the user out.
											if(res.getSuccess() ==1){
												dialog.cancel();		
												newDialog();									
											}else{
												// Server message when present, otherwise the generic
												// change-password error.
												statusWorning(res.getMessage()!=null? res.getMessage():context.getResources().getString(R.string.profile_dialog_alert_change_password_error) );
												
												
											}
											
										}
									
									}else statusWorning(R.string.profile_dialog_alert_change_password_error);
								}
							});
						 }
					 }		
							
				
				}else{
					statusWorning(R.string.profile_dialog_alert_new_password);
				}		
			
			}
			else   statusWorning(R.string.profile_dialog_alert_old_password);
		}
		/**
		 * On OK the stored member is cleared; finishing and starting login happen only when the
		 * context is an Activity.
		 */
		private void newDialog(){
			 
			 Utils.dialogMessage(context,
					 context.getResources().getString(R.string.register_user_alert_title), 
					 context.getResources().getString(R.string.profile_dialog_alert_change_password_success),
					 0, 0,new DialogAction<View>() {
						@Override
						public void onClickAction(View t) {
								Storage.getInstatnce(context).clearUser();								
								if(context instanceof Activity){
									Activity ac= (Activity) context;
									if(ac!=null){
										ac.finish();
										ac.startActivity(new Intent(ac,LoginActivity.class));
									}
								}
							}
						}, null);
			 }
	}
	
	
	/**
	 * Scans running services for one whose class name matches; getRunningServices is deprecated,
	 * and on newer Android versions it lists only the caller's own services, which still covers
	 * ChatServices here.
	 */
	@SuppressWarnings("deprecation")
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
}
