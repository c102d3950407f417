/*
 * Wraps the app's server calls on top of AQuery. Each request method builds a fresh AQuery from
 * the given Context and fills a parameter map. Most of them append an endpoint path to REMOTE_URL
 * and start one asynchronous request. Results come back through Callback as a single Object. That
 * Object is a parsed model, a JSONObject, a raw body string, the literal "success" or the literal
 * "error", so callers must check its type before using it. Calls share no state beyond the base
 * URL and may be made in any order.
 */
package com.Albelio.hakhu.utility;

import android.content.Context;
import android.util.Log;

import com.Albelio.hakhu.items.Response;
import com.Albelio.hakhu.items.RoomMessage;
import com.Albelio.hakhu.items.SetMessage;
import com.Albelio.hakhu.items.Thumbnails;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.items.Users;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Ajax {
	/**
	 * Read once, when the class loads, from a system property, with a built-in fallback. Endpoints
	 * are joined by plain concatenation, so the value must end with a slash: "user/signin" becomes
	 * the base followed directly by user/signin.
	 */
	private static final String REMOTE_URL = System.getProperty("hakhu.remote_url", "http://server.example/app/");

	/**
	 * Sends email and password and parses the reply into User through the GsonTransformer. Any
	 * status other than 200 yields "error" instead of a User. The status code is logged first,
	 * whatever the outcome.
	 */
	public static void Signin(String email, String pass, Context ctx,
			final Callback<Object> cb) {
		String url = REMOTE_URL + "user/signin";
		AQuery aq = new AQuery(ctx);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		params.put("password", pass);
		GsonTransformer t = new GsonTransformer();
		aq.transformer(t).ajax(url, params, User.class,
				new AjaxCallback<User>() {
					@Override
					public void callback(String url, User res, AjaxStatus status) {
						log("status " + status.getCode());
						if (status.getCode() == 200)
							cb.response(res);
						else
							cb.response("error");
					}
				});
	}

	/**
	 * Posts one file, plus metadata, and parses the reply into Thumbnails. The file goes into the
	 * same map as the text fields, so AQuery sends it as part of the request body. progressId is
	 * handed to AQuery as the view that shows progress while the request runs.
	 */
	public static void Upload(File file, int id, int uploadId, String temp,
			int numFile, final int progressId, Context ctx,
			final Callback<Object> cb) {
		String url = REMOTE_URL + "user/upload";
		AQuery aq = new AQuery(ctx);
		GsonTransformer t = new GsonTransformer();
		Map<String, Object> params = new HashMap<String, Object>();

		// uploadId picks the action. 0 sends "upload", and a positive value sends "update"
		// together with that id; for example, 7 gives action=update, upload_id=7. A negative
		// uploadId sends no action field at all.
		if (uploadId == 0) {
			params.put("action", "upload");
		} else if (uploadId > 0) {
			params.put("action", "update");
			params.put("upload_id", uploadId);
		}

		params.put("fieldName", "image");
		params.put("numFile", numFile);
		// The id and the temporary id are added only when given, meaning a positive id and a
		// non-null temp. Otherwise the server never sees those keys.
		if (id > 0)
			params.put("id", id);
		if (temp != null)
			params.put("pre_save_temp_id", temp);

		params.put("upload_file", file);

		aq.transformer(t).progress(progressId)
				.ajax(url, params, Thumbnails.class, new AjaxCallback<Thumbnails>() {

					@Override
					public void callback(String url, Thumbnails obj, AjaxStatus status) {
						
						if (status.getCode() == 200) {
							 
							cb.response(obj);
							
						}else{
							cb.response("error");
						}

					}
				});
	}

	/**
	 * Posts to the same endpoint as Upload but with action "delete". The reply is parsed into
	 * Response.
	 */
	public static void DeleteImage(int uploadId, Context ctx, final Callback<Object> cb) {
		String url = REMOTE_URL + "user/upload";
		AQuery aq = new AQuery(ctx);
		GsonTransformer t = new GsonTransformer();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "delete");
		params.put("upload_id", uploadId);

		aq.transformer(t).ajax(url, params, Response.class, new AjaxCallback<Response>() {
			@Override
			public void callback(String url, Response obj, AjaxStatus status) {
				if (status.getCode() == 200) {
					cb.response(obj);
				}else{
					cb.response("error");
				}

			}
		});

	}

	/**
	 * All three values come from the Thumbnails object, so thumb must not be null. Its record id
	 * is sent as the user id.
	 */
	public static void ChangePicture(Thumbnails thumb, Context ctx, final Callback<Object> cb) {
		String url = REMOTE_URL + "user/photo_profile";
		AQuery aq = new AQuery(ctx);
		GsonTransformer t = new GsonTransformer();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", thumb.getRecordId());
		params.put("photo_id", thumb.getId());
		params.put("order", thumb.getOrder());

		aq.transformer(t).ajax(url, params, Response.class, new AjaxCallback<Response>() {
			@Override
			public void callback(String url, Response obj, AjaxStatus status) {
				if (status.getCode() == 200) {
					cb.response(obj);
				}else{
					cb.response("error");
				}

			}
		});

	}

	/**
	 * Reads the user's contacts and thumbnail without null checks. userForm must therefore carry a
	 * contact list and a thumbnail, even if the thumbnail has no id yet. No transformer is set
	 * here, so AQuery itself parses the body into a JSONObject.
	 */
	public static void SignUp(User userForm, Context ctx, final Callback<Object> cb) {
		String url = REMOTE_URL + "user/signup";
		AQuery aq = new AQuery(ctx);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", userForm.getEmail());
		params.put("name", userForm.getName());
		params.put("password", userForm.getPassword());
		params.put("gender", userForm.getGender());
		params.put("birthday", userForm.getBirthday());
		params.put("province", userForm.getProvince());
		params.put("status", userForm.getStatus());
		params.put("detail", userForm.getDetail());
		params.put("device_id", userForm.getDeviceid());

		// Each contact is sent under its own parameter name, and contacts with a null or empty
		// value are dropped. If two contacts share a name, the later one wins in the map.
		for (User.Contact ct : userForm.getUserContact().getContacts()) {
			if (ct.getValue() != null && !ct.getValue().equals(""))
				params.put(ct.getParamsName(), ct.getValue());
		}

		params.put("uploadId", userForm.getThumbnail().getId());
		params.put("pre_save_temp_id", userForm.getThumbnail().getPreSaveTempId());
		log("save temp id " + userForm.getThumbnail().getPreSaveTempId());

		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject obj, AjaxStatus status) {
				if (status.getCode() == 200) {
					cb.response(obj);
				}else{
					cb.response("error");
				}

			}
		});

	}

	/**
	 * Contacts are filtered differently from SignUp: a contact is skipped only when its name or
	 * value is null. An empty string is therefore still sent, which lets a field be cleared on the
	 * server.
	 */
	public static void UpdateProfile(User userForm, Context ctx, final Callback<Object> cb) {
		String url = REMOTE_URL + "user/profile";
		AQuery aq = new AQuery(ctx);
		Map<String, Object> params = new HashMap<String, Object>();
		GsonTransformer t = new GsonTransformer();
		params.put("user_id", userForm.getId());
		params.put("name", userForm.getName());
		params.put("gender", userForm.getGender());
		params.put("birthday", userForm.getBirthday());
		params.put("province", userForm.getProvince());
		params.put("status", userForm.getStatus());
		params.put("detail", userForm.getDetail());

		for (User.Contact ct : userForm.getUserContact().getContacts()) {
			if (ct.getParamsName() != null && ct.getValue() != null) {
				params.put(ct.getParamsName(), ct.getValue());
				log("Update " + ct.getParamsName());
			}
		}

		aq.transformer(t).ajax(url, params, Response.class, new AjaxCallback<Response>() {
			@Override
			public void callback(String url, Response obj, AjaxStatus status) {
				if (status.getCode() == 200) {
					cb.response(obj);
				}else{
					cb.response("error");
				}

			}
		});

	}

	/**
	 * Calls the same endpoint as NewMember and SearchMember. Only this one adds type=new. limit
	 * and offset page through the results.
	 */
	public static void TopNewMember(Context ctx, int offset, int limit, final Callback<Object> cb) {

		AQuery aq = new AQuery(ctx);
		String url = REMOTE_URL + "user/get_user_new";
		Map<String, Object> params = new HashMap<String, Object>();
		GsonTransformer t = new GsonTransformer();
		params.put("type", "new");
		params.put("limit", limit);
		params.put("offset", offset);
		aq.transformer(t).ajax(url, params, Users.class, new AjaxCallback<Users>() {

			@Override
			public void callback(String url, Users obj, AjaxStatus status) {

				if (status.getCode() == 200) {
					cb.response(obj);
				}else{
					cb.response("error");
				}

			}
		});

	}

	/**
	 * The same request as TopNewMember without the type field, so the server's default listing
	 * applies.
	 */
	public static void NewMember(Context ctx, int offset, int limit, final Callback<Object> cb) {

		AQuery aq = new AQuery(ctx);
		String url = REMOTE_URL + "user/get_user_new";
		Map<String, Object> params = new HashMap<String, Object>();
		GsonTransformer t = new GsonTransformer();
		params.put("limit", limit);
		params.put("offset", offset);
		aq.transformer(t).ajax(url, params, Users.class, new AjaxCallback<Users>() {

			@Override
			public void callback(String url, Users obj, AjaxStatus status) {

				if (status.getCode() == 200) {
					cb.response(obj);
				}else{
					cb.response("error");
				}

			}
		});

	}

	/**
	 * Adds each filter only when it is set. Name and gender must be non-null, and province must be
	 * positive. The age range is sent only when both bounds are positive: age 20 with toage 0
	 * sends neither start_age nor end_age.
	 */
	public static void SearchMember(Context ctx, int offset, int limit,
			User userForm, final Callback<Object> cb) {

		AQuery aq = new AQuery(ctx);
		String url = REMOTE_URL + "user/get_user_new";
		Map<String, Object> params = new HashMap<String, Object>();
		GsonTransformer t = new GsonTransformer();
		params.put("limit", limit);
		params.put("offset", offset);

		if (userForm.getName() != null)
			params.put("name", userForm.getName());
		if (userForm.getGender() != null)
			params.put("gender", userForm.getGender());
		if (userForm.getProvince() > 0)
			params.put("province", userForm.getProvince());
		if (userForm.getAge() > 0 && userForm.getToage() > 0) {
			params.put("start_age", userForm.getAge());
			params.put("end_age", userForm.getToage());
		}

		aq.transformer(t).ajax(url, params, Users.class, new AjaxCallback<Users>() {

			@Override
			public void callback(String url, Users obj, AjaxStatus status) {

				if (status.getCode() == 200) {
					cb.response(obj);
				}else{
					cb.response("error");
				}

			}
		});

	}

	/**
	 * Sends both the caller's id and the target's id. The reply is parsed into Users, the same
	 * type as the list endpoints.
	 */
	public static void MamberDetail(Context ctx, int myId, int targetId,
			final Callback<Object> cb) {

		AQuery aq = new AQuery(ctx);
		String url = REMOTE_URL + "user/get_user";
		Map<String, Object> params = new HashMap<String, Object>();
		GsonTransformer t = new GsonTransformer();
		params.put("user_id", myId);
		params.put("id", targetId);
		aq.transformer(t).ajax(url, params, Users.class, new AjaxCallback<Users>() {

			@Override
			public void callback(String url, Users obj, AjaxStatus status) {

				if (status.getCode() == 200) {
					cb.response(obj);
				}else{
					cb.response("error");
				}

			}
		});

	}

	/**
	 * Takes no callback and returns as soon as the request is queued. Callers cannot learn whether
	 * the server received it.
	 */
	public static void UserStart(Context ctx, int myId) {

		AQuery aq = new AQuery(ctx);
		String url = REMOTE_URL + "user/start";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", myId);

		aq.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String obj, AjaxStatus status) {
				// The result of this notification is ignored.
			}
		});

	}

	/**
	 * Both passwords go in the request body. Any status other than 200 becomes "error", without
	 * telling a wrong password apart from a network failure.
	 */
	public static void ChangePassword(Context ctx, int user_id, String current_password, String new_password,
			final Callback<Object> cb) {

		AQuery aq = new AQuery(ctx);
		String url = REMOTE_URL + "user/change_password";
		Map<String, Object> params = new HashMap<String, Object>();
		GsonTransformer t = new GsonTransformer();

		log("User ID : "+user_id);

		params.put("user_id", user_id);
		params.put("current_password", current_password);
		params.put("new_password", new_password);

		aq.transformer(t).ajax(url, params, Response.class, new AjaxCallback<Response>() {

			@Override
			public void callback(String url, Response obj, AjaxStatus status) {

				if (status.getCode() == 200) {
					cb.response(obj);
				}else{
					cb.response("error");
				}

			}
		});

	}

	/**
	 * A null message is answered with "error" at once, on the calling thread, and no request is
	 * made. Otherwise the result arrives later, asynchronously.
	 */
	public static void SendGroupMessage(Context context, SetMessage.Message message,
			final Callback<Object> cb) {

		if (message == null) {
			cb.response("error");
		} else {

			AQuery aq = new AQuery(context);
			String url = REMOTE_URL + "chat/send_message";
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("user_id", message.getUser_id());
			params.put("message", message.getMessage());

			aq.ajax(url, params, JSONObject.class,
					new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject obj,
								AjaxStatus status) {

							if (status.getCode() == 200) {
								cb.response(obj);
							}else{
								cb.response("error");
							}

						}
					});
		}

	}

	/**
	 * Works like SendGroupMessage but also sends the recipient id. A null message likewise
	 * produces an immediate "error".
	 */
	public static void SendPrivateMessage(Context context, SetMessage.Message message,
			final Callback<Object> cb) {

		if (message == null) {
			cb.response("error");
		} else {

			AQuery aq = new AQuery(context);
			String url = REMOTE_URL + "chat/send_message_private";
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("user_id", message.getUser_id());
			params.put("to_user_id", message.getTo_user_id());
			params.put("message", message.getMessage());

			aq.ajax(url, params, JSONObject.class,
					new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject obj,
								AjaxStatus status) {

							if (status.getCode() == 200) {
								cb.response(obj);
							}else{
								cb.response("error");
							}

						}
					});
		}

	}

	/**
	 * Pages backward or forward from offset_message_id, depending on the server. The reply is
	 * parsed into SetMessage.
	 */
	public static void GroupMessage(Context ctx, int uid, int offset_message_id,
			int limit, final Callback<Object> cb) {

		AQuery aq = new AQuery(ctx);
		String url = REMOTE_URL + "chat/get_message";
		Map<String, Object> params = new HashMap<String, Object>();
		GsonTransformer t = new GsonTransformer();

		params.put("user_id", uid);
		params.put("limit", limit);
		params.put("message_id", offset_message_id);

		aq.transformer(t).ajax(url, params, SetMessage.class,
				new AjaxCallback<SetMessage>() {

					@Override
					public void callback(String url, SetMessage obj,
							AjaxStatus status) {

						if (status.getCode() == 200) {
							cb.response(obj);
						}else{
							cb.response("error");
						}

					}
				});

	}

	 /**
	  * Sends no parameter map, so AQuery issues a plain GET to the endpoint.
	  */
	 public static void UserOnlineGroupMessage(Context ctx,
			 final Callback<Object> cb) {
		 AQuery aq = new AQuery(ctx);
		 String url = REMOTE_URL + "user/get_online_chat";
		 GsonTransformer t = new GsonTransformer();
	
		 aq.transformer(t).ajax(url, Users.class, new AjaxCallback<Users>() {
	
			 @Override
			 public void callback(String url, Users obj, AjaxStatus status) {
	
				 if (status.getCode() == 200) {
					 cb.response(obj);
				 }else{
					 cb.response("error");
				 }
	
			 }
		 });
	
	 }

	/**
	 * Takes the body as a raw string and inspects its "success" field before parsing. This lets an
	 * empty result be told apart from a failure.
	 */
	public static void PrivateMessage(Context ctx, int myId, int targetId,
			int offset_message_id, int limit, final Callback<Object> cb) {

		AQuery aq = new AQuery(ctx);
		String url = REMOTE_URL + "chat/get_message_private";
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("limit", limit);
		params.put("message_id", offset_message_id);
		params.put("user_id", myId);
		params.put("to_user_id", targetId);

		aq.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String obj, AjaxStatus status) {

				if (status.getCode() == 200) {

					try {
						JSONObject response = new JSONObject(obj);
						// The value 0 is reported as the literal "success" rather than a
						// SetMessage, so callers must handle three outcomes. 1 is parsed into a
						// SetMessage; any other value is "error".
						if (response.getInt("success") == 0) {
							cb.response("success");

						} else if (response.getInt("success") == 1) {
							// A null from the parser is treated the same as a failed request.
							SetMessage setMessage = (SetMessage) Utils.ObjFromJson(
									SetMessage.class, obj);

							if (setMessage != null) {
								cb.response(setMessage);
							} else {
								cb.response("error");
							}

						} else {
							cb.response("error");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cb.response("error");
					}
				} else {

					cb.response("error");
					log("Error code" + status.getCode());
				}

			}
		});

	}

	/**
	 * Uses the same endpoint as PrivateMessage, but sends last_msg_id (a long) and no recipient.
	 * The reply is parsed into RoomMessage, with the same handling of success 0, 1 and other
	 * values.
	 */
	public static void PrivateAllMessage(Context ctx, int myId,
			long lastMsgId, int limit, final Callback<Object> cb) {

		AQuery aq = new AQuery(ctx);
		String url = REMOTE_URL + "chat/get_message_private";
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("limit", limit);
		params.put("last_msg_id", lastMsgId);
		params.put("user_id", myId);

		aq.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String obj, AjaxStatus status) {

				if (status.getCode() == 200) {

					try {
						JSONObject response = new JSONObject(obj);
						if (response.getInt("success") == 0) {
							cb.response("success");

						} else if (response.getInt("success") == 1) {
							RoomMessage roomMessage = (RoomMessage) Utils.ObjFromJson(
									RoomMessage.class, obj);

							if (roomMessage != null) {
								cb.response(roomMessage);
							} else {
								cb.response("error");
							}

						} else {
							cb.response("error");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cb.response("error");
					}
				} else {

					cb.response("error");
					log("Error code" + status.getCode());
				}

			}
		});

	}
	
	/**
	 * A null text gives an immediate "error" with no request. Otherwise the raw reply body is
	 * passed on whatever the status, so callers never receive the "error" marker from the network
	 * path.
	 */
	public static void ReportUser(Context context, String stringToSend, int myId,
			int targetId, final Callback<Object> cb) {

		if (stringToSend == null) {
			cb.response("error");
		} else {

			AQuery aq = new AQuery(context);
			String url = REMOTE_URL + "mail/report_user";
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("user_id", myId);
			params.put("report_user_id", targetId);
			params.put("detail", stringToSend);

			aq.ajax(url, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String obj, AjaxStatus status) {

					cb.response(obj);

				}
			});
		}

	}

	/**
	 * Logs the status code of the reply. Only status 200 passes the parsed Response on to the
	 * caller.
	 */
	public static void DeleteAccount(Context context, int myId,
			 final Callback<Object> cb) {

			AQuery aq = new AQuery(context);
			String url = REMOTE_URL + "user/delete_account";
			Map<String, Object> params = new HashMap<String, Object>();
			GsonTransformer t = new GsonTransformer();
			params.put("user_id", myId);
			
			aq.transformer(t).ajax(url, params, Response.class, new AjaxCallback<Response>() {

				@Override
				public void callback(String url, Response obj, AjaxStatus status) {
					log("net status " + status.getCode());
					if (status.getCode() == 200) {
						cb.response(obj);
					}else{
						cb.response("error");
					}

				}
			});
	

	}

	/**
	 * Like ReportUser, passes the body through unchecked, without mapping a failed status to
	 * "error".
	 */
	public static void ForgetPassword(Context context, String email, final Callback<Object> cb) {

		AQuery aq = new AQuery(context);
		String url = REMOTE_URL + "mail/forget_password";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		aq.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String obj, AjaxStatus status) {
				cb.response(obj);

			}
		});

	}
	
	/**
	 * Does not use REMOTE_URL. The URL is built from userId, and the token and a fixed page
	 * address are posted. The raw reply body is returned with no status check.
	 */
	public static void LikeFacebook(Context context,String userId,String token, final Callback<Object> cb) {

			AQuery aq = new AQuery(context);
			String url = "https://graph.facebook.com/" + userId + "/og.likes";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("access_token", token);
			params.put("object", "https://www.facebook.com/examplepage");

			aq.ajax(url, params, String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String obj, AjaxStatus status) {
					cb.response(obj);

				}
			});
			

		}

	/**
	 * Only logs the status and body of a request to the given url. It reports nothing to a caller.
	 */
	private static void checkResponse(Context context, String url, Map<String, Object> params) {
		AQuery aq = new AQuery(context);
		aq.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String obj, AjaxStatus status) {
				log("net status " + status.getCode() + "\n" + obj.toString());
			}
		});

	}

	// Log
	private static void log(String text) {
		// All messages go to debug level under the tag "CHK".
		Log.d("CHK", text);
	}

	/**
	 * The single result is typed by T, but every method here uses Callback<Object>. This lets the
	 * same callback receive either a model object or a marker string.
	 */
	public static interface Callback<T> {
		public void response(T result);
	}

}
