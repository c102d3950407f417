/*
 * Static helpers shared across the app: Gson conversion used by Storage, in-place image
 * downscaling, profile text from resource arrays, age from a birthday, two styled dialogs and a
 * one-button alert, dp/px conversion and a top-activity check. The FRAGMENT_* ids are passed as
 * the HomeActivity.START_FRAGMENT extra, as ChatServices does with FRAGMENT_CHAT.
 */
package com.Albelio.hakhu.utility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Albelio.hakhu.items.User;
import com.Albelio.hakhuv2.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {
	/**
	 * Folder paths are computed once, when the class loads, from the external storage directory.
	 */
	public static String FOLDER_SDCARD = Environment.getExternalStorageDirectory().toString()+File.separator;
	public static String FOLDER_APP = Environment.getExternalStorageDirectory().toString()+File.separator+"Hakhu"+File.separator;
	public static String FOLDER_IMG = FOLDER_APP + File.separator+"images"+File.separator;
	public static String LOGIN_STATUS = "login_status";

	public static int FRAGMENT_HOME = 1;
	public static int FRAGMENT_PROFILE_VIEW = 2;
	public static int FRAGMENT_PROFILE_EDIT = 3;
	public static int FRAGMENT_CHAT = 4;
	public static int FRAGMENT_GROUPCHAT = 5;
	public static int FRAGMENT_SEARCH = 6;
	public static int FRAGMENT_FACEBOOK_LIKE = 7;
	public static int FRAGMENT_CHAT_USER = 8;
	public static int FRAGMENT_SEARCH_RESULT = 9;

	/**
	 * The explicit type lets Gson serialize obj as that class.
	 */
	public static <T> String ObjToJson(Class<T> type, Object obj) {
		Gson gson = new Gson();
		return gson.toJson(obj, type);
	}

	/**
	 * Returns Object, so callers cast to the type they passed.
	 */
	public static <T> Object ObjFromJson(Class<T> type, String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

	/**
	 * Downscales a picture file in place and returns the same File, or null on failure. The first
	 * decode reads only the bounds. The sample size is then doubled while both halved sides stay
	 * at least 300, and the second decode uses it. Example: 1200x900 halves to 600x450 with scale
	 * 2, then 225 falls under 300, so it decodes at 600x450. The result is written back as PNG,
	 * where the quality value of 90 has no effect.
	 */
	public static File resizeBitmap(File f) {
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeStream(in, null, o);
			}

			final int REQUIRED_SIZE = 300;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
			sampleOptions.inSampleSize = REQUIRED_SIZE < 300 ? 1 : scale;

			Bitmap newBitmap;
			try (FileInputStream in = new FileInputStream(f)) {
				newBitmap = BitmapFactory.decodeStream(in, null, sampleOptions);
			}
			// A file that is no picture stays as it is, and the caller gets null.
			if (newBitmap == null) {
				return null;
			}
			if (f.exists() && !f.isDirectory()){
				f.delete();	
			}

			try (FileOutputStream fOut = new FileOutputStream(f)) {
				newBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
				fOut.flush();
			}

			return f;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Gender is a 1-based index stored as a decimal string: "2" gives the second entry of
	 * register_sex_array. A value of 0 or less, or a null user, gives the unknown text.
	 */
	public static String getStringGender(Context context, User user) {
		String string = null;
		if (user == null) {
			string = context.getResources().getString(R.string.unknown);
		}else{
			int position = Integer.parseInt(user.getGender());
			string = position>0?context.getResources().getStringArray(R.array.register_sex_array)[position-1]:context.getResources().getString(R.string.unknown);
		}
		return string;
	}

	/**
	 * Same 1-based rule with the integer province and register_county_array: 1 maps to the first
	 * entry.
	 */
	public static String getStringProvince(Context context, User user) {
			return (user == null) ? context.getResources().getString(R.string.unknown)
				: (user.getProvince()>0)
				? context.getResources().getStringArray(R.array.register_county_array)[user.getProvince()-1]
				: context.getResources().getString(R.string.unknown);
	}

	private static final long MILLI_SECONDS_YEAR = 31558464000L;

	/**
	 * Whole years elapsed since the yyyy-MM-dd birthday, found by dividing the elapsed
	 * milliseconds by MILLI_SECONDS_YEAR and truncating; a null user or an unparsable birthday
	 * yields 0.
	 */
	@SuppressLint("SimpleDateFormat")
	public static int computeAge(User user) {
		int age = 0;
		if (user != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date dbDate;
			try {
				dbDate = dateFormat.parse(user.getBirthday());
			} catch (ParseException e) {
				e.printStackTrace();
				return age;
			}
			long dbTime = dbDate.getTime();

			long difference = System.currentTimeMillis() - dbTime;
			age = (int) (difference / MILLI_SECONDS_YEAR);
		}
		return age;
	}

	/**
	 * Shows the dialog, then sizes its window to dialog_default_width and content height with a
	 * 0.7 dim. OK runs okcb and then closes the dialog, so okcb must not be null; a null cancelcb
	 * hides Cancel and its separator. Label ids above 0 replace the default ok and cancel texts.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void dialogMessage(final Context context ,String title ,String body ,int okid ,int cancelid ,final DialogAction<View> okcb,final DialogAction<View> cancelcb)
	{
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_message);
		dialog.setCancelable(true);
		dialog.show();
		LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) context.getResources().getDimension(R.dimen.dialog_default_width);
		lp.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setLayout(lp.width,lp.height);
		dialog.getWindow().setDimAmount(.7f);

		TextView texttitle = (TextView) dialog.findViewById(R.id.dialogTitle);
		texttitle.setText(title);
		TextView desc = (TextView) dialog.findViewById(R.id.dialogDescription);
		desc.setText(body);
		Button btnOk = (Button) dialog.findViewById(R.id.dialogBtnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialogBtnCanel);
		btnOk.setText(R.string.ok);
		btnCancel.setText(R.string.cancel);

		if (okid>0) 
			btnOk.setText(okid);

		if (cancelid>0) 
			btnCancel.setText(cancelid);

		btnOk.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				okcb.onClickAction(v);
				dialog.cancel();
			}
		});

		if (cancelcb!=null) 
			btnCancel.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					cancelcb.onClickAction(v);
					dialog.cancel();
				}
			});
		else{
			btnCancel.setVisibility(View.GONE);
			dialog.findViewById(R.id.dialogBtnSeprate).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike dialogMessage, OK leaves the dialog open and hands it to okcb with the typed text, so
	 * okcb decides when to close it. A null body hides the description.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void dialogInput(final Context context ,String title ,String body,final String oldValue ,int okid ,int cancelid, final DialogActionInput<Dialog , View ,String> okcb,final DialogAction<View> cancelcb){
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_input);
		dialog.setCancelable(true);
		dialog.show();
		LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) context.getResources().getDimension(R.dimen.dialog_default_width);
		lp.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setLayout(lp.width,lp.height);
		dialog.getWindow().setDimAmount(.7f);
		
		TextView texttitle = (TextView) dialog.findViewById(R.id.dialogTitle);
		texttitle.setText(title);
		TextView desc = (TextView) dialog.findViewById(R.id.dialogDescription);
		if (body!=null) {
			desc.setText(body);
		}else{
			desc.setText("");
			desc.setVisibility(View.GONE);
		}
		
		final EditText input = (EditText) dialog.findViewById(R.id.dialogInput);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		// Prefills only when oldValue has characters other than spaces, so "  " leaves the field
		// empty.
		if (oldValue!=null && !oldValue.replaceAll(" ", "").isEmpty()) {
			input.setText(oldValue);
		}
		
		Button btnOk = (Button) dialog.findViewById(R.id.dialogBtnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialogBtnCanel);
		btnOk.setText(R.string.ok);
		btnCancel.setText(R.string.cancel);

		if (okid>0) 
			btnOk.setText(okid);

		if (cancelid>0) 
			btnCancel.setText(cancelid);

		btnOk.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				okcb.onClickAction(dialog ,v ,input.getText().toString());
			}
		});

		if (cancelcb!=null) 
			btnCancel.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					cancelcb.onClickAction(v);
					dialog.cancel();
				}
			});
		else{
			btnCancel.setVisibility(View.GONE);
			dialog.findViewById(R.id.dialogBtnSeprate).setVisibility(View.GONE);
		}
	}

	public interface DialogAction<T> {
		void onClickAction(T view);
	}
	
	public interface DialogActionInput<D , T, S> {
		void onClickAction(D dialog ,T view , S value);
	}

	public static void dialogAlert(final Context context,
			final Object msg) {
		_dialogAlert(context, msg,
				new DialogAction<View>() {
					@Override
					public void onClickAction(View view) {}
		});
	}

	/**
	 * An Integer msg is read as a string resource id, a String is shown as is, and anything else
	 * shows empty text; the dialog gets a fixed title and only an OK button.
	 */
	public static void _dialogAlert(final Context context,
			final Object msg, final DialogAction<View> click) {
		String text = "";
		if (msg instanceof Integer) {
			int value = (Integer) msg;
			text = context.getResources().getString(value);
		} else if (msg instanceof String) {
			text = (String) msg;
		}
		Utils.dialogMessage(context, context.getResources().getString(R.string.register_user_alert_title), text, 0,0, click, null);
	}

	/**
	 * Divides by display density: at density 2.0, 100 px is 50 dp.
	 */
	public static float dpFromPx(final Context context, final float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
	/**
	 * Inverse of dpFromPx: at density 2.0, 50 dp is 100 px.
	 */
	public static float pxFromDp(final Context context, final float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Compares only the top activity of the first task from getRunningTasks with each name,
	 * ignoring case. Returns true on the first match, and false for an empty task list or no
	 * match.
	 */
	public static Boolean isActivityOnTop(Context context , String...canonicalNameActivity ){
		Boolean isOnTop = false;
		ActivityManager mActivityManager;
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> ar = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
		if (!ar.isEmpty()) {
			RunningTaskInfo task = ar.get(0);
			for (String canonicalName : canonicalNameActivity) {
				if (canonicalName.equalsIgnoreCase(task.topActivity.getClassName())) {
					isOnTop = true;
					break;
				}else{
					isOnTop = false;
				}
			}
		}
		return isOnTop;
	}

}
