/*
 * Checks the conversation list of the signed-in member. Each partner gets one row, showing how
 * many of their messages are unread and the newest message either way. A new message arrives with
 * the service's next poll and updates the row. Clicking the row opens the private chat, and once
 * read, the row's unread block hides on the next poll.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Fragment.PrivateChatFragment;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.NetworkUtil;
import com.Albelio.hakhuv2.R;

import java.util.Map;

import org.junit.Test;

public class ChatUserTest extends ChatTestCase {

	private static void privately(Map<String, Object> from, Map<String, Object> to, String text) throws Exception {
		post("chat/send_message_private", "user_id", "" + id(from), "to_user_id", "" + id(to), "message", text);
	}

	/**
	 * Finds the row by the member's name; null while it is not listed.
	 */
	private static String shown(HomeActivity home, Map<String, Object> user, int textId) {
		View row = row(home, R.id.chatUserList, R.id.itemUserName, (String) user.get("name"));
		return row == null ? null : text(row, textId);
	}

	@Test
	public void conversationsShowTheirUnreadAndNewestMessageAndOpenTheChat() throws Exception {
		Map<String, Object> me = member("Cme", "1", "1990-09-09", 9), a = member("Ca", "2", "1991-10-10", 10),
				b = member("Cb", "2", "1992-11-11", 11);
		privately(a, me, "a one");
		privately(a, me, "a two");
		privately(b, me, "b one");
		// b's newest message is the member's own answer, so b's row shows it while counting only
		// b's one unread message.
		privately(me, b, "my answer");
		HomeActivity home = openHome(me);
		clickAction(home, R.drawable.ic_action_chat_user);

		waitFor("the conversations", () -> shown(home, a, R.id.itemChatUnread) != null && shown(home, b, R.id.itemChatUnread) != null);
		assertEquals(2, rows(home, R.id.chatUserList).size());
		assertEquals("2", shown(home, a, R.id.itemChatUnread));
		assertEquals("a two", shown(home, a, R.id.itemUserStatus));
		assertEquals("1", shown(home, b, R.id.itemChatUnread));
		assertEquals("my answer", shown(home, b, R.id.itemUserStatus));

		// The service's next poll brings a new message; its broadcast updates the row.
		privately(a, me, "a three");
		// The chat service's broadcast, not a reload, brings the row up to date.
		pollUntil("the updated conversation", NetworkUtil.TIME_SYNC_PRIVATE_CHAT, () -> "a three".equals(shown(home, a, R.id.itemUserStatus)));
		assertEquals("3", shown(home, a, R.id.itemChatUnread));

		int at = texts(home, R.id.chatUserList, R.id.itemUserName).indexOf(a.get("name"));
		ListView list = (ListView) home.findViewById(R.id.chatUserList);
		// The position comes from the name list; the id passed is 0.
		list.performItemClick(rows(list).get(at), at, 0);
		Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.homeFragmentContainer);
		assertTrue(f instanceof PrivateChatFragment);
		assertEquals(id(a), ((User) f.getArguments().getSerializable(PrivateChatFragment.TARGET_USER)).getId());

		// Once read, the conversation's unread count goes with the next poll.
		waitFor("the read conversation", () -> message(home, "a three") != null);
		clickAction(home, R.drawable.ic_action_chat_user);
		// Only a's unread block hides; b still counts its one unread message.
		pollUntil("the read count", NetworkUtil.TIME_SYNC_PRIVATE_CHAT,
				() -> row(home, R.id.chatUserList, R.id.itemUserName, (String) a.get("name")).findViewById(R.id.itemChatUnreadblock).getVisibility() == View.GONE);
		assertEquals("1", shown(home, b, R.id.itemChatUnread));
	}
}
