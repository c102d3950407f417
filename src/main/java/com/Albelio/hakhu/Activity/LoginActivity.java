/*
 * Runs the login screen. Sign-in sends the typed email and password through Ajax.Signin; a
 * successful User reply is copied into local storage, the chat service is restarted and the home
 * screen opens. Forgot password opens a dialog that checks the email format before calling
 * Ajax.ForgetPassword, and register goes to the agreement screen. Failures show as croutons inside
 * the loginAlert view, which are cancelled on destroy.
 */
package com.Albelio.hakhu.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.ui.ActionBarCompat;
import com.Albelio.hakhu.utility.Ajax;
import com.Albelio.hakhu.utility.ChatServices;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class LoginActivity extends Activity{ 
  public static String LOGIN_SUCCESS = "success";
  private ActionBarCompat ac;
  private AQuery aq;
  private ProgressDialog ringProgressDialog ; 
  private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both read and write are requested together, though only write is checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
  /**
   * Reads both fields. Only when both are non-empty is the server indicator shown and the sign-in
   * request sent.
   */
  private View.OnClickListener clickSignin = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		String email = aq.id(R.id.loginEmail).getText().toString();
		String pass = aq.id(R.id.loginPass).getText().toString();
		// If either field is empty the click does nothing and shows no alert.
		if(email != null && pass != null && !email.equals("") && !pass.equals("")){
			// The loginServer view shows while the request runs and is hidden first thing in the
			// callback, whatever the reply.
			aq.id(R.id.loginServer).visible();
			Ajax.Signin(email, pass, LoginActivity.this, new Ajax.Callback<Object>() {
				
				@Override
				public void response(Object t) {
					aq.id(R.id.loginServer).gone();
					// The reply is typed Object. The String "error" shows the response alert and
					// any other String shows nothing. A User with success 1 logs in and any other
					// User shows the fail alert. Anything else, null included, shows the unknown
					// alert.
					if(t instanceof String){
						if(((String)t).equals("error"))
							showAlert(R.string.login_alert_signin_reponse);
					}else if(t instanceof User){
						User u = (User)t;
						if(u != null && u.getSuccess() == 1){
							/// login succes here
							User user = new User();
							user.setId(u.getId());
							user.setEmail(u.getEmail());
							user.setName(u.getName());
							user.setThumbnail(u.getThumbnail());
							//Store user information to local db
							Storage.getInstatnce(LoginActivity.this).setUserInfo(user);
							
							// Stop chat services if already running
							if(isMyServiceRunning(ChatServices.class)){
								stopService(new Intent(LoginActivity.this,ChatServices.class));
							}
							// The service is started by action with the package set, the same way
							// HakhuApplication starts it for a stored user.
							Intent service = new Intent("com.Albelio.hakhu.ChatServices").setPackage("com.Albelio.hakhu");
							startService(service);
							gotoHome();
						}else{						
							showAlert(R.string.login_alert_signin_fail);
						}
					}else{
						showAlert(R.string.login_alert_signin_unknow);
					}
					
				}
			});
		}
	
	}
};
private View.OnClickListener clickForgetPassword = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		dialogForgotPassword();
	}
};
private View.OnClickListener clickRegister = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// Registration goes through the agreement screen first. Finishing takes login off the back
		// stack.
		Intent i = new Intent(LoginActivity.this,AgreementActivity.class);
		startActivity(i);
		finish();
	}
};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initActionBar();
		initAdmobBanner();
		aq = new AQuery(this);
		initUI();
		// This runs on every creation and prompts only when write permission is missing. Sign-in
		// does not wait for the answer.
		verifyStoragePermissions(this);
	}
	  private void initActionBar() {
		    ac = (ActionBarCompat) findViewById(R.id.actionbar);
		    ac.setHomeTitleResId(R.string.action_bar_login_title);
		    ac.setHomeTitleSize((int)getResources().getDimension(R.dimen.font_xlarge));
		  }
	  
	private void initUI(){
		aq.id(R.id.btnSignin).clicked(clickSignin);
		aq.id(R.id.btnForgotPass).clicked(clickForgetPassword);
		aq.id(R.id.btnToRegister).clicked(clickRegister);
		
	}
	  private void gotoHome(){
		  Intent i = new Intent(this,HomeActivity.class);
		  i.putExtra(Utils.LOGIN_STATUS, true);
		  startActivity(i);
		  finish();
	  }
	  
	  @SuppressLint("NewApi")
	private void dialogForgotPassword() {
		  	final Dialog dialog = new Dialog(this, R.style.DialogNoTitle);
			dialog.setContentView(R.layout.dialog_input);
			dialog.setCancelable(true);
			dialog.show();
	     // The width is fixed to the dialog_default_width dimension in pixels and the height wraps
	     // the content. The screen behind is dimmed to 0.70.
	     dialog.getWindow().setLayout((int)this.getResources().getDimension(R.dimen.dialog_default_width), ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setDimAmount(0.70f);
			((TextView)dialog.findViewById(R.id.dialogTitle)).setText(R.string.login_forgot_password);
			((TextView)dialog.findViewById(R.id.dialogDescription)).setText(R.string.login_forgot_password_description);
			final EditText input = (EditText) dialog.findViewById(R.id.dialogInput);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			input.setHint("Email");
			Button btnOk = (Button) dialog.findViewById(R.id.dialogBtnOk);
			Button btnCancel = (Button) dialog.findViewById(R.id.dialogBtnCanel);
			btnOk.setText(R.string.send_forget_password);
			btnCancel.setText(R.string.cancel);
			// add clicked
		
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String text = input.getText().toString();
					// A valid address closes the dialog and sends the request. An invalid one
					// shows an alert and leaves the dialog open for another try.
					if(text != null && isValidEmail(text)){
						dialog.cancel();
						sendEmailPass(text);
					}else{
						Utils.dialogAlert(LoginActivity.this, R.string.login_dialog_forget_password_verify_email);
					}
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
	}
	  
	private boolean isValidEmail(String text){
			  String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
	                  + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			  return text.matches(emailRegex);
		  }
	
	private void sendEmailPass(String email){
   	// The indeterminate progress dialog stays until the callback dismisses it. Its title and
   	// message reuse profile strings.
   	ringProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.profile_dialog_photo_change_profile_progress_title), getResources().getString(R.string.profile_dialog_delete_my_account_processing), true);
		Ajax.ForgetPassword(this, email, new Ajax.Callback<Object>() {
			
			@Override
			public void response(Object t) {
				ringProgressDialog.dismiss();
				// No answer (the request failed or the server gave an error status) is no success.
				Utils.dialogAlert(LoginActivity.this, t == null ? R.string.login_alert_signin_reponse : R.string.login_dialog_forget_password_success);
			}
		});
	}
	
	 
	  
	  /**
	   * Takes either literal text or a string resource id and shows it as an ALERT crouton in the
	   * loginAlert view. Any other type is ignored.
	   */
	  private void showAlert(Object obj){
		  if(obj instanceof String){
			  String text = (String)obj;
			  Crouton.makeText(this, text, Style.ALERT, R.id.loginAlert).show();
		  }else if(obj  instanceof Integer){
			  Integer integer  = (Integer)obj;
			  Crouton.makeText(this, integer.intValue(), Style.ALERT, R.id.loginAlert).show();
		  }
	  }
	  
	  @Override
	protected void onDestroy() {
		// Queued croutons are cleared before the activity goes away.
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}
	  private void initAdmobBanner(){
	        // Build the ad request and load it into the banner
	        AdRequest.Builder adBuilder = new AdRequest.Builder();
	        AdRequest adRequest = adBuilder.build();
	       
			AdView adView =  (AdView) findViewById(R.id.admobBanner);
		    adView.loadAd(adRequest);
		  
		}
	  private boolean isMyServiceRunning(Class<?> serviceClass) {
		    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (serviceClass.getName().equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		    return false;
		}
	/**
	 * Only write permission is checked. If it is missing, both storage permissions are requested
	 * with REQUEST_EXTERNAL_STORAGE, and the answer comes back asynchronously.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}
}
