/*
 * Drives the group chat screen of HomeActivity against the test server. Messages posted as another
 * member before the screen opens must appear in order with that member's name. Messages and
 * emoticons sent from the screen must reach the server's group store and be marked sent. The tests
 * also cover a send the server refuses, the quick actions on a member's thumbnail, two sends that
 * overlap, and a poll answered after the screen was left, where thrown must stay empty.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Fragment.PrivateChatFragment;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.NetworkUtil;
import com.Albelio.hakhuv2.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GroupChatTest extends ChatTestCase {

	@Test
	public void groupChatShowsSendsAndListsTheOnlineMembers() throws Exception {
		// Two members are created: openHome(me) opens the screen as me, while other only posts
		// through the server.
		Map<String, Object> other = member("Gother", "2", "1990-01-01", 1), me = member("Gme", "1", "1991-02-02", 2);
		String hello = unique("hello"), second = unique("second"), mine = unique("mine"), later = unique("later");
		// Both messages are posted to the server as other before the screen opens, so the screen
		// gets them from its first poll and not from its own send path.
		post("chat/send_message", "user_id", "" + id(other), "message", hello);
		post("chat/send_message", "user_id", "" + id(other), "message", second);
		HomeActivity home = openHome(me);
		clickAction(home, R.drawable.ic_action_group_chat);

		// Waiting for the later message first means both are listed before their order is checked.
		waitFor("the group messages", () -> message(home, second) != null);
		List<String> shown = messages(home);
		// The second message must sit directly after the first, for example at indexes 4 and 5; if
		// hello were missing, indexOf would give -1 and second would be expected at index 0.
		assertEquals(shown.indexOf(hello) + 1, shown.indexOf(second));
		// Rows from another member show that member's name in chatItemUserName.
		assertEquals(other.get("name"), text(message(home, hello), R.id.chatItemUserName));

		// The online members: the count, and the dialog that lists them.
		waitFor("the online count", () -> !text(home, R.id.chatUserOnline).isEmpty());
		home.findViewById(R.id.btnChatCountUser).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> names = new ArrayList<String>();
		// Each row of the dialog's ListView gives one online member's name.
		for (View row : rows((ListView) shadowOf(dialog).getView()))
			names.add(text(row, R.id.itemUserName));
		assertTrue(names.contains(other.get("name")));
		// The count label is capped: with 5 names it must read "5", and with 120 names it must
		// read "+99".
		assertEquals(names.size() > 99 ? "+99" : "" + names.size(), text(home, R.id.chatUserOnline));
		dialog.dismiss();

		send(home, mine);
		// A send counts only once the server's group store holds the text from me and the row is
		// marked sent; where the private chat test passes the partner's id, the group store is
		// checked with 0.
		waitFor("the sent message", () -> holds(server.groupMessages(), mine, id(me), 0) && sent(message(home, mine)));

		home.findViewById(R.id.btnChatEmo).performClick();
		GridView emo = (GridView) home.findViewById(R.id.emoGridView);
		assertEquals(View.VISIBLE, emo.getVisibility());
		// A click on item 0 of the emoticon grid sends the first emoticon, which the server stores
		// as the text ":angry:".
		emo.performItemClick(null, 0, 0);
		waitFor("the sent emoticon", () -> holds(server.groupMessages(), ":angry:", id(me), 0));
		List<View> rows = rows(home, R.id.bodyListChat);
		// The newest row is the last child, and its emoticon view must show the emo_angry
		// drawable.
		ImageView face = (ImageView) rows.get(rows.size() - 1).findViewById(R.id.chatItemMsgEmo);
		assertEquals(View.VISIBLE, face.getVisibility());
		assertEquals(R.drawable.emo_angry, shadowOf(face.getDrawable()).getCreatedFromResId());

		// The next poll returns the own messages again with the ids the sends got: shown once.
		post("chat/send_message", "user_id", "" + id(other), "message", later);
		// Another message from other is awaited across the group chat sync interval, so that the
		// screen polls again.
		pollUntil("the next poll", NetworkUtil.TIME_SYNC_GROUP_CHAT, () -> message(home, later) != null);
		// mine must appear once, and the list must have gained exactly one row (later) since the
		// emoticon check, so the own messages that came back in the poll added no duplicates.
		assertEquals(1, Collections.frequency(messages(home), mine));
		assertEquals(rows.size() + 1, rows(home, R.id.bodyListChat).size());
	}

	@Test
	public void aRefusedSendIsMarkedFailedAndRemoveTakesItOffTheScreen() throws Exception {
		Map<String, Object> me = member("Rme", "1", "1991-02-02", 2);
		// The signed-in member's account is deleted on the server before the screen opens, so the
		// server refuses this member's send.
		post("user/delete_account", "user_id", "" + id(me));
		String text = unique("refused");
		HomeActivity home = openHome(me);
		clickAction(home, R.drawable.ic_action_group_chat);
		send(home, text);
		waitFor("the failed send", () -> failed(message(home, text)));
		// Idling the main looper for 100 ms lets pending UI posts run before the row is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		ListView list = (ListView) home.findViewById(R.id.bodyListChat);
		// Clicking a failed row opens an AlertDialog, and its item 0 removes the message.
		list.performItemClick(message(home, text), messages(home).indexOf(text), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(message(home, text));
		// After the removal the adapter and the ListView must report the same count.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void aMembersThumbnailOffersAChatWithThem() throws Exception {
		Map<String, Object> other = member("Qother", "2", "1990-01-01", 1), me = member("Qme", "1", "1991-02-02", 2);
		String hi = unique("hi");
		post("chat/send_message", "user_id", "" + id(other), "message", hi);
		HomeActivity home = openHome(me);
		clickAction(home, R.drawable.ic_action_group_chat);
		ListView list = (ListView) home.findViewById(R.id.bodyListChat);
		View[] row = new View[1];
		// The row is found by its text in chatItemUserStatus, scanning the ListView's attached
		// children; the one-element array lets the lambda hand the view back.
		pollUntil("the message row", 100, () -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (hi.equals(text(list.getChildAt(i), R.id.chatItemUserStatus)))
					row[0] = list.getChildAt(i);
			return row[0] != null;
		});
		row[0].findViewById(R.id.chatItemUserThumbnail).performClick();
		// The quick actions: chat, profile, report; chat opens the private chat with the sender.
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.homeFragmentContainer);
		assertTrue(shown instanceof PrivateChatFragment);
		// The fragment's TARGET_USER argument must be the member who sent the message.
		assertEquals(id(other), ((User) shown.getArguments().getSerializable(PrivateChatFragment.TARGET_USER)).getId());
	}

	@Test
	public void twoMessagesSentTogetherAreBothMarkedSent() throws Exception {
		Map<String, Object> me = member("Tme", "1", "1991-02-02", 2);
		String first = unique("first"), second = unique("second");
		HomeActivity home = openHome(me);
		clickAction(home, R.drawable.ic_action_group_chat);
		answered();
		send(home, first);
		// Enter sends the next one while the first is still on its way.
		EditText input = (EditText) home.findViewById(R.id.btnChatInputText);
		input.setText(second);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		answered();
		// The next poll brings both back from the server: each is shown once, as sent.
		pollUntil("the next poll", NetworkUtil.TIME_SYNC_GROUP_CHAT, () -> true);
		answered();
		// Both rows must be marked sent, which covers the second send made while the first was
		// still outstanding, and first must appear only once.
		assertEquals(1, Collections.frequency(messages(home), first));
		assertTrue(sent(message(home, first)) && sent(message(home, second)));
	}

	@Test
	public void aPollAnsweredAfterLeavingTheChatIsDropped() throws Exception {
		Map<String, Object> me = member("Lme", "1", "1991-02-02", 2);
		post("chat/send_message", "user_id", "" + id(me), "message", unique("before"));
		HomeActivity home = openHome(me);
		clickAction(home, R.drawable.ic_action_group_chat);
		idle(); // the poll and the online members go out
		// Switching to home leaves the group chat while its poll and its online-members request
		// are still outstanding.
		clickAction(home, R.drawable.ic_action_home);
		answered();
		assertEquals(Collections.emptyList(), thrown);
	}
}
