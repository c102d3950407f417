/*
 * Runs a one-to-one chat screen that polls the server for new messages and sends the user's own
 * text or emoji messages. onCreateView reads the target user, marks that chat room in the chat
 * service and starts polling via runUpdateChat. Each poll calls updatePrivateChat, which hands
 * batches through setMyMessage and serviceUpdatePrivateChat into the shared items list and
 * schedules the next poll. Sending builds a WAIT message, appends it to items and myMessages, and
 * lets sendMsg's reply mark it SUCCESS or FAIL. onDestroyView removes the pending poll.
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
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.items.SetMessage;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.ui.ChatItem;
import com.Albelio.hakhu.ui.ChatListAdapter;
import com.Albelio.hakhu.utility.Ajax;
import com.Albelio.hakhu.utility.ChatServices;
import com.Albelio.hakhu.utility.NetworkUtil;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateChatFragment extends Fragment {

	private HomeActivity home;
	private AQuery aq;
	/**
	 * Argument key under which the caller stores the Serializable target User read in
	 * onCreateView.
	 */
	public static String TARGET_USER = "target_user";
	public static String OLD_CHAT = "old_chat";
	private LayoutInflater inflater;
	private User target;
	private View view;
	private Handler handler;
	/**
	 * Backing list of chatAdapter; both polled and locally sent messages are appended here, and
	 * list positions index into it.
	 */
	private ArrayList<ChatItem.Items> items;
	/**
	 * Stays true until the first non-empty batch arrives; while true, load errors are shown on the
	 * loading overlay.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Last message built for sending; sendMsg's parameter of the same name shadows it inside that
	 * method.
	 */
	private SetMessage.Message mMessage;
	private ChatListAdapter chatAdapter;
	private ChatServices chat;
	private SetMessage privateMessage;
	private User myself;
	/**
	 * Own messages sent from this screen; setMyMessage drops server messages whose id matches one
	 * here. It is created only when null, so it survives view recreation on the same fragment
	 * instance.
	 */
	private ArrayList<SetMessage.Message> myMessages;
	
	/**
	 * Start point of the next poll request, holding a message id rather than a count; 0 on the
	 * first request.
	 */
	private int offsetGroupMessage = 0;
	private int limitGroupMessage = 20;

	/**
	 * Emoji grid column count; each cell is screen width divided by this.
	 */
	public static int EMO_COLUMN = 8;
	
	/**
	 * Parallel to emoCode by index: the icon at position i stands for the code at position i.
	 */
	public static int[] emoResId = {
		R.drawable.emo_angry,
		R.drawable.emo_confused,
		R.drawable.emo_cool,
		R.drawable.emo_cry,
		R.drawable.emo_eek,
		R.drawable.emo_fd,
		R.drawable.emo_ft,
		R.drawable.emo_heart,
		R.drawable.emo_lol,
		R.drawable.emo_lovely,
		R.drawable.emo_music,
		R.drawable.emo_question,
		R.drawable.emo_razz,
		R.drawable.emo_sad,
		R.drawable.emo_shame,
		R.drawable.emo_shuai,
		R.drawable.emo_sleep,
		R.drawable.emo_smile,
		R.drawable.emo_sweat,
		R.drawable.emo_tong
	};
	
	public static String[] emoCode = {
		":angry:",
		":confused:",
		":cool:",
		":cry:",
		":eek:",
		":fd:",
		":ft:",
		":heart:",
		":lol:",
		":lovely:",
		":music:",
		":question:",
		":razz:",
		":sad:",
		":shame:",
		":shuai:",
		":sleep:",
		":smile:",
		":sweat:",
		":tong:"
	};
	
	/**
	 * Serves the emoji icons to the grid, one square ImageView per entry of emoResId; getItem and
	 * getItemId carry no data because clicks are resolved by position.
	 */
	public class ImageAdapter extends BaseAdapter {
	    private Context mContext;

	    public ImageAdapter(Context c) {
	        mContext = c;
	    }

	    @Override
	    public int getCount() {
	        return emoResId.length;
	    }

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        imageView = (ImageView) convertView;
	        if (convertView == null) {
	            imageView = new ImageView(mContext);
	            // Cells are square, sized to fill one grid column; e.g. on a 1080-pixel-wide
	            // display each cell is 1080 / 8 = 135 pixels.
	            imageView.setLayoutParams(new AbsListView.LayoutParams(getResolution().x/EMO_COLUMN, getResolution().x/EMO_COLUMN));
	            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            imageView.setPadding(8, 8, 8, 8);
	        } else {
	            imageView = (ImageView) convertView;
	        }

	        imageView.setImageResource(emoResId[position]);
	        imageView.setBackgroundResource(R.drawable.action_bg_emo);
	        return imageView;
	    }

	}
	
	/**
	 * Toggles the emoji grid between visible and gone.
	 */
	private View.OnClickListener clickInsertEmo = new View.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onClick(View v) {
			if(aq.id(R.id.emoGridView).getView().getVisibility() == View.VISIBLE){
				aq.id(R.id.emoGridView).gone();
			}else{
				aq.id(R.id.emoGridView).visible();
			}
		}
	};

	/**
	 * Picking an emoji sends its text code right away as a whole message, following the same steps
	 * as actionSendMsg but without the network-reply wait being skipped.
	 */
	private AdapterView.OnItemClickListener itemClickEmo = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			aq.id(R.id.emoGridView).gone();
			String msg = emoCode[position];
			
			if(msg == null || msg.replace(" ", "").equals("")){
				return;
			}
			// The send button's listener is removed until sendMsg's reply restores it.
			aq.id(R.id.btnChatEnter).clicked(null);
			aq.id(R.id.btnChatInputText).text("");
			
			mMessage = new SetMessage.Message();
			mMessage.setChatTime(System.currentTimeMillis());
			mMessage.setMessage(msg);
			mMessage.setMyself(true);
			
			User u = Storage.getInstatnce(getActivity()).getUserInfo();
			
			// Without a stored user the message is discarded: the button is re-enabled and an
			// alert shown.
			if(u == null){
				aq.id(R.id.btnChatEnter).clicked(clickSendMsg);
				home.showAlert(Style.ALERT, R.string.home_chat_not_send_alert);
			}else{
				mMessage.setSendMsgStatus(SetMessage.Message.WAIT);
				mMessage.setUser_id(myself.getId());
				mMessage.setTo_user_id(target.getId());
				mMessage.setName(u.getName());
				if(u.getThumbnail() != null && u.getThumbnail().getThumb() != null){
					mMessage.setPhoto(u.getThumbnail().getThumb());
				}
				items.add(new ChatItem.MsgItem(getActivity(), home, mMessage));
				
				myMessages.add(mMessage);
				
				home.log(mMessage.getMessage());
				
				refreshMsg();
				sendMsg(mMessage);
			}
		}
	};
	

	/**
	 * Enter key-down sends the typed text; returning true consumes the key so no newline is
	 * inserted.
	 */
	private View.OnKeyListener enterChat = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				  actionSendMsg();
				  return true;
			}
			return false;
		}
	};
	
	private View.OnClickListener clickSendMsg = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			actionSendMsg();
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new Handler();
		view = inflater.inflate(R.layout.fragment_chat, container, false);
		
		aq = new AQuery(getActivity(),view);
		home = (HomeActivity) getActivity();
		
		// Kept across recreated views so echoes of earlier sends are still filtered.
		if(myMessages == null){
			myMessages = new ArrayList<SetMessage.Message>();
		}
		myself = Storage.getInstatnce(getActivity()).getUserInfo();
		items = new ArrayList<ChatItem.Items>();
		
		Bundle b = getArguments();
		if(b != null){
			target = (User)b.getSerializable(TARGET_USER);
		}
		// A missing target leaves the error on the loading overlay; polling later returns early
		// because target is null.
		if(target == null){
			showLoadPrivateChatError(getResources().getString(R.string.home_chat_unknown_user));
		}
		
		// Clears pending notifications for this user and tells the service which room is open.
		if(home.isServiceConnected() && target != null){
			chat = home.getChatServices();
			if(chat != null){
				chat.getNotifyMsg().removeId(target.getId());
				chat.inChatRoomId(target.getId());
			}
		}
		
		initUI();
		return view;
	
	}
	
	private void initUI(){
		inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		chatAdapter = new ChatListAdapter(getActivity(), inflater, items);
		aq.id(R.id.btnChatEnter).clicked(clickSendMsg);
		aq.id(R.id.bodyListChat).adapter(chatAdapter).itemClicked(clickMsg);
		aq.id(R.id.btnChatCountUserLayout).gone();
		showLoadingPrivateChat();

		// The first poll runs immediately; later ones are spaced by reRunUpdatePrivateChat.
		handler.post(runUpdateChat);
		
		initEmo();
		aq.id(R.id.btnChatInputText).getEditText().setOnKeyListener(enterChat);
		aq.id(R.id.btnChatEmo).clicked(clickInsertEmo);
	}
	
	private void initEmo(){
		aq.id(R.id.emoGridView).adapter(new ImageAdapter(getActivity())).itemClicked(itemClickEmo);
		
		// Column width uses the same screen-width division as ImageAdapter so cells and columns
		// match.
		aq.id(R.id.emoGridView).getGridView().setColumnWidth(getResolution().x/EMO_COLUMN);
		aq.id(R.id.emoGridView).getGridView().setNumColumns(EMO_COLUMN);
	}
	
	@SuppressLint("NewApi")
	private Point getResolution(){
		Point p = new Point(); 
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(p);
		
		return p;
	}
	
	/**
	 * Keeps the overlay up but hides the spinner, leaving only the error text.
	 */
	private void showLoadPrivateChatError(String text){
		aq.id(R.id.chatLoadingProgressBody).visible();
		aq.id(R.id.chatLoadingProgress).gone();
		aq.id(R.id.chatTextLoadingStatus).text(text);
	}
	
	private void showLoadingPrivateChat(){
		aq.id(R.id.chatLoadingProgressBody).visible();
		aq.id(R.id.chatLoadingProgress).visible();
		aq.id(R.id.chatTextLoadingStatus).text("");
	}
	
	private void refreshMsg(){
		// Redraw is deferred 50 ms through the handler; each call posts its own run.
		handler.postDelayed(updateListMsg, 50);
	}

	Runnable updateListMsg = new Runnable() {
		@Override
		public void run() {
			chatAdapter.notifyDataSetChanged();
			// Scrolls to the newest entry, which is always last in items.
			aq.id(R.id.bodyListChat).getListView().setSelection(chatAdapter.getCount()-1);
			// Any successful redraw also removes the loading overlay.
			aq.id(R.id.chatLoadingProgressBody).gone();

		}
	};
	
	private void actionSendMsg(){
		String msg = aq.id(R.id.btnChatInputText).getText().toString();
		
		// Text made only of spaces is ignored and the input field is left unchanged.
		if(msg == null || msg.replace(" ", "").equals("")){
			return;
		}
		aq.id(R.id.btnChatEnter).clicked(null);
		aq.id(R.id.btnChatInputText).text("");
		
		mMessage = new SetMessage.Message();
		mMessage.setChatTime(System.currentTimeMillis());
		mMessage.setMessage(msg);
		mMessage.setMyself(true);
		
		User u = Storage.getInstatnce(getActivity()).getUserInfo();
		
		if(u == null){
			aq.id(R.id.btnChatEnter).clicked(clickSendMsg);
			home.showAlert(Style.ALERT, R.string.home_chat_not_send_alert);
		}else{
			mMessage.setSendMsgStatus(SetMessage.Message.WAIT);
			// Sender id comes from myself, read at view creation, while name and photo come from
			// the freshly read user.
			mMessage.setUser_id(myself.getId());
			mMessage.setTo_user_id(target.getId());
			mMessage.setName(u.getName());
			if(u.getThumbnail() != null && u.getThumbnail().getThumb() != null){
				mMessage.setPhoto(u.getThumbnail().getThumb());
			}
			items.add(new ChatItem.MsgItem(getActivity(), home, mMessage));
			
			myMessages.add(mMessage);
			
			refreshMsg();
			sendMsg(mMessage);
		}
	}
	
	private void sendMsg(final SetMessage.Message mMessage){ 
		
		home.log("send to id "+myself.getId());
		home.log("send by id "+target.getId());

		// The reply is either a status string or a JSONObject; either way the send button is
		// re-enabled and the list redrawn so the new status shows.
		Ajax.SendPrivateMessage(getActivity(), mMessage, new Ajax.Callback<Object>(){
			@Override
			public void response(Object t) {
				aq.id(R.id.btnChatEnter).clicked(clickSendMsg);

				if(t instanceof String){
					String status = (String)t;
					if(status.equals("error")){
						home.showAlert(Style.ALERT, R.string.home_chat_not_send_alert);
						mMessage.setSendMsgStatus(SetMessage.Message.FAIL);
					}
					home.log(status);
				}else if(t instanceof JSONObject){
					JSONObject json = (JSONObject)t;
					home.log(json.toString());
					
					try {
						// Success requires success == 1; a missing success or chat_id key throws
						// JSONException and marks the message FAIL.
						if(json.getInt("success") == 1){
							mMessage.setSendMsgStatus(SetMessage.Message.SUCCESS);
							int id = json.getInt("chat_id");
							// Storing the server id lets setMyMessage recognise this message when
							// a later poll returns it.
							if(id > 0){
								mMessage.setId(id);
							}
						}else{
							home.showAlert(Style.ALERT, R.string.home_chat_not_send_alert);
							mMessage.setSendMsgStatus(SetMessage.Message.FAIL);
						}
					} catch (JSONException e) {
						home.showAlert(Style.ALERT, R.string.home_chat_not_send_alert);
						mMessage.setSendMsgStatus(SetMessage.Message.FAIL);
					}
				}
				refreshMsg();
			}
		});
	}
	
	
	
	/**
	 * Tapping your own failed message offers remove or resend; other taps do nothing.
	 */
	private AdapterView.OnItemClickListener clickMsg = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final ChatItem.Items item = items.get(position);
			if(item != null && item instanceof ChatItem.MsgItem){
				final ChatItem.MsgItem msgItem = (ChatItem.MsgItem)item;
				if(msgItem != null && msgItem.getMsg() != null && msgItem.getMsg().getSendMsgStatus() == SetMessage.Message.FAIL && msgItem.getMsg().isMyself()){
					dialodActionMyMsg(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which follows the order of the dialog's items: 0 is remove, 1 is
							// resend.
							if(which == 0){
								items.remove(position);
								refreshMsg();
							}else{
								SetMessage.Message msg = msgItem.getMsg();
								mMessage = new SetMessage.Message();
								mMessage.setChatTime(System.currentTimeMillis());
								mMessage.setMessage(msg.getMessage());
								mMessage.setMyself(true);
								mMessage.setSendMsgStatus(SetMessage.Message.WAIT);
								mMessage.setUser_id(myself.getId());
								mMessage.setTo_user_id(target.getId());
								mMessage.setName(msg.getName());
								if(msg.getPhoto() != null){
									mMessage.setPhoto(msg.getPhoto());
								}
								// The copy is appended before the old entry is removed; since
								// position is below the old size, it still points at the failed
								// entry.
								items.add(new ChatItem.MsgItem(getActivity(), home, mMessage));
								myMessages.add(mMessage);
								items.remove(position);
								refreshMsg();
								sendMsg(mMessage);
							}
						}
					});
				}else if(msgItem != null && msgItem.getMsg() != null && !msgItem.getMsg().isMyself()){
					
				}
			}
		}
	};
	
	public void updatePrivateChat(final int offset,final int limit){
		// Skipped while the service is disconnected or either user is unknown; no further poll is
		// scheduled from here in that case.
		if(home == null || home != null && !home.isServiceConnected() || myself == null || target == null) {
			return;
		}
		Ajax.PrivateMessage(getActivity(), myself.getId(),target.getId(),offset, limit, new Ajax.Callback<Object>() {
			@Override
			public void response(Object t) {
				// A reply that comes after the view is gone is dropped, so polling ends with the
				// view.
				if(getView() == null) {
					return;
				}
				// A string reply is a status; error text on the overlay appears only before the
				// first batch, choosing between no connection and a general load failure.
				if(t instanceof String){
					String status = (String)t;
					if(status.equals("error")){
						home.log("ERROR");
						if(isFirstLoad){
							if(home.getChatServices().getNetworkStatus() == NetworkUtil.TYPE_NOT_CONNECTED){
								showLoadPrivateChatError(getActivity().getResources().getString(R.string.home_chat_not_connect_alert));
							}else{
								showLoadPrivateChatError(getActivity().getResources().getString(R.string.home_chat_not_load_alert));
							}
						}
					}else if(status.equals("success")){
						if(isFirstLoad){
							aq.id(R.id.chatLoadingProgressBody).gone();
						}
					}
					// Every string reply schedules the next poll.
					reRunUpdatePrivateChat();
				}else if(t instanceof SetMessage){
					SetMessage setMessage = (SetMessage)t;
					if(setMessage == null){
						reRunUpdatePrivateChat();
					}else{
						// serviceUpdatePrivateChat consumes the filtered set and schedules the
						// next poll.
						privateMessage = setMyMessage(setMessage);
						serviceUpdatePrivateChat();
						// This runs after serviceUpdatePrivateChat, so the raw batch's last id
						// wins; e.g. raw ids 10, 11, 12 with 12 already in myMessages: the
						// filtered set ends at 11, then this sets the offset to 12.
						if(!setMessage.getSetMassage().isEmpty()){
							offsetGroupMessage = setMessage.getSetMassage().get(setMessage.getSetMassage().size()-1).getId();
						}
						if(home.isServiceConnected()){
							chat = home.getChatServices();
							if(chat != null){
								chat.getNotifyMsg().removeId(target.getId());
							}
						}
					}
				}else{
					// Any other reply type also keeps polling.
					reRunUpdatePrivateChat();
					
					if(isFirstLoad){
						showLoadPrivateChatError(getActivity().getResources().getString(R.string.home_chat_not_load_alert));
					}
				}
			}
		});
	}
	
	
	/**
	 * Appends the filtered batch as loaded items, redraws, and always clears privateMessage and
	 * schedules the next poll, even for an empty batch.
	 */
	public void serviceUpdatePrivateChat(){
		if(privateMessage == null) {
			return;
		}
		if(!privateMessage.getSetMassage().isEmpty()){
			for(SetMessage.Message msg : privateMessage.getSetMassage()){
				items.add(new ChatItem.MsgItem(getActivity(), home, msg, true));
			}
			
			refreshMsg();
			// The offset is the id of the last message received, not a count. E.g. a batch ending
			// at id 1234 makes the next request start from 1234. The caller then moves it past own
			// messages that setMyMessage dropped.
			offsetGroupMessage = privateMessage.getSetMassage().get(privateMessage.getSetMassage().size()-1).getId();
			isFirstLoad = false;
		}
		privateMessage = null;
		reRunUpdatePrivateChat();
		
	}
	
	/**
	 * Polling interval is NetworkUtil.TIME_SYNC_GROUP_CHAT milliseconds.
	 */
	private void reRunUpdatePrivateChat(){
		handler.postDelayed(runUpdateChat, NetworkUtil.TIME_SYNC_GROUP_CHAT);
	}
	
	public Runnable runUpdateChat = new Runnable() {
		@Override
		public void run() {
			updatePrivateChat(offsetGroupMessage,limitGroupMessage);
		}
	};
	
	
	/**
	 * Returns a new set holding the batch minus messages already in myMessages, after flagging
	 * messages sent by myself as own and SUCCESS; null input or no user yields an empty set.
	 */
	private SetMessage setMyMessage(SetMessage set){
		SetMessage newMsg = new SetMessage();
		if(set == null || myself == null){
			return newMsg;
		}
		
		for(SetMessage.Message msg : set.getSetMassage()){
			if(msg.getUser_id() == myself.getId()){
				msg.setMyself(true);
				msg.setSendMsgStatus(SetMessage.Message.SUCCESS);
			}
			boolean hasID = false;
			// Linear scan per message, so cost grows with batch size times the number of messages
			// sent here.
			for(SetMessage.Message mmsg : myMessages){
				if(msg.getId() == mmsg.getId()){
					hasID = true;
					break;
				}
			}
			if(!hasID){
				newMsg.addSetMessage(msg);
			}
		}

		
		return newMsg;
	}
	
	
	/**
	 * Shows a two-choice list, remove then resend, whose index reaches the listener as which.
	 */
	public void dialodActionMyMsg(DialogInterface.OnClickListener onclick){
		String[] type = new String[]{getActivity().getResources().getString(R.string.home_chat_remove_message),getActivity().getResources().getString(R.string.home_chat_resend)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(type, onclick);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
		// The dialog window is sized to a fixed 400 by 350 pixels once it is showing.
		alertDialog.getWindow().setLayout(400, 350);
	}
	
	
	@Override
	public void onDestroyView() {
		if(home != null){
			// Removes the pending poll; a reply already in flight is dropped by the getView()
			// check in updatePrivateChat.
			handler.removeCallbacks(runUpdateChat);
		}
		
		super.onDestroyView();
	}
	
}
