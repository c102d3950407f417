/*
 * Exercises the private chat between two members against the test server. It covers the existing
 * conversation in order, own rows without a name, a send reaching the server's private store, a
 * send to a member the server does not yet know, and a message that arrives after the chat was
 * left. A failed row is handled through the AlertDialog that a row click opens, where item 0
 * removes the message and item 1 resends it.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.utility.NetworkUtil;
import com.Albelio.hakhuv2.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

public class PrivateChatTest extends ChatTestCase {

	@Test
	public void privateChatShowsSendsAndReceives() throws Exception {
		Map<String, Object> me = member("Pme", "1", "1990-03-03", 3), other = member("Pother", "2", "1992-04-04", 4);
		String hi = unique("hi"), reply = unique("reply"), mine = unique("mine"), news = unique("news");
		// One message is posted each way before the chat opens.
		post("chat/send_message_private", "user_id", "" + id(other), "to_user_id", "" + id(me), "message", hi);
		post("chat/send_message_private", "user_id", "" + id(me), "to_user_id", "" + id(other), "message", reply);
		HomeActivity home = openHome(me);
		openChat(home, other);

		waitFor("the conversation", () -> message(home, reply) != null);
		// hi and then reply: the conversation shows in the order the messages were sent.
		assertEquals(Arrays.asList(hi, reply), messages(home));
		assertEquals(other.get("name"), text(message(home, hi), R.id.chatItemUserName));
		// Own rows have no chatItemUserName view, so findViewById returns null for them.
		assertNull(message(home, reply).findViewById(R.id.chatItemUserName));

		send(home, mine);
		waitFor("the sent message", () -> holds(server.privateMessages(), mine, id(me), id(other)) && sent(message(home, mine)));

		// The next poll brings the other's new message, and the own one only once.
		post("chat/send_message_private", "user_id", "" + id(other), "to_user_id", "" + id(me), "message", news);
		pollUntil("the new message", NetworkUtil.TIME_SYNC_GROUP_CHAT, () -> message(home, news) != null);
		// The full list shows that the poll which brought news did not add mine a second time.
		assertEquals(Arrays.asList(hi, reply, mine, news), messages(home));
	}

	@Test
	public void aFailedSendIsMarkedAndResent() throws Exception {
		Map<String, Object> me = member("Fme", "1", "1990-05-05", 5);
		// The chat partner is the member the server registers next: unknown to it until then.
		Map<String, Object> notYet = new HashMap<String, Object>(me);
		// Copying me and raising the id by one gives a partner id that no member has yet, if the
		// server numbers members one after another, which the assertion further down checks.
		notYet.put("id", id(me) + 1);
		String text = unique("again");
		HomeActivity home = openHome(me);
		openChat(home, notYet);

		send(home, text);
		waitFor("the failed send", () -> failed(message(home, text)));
		// Besides marking the row, the failed send shows home_chat_not_send_alert in homeAlert.
		waitFor("the alert", () -> home.getString(R.string.home_chat_not_send_alert).equals(crouton(home, R.id.homeAlert)));
		String dropped = unique("dropped");
		send(home, dropped);
		waitFor("the second failed send", () -> failed(message(home, dropped)));

		// Creating the next member now gives the partner id a real member, so the resend can
		// succeed.
		assertEquals(id(notYet), id(member("Flater", "2", "1991-06-06", 6)));
		ListView list = (ListView) home.findViewById(R.id.bodyListChat);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Remove takes the row off the screen.
		list.performItemClick(message(home, dropped), 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, list.getCount());
		list.performItemClick(message(home, text), 0, 0);
		// Item 1 of the row dialog resends the failed message.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("the resent message", () -> holds(server.privateMessages(), text, id(me), id(notYet)) && sent(message(home, text)));
		assertEquals(Arrays.asList(text), messages(home));
	}

	@Test
	public void aMessageAfterLeavingTheChatIsNotifiedAndStays() throws Exception {
		Map<String, Object> me = member("Lme", "1", "1990-03-03", 3), other = member("Lother", "2", "1992-04-04", 4);
		HomeActivity home = openHome(me);
		openChat(home, other);
		idle(); // the chat's poll goes out
		clickAction(home, R.drawable.ic_action_home);
		post("chat/send_message_private", "user_id", "" + id(other), "to_user_id", "" + id(me), "message", unique("later"));
		// The chat is closed: its poll neither reads the message nor clears its notification.
		ShadowNotificationManager n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification is looked up by the sender's id.
		pollUntil("the notification", 100, () -> n.getNotification(id(other)) != null);
		// Waiting twice the sync interval gives a late chat poll time to clear the notification,
		// which the assertion says it must not do.
		long until = SystemClock.uptimeMillis() + 2 * NetworkUtil.TIME_SYNC_GROUP_CHAT;
		pollUntil("two chat poll periods", 100, () -> SystemClock.uptimeMillis() > until);
		assertNotNull(n.getNotification(id(other)));
	}
}
