/*
 * Switches one container between fragments through setFragment, which the action bar, the back
 * key, incoming intents and the fragments themselves all call. At creation it sets up the action
 * bar and the banner. For a stored user it also tells the server the user has started and binds
 * ChatServices, which the chat fragments reach through getChatServices once the connection
 * arrives. The user-list and search fields outlive the fragments that fill them. Photo picking
 * runs in steps: takePicture or choosePicture records the slot and file, onActivityResult starts
 * the crop, and the crop result goes to the profile edit fragment if one is still alive.
 */
package com.Albelio.hakhu.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.Albelio.hakhu.Fragment.ChatUserFragment;
import com.Albelio.hakhu.Fragment.HomeFragment;
import com.Albelio.hakhu.Fragment.PrivateChatFragment;
import com.Albelio.hakhu.Fragment.ProfileEditFragment;
import com.Albelio.hakhu.Fragment.ProfileViewFragment;
import com.Albelio.hakhu.Fragment.PublicChatFragment;
import com.Albelio.hakhu.Fragment.ResultSearchFragment;
import com.Albelio.hakhu.Fragment.SearchFragment;
import com.Albelio.hakhu.items.Users;
import com.Albelio.hakhu.ui.ActionBarCompat;
import com.Albelio.hakhu.utility.Ajax;
import com.Albelio.hakhu.utility.ChatServices;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The hub of the app: one container that shows every fragment, the action bar that switches
 * between them, and the bound chat service the chat fragments use.
 */
public class HomeActivity extends FragmentActivity {
	/**
	 * Intent extra with the Utils.FRAGMENT_* value to open first; the other extras become that
	 * fragment's arguments.
	 */
	public static String START_FRAGMENT = "start_fragment";
	public static String ANOTHER_PROFILE = "another_profile";
	public static String FROM_FRAGMENT = "from_fragment";
	/**
	 * Key under which setFragment puts the stored user into the profile edit fragment's arguments.
	 */
	public static String MY_PROFILE = "my_profile";

	private ActionBarCompat ac;
	private Handler mHandler;
	/**
	 * The fragment last committed by setFragment; null until the first switch succeeds. The back
	 * key and both clear methods compare against it.
	 */
	private Fragment currentFragment;
	/**
	 * Held so the edit fragment can be handed camera, gallery and crop results, and so the clear
	 * methods can drop these references once their views are gone.
	 */
	private ProfileViewFragment profileViewFragment;
	private ProfileEditFragment profileEditFragment;

	// Kept here so the fragments find their lists again when they are shown anew.
	private Users listUser;
	private Users listNewUser;
	private int listUserPosition;
	/**
	 * Starts as an empty Users, so getSearchUser returns non-null until a caller sets null.
	 */
	private Users searchUser = new Users();

	private ChatServices chatServices;
	/**
	 * True only when bindService returned true; onDestroy unbinds only then, because unbinding a
	 * connection that was never bound throws IllegalArgumentException.
	 */
	private boolean isBound = false;

	private String imagePath;
	private String imageFileName;
	/**
	 * The slot passed to takePicture or choosePicture, handed back with the crop result so the
	 * fragment knows which photo the new image replaces.
	 */
	private int uploadId;

	/**
	 * A null binder (no service behind the bind) leaves the service unconnected.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder != null) {
				// The local binder gives the running service object itself; until this runs,
				// isServiceConnected stays false.
				chatServices = ((ChatServices.LocalBinder) binder).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// isBound stays true here, so onDestroy still unbinds.
			chatServices = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Created on the main thread, so work posted to it through getmHandler runs there.
		mHandler = new Handler();
		initActionBar();
		initAdmobBanner();
		// Without a stored user nothing is bound and chatServices stays null; setFragment keeps
		// the chat screens away from such a user.
		if (isHasLogin()) {
			Ajax.UserStart(this, Storage.getInstatnce(this).getUserInfo().getId());
			isBound = bindService(new Intent(this, ChatServices.class), mConnection, Context.BIND_AUTO_CREATE);
		}
		showStartFragment(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so a later getIntent returns this intent rather than the one that created the
		// activity.
		setIntent(intent);
		showStartFragment(intent);
	}

	private void showStartFragment(Intent intent) {
		Bundle extras = intent.getExtras();
		// A missing START_FRAGMENT extra opens the home fragment.
		setFragment(intent.getIntExtra(START_FRAGMENT, Utils.FRAGMENT_HOME), extras);
		// A start fragment that needs a sign-in, or has no fragment, leaves the home fragment.
		if (currentFragment == null) {
			// currentFragment is null only for the first intent; after onNewIntent, a refused
			// start keeps whatever fragment is already shown.
			setFragment(Utils.FRAGMENT_HOME, extras);
		}
	}

	private void initActionBar() {
		ac = (ActionBarCompat) findViewById(R.id.actionbar);
		// Each screen item passes a null bundle, so its fragment starts without arguments; the
		// profile item still gets the stored user added in setFragment.
		ac.addActionItem(R.drawable.ic_action_home, new ActionBarCompat.Action() {
			@Override
			public void onActionClick(View v) {
				setFragment(Utils.FRAGMENT_HOME, null);
			}
		});
		ac.addActionItem(R.drawable.ic_action_search, new ActionBarCompat.Action() {
			@Override
			public void onActionClick(View v) {
				setFragment(Utils.FRAGMENT_SEARCH, null);
			}
		});
		ac.addActionItem(R.drawable.ic_action_group_chat, new ActionBarCompat.Action() {
			@Override
			public void onActionClick(View v) {
				setFragment(Utils.FRAGMENT_GROUPCHAT, null);
			}
		});
		ac.addActionItem(R.drawable.ic_action_chat_user, new ActionBarCompat.Action() {
			@Override
			public void onActionClick(View v) {
				setFragment(Utils.FRAGMENT_CHAT_USER, null);
			}
		});
		ac.addActionItem(R.drawable.ic_action_profile, new ActionBarCompat.Action() {
			@Override
			public void onActionClick(View v) {
				setFragment(Utils.FRAGMENT_PROFILE_EDIT, null);
			}
		});
		ac.addActionItem(R.drawable.ic_action_more, new ActionBarCompat.Action() {
			@Override
			public void onActionClick(View v) {
				dialogMore();
			}
		});
	}

	private void initAdmobBanner() {
		// A default request with no targeting.
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		AdRequest adRequest = adBuilder.build();
		AdView adView = (AdView) findViewById(R.id.admobBanner);
		adView.loadAd(adRequest);
	}

	/**
	 * Shows the fragment for a Utils.FRAGMENT_* value with the bundle as its arguments. Group
	 * chat, conversations, private chat and the own profile ask a signed-out user to sign in
	 * instead. A value without a fragment does nothing.
	 */
	public void setFragment(int fragment, Bundle bundle) {
		// Checked first, so a refused switch leaves currentFragment, the title and the container
		// unchanged. Example: the profile item tapped while signed out only shows the sign-in
		// dialog and returns.
		if ((fragment == Utils.FRAGMENT_GROUPCHAT || fragment == Utils.FRAGMENT_CHAT_USER
				|| fragment == Utils.FRAGMENT_CHAT || fragment == Utils.FRAGMENT_PROFILE_EDIT)
				&& !isHasLogin()) {
			dialogAlertLogin();
			return;
		}
		Fragment f = null;
		int title = 0;
		if (fragment == Utils.FRAGMENT_HOME) {
			f = new HomeFragment();
			title = R.string.home_title_home;
		} else if (fragment == Utils.FRAGMENT_PROFILE_VIEW) {
			profileViewFragment = new ProfileViewFragment();
			f = profileViewFragment;
			title = R.string.home_title_profile;
		} else if (fragment == Utils.FRAGMENT_PROFILE_EDIT) {
			// The action bar passes null, so a bundle is made here; a bundle the caller gave is
			// changed in place.
			if (bundle == null) {
				bundle = new Bundle();
			}
			// The user as stored at this moment, not as fetched from the server.
			bundle.putSerializable(MY_PROFILE, Storage.getInstatnce(this).getUserInfo());
			profileEditFragment = new ProfileEditFragment();
			f = profileEditFragment;
			title = R.string.home_title_profile;
		} else if (fragment == Utils.FRAGMENT_CHAT) {
			f = new PrivateChatFragment();
			title = R.string.home_title_chat;
		} else if (fragment == Utils.FRAGMENT_GROUPCHAT) {
			f = new PublicChatFragment();
			title = R.string.home_title_group_chat;
		} else if (fragment == Utils.FRAGMENT_SEARCH) {
			f = new SearchFragment();
			title = R.string.home_title_search;
		} else if (fragment == Utils.FRAGMENT_SEARCH_RESULT) {
			f = new ResultSearchFragment();
			title = R.string.home_title_search_result;
		} else if (fragment == Utils.FRAGMENT_CHAT_USER) {
			f = new ChatUserFragment();
			title = R.string.home_title_chat_user;
		}
		// Reached by a value outside the chain, which leaves everything as it was.
		if (f == null) {
			return;
		}
		f.setArguments(bundle);
		currentFragment = f;
		ac.setHomeTitleResId(title);
		// State loss is allowed because a notification can bring a new intent while the
		// activity's state is already saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.homeFragmentContainer, f).commitAllowingStateLoss();
		// Runs the replace now, so when this returns the old fragment's onDestroyView, and with it
		// the clear methods, has already run and the new fragment is in place.
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Called from the fragment's onDestroyView. A newer profile fragment that already replaced it
	 * is kept.
	 */
	public void clearProfileViewFragment() {
		// Example: leaving a profile for the search screen first sets currentFragment to the
		// search fragment, so this reference no longer matches and is dropped. Opening one profile
		// from another assigns the new one before the old view is destroyed, so it matches and
		// stays.
		if (profileViewFragment != currentFragment) {
			profileViewFragment = null;
		}
	}

	/**
	 * onActivityResult hands photos only to a non-null profileEditFragment, so a result arriving
	 * after the edit screen is gone is not delivered.
	 */
	public void clearProfileEditFragment() {
		if (profileEditFragment != currentFragment) {
			profileEditFragment = null;
		}
	}

	/**
	 * A profile opened from the search results goes back to the results, any other fragment to
	 * the home fragment, and the home fragment leaves the app.
	 */
	@Override
	public void onBackPressed() {
		// Only a profile view whose getStateFragment is the search result goes back to the
		// results.
		if (currentFragment instanceof ProfileViewFragment
				&& ((ProfileViewFragment) currentFragment).getStateFragment() == Utils.FRAGMENT_SEARCH_RESULT) {
			setFragment(Utils.FRAGMENT_SEARCH_RESULT, null);
		} else if (currentFragment == null || currentFragment instanceof HomeFragment) {
			// The default behaviour finishes the activity.
			super.onBackPressed();
		} else {
			setFragment(Utils.FRAGMENT_HOME, null);
		}
	}

	@SuppressLint("NewApi")
	private void dialogMore() {
		final Storage storage = Storage.getInstatnce(this);
		String[] menu = {getResources().getString(R.string.home_menu_about),
				getResources().getString(R.string.home_menu_manual),
				getResources().getString(storage.isEnableSound() ? R.string.home_menu_sound_on : R.string.home_menu_sound_off)};
		// This themed constructor needs API level 11, hence the NewApi suppression.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogNoBG);
		builder.setTitle(R.string.home_menu_more).setItems(menu,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							startActivity(new Intent(HomeActivity.this, AboutActivity.class));
						} else if (which == 1) {
							startActivity(new Intent(HomeActivity.this, ManualActivity.class));
						} else if (which == 2) {
							storage.setSettingSoundAlert(!storage.isEnableSound());
						}
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Signed in means a user is stored; LoginActivity stores it before it opens this activity.
	 */
	public boolean isHasLogin() {
		return Storage.getInstatnce(this).isSigned();
	}

	public void dialogAlertLogin() {
		// Yes opens LoginActivity over this one; no only closes the dialog.
		Utils.dialogMessage(this,
				getResources().getString(R.string.register_user_alert_title),
				getResources().getString(R.string.home_dialog_login), 0, 0,
				new Utils.DialogAction<View>() {
					@Override
					public void onClickAction(View view) {
						startActivity(new Intent(HomeActivity.this, LoginActivity.class));
					}
				}, new Utils.DialogAction<View>() {
					@Override
					public void onClickAction(View view) {
					}
				});
	}

	public void dialogLogout() {
		Utils.dialogMessage(this,
				getResources().getString(R.string.register_user_alert_title),
				getResources().getString(R.string.home_dialog_logout), R.string.yes, R.string.no,
				new Utils.DialogAction<View>() {
					@Override
					public void onClickAction(View view) {
						stopService(new Intent(HomeActivity.this, ChatServices.class));
						// Notifications are cancelled through the service's notifier while it is
						// connected; otherwise all of the app's notifications are cancelled
						// through the system manager.
						if (isServiceConnected()) {
							getChatServices().getNotifyMsg().CancelAllNotification();
						} else {
							((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
						}
						// The stored user is cleared before LoginActivity opens, so isHasLogin is
						// false from here on; finish then leads to onDestroy, which unbinds the
						// service.
						Storage.getInstatnce(HomeActivity.this).clearUser();
						startActivity(new Intent(HomeActivity.this, LoginActivity.class));
						finish();
					}
				}, new Utils.DialogAction<View>() {
					@Override
					public void onClickAction(View view) {
					}
				});
	}

	public boolean isServiceConnected() {
		// Binding is asynchronous, so this can be false just after onCreate even for a signed-in
		// user; getChatServices returns null until then, so callers check this first.
		return chatServices != null;
	}

	public ChatServices getChatServices() {
		return chatServices;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void log(String text) {
		Log.d("CHK", text);
	}

	public void showAlert(Style style, int text) {
		// Croutons appear inside the homeAlert view group, not over the whole window.
		Crouton.makeText(this, text, style, R.id.homeAlert).show();
	}

	public void showAlert(Style style, String text) {
		Crouton.makeText(this, text, style, R.id.homeAlert).show();
	}

	public Users getListUser() {
		return listUser;
	}

	public void setListUser(Users listUser) {
		this.listUser = listUser;
	}

	public Users getListNewUser() {
		return listNewUser;
	}

	public void setListNewUser(Users listNewUser) {
		this.listNewUser = listNewUser;
	}

	public int getListUserPosition() {
		return listUserPosition;
	}

	public void setListUserPosition(int listUserPosition) {
		this.listUserPosition = listUserPosition;
	}

	public Users getSearchUser() {
		return searchUser;
	}

	public void setSearchUser(Users searchUser) {
		this.searchUser = searchUser;
	}

	/*************************** Photos for ProfileEditFragment ***************************/

	@SuppressLint("SimpleDateFormat")
	public void takePicture(int uploadId) {
		// Stored for the crop result; if several calls are made before a result returns, only the
		// last slot counts.
		this.uploadId = uploadId;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
		String timeStamp = formatter.format(new Date());
		// Kept because the camera writes to the file given as EXTRA_OUTPUT and its result intent
		// need not carry the image, so onActivityResult finds the picture by this name.
		imageFileName = timeStamp + ".png";
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(RegisterActivity.getFileImagePath(imageFileName)));
		startActivityForResult(takePictureIntent, RegisterActivity.CAPTURE_RESULT);
	}

	public void choosePicture(int uploadId) {
		this.uploadId = uploadId;
		Intent pickPhoto = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickPhoto.setType("image/*");
		// The chosen image comes back as a content URI in the result data, which
		// RegisterActivity.getPath turns into a file path.
		startActivityForResult(pickPhoto, RegisterActivity.CHOOSE_PHTOT_RESULT);
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public String getImagePath() {
		return imagePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery both lead to the crop; the crop result goes to the profile edit
		// fragment, which uploads it.
		if (requestCode == RegisterActivity.CAPTURE_RESULT && resultCode == RESULT_OK) {
			File file = RegisterActivity.getFileImagePath(imageFileName);
			imagePath = file.getAbsoluteFile().getAbsolutePath();
			if (profileEditFragment != null) {
				// The fragment learns of the new picture before the crop starts.
				profileEditFragment.actionAfterTakePicture();
			}
			RegisterActivity.cropImage(this, imagePath);
		} else if (requestCode == RegisterActivity.CHOOSE_PHTOT_RESULT && resultCode == RESULT_OK) {
			imagePath = RegisterActivity.getPath(this, data.getData());
			if (profileEditFragment != null) {
				profileEditFragment.actionAfterSelectFromGallery(imagePath);
			}
			RegisterActivity.cropImage(this, imagePath);
		} else if (requestCode == RegisterActivity.CUSTOM_IMAGE && resultCode == RESULT_OK) {
			if (profileEditFragment != null) {
				// The crop result carries its file path in the image-path extra; without data the
				// fragment gets null along with the slot number.
				profileEditFragment.actionAfterEditImage(data != null ? data.getStringExtra("image-path") : null, uploadId);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Removes pending croutons so none is shown for this destroyed activity.
		Crouton.cancelAllCroutons();
		if (isBound) {
			unbindService(mConnection);
			isBound = false;
		}
		super.onDestroy();
	}
}
