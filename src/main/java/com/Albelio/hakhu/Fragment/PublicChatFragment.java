/*
 * Shows a public group chat: it polls the server for new group messages, appends them to a list,
 * sends the user's typed text or a picked emoticon, and polls the online-user count shown in a
 * dialog. Polling runs as runnables on the activity's handler: runUpdateChat calls
 * updateGroupChat, whose reply goes through setMyMessage (dropping ids already in myMessages) into
 * serviceUpdateGroupChat, which appends items, moves offsetGroupMessage and schedules the next
 * poll. Sending adds a WAIT message to items and myMessages at once, then sendMsg updates its
 * status and id from the reply. The items list is shared with ChatListAdapter, and every list
 * change is shown through refreshMsg. onCreateView must run before the other methods, since it
 * creates aq, items and the adapters; onDestroyView removes both pollers.
 */
package com.Albelio.hakhu.Fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.items.SetMessage;
import com.Albelio.hakhu.items.SetMessage.Message;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.items.Users;
import com.Albelio.hakhu.ui.ChatItem.Items;
import com.Albelio.hakhu.ui.ChatItem.MsgItem;
import com.Albelio.hakhu.ui.ChatListAdapter;
import com.Albelio.hakhu.ui.GroupUserOnlineAdapter;
import com.Albelio.hakhu.utility.Ajax;
import com.Albelio.hakhu.utility.NetworkUtil;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicChatFragment extends Fragment {
	private View view;
	private LayoutInflater inflater;
	private HomeActivity home;
	private User myself;
	private AQuery aq;
	private SetMessage groupMessage;
	private ArrayList<Items> items;
	private ChatListAdapter chatAdapter;
	private Message mMessage;
	/**
	 * offsetGroupMessage starts at 0 and then holds the id of the last polled message, not a
	 * count; each poll asks for at most limitGroupMessage (20) messages after it.
	 */
	private int offsetGroupMessage = 0, limitGroupMessage = 20;
	/**
	 * Stays true until updateListMsg first runs. While true, load failures write their text into
	 * the loading panel, and the list jumps to its end.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Holds the messages this fragment sent, so setMyMessage can drop their server copies by id.
	 * onDestroyView sets it to null, and onCreateView makes a new list only in that case.
	 */
	public ArrayList<Message> myMessages;
	private static final int ID_CHAT = 1, ID_PROFILE = 2, ID_REPORT = 3;
	/**
	 * Set when an own message is added, so the next list refresh scrolls to the bottom whatever
	 * the scroll position; updateListMsg clears it.
	 */
	private boolean isMyMsg = false;
	private Users userOnline;
	private GroupUserOnlineAdapter userOnlineAdapter;
	/**
	 * Holds the online-user dialog so clickProfileUserOnline can cancel it before opening a
	 * profile; dialodActionMyMsg uses a local of the same name and leaves this field alone.
	 */
	AlertDialog alertDialog;
	/**
	 * Created anew on each dialogUserOnline call; it is null until the dialog is first opened,
	 * which clickProfileUserOnline checks.
	 */
	private ListView list_user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_chat, container, false);
		home = (HomeActivity) getActivity();
		// The user is read once here; it supplies the id sent with each poll and the id that
		// setMyMessage compares against.
		myself = Storage.getInstatnce(getActivity()).getUserInfo();
		aq = new AQuery(getActivity(), view);
		items = new ArrayList<Items>();
		userOnline = new Users();
		// offsetGroupMessage and isFirstLoad are not reset here, so a view rebuilt on the same
		// instance keeps polling from the last id it held.
		if (myMessages == null) {
			myMessages = new ArrayList<Message>();
		}
		initUI();
		return view;
	}

	private void initUI() {
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		chatAdapter = new ChatListAdapter(getActivity(), inflater, items);
		userOnlineAdapter = new GroupUserOnlineAdapter(getActivity());
		aq.id(R.id.btnChatEnter).clicked(clickSendMsg);
		// The adapter is bound before the pollers are posted, so the first poll reply already has
		// a list to fill.
		aq.id(R.id.bodyListChat).adapter(chatAdapter).itemClicked(clickMsg);
		showLoadingGroupChat();
		// Both pollers are posted without delay; each one schedules its own next run from its
		// reply handler.
		home.getmHandler().post(runUpdateUserOnline);
		home.getmHandler().post(runUpdateChat);
		initEmo();
		// Enter in the input field sends just as the send button does.
		aq.id(R.id.btnChatInputText).getEditText().setOnKeyListener(enterChat);
		aq.id(R.id.btnChatEmo).clicked(clickInsertEmo);
		aq.id(R.id.btnChatCountUser).clicked(clickViewUserOnline);
	}

	/**
	 * The panel stays visible with the spinner hidden, so the status text replaces the spinner;
	 * only updateListMsg hides the panel.
	 */
	private void showLoadGroupChatError(String text) {
		aq.id(R.id.chatLoadingProgressBody).visible();
		aq.id(R.id.chatLoadingProgress).gone();
		aq.id(R.id.chatTextLoadingStatus).text(text);
	}

	private void showLoadingGroupChat() {
		aq.id(R.id.chatLoadingProgressBody).visible();
		aq.id(R.id.chatLoadingProgress).visible();
		aq.id(R.id.chatTextLoadingStatus).text("");
	}

	/**
	 * Text counts as empty when only spaces remain once they are stripped, so tabs or line breaks
	 * alone still pass. A message is shown at once with WAIT status and only then sent; sendMsg
	 * reports back on the message it was given, even when another is sent before the reply.
	 */
	private void actionSendMsg() {
		String msg = aq.id(R.id.btnChatInputText).getText().toString();
		if (msg != null && !msg.replace(" ", "").equals("")) {
			// The send button stays unbound until sendMsg's reply rebinds it. The Enter key
			// listener is not removed, so Enter can still send while a reply is pending.
			aq.id(R.id.btnChatEnter).clicked(null);
			aq.id(R.id.btnChatInputText).text("");
			mMessage = new Message();
			mMessage.setChatTime(System.currentTimeMillis());
			mMessage.setMessage(msg);
			mMessage.setMyself(true);
			User u = Storage.getInstatnce(getActivity()).getUserInfo();
			mMessage.setSendMsgStatus(Message.WAIT);
			mMessage.setUser_id(u.getId());
			mMessage.setName(u.getName());
			if (u.getThumbnail() != null && u.getThumbnail().getThumb() != null) {
				mMessage.setPhoto(u.getThumbnail().getThumb());
			}
			items.add(new MsgItem(getActivity(), home, mMessage));
			// Once the send succeeds, its id is set from chat_id, and setMyMessage then drops the
			// polled copy with that id so it is not listed twice.
			myMessages.add(mMessage);
			isMyMsg = true;
			refreshMsg();
			sendMsg(mMessage);
		}
	}

	private OnClickListener clickSendMsg = new OnClickListener() {

		@Override
		public void onClick(View v) {
			actionSendMsg();
		}
	};
	private OnKeyListener enterChat = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of Enter sends and is consumed; its key-up and every other key
			// return false and are handled as usual.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					actionSendMsg();
					return true;
				default:
					break;
				}
			}
			return false;
		}
	};

	/**
	 * Reply mapping: the string "error" sets FAIL, while any other string leaves the status at
	 * WAIT. A JSON reply with success 1 sets SUCCESS and takes chat_id only when it is above 0,
	 * and any other success value sets FAIL. If success is 1 but chat_id is missing, the
	 * JSONException leaves SUCCESS and keeps the old id.
	 */
	private void sendMsg(final Message mMessage) {
		Ajax.SendGroupMessage(getActivity(), mMessage,
				new Ajax.Callback<Object>() {

					@Override
					public void response(Object t) {
						// The button is rebound on every reply, failed or not, so a new message
						// can be sent.
						aq.id(R.id.btnChatEnter).clicked(clickSendMsg);
						if (t instanceof String) {
							String status = (String) t;
							if (status.equals("error")) {
								mMessage.setSendMsgStatus(Message.FAIL);
							}
							home.log(status);
						} else if (t instanceof JSONObject) {
							JSONObject json = (JSONObject) t;
							try {
								if (json.getInt("success") == 1) {
									mMessage.setSendMsgStatus(Message.SUCCESS);
									// set ID of real msgID
									int id = json.getInt("chat_id");
									if (id > 0) {
										mMessage.setId(id);
									}
								} else {
									mMessage.setSendMsgStatus(Message.FAIL);
								}
							} catch (JSONException e) {
							}
						}
						refreshMsg();
					}
				});
	}

	/**
	 * The 50 ms delay lets the adapter change settle. Each call queues one more run of
	 * updateListMsg.
	 */
	private void refreshMsg() {
		home.getmHandler().postDelayed(updateListMsg, 50);
	}

	Runnable updateListMsg = new Runnable() {

		@Override
		public void run() {
			chatAdapter.notifyDataSetChanged();
			int firstView = aq.id(R.id.bodyListChat).getListView()
					.getFirstVisiblePosition();
			int childCount = aq.id(R.id.bodyListChat).getListView()
					.getChildCount();
			home.log("First List " + firstView + "\nChild count "
					+ childCount + "\nAll " + chatAdapter.getCount());
			// Auto-scroll rule, with 50 items and 10 children on screen: the limit is 50-10-2=38.
			// If the first visible row is 39 or more, the user is near the end and the list jumps
			// to row 49. At 38 or less, the user has scrolled up and the list stays put.
			if (isMyMsg) {
				aq.id(R.id.bodyListChat).getListView()
						.setSelection((chatAdapter.getCount() - 1));
				isMyMsg = false;
			} else if (firstView > (chatAdapter.getCount() - childCount - 2)
					|| isFirstLoad) {
				aq.id(R.id.bodyListChat).getListView()
						.setSelection((chatAdapter.getCount() - 1));
			}
			isFirstLoad = false;
			// Every run hides the loading panel, including any load-error text shown before.
			aq.id(R.id.chatLoadingProgressBody).gone();
		}
	};

	/**
	 * Sevice update group Chat
	 */
	public void serviceUpdateGroupChat() {
		// The next offset is a message id, not a count. The caller then moves it to the last
		// polled message, so own messages that filtering dropped are not asked for again.
		if (groupMessage != null) {
			if (!groupMessage.getSetMassage().isEmpty()) {
				for (Message msg : groupMessage.getSetMassage()) {
					// Messages are appended in the order the server returned them.
					items.add(new MsgItem(getActivity(), home, msg));
				}
				refreshMsg();
				offsetGroupMessage = groupMessage.getSetMassage()
						.get(groupMessage.getSetMassage().size() - 1).getId();
			}
			// The next poll is scheduled only when groupMessage is set; updateGroupChat always
			// sets it before calling here.
			reRunUpdateGroupChat();
		}
	}

	private void reRunUpdateGroupChat() {
		home.getmHandler().postDelayed(runUpdateChat,
				NetworkUtil.TIME_SYNC_GROUP_CHAT);
	}

	private Runnable runUpdateChat = new Runnable() {

		@Override
		public void run() {
			updateGroupChat(offsetGroupMessage, limitGroupMessage);
		}
	};

	/**
	 * If home is null or the service is not connected, no request is made and nothing reschedules
	 * the poll. In this code only initUI and reRunUpdateGroupChat post runUpdateChat.
	 */
	public void updateGroupChat(int offset, int limit) {
		if (home != null && home.isServiceConnected()) {
			Ajax.GroupMessage(getActivity(), myself.getId(), offset, limit,
					new Ajax.Callback<Object>() {

						@Override
						public void response(Object t) {
							// A reply that comes after the view is gone is dropped, so polling
							// ends with the view.
							if (getView() == null) {
								return;
							}
							// A string reply is a failure. On first load the alert text depends on
							// whether the chat service reports no network, and the poll is always
							// retried.
							if (t instanceof String) {
								if (((String) t).equals("error")) {
									home.log("ERROR");
								}
								if (isFirstLoad) {
									if (home.getChatServices()
											.getNetworkStatus() == NetworkUtil.TYPE_NOT_CONNECTED) {
										showLoadGroupChatError(getActivity()
												.getResources()
												.getString(R.string.home_chat_not_connect_alert));
									} else {
										showLoadGroupChatError(getActivity()
												.getResources()
												.getString(R.string.home_chat_not_load_alert));
									}
								}
								reRunUpdateGroupChat();
							} else if (t instanceof SetMessage) {
								SetMessage setMessage = (SetMessage) t;
								if (setMessage != null) {
									groupMessage = setMyMessage(setMessage);
									serviceUpdateGroupChat();
									if (!setMessage.getSetMassage().isEmpty()) {
										offsetGroupMessage = setMessage.getSetMassage()
												.get(setMessage.getSetMassage().size() - 1).getId();
									}
								} else {
									reRunUpdateGroupChat();
									if (isFirstLoad) {
										showLoadGroupChatError(getActivity()
												.getResources()
												.getString(
														R.string.home_chat_not_load_alert));
									}
								}
							} else {
								// Any reply that is neither a string nor a SetMessage is retried
								// after the sync delay.
								reRunUpdateGroupChat();
								if (isFirstLoad) {
									showLoadGroupChatError(getActivity()
											.getResources()
											.getString(
													R.string.home_chat_not_load_alert));
								}
							}
						}
					});
		}
	}

	/**
	 * Mutates the incoming messages: those with the user's id are marked as own and SUCCESS,
	 * including ones sent elsewhere. It then copies only messages whose id is not in myMessages.
	 * For example, with own id 105 sent, polled ids 104, 105 and 106 return 104 and 106. It
	 * returns an empty set when set or myself is null.
	 */
	private SetMessage setMyMessage(SetMessage set) {
		boolean hasID;
		SetMessage newMsg = new SetMessage();
		if (set != null && myself != null) {
			for (Message msg : set.getSetMassage()) {
				if (msg.getUser_id() == myself.getId()) {
					msg.setMyself(true);
					msg.setSendMsgStatus(Message.SUCCESS);
				}
				hasID = false;
				for (Message mmsg : myMessages) {
					if (msg.getId() == mmsg.getId()) {
						hasID = true;
						break;
					}
				}
				if (!hasID) {
					newMsg.addSetMessage(msg);
				}
			}
		}
		return newMsg;
	}

	// Item Click
	private OnItemClickListener clickMsg = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final Items item = items.get(position);
			if (item != null) {
				if (item instanceof MsgItem) {
					final MsgItem msgItem = (MsgItem) item;
					// Only own messages whose send failed open the remove/resend menu.
					if (msgItem != null && msgItem.getMsg() != null
							&& msgItem.getMsg().getSendMsgStatus() == Message.FAIL
							&& msgItem.getMsg().isMyself()) {
						dialodActionMyMsg(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The index matches the order of the array in dialodActionMyMsg: 0
								// is remove, 1 is resend.
								if (which == 0) {
									items.remove(position);
									refreshMsg();
								} else {
									Message msg = msgItem.getMsg();
									mMessage = new Message();
									mMessage.setChatTime(System
											.currentTimeMillis());
									mMessage.setMessage(msg.getMessage());
									mMessage.setMyself(true);
									mMessage.setSendMsgStatus(Message.WAIT);
									// The resent copy takes its user id, name and photo from the
									// failed message rather than from storage.
									mMessage.setUser_id(msg.getUser_id());
									mMessage.setName(msg.getName());
									if (msg.getPhoto() != null) {
										mMessage.setPhoto(msg.getPhoto());
									}
									items.add(new MsgItem(getActivity(), home,
											mMessage));
									myMessages.add(mMessage);
									// The copy was appended at the end, so the captured position
									// still points at the failed item when it is removed.
									items.remove(position);
									refreshMsg();
									sendMsg(mMessage);
								}
							}
						});
					} else if (msgItem != null && msgItem.getMsg() != null
							&& !msgItem.getMsg().isMyself()) {
						final Message msg = msgItem.getMsg();
					}
				}
			}
		}
	};

	/**
	 * The item order sets the which value passed to onclick. The window is then fixed at 400 by
	 * 350 pixels, whatever the screen density.
	 */
	public void dialodActionMyMsg(DialogInterface.OnClickListener onclick) {
		String type[] = {
				getActivity().getResources().getString(
						R.string.home_chat_remove_message),
				getActivity().getResources()
						.getString(R.string.home_chat_resend) };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(type, onclick);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(400, 350);
	}
	@Override
	public void onDestroyView() {
		if (home != null) {
			// Removing both pollers stops new requests; replies already in flight are dropped by
			// their getView() checks.
			home.getmHandler().removeCallbacks(runUpdateChat);
			home.getmHandler().removeCallbacks(runUpdateUserOnline);
		}
		myMessages = null;
		super.onDestroyView();
	}

	private void initEmo() {
		aq.id(R.id.emoGridView).adapter(new ImageAdapter(getActivity()))
				.itemClicked(itenClickEmo);
		// Cells take an equal share of the screen width. For example, 1080 pixels over 8 columns
		// gives 135-pixel cells.
		aq.id(R.id.emoGridView)
				.getGridView()
				.setColumnWidth(getResolution().x / PrivateChatFragment.EMO_COLUMN);
		aq.id(R.id.emoGridView).getGridView()
				.setNumColumns(PrivateChatFragment.EMO_COLUMN);
	}

	/**
	 * One cell per entry of PrivateChatFragment.emoResId. The position also indexes emoCode in
	 * itenClickEmo, so the two arrays must line up by index.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return PrivateChatFragment.emoResId.length;
		}

		/**
		 * Clicks use only the position, so getItem and getItemId return fixed values.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			// New cells are made square, one column wide. Recycled cells keep their size and get
			// only their image and background reset.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						getResolution().x / PrivateChatFragment.EMO_COLUMN, getResolution().x
								/ PrivateChatFragment.EMO_COLUMN));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(PrivateChatFragment.emoResId[position]);
			imageView.setBackgroundResource(R.drawable.action_bg_emo);
			return imageView;
		}
	}

	private OnClickListener clickInsertEmo = new OnClickListener() {

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onClick(View v) {
			// Toggles the emoticon grid; picking an emoticon also hides it.
			if (aq.id(R.id.emoGridView).getView().getVisibility() == View.VISIBLE) {
				aq.id(R.id.emoGridView).gone();
			} else {
				aq.id(R.id.emoGridView).visible();
			}
		}
	};

	private OnItemClickListener itenClickEmo = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			aq.id(R.id.emoGridView).gone();
			// The emoticon code is sent at once as a whole message, and any text typed in the
			// input field is cleared and lost.
			String msg = PrivateChatFragment.emoCode[position];
			if (msg != null && !msg.replace(" ", "").equals("")) {
				aq.id(R.id.btnChatEnter).clicked(null);
				aq.id(R.id.btnChatInputText).text("");
				mMessage = new Message();
				mMessage.setChatTime(System.currentTimeMillis());
				mMessage.setMessage(msg);
				mMessage.setMyself(true);
				User u = Storage.getInstatnce(getActivity()).getUserInfo();
				// Without a stored user the button is rebound and an alert is shown; nothing is
				// added to the list or sent.
				if (u == null) {
					aq.id(R.id.btnChatEnter).clicked(clickSendMsg);
					home.showAlert(Style.ALERT,
							R.string.home_chat_not_send_alert);
				} else {
					mMessage.setSendMsgStatus(Message.WAIT);
					mMessage.setUser_id(u.getId());
					mMessage.setName(u.getName());
					if (u.getThumbnail() != null
							&& u.getThumbnail().getThumb() != null) {
						mMessage.setPhoto(u.getThumbnail().getThumb());
					}
					items.add(new MsgItem(getActivity(), home, mMessage));
					myMessages.add(mMessage);
					isMyMsg = true;
					refreshMsg();
					sendMsg(mMessage);
				}
			}
		}
	};

	/*
	 * User online
	 */

	private void getUserOnline() {
		Ajax.UserOnlineGroupMessage(getActivity(),
				new Ajax.Callback<Object>() {

					@Override
					public void response(Object t) {
						// A reply that comes after the view is gone returns before rescheduling,
						// so this poll ends with the view.
						if (getView() == null) {
							return;
						}
						if (t instanceof String) {
							if (((String) t).equals("error")) {
								if (home != null) {
									home.log("User Online Error");
								}
							}
						} else if (t instanceof Users) {
							Users users = (Users) t;
							if (users != null && users.getSuccess() == 1) {
								home.log("UserOnline " + users.getOnline());
								// An empty user list keeps the previous userOnline and leaves the
								// counter as it was.
								if (!users.getUser().isEmpty()) {
									userOnline = users;
									aq.id(R.id.itemChatUserOnlineblock)
											.visible();
									aq.id(R.id.chatUserOnline)
											.text(users.getOnline() > 99 ? "+99"
													: users.getOnline() + "");
									if (userOnlineAdapter != null) {
										userOnlineAdapter.notifyDataSetChanged();
									}
								}
							}
						}
						if (home != null) {
							// Any pending run is removed first, so each reply leaves exactly one
							// next poll queued, whatever the outcome.
							home.getmHandler().removeCallbacks(
									runUpdateUserOnline);
						}
						updateUserOnline();
					}
				});
	}

	private void updateUserOnline() {
		if (home != null) {
			home.getmHandler().postDelayed(runUpdateUserOnline,
					NetworkUtil.TIME_SYNC_USER_ONLINE_GROUP_CHAT);
		}
	}

	private Runnable runUpdateUserOnline = new Runnable() {

		@Override
		public void run() {
			getUserOnline();
		}
	};
	private OnItemClickListener clickProfileUserOnline = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			if (list_user != null) {
				User u = (User) list_user.getItemAtPosition(position);
				// Tapping one's own entry does nothing. Any other user closes the dialog and opens
				// the profile view with that user passed under ANOTHER_PROFILE.
				if (u != null && home != null
						&& u.getId() != myself.getId()) {
					if (alertDialog != null) {
						alertDialog.cancel();
					}
					Bundle b = new Bundle();
					b.putSerializable(HomeActivity.ANOTHER_PROFILE, u);
					home.setFragment(Utils.FRAGMENT_PROFILE_VIEW,
							b);
				}
			}

		}
	};

	@SuppressLint("NewApi")
	public void dialogUserOnline() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.DialogNoBG);
		list_user = new ListView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		list_user.setLayoutParams(params);
		// The shared adapter gets the users from the latest successful poll; before any poll
		// succeeds, this is the empty Users made in onCreateView.
		userOnlineAdapter.setUsers(userOnline.getUser());
		list_user.setAdapter(userOnlineAdapter);
		list_user.setOnItemClickListener(clickProfileUserOnline);
		builder.setTitle(R.string.home_group_chat_user_online_title)
				.setView(list_user)
				.setNegativeButton(R.string.close,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

							}
						});
		alertDialog = builder.create();
		alertDialog.show();
	}

	private OnClickListener clickViewUserOnline = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialogUserOnline();
		}
	};

	@SuppressLint("NewApi")
	private Point getResolution() {
		// Fills the point with the display size in pixels; the emoticon grid divides its x by the
		// column count.
		Point p = new Point();
		getActivity().getWindow().getWindowManager().getDefaultDisplay()
				.getSize(p);
		return p;
	}
}
