/*
 * Checks ChatServices' polling of private messages. A message to the signed-in member raises a
 * notification whose id is the sender's member id. Tapping it opens that sender's chat, and a
 * restarted service keeps the last message id. Turning sound off from the more menu silences the
 * next notification. One poll chain stays on the main looper after an extra poll, and it ends with
 * the service. notified() sets the shared fields me, sender and service that the first two tests
 * use.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Fragment.PrivateChatFragment;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.ChatServices;
import com.Albelio.hakhu.utility.NetworkUtil;
import com.Albelio.hakhuv2.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

public class ChatServiceTest extends ChatTestCase {
	private Map<String, Object> me, sender;
	private ChatServices service;

	/** A member sends the signed-in member a private message; the chat service polls and notifies. */
	private Notification notified() throws Exception {
		// member() registers a unique email, so members from other tests or runs never clash.
		me = member("Nme", "1", "1990-07-07", 7);
		sender = member("Nsender", "2", "1991-08-08", 8);
		signIn(me);
		post("chat/send_message_private", "user_id", "" + id(sender), "to_user_id", "" + id(me), "message", "hi there");
		service = Robolectric.buildService(ChatServices.class).create().get();
		waitFor("the notification", () -> notifications().getNotification(id(sender)) != null);
		return notifications().getNotification(id(sender));
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	@Test
	public void aNewPrivateMessageNotifiesAndOpensItsChat() throws Exception {
		Notification n = notified();
		// The text is the sender's name, " : ", then the message.
		assertEquals(sender.get("name") + " : hi there", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A second sender's notification opens the second sender's chat.
		Map<String, Object> second = member("Nsecond", "2", "1992-09-09", 9);
		post("chat/send_message_private", "user_id", "" + id(second), "to_user_id", "" + id(me), "message", "me too");
		// Each step advances the clock by one private poll period, so the service's next poll
		// runs.
		pollUntil("the second notification", NetworkUtil.TIME_SYNC_PRIVATE_CHAT, () -> notifications().getNotification(id(second)) != null);
		Notification tapped = notifications().getNotification(id(second));
		// The saved intent of the notification's PendingIntent starts HomeActivity as a tap would.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(tapped.contentIntent).getSavedIntent()).setup().get();
		Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.homeFragmentContainer);
		assertTrue(f instanceof PrivateChatFragment);
		assertEquals(id(second), ((User) f.getArguments().getSerializable(PrivateChatFragment.TARGET_USER)).getId());

		// A restarted service goes on from the last message it saw, not from the start.
		assertEquals(service.getRoomMessage().getLast_msg_id(),
				Robolectric.buildService(ChatServices.class).create().get().getRoomMessage().getLast_msg_id());
	}

	@Test
	public void theSoundSettingSilencesTheNextNotification() throws Exception {
		// The first notification plays the app's raw alert_message resource.
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/alert_message"), notified().sound);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		clickAction(home, R.drawable.ic_action_more);
		ShadowAlertDialog more = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The third item offers to turn sound on or off. Clicking it, while it reads the sound-on
		// label, turns sound off for the assert below.
		assertEquals(home.getString(R.string.home_menu_sound_on), more.getItems()[2].toString());
		more.clickOnItem(2);

		// Clears the old notification so that the wait finds only the new one.
		manager().cancelAll();
		post("chat/send_message_private", "user_id", "" + id(sender), "to_user_id", "" + id(me), "message", "again");
		pollUntil("the next notification", NetworkUtil.TIME_SYNC_PRIVATE_CHAT, () -> notifications().getNotification(id(sender)) != null);
		assertNull(notifications().getNotification(id(sender)).sound);
	}

	private int polls() {
		int n = 0;
		// Each poll sends one such broadcast, so this counts polls.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			n += NetworkUtil.ACTION_RECEIVE_ALLMESSAGE.equals(i.getAction()) ? 1 : 0;
		return n;
	}

	/** How many of the service's polls wait on the main looper. */
	private static int pendingPolls(ChatServices service) {
		// runUpdateChat is the service's poll Runnable. The queue's messages form a list through
		// mMessages and next, and messages carrying that callback are counted.
		Object poll = ReflectionHelpers.getField(service, "runUpdateChat");
		int n = 0;
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
			n += m.getCallback() == poll ? 1 : 0;
		return n;
	}

	@Test
	public void aPollAskedForInFlightLeavesOneChainThatEndsWithTheService() throws Exception {
		me = member("Npoll", "1", "1990-07-07", 7);
		sender = member("Npsender", "2", "1991-08-08", 8);
		signIn(me);
		post("chat/send_message_private", "user_id", "" + id(sender), "to_user_id", "" + id(me), "message", "first");
		ServiceController<ChatServices> controller = Robolectric.buildService(ChatServices.class).create();
		idle();
		// Asks for a poll while the first from create may still be running; two broadcasts but
		// only one waiting poll show that no second chain started.
		controller.get().updateNow();
		idle();
		waitFor("both polls", () -> polls() == 2);
		assertEquals(1, pendingPolls(controller.get()));

		// Destroyed while a poll is in flight: its answer comes, and no poll follows.
		post("chat/send_message_private", "user_id", "" + id(sender), "to_user_id", "" + id(me), "message", "second");
		// One period later the next poll goes out, and the service is destroyed while it is in
		// flight.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetworkUtil.TIME_SYNC_PRIVATE_CHAT));
		controller.destroy();
		// The third broadcast is that poll's answer; afterwards no poll waits.
		waitFor("the last poll", () -> polls() == 3);
		assertEquals(0, pendingPolls(controller.get()));
	}
}
