/*
 * Runs a sign-up screen where the user picks a profile photo, fills in personal details, edits a
 * grid of contact entries held in a User object, and submits it all. Click handlers on the form
 * views open pickers and dialogs that store each choice in a field such as sexNo, cityNo,
 * myCalendar or thumbnail. validateField later reads those fields, copies them into the User and
 * posts it through Ajax.SignUp. Photo work chains through onActivityResult by request code: a
 * camera shot or gallery pick goes to the crop screen, and the crop result goes to uploadPhoto,
 * which sets thumbnail. Errors and notices appear as Crouton banners inside the scroll area.
 */
package com.Albelio.hakhu.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import com.Albelio.hakhu.items.Thumbnails;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.items.User.Contact;
import com.Albelio.hakhu.ui.ActionBarCompat;
import com.Albelio.hakhu.utility.Ajax;
import com.Albelio.hakhu.utility.Ajax.Callback;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener,
		OnLongClickListener {
	/**
	 * Bundle key under which the pending camera file name survives recreation of the activity.
	 */
	public static String IMAGE_PATH = "image_path";
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart;
	 * each must stay distinct.
	 */
	public static int CAPTURE_RESULT = 10001;
	public static int CHOOSE_PHTOT_RESULT = 10002;
	public static int CUSTOM_IMAGE = 10003;
	private ActionBarCompat ac;
	private AQuery aq;
	private User user;
	/**
	 * Holds the chosen birthday and starts at the current moment until the date picker changes it.
	 */
	Calendar myCalendar;
	/**
	 * Fixed reference date, taken in initUI, that chkDate compares the birthday year against.
	 */
	Calendar myCalendarNow;
	SimpleDateFormat formatter;
	private String imagePath;
	private String imageFileName;
	private Thumbnails thumbnail;
	/**
	 * Number of contact cells per row in the contact grid built by initContact.
	 */
	public static int COLUNM = 5;
	/**
	 * Pixel width given to each contact cell, computed once in initUI from the screen width.
	 */
	private int colunmWidth;
	/**
	 * Start at values the choice dialogs never assign, since those assign at least 1;
	 * validateField rejects a value above its resource array's length or below zero.
	 */
	private int sexNo = 99;
	private int cityNo = 999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initActionBar();
		initAdmobBanner();
		aq = new AQuery(this);
		user = new User();
		// Restores the camera file name before any pending capture result is delivered to
		// onActivityResult.
		if (savedInstanceState != null) {
			imageFileName = savedInstanceState.getString(IMAGE_PATH);
		}
		// initUI must run after user is created, because initContact iterates the user's contact
		// list.
		initUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may return to a new instance, which needs the name of the file it wrote.
		outState.putString(IMAGE_PATH, imageFileName);
	}

	private void initActionBar() {
		ac = (ActionBarCompat) findViewById(R.id.actionbar);
		ac.setHomeTitleResId(R.string.login_btn_register);
		ac.setHomeTitleSize((int) getResources().getDimension(
				R.dimen.font_xlarge));
	}

	@SuppressLint("SimpleDateFormat")
	private void initUI() {
		aq.id(R.id.userSex).clicked(this);
		aq.id(R.id.userCity).clicked(this);
		aq.id(R.id.userBirthDay).clicked(this);
		aq.id(R.id.userPicture).clicked(this);
		aq.id(R.id.btnRegisterSubmit).clicked(this);
		aq.id(R.id.btnRegisterCancel).clicked(this);
		myCalendar = Calendar.getInstance();
		myCalendarNow = Calendar.getInstance();
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.register_layout_scroll);
		// screen width - (padding left + padding right)
		int width = getScreenSize().x
				- (mainLayout.getPaddingLeft() + mainLayout.getPaddingRight());
		// Integer division drops any remainder. For example, a 1080 px screen with 20 px padding
		// on each side gives 1040 / 5 = 208 px per cell.
		colunmWidth = width / COLUNM;
		initContact();
	}

	/**
	 * Checks the fields in a fixed order and shows only the first failing message. Only when every
	 * check passes does it fill the User and send the sign-up request.
	 */
	private void validateField() {
		if (thumbnail == null)
			showValidate(R.string.register_user_alert_upload_no_picture);
		else if (aq.id(R.id.userName).getText().toString()
				.replaceAll(" ", "").isEmpty()
				|| aq.id(R.id.userName).getText().toString().length() < 2)
			showValidate(R.string.register_user_alert_user_name);
		else if (sexNo > this.getResources().getStringArray(
						R.array.register_sex_array).length
				|| sexNo < 0) {
			showValidate(R.string.register_user_alert_user_sex);
		} else if (!isValidEmail(aq.id(R.id.userEmail).getEditText())) {
			showValidate(R.string.register_user_alert_user_email);
		} else if (chkDate() > 0) {
			showValidate(R.string.register_user_alert_user_birthday);
		} else if (aq.id(R.id.userPassword).getText().toString().length() < 4) {
			showValidate(R.string.register_user_alert_user_pass);
		} else if (!aq.id(R.id.userPassword).getText().toString()
				.equals(aq.id(R.id.userRePassword).getText().toString())) {
			showValidate(R.string.register_user_alert_user_repass);
		} else if (cityNo > this.getResources().getStringArray(
						R.array.register_county_array).length
				|| cityNo < 0) {
			showValidate(R.string.register_user_alert_user_city);
		} else if (aq.id(R.id.userStatus).getText().toString()
				.replaceAll(" ", "").isEmpty()) {
			showValidate(R.string.register_user_alert_user_status);
		} else if (user != null) {
			// Uses the telephony device id when available and falls back to the secure Android ID
			// when it is null.
			final TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceid = tm.getDeviceId();
			if (deviceid == null) {
				deviceid = Secure.getString(this.getContentResolver(),
						Secure.ANDROID_ID);
			}
			user.setDeviceid(deviceid);
			user.setThumbnail(thumbnail);
			user.setName(aq.id(R.id.userName).getText().toString());
			// Gender is sent as the 1-based index string set by dialodSex, e.g. "1" for the first
			// list item.
			user.setGender(sexNo + "");
			user.setEmail(aq.id(R.id.userEmail).getText().toString());
			// Birthday goes out in the yyyy-MM-dd pattern set up in initUI.
			user.setBirthday(formatter.format(myCalendar.getTime()));
			user.setPassword(aq.id(R.id.userPassword).getText().toString());
			user.setProvince(cityNo);
			user.setStatus(aq.id(R.id.userStatus).getText().toString());
			user.setDetail(aq.id(R.id.userDescription).getText().toString());
			// Shows the progress overlay while the request runs; the callback hides it before
			// handling any result.
			aq.id(R.id.register_layout_parent_progress).visible()
					.clicked(null);
			Ajax.SignUp(user, this, new Callback<Object>() {
				@Override
				public void response(Object data) {
					aq.id(R.id.register_layout_parent_progress).gone();
					// A String result is logged, and the literal "error" additionally shows the
					// submit failure banner.
					if (data instanceof String) {
						String dt = (String) data;
						if (dt.equals("error")) {
							showValidate(R.string.register_user_alert_submit);
						}
						log(dt);
					} else if (data instanceof JSONObject) {
						JSONObject json = (JSONObject) data;
						try {
							// A JSON result with success equal to 1 shows the success dialog,
							// whose action closes the activity. Any other value shows the server's
							// message text.
							if (json.getInt("success") == 1) {
								showSuccess("Success");
								Utils.dialogMessage(
										RegisterActivity.this,
										getResources().getString(
												R.string.register_user_alert_title),
										getResources()
												.getString(
                                                        R.string.register_user_alert_regist_success,
														user.getName()), 0, 0,
										new Utils.DialogAction<View>() {
											@Override
											public void onClickAction(
													View data) {
												finish();
											}
										}, null);
							} else {
								String alert = json.getString("message");
								if (alert != null) {
									showAlert(alert);
								}
							}
						} catch (JSONException e) {
							// A reply missing the expected keys ends here and shows the generic
							// submit failure.
							e.printStackTrace();
							showValidate(R.string.register_user_alert_submit);
						}

					}
				}
			});
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void dialodSex() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this, R.style.DialogNoBG);
		builder.setTitle(R.string.register_user_sex_label)
				.setItems(this.getResources().getStringArray(R.array.register_sex_array),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The dialog index is 0-based but the stored value is 1-based:
								// picking the second item stores 2.
								sexNo = which + 1;
								String sex = getResources().getStringArray(
										R.array.register_sex_array)[which];
								if (sex != null) {
									aq.id(R.id.userSex).text(sex).textColor(
											Color.BLACK);
								}
							}
						});
		builder.create();
		builder.show();
	}

	@SuppressLint("NewApi")
	public void dialodCity() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this, R.style.DialogNoBG);
		builder.setTitle(R.string.register_user_city_label)
				.setItems(this.getResources().getStringArray(R.array.register_county_array),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Same 1-based mapping as the gender list: the first province in
								// the array stores 1.
								cityNo = which + 1;
								String city = getResources().getStringArray(
										R.array.register_county_array)[which];
								if (city != null) {
									aq.id(R.id.userCity).text(city).textColor(
											Color.BLACK);
								}
							}
						});
		builder.create();
		builder.show();
	}

	@SuppressLint("InlinedApi")
	public void dialogBirthDay() {

        // Opens the picker on the date currently held in myCalendar, so it reopens on the previous
        // choice.
        DatePickerDialog datePicker = new DatePickerDialog(this, R.style.DialogNoBG,
				date, myCalendar.get(Calendar.YEAR), myCalendar
						.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
		datePicker.show();
	}

	/**
	 * Writes the picked year, month and day into myCalendar and then refreshes the label and its
	 * age check.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int Year, int Month, int Day) {
			myCalendar.set(Calendar.YEAR, Year);
			myCalendar.set(Calendar.MONTH, Month);
			myCalendar.set(Calendar.DAY_OF_MONTH, Day);
			updateLabel();
		}
	};

	private boolean isValidEmail(EditText edt) {
		String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		return edt.getText().toString().matches(emailRegex);
	}

	/**
	 * Compares calendar years only and ignores month and day. A difference of 17 gives 2, 30 gives
	 * 0, and -1 (a future year) gives 1.
	 */
	private int chkDate() {
		int result = 1;
		int birthYear = myCalendar.get(Calendar.YEAR);
		int yearNow = myCalendarNow.get(Calendar.YEAR);
		int diff = yearNow - birthYear;
		if (diff >= 18 && diff <= 80) {
			result = 0;
		} else if (diff >= 0) {
			result = 2;
		}
		return result;
	}

	/**
	 * Shows the formatted date in black when the age is accepted, or a red warning chosen by
	 * chkDate's code: 1 for a future year, 2 for an age outside the accepted range.
	 */
	private void updateLabel() {
		String formatedDate = formatter.format(myCalendar.getTime());
		if (chkDate() == 0) {
			aq.id(R.id.userBirthDay).text(formatedDate).textColor(Color.BLACK);
		} else if (chkDate() == 1) {
			aq.id(R.id.userBirthDay)
					.text(R.string.register_user_alert_user_year)
					.textColor(Color.RED);
		} else {
			aq.id(R.id.userBirthDay).text(R.string.register_user_alert_user_age)
					.textColor(Color.RED);
		}
	}

	@Override
	@SuppressLint("UseValueOf")
	public void onClick(View v) {

		// Form views are dispatched by id. After the switch, a view with a tag is treated as a
		// contact button.
		switch (v.getId()) {
		case R.id.userPicture:
			useCapture();
			break;
		case R.id.userSex:
			dialodSex();
			break;
		case R.id.userBirthDay:
			dialogBirthDay();
			break;
		case R.id.userCity:
			dialodCity();
			break;
		case R.id.btnRegisterSubmit:
			validateField();
			break;
		case R.id.btnRegisterCancel:
			this.finish();
			break;
		}

		// for Contact Editing
		if (v.getTag() != null) {
			// Finds the position of the first contact whose image resource equals the button's tag
			// and opens the edit dialog for that position.
			int count = 0;
			for (Contact ct : user.getUserContact().getContacts()) {
				Integer imageRes = new Integer(ct.getImageRes());
				if (imageRes.equals(v.getTag())) {
					dialogInsertContect(count, ct.getName());
					return;
				}
				count++;
			}
			return;
		}
	}

	/**
	 * Rebuilds the whole contact grid from the user's contact list. With 7 contacts, the first row
	 * gets 5 cells separated by 4 vertical lines, then a horizontal line, then a row with cells 6
	 * and 7, each followed by a vertical line.
	 */
	private void initContact() {
		LinearLayout contactParnel = (LinearLayout) findViewById(R.id.userContactPanel);
		// Clears earlier views so that a rebuild after an edit or delete does not duplicate cells.
		if (contactParnel.getChildCount() > 0)
			contactParnel.removeAllViews();
		int count = 0;
		LinearLayout rows = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rows.setLayoutParams(params);
		rows.setGravity(Gravity.CENTER);
		contactParnel.addView(rows);
		for (Contact ct : user.getUserContact().getContacts()) {
			count++;
			LayoutInflater vi;
			vi = LayoutInflater.from(this);
			View v = vi.inflate(R.layout.item_register_contact, null);
			LinearLayout parent = (LinearLayout) v
					.findViewById(R.id.contactParent);
			parent.setLayoutParams(new LinearLayout.LayoutParams(colunmWidth,
					LayoutParams.WRAP_CONTENT));
			AQuery subAq = new AQuery(v);
			subAq.id(R.id.contactThumbnail).image(ct.getImageRes());
			LinearLayout btnParnel = (LinearLayout) v
					.findViewById(R.id.contactBtnParnel);
			Button useBtn = new Button(this);
			useBtn.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// A blank or null value labels the button as add; any other value labels it as edit.
			useBtn.setText(ct.getValue() == null
					|| ct.getValue().replaceAll(" ", "").equals("") ? R.string.add
					: R.string.edit);
			useBtn.setTextColor(Color.argb(255, 127, 127, 127));
			useBtn.setTypeface(Typeface.DEFAULT_BOLD);
			useBtn.setBackgroundResource(R.drawable.bg_block);
			btnParnel.addView(useBtn);
			// The tag is how onClick and onLongClick map the button back to its contact.
			useBtn.setTag(ct.getImageRes());
			useBtn.setOnClickListener(this);
			useBtn.setOnLongClickListener(this);
			rows.addView(v);
			// Each fifth cell closes the row and starts a new one after a 1 px horizontal divider.
			// A count that is an exact multiple of 5 therefore leaves an empty last row.
			if (count % COLUNM == 0) {
				rows = new LinearLayout(this);
				rows.setLayoutParams(params);
				ImageView section = new ImageView(this);
				section.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, 1));
				section.setBackgroundColor(Color.argb(100, 218, 218, 218));
				rows.setGravity(Gravity.CENTER);
				contactParnel.addView(section);
				contactParnel.addView(rows);
			} else {
				ImageView section = new ImageView(this);
				section.setLayoutParams(new ViewGroup.LayoutParams(1,
						ViewGroup.LayoutParams.MATCH_PARENT));
				section.setBackgroundColor(Color.argb(100, 218, 218, 218));
				rows.addView(section);
			}

		}
	}

	private void log(String text) {
		Log.d("CHK", text);
	}

	/**
	 * Reports the display size in pixels from the default display's metrics.
	 */
	public Point getScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the photo steps in order: a camera or gallery result leads to the crop screen,
		// and the crop result leads to upload. Results that are not OK fall through to the
		// superclass only.
		if (requestCode == CAPTURE_RESULT && resultCode == RESULT_OK) {
			// Relies on imageFileName, which takePicture set before the camera was launched and
			// onSaveInstanceState keeps when the activity is recreated meanwhile.
			File file = getFileImagePath(imageFileName);
			imagePath = file.getAbsoluteFile().getAbsolutePath();
			cropImage(this, imagePath);
		} else if (requestCode == CHOOSE_PHTOT_RESULT && resultCode == RESULT_OK) {
			// The picked content Uri is turned into a file path for the crop screen, using the
			// media store when it knows the path.
			Uri uri = data.getData();
			imagePath = getPath(this, uri);
			cropImage(this, imagePath);
		} else if (requestCode == CUSTOM_IMAGE && resultCode == RESULT_OK) {

			// Prefers the cropped file's path returned by the crop screen, then falls back to a
			// resized copy of the original, and otherwise reports an upload failure.
			if (data.getStringExtra("image-path") != null) {
				File cropFile = new File(data.getStringExtra("image-path"));
				uploadPhoto(cropFile);
			} else if (imagePath != null) {
				File reImage = Utils.resizeBitmap(new File(imagePath));
				uploadPhoto(reImage);
			} else {
				showValidate(R.string.register_user_alert_upload_picture);
			}
		}
		// Forwards every result to the superclass after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the crop screen with a 3:3 (square) aspect and scaling enabled; its result comes back
	 * under CUSTOM_IMAGE.
	 */
	static void cropImage(Activity activity, String imagePath) {
		Intent cropImage = new Intent(activity, CropImage.class);
		cropImage.putExtra("image-path", imagePath);
		cropImage.putExtra("scale", true);
		cropImage.putExtra("aspectX", 3);
		cropImage.putExtra("aspectY", 3);
		activity.startActivityForResult(cropImage, CUSTOM_IMAGE);
	}

	/**
	 * Builds a File in Utils.FOLDER_IMG and creates that folder first if it is absent. It does not
	 * create the file itself.
	 */
	public static File getFileImagePath(String fileName) {
		File mediaStorageDir = new File(Utils.FOLDER_IMG);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		File imagePath = new File(mediaStorageDir, fileName);
		return imagePath;
	}

	public void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Offers two options: index 0 takes a new photo and index 1 picks one from the gallery.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void useCapture() {
        String[] type = {getResources().getString(R.string.profile_dialog_uplaod_take_picture),
                getResources().getString(R.string.profile_dialog_uplaod_select_gellory)};
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this, R.style.DialogNoBG);
		builder.setTitle("Choose").setItems(type,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePicture();
						} else if (which == 1) {
							choosePicture();
						} else {
							showToast("???");
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Asks any image picker for an image from external media; the result comes back under
	 * CHOOSE_PHTOT_RESULT.
	 */
	private void choosePicture() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickPhoto.setType("image/*");
		startActivityForResult(pickPhoto, CHOOSE_PHTOT_RESULT);
	}

	/**
	 * Names the file with a yyyyMMdd_HHmmss timestamp and asks the camera to write there. The name
	 * is kept in a field because the camera result does not carry it back.
	 */
	@SuppressLint("SimpleDateFormat")
	private void takePicture() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
		String timeStamp = formatter.format(new Date());
		imageFileName = timeStamp + ".png";
		Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(getFileImagePath(imageFileName)));
		startActivityForResult(takePictureIntent, CAPTURE_RESULT);
	}

	public static String getPath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}

		// try to retrieve the image from the media store first
		// this will only work for images selected from gallery
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// Returns the media store path only if the DATA column exists, a row is present and
			// its value is non-null; otherwise falls back to the Uri's own path.
			if (column_index >= 0 && cursor.moveToFirst() && cursor.getString(column_index) != null) {
				return cursor.getString(column_index);
			}
		}
		// this is our fallback here, also when the media store has no path for it
		return uri.getPath();
	}

	/**
	 * Uploads a file that exists as a regular file; a null or missing file shows the upload
	 * failure banner instead.
	 */
	private void uploadPhoto(File f) {
		if (f != null && f.isFile()) {
			// Disables the picture view while uploading; the callback re-enables it whatever the
			// outcome.
			aq.id(R.id.userPicture).clicked(null);
			aq.id(R.id.userPictureProgressBar).visible();
			// Each upload is sent under a fresh random UUID string.
			UUID guid = UUID.randomUUID();
			Ajax.Upload(f, 0, 0, guid.toString(), 1, R.id.userPictureProgressBar,
					this, new Callback<Object>() {
						@Override
						public void response(Object data) {
							aq.id(R.id.userPicture).clicked(
									RegisterActivity.this);
							if (data instanceof String) {
								String dt = (String) data;
								if (dt.equals("error")) {
									showValidate(R.string.register_user_alert_upload_picture);
								}
								aq.id(R.id.userPictureProgressBar).gone();
								log(dt);
							} else if (data instanceof Thumbnails) {
								aq.id(R.id.userPictureProgressBar).gone();
								Thumbnails thumb = (Thumbnails) data;
								if (thumb != null) {
									// Storing the returned thumbnail is what lets validateField
									// pass its first check.
									thumbnail = thumb;
									Bitmap placeHolder = BitmapFactory.decodeResource(getResources(), R.drawable.img_loading);
									if(thumb.getThumb() != null){
										// thumbnail URL is available

										// check whether the image is already cached
										Bitmap cached = aq.getCachedImage(thumb.getThumb());
										// Shows a cached copy of the thumbnail at once when
										// present; otherwise loads it from the network with a
										// placeholder and a fade-in.
										if(cached != null)
											//Show from cache
											aq.id(R.id.userPicture).image(cached);
										else
											//Download and show from network
											aq.id(R.id.userPicture).image(thumb.getThumb(),false, true, 0,  0,  placeHolder,  AQuery.FADE_IN);
									}else{
										aq.id(R.id.userPicture).image(R.drawable.img_noimage);
									}
								}
							}
						}
					});
		} else {
			showValidate(R.string.register_user_alert_upload_picture);
		}
	}

	/**
	 * Opens an input dialog for the contact at contactNo, titled with the contact's name.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void dialogInsertContect(final int contactNo, String title) {
		final Dialog dialog = new Dialog(this, R.style.DialogNoTitle);
		@SuppressWarnings("unused")
		ViewGroup.LayoutParams paramsStopButton = new ViewGroup.LayoutParams(400,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.dialog_input);
		dialog.setCancelable(true);
		dialog.show();
		dialog.getWindow().setLayout(
				(int) getResources().getDimension(R.dimen.dialog_default_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setDimAmount(0.7f);
		final TextView titleDialog = (TextView) dialog
				.findViewById(R.id.dialogTitle);
		titleDialog.setText(title);
		TextView desc = (TextView) dialog
				.findViewById(R.id.dialogDescription);
		desc.setText("");
		desc.setVisibility(View.GONE);
		final EditText input = (EditText) dialog
				.findViewById(R.id.dialogInput);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		// Prefills the input only when the stored value contains something other than spaces.
		String oldValue = user.getUserContact().getContacts().get(contactNo).getValue();
		if (oldValue != null
				&& (!oldValue.replaceAll(" ", "").isEmpty()))
			input.setText(oldValue);

		Button btnOk = (Button) dialog.findViewById(R.id.dialogBtnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialogBtnCanel);
		btnOk.setText(R.string.save);
		btnCancel.setText(R.string.cancel);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving requires non-empty text, so a single space is still accepted here.
				if (input.getText().toString() != null
						&& (!input.getText().toString().isEmpty())) {
					user.getUserContact().getContacts().get(contactNo)
							.setValue(input.getText().toString());
					// Rebuilds the grid so the button label switches from add to edit before the
					// dialog closes.
					initContact();
					dialog.cancel();
				} else {
					showValidate(R.string.register_user_alert_other);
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
	 * showValidate takes a string resource and showAlert takes literal text; both show an
	 * alert-style banner in the same scroll container.
	 */
	private void showValidate(int text){
		Crouton.makeText(this, text, Style.ALERT, R.id.register_layout_parent_scroll).show();
	}
	private void showAlert(String text){
		Crouton.makeText(this, text, Style.ALERT, R.id.register_layout_parent_scroll).show();
	}
	private void showSuccess(String text){
		Crouton.makeText(this, text, Style.INFO, R.id.register_layout_parent_scroll).show();
	}
	/**
	 * Drops any queued or showing Crouton banners before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}

	/**
	 * A long press on a contact button asks for confirmation and then clears that contact's value.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		// for Contact Editing
		if (v.getTag() != null) {
			int count = 0;
			for (Contact ct : user.getUserContact().getContacts()) {
				Integer imageRes = new Integer(ct.getImageRes());
				if (imageRes.equals(v.getTag())) {
					final int position = count;
					Utils.dialogMessage(
							RegisterActivity.this,
							ct.getName(),
							RegisterActivity.this.getResources()
									.getString(
                                            R.string.register_user_alert_delete_contact,
                                            ct.getName()), 0, 0,
							new Utils.DialogAction<View>() {
								@Override
								public void onClickAction(View data) {
									// Clearing sets the value to null, which initContact labels as
									// add again after the rebuild.
									user.getUserContact().getContacts()
											.get(position)
											.setValue(null);
									initContact();
								}
							}, new Utils.DialogAction<View>() {
								@Override
								public void onClickAction(View data) {
									
								}
							});
					handled = true;
					break;
				}
				count++;
			}
			// Any tagged view reports the long press as handled, even when no contact matched.
			return true;
		}
		return handled;
	}

    /**
     * Loads a default ad request into the banner view in the layout.
     */
    private void initAdmobBanner() {
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
        AdView adView = (AdView) this.findViewById(R.id.admobBanner);
        adView.loadAd(adRequest);
    }
}
