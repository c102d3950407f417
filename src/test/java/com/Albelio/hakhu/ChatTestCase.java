package com.Albelio.hakhu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Fragment.PrivateChatFragment;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Helpers for the chat tests: the home screen of a signed-in member, its action bar and list rows. */
public abstract class ChatTestCase extends AppTestCase {

	/** HomeActivity of the signed-in member, with the bound ChatServices handed over. */
	protected HomeActivity openHome(Map<String, Object> me) {
		signIn(me);
		handOverChatService();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Clicks the action bar button that shows this drawable. */
	protected static void clickAction(Activity a, int drawable) {
		List<View> all = new ArrayList<View>();
		all.add(a.findViewById(R.id.actionbar));
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof ImageButton && shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == drawable) {
				v.performClick();
				return;
			}
			for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++)
				all.add(((ViewGroup) v).getChildAt(j));
		}
		throw new AssertionError("no action item " + drawable);
	}

	protected static void openChat(HomeActivity home, Map<String, Object> target) {
		User u = new User();
		u.setId(id(target));
		u.setName((String) target.get("name"));
		Bundle b = new Bundle();
		b.putSerializable(PrivateChatFragment.TARGET_USER, u);
		home.setFragment(Utils.FRAGMENT_CHAT, b);
	}

	/** Types the text into the chat input and presses send. */
	protected static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.btnChatInputText)).setText(text);
		a.findViewById(R.id.btnChatEnter).performClick();
	}

	/** Runs the main looper a poll period at a time until the condition holds. */
	protected static void pollUntil(String what, int period, BooleanSupplier condition) {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(period));
			return condition.getAsBoolean();
		});
	}

	/** The rows the list shows now, as its adapter makes them. */
	protected static List<View> rows(Activity a, int listId) {
		return rows((AdapterView<?>) a.findViewById(listId));
	}

	protected static List<View> rows(AdapterView<?> list) {
		List<View> out = new ArrayList<View>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(list.getAdapter().getView(i, null, list));
		return out;
	}

	protected static List<String> texts(Activity a, int listId, int textId) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(a, listId)) {
			TextView t = (TextView) row.findViewById(textId);
			out.add(t == null ? null : t.getText().toString());
		}
		return out;
	}

	/** The last row whose text view shows this text, or null. */
	protected static View row(Activity a, int listId, int textId, String text) {
		int i = texts(a, listId, textId).lastIndexOf(text);
		return i < 0 ? null : rows(a, listId).get(i);
	}

	/** Chat messages: the text of each row in bodyListChat, and the row of one message. */
	protected static List<String> messages(Activity a) {
		return texts(a, R.id.bodyListChat, R.id.chatItemUserStatus);
	}

	protected static View message(Activity a, String text) {
		return row(a, R.id.bodyListChat, R.id.chatItemUserStatus, text);
	}

	/** An own message row shows SUCCESS at full opacity, WAIT and FAIL dimmed, FAIL with its mark. */
	protected static boolean sent(View row) {
		return row != null && row.findViewById(R.id.chatItemBlock).getAlpha() == 1f;
	}

	protected static boolean failed(View row) {
		return row != null && row.findViewById(R.id.chatItemMsgStatus).getVisibility() == View.VISIBLE;
	}

	protected static Map<String, Object> last(List<Map<String, Object>> list) {
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** Whether the server's last message of this list is this text from and to these ids. */
	protected static boolean holds(List<Map<String, Object>> list, String text, int from, int to) {
		Map<String, Object> m = last(list);
		return m != null && text.equals(m.get("message")) && ((Number) m.get("user_id")).intValue() == from
				&& ((Number) m.get("to_user_id")).intValue() == to;
	}
}
