package com.Albelio.hakhu.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.items.RoomMessage;
import com.Albelio.hakhu.items.SetMessage;
import com.Albelio.hakhu.items.Thumbnails;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.ui.UserAdapter;
import com.Albelio.hakhu.utility.NetworkUtil;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Map;

/**
 * The conversation list: one row per private conversation that ChatServices polls, refreshed
 * with each of its broadcasts. A tap opens the chat with that user.
 */
public class ChatUserFragment extends Fragment {

	private AQuery aq;
	private View view;
	private HomeActivity home;
	private UserAdapter userAdapter;

	private BroadcastReceiver receiveRoomMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showRoomMessage((RoomMessage) intent.getSerializableExtra(NetworkUtil.DATA_ROOM_MESSAGE));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_chat_user, container, false);
		aq = new AQuery(getActivity(), view);
		home = (HomeActivity) getActivity();
		userAdapter = new UserAdapter(getActivity());
		userAdapter.setChatHistory(true);
		aq.id(R.id.chatUserList).adapter(userAdapter).itemClicked(clickItemUser);

		showRoomMessage(home.isServiceConnected() ? home.getChatServices().getRoomMessage() : null);
		getActivity().registerReceiver(receiveRoomMessage, new IntentFilter(NetworkUtil.ACTION_RECEIVE_ALLMESSAGE));
		return view;
	}

	/**
	 * The room key is the other user's id. The newest message is get(0); the other user's name
	 * and photo come from the newest message that user sent, so a conversation whose messages are
	 * all mine keeps only the id.
	 */
	private void showRoomMessage(RoomMessage roomMessage) {
		ArrayList<User> users = new ArrayList<User>();
		if (roomMessage != null && roomMessage.getRoom() != null) {
			for (Map.Entry<Integer, SetMessage> en : roomMessage.getRoom().entrySet()) {
				SetMessage sm = en.getValue();
				if (sm == null || sm.getSetMassage().isEmpty()) {
					continue;
				}
				User user = new User();
				user.setId(en.getKey());
				for (SetMessage.Message m : sm.getSetMassage()) {
					if (m.getUser_id() == en.getKey()) {
						user.setName(m.getName());
						// UserAdapter reads the thumb of any thumbnail it gets, so none is set
						// without a photo.
						if (m.getPhoto() != null) {
							Thumbnails thumb = new Thumbnails();
							thumb.setThumb(m.getPhoto());
							user.setThumbnail(thumb);
						}
						break;
					}
				}
				user.setLastChatAnother(sm.getSetMassage().get(0).getMessage());
				user.setUnread(sm.getUnread());
				users.add(user);
			}
		}
		userAdapter.setUsers(users);
		userAdapter.notifyDataSetChanged();
		if (users.isEmpty()) {
			aq.id(R.id.chatUserEmpty).visible();
		} else {
			aq.id(R.id.chatUserEmpty).gone();
		}
	}

	private AdapterView.OnItemClickListener clickItemUser = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			User u = userAdapter.getItem(position);
			Bundle b = new Bundle();
			b.putSerializable(PrivateChatFragment.TARGET_USER, u);
			home.setFragment(Utils.FRAGMENT_CHAT, b);
		}
	};

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiveRoomMessage);
		super.onDestroyView();
	}
}
