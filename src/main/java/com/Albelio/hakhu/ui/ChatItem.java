/*
 * Defines the rows of a chat list for an adapter that asks each row for its view type and its
 * view: a date separator and a message row. A message row uses one of two layouts, depending on
 * whether the message is the user's own. It shows either an emoticon image or the text, loads the
 * sender's thumbnail through AQuery and formats the time. Own messages are dimmed while sending or
 * after a failure. In non-private chats, other users' thumbnails open a popup with chat, profile
 * and report actions, which switch fragments through the HomeActivity or build a report dialog.
 */
package com.Albelio.hakhu.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Fragment.PrivateChatFragment;
import com.Albelio.hakhu.Fragment.ProfileViewFragment;
import com.Albelio.hakhu.items.SetMessage;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class ChatItem {

    /**
     * The view type must differ for each layout family, so that a convertView passed back to
     * getView came from a row of the same type.
     */
    public interface Items {

        int getViewType();

        View getView(LayoutInflater inflater, View convertView);

    }

    public static class SeparateItem implements Items {

        String date;

        public SeparateItem(String date) {
            this.date = date;
        }

        @Override
        public int getViewType() {
            // The enum ordinal serves as the view type, so separators are only handed separator
            // views to reuse.
            return ChatListAdapter.RowType.SEPARATE_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            // The separator inflates only when there is nothing to reuse. A reused view keeps its
            // layout and just gets the new date text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chat_separate, null);
            }
            // Set data
            TextView separateDate = (TextView) convertView.findViewById(R.id.chatItemDate);
            separateDate.setText(date);

            return convertView;
        }

    }

    public static class MsgItem implements Items {

        private SetMessage.Message msg;
        /**
         * When this is true, the thumbnail popup is never built or attached.
         */
        private boolean isPrivateChat = false;
        private Context context;
        /**
         * The popup actions need this activity to switch fragments.
         */
        private HomeActivity ac;

        // QuickAction
        private QuickAction mQuickAction;
        /**
         * These are the action IDs the popup reports back in onItemClick, telling which item was
         * chosen regardless of its position.
         */
        private static final int ID_CHAT = 1;
        private static final int ID_PROFILE = 2;
        private static final int ID_REPORT = 3;

        public MsgItem(Context context, HomeActivity ac, SetMessage.Message msg) {
            this.msg = msg;
            this.context = context;
            this.ac = ac;
        }

        public MsgItem(Context context, HomeActivity ac, SetMessage.Message msg, boolean privateChat) {
            this.msg = msg;
            this.context = context;
            this.ac = ac;
            this.isPrivateChat = privateChat;
        }

        @Override
        public int getViewType() {
            return ChatListAdapter.RowType.CHAT_ITEM.ordinal();
        }

        public SetMessage.Message getMsg() {
            return msg;
        }

        /**
         * setAlpha, used for dimming by send status, is available from Honeycomb on.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            View v = convertView;
            // Each call inflates a fresh own or other layout and ignores convertView. When msg is
            // null, convertView is returned as given.
            if (msg != null) {
                if (msg.isMyself()) {
                    v = inflater.inflate(R.layout.item_chat_my, null);
                    AQuery aq = new AQuery(v);
                    // My Message
                    int resid = combine(msg.getMessage());
                    // A positive id means the whole message matched an emoticon code. The image
                    // then replaces the text, and the text view is cleared and hidden.
                    if (resid > 0) {
                        aq.id(R.id.chatItemMsgEmo).image(resid).visible();
                        aq.id(R.id.chatItemUserStatus).text("").gone();
                    } else {
                        aq.id(R.id.chatItemUserStatus).text(msg.getMessage()).visible();
                        aq.id(R.id.chatItemMsgEmo).gone();
                    }

                    Bitmap preset = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.img_loading);
                    // An image already in AQuery's cache is set directly. Otherwise it downloads
                    // with memory caching off and file caching on, showing the loading bitmap
                    // until the image fades in. Without a photo URL, the no-image placeholder is
                    // shown.
                    if (msg.getPhoto() != null) {
                        Bitmap cached = aq.getCachedImage(msg.getPhoto());
                        if (cached != null) {
                            aq.id(R.id.chatItemUserThumbnail).image(cached);
                        } else {
                            aq.id(R.id.chatItemUserThumbnail).image(msg.getPhoto(), false, true,
                                    0, 0, preset, AQuery.FADE_IN);
                        }
                    } else {
                        aq.id(R.id.chatItemUserThumbnail).image(R.drawable.img_noimage);
                    }

                    String dateString = "";
                    // A positive chat time is read as epoch milliseconds and shown in the device
                    // time zone; for example, a moment at 14:05:09 local time prints "14:05:09".
                    // Otherwise the preformatted date string is used, or nothing when it is null.
                    if (msg.getChatTime() > 0) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(msg.getChatTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        dateString = sdf.format(cal.getTime());
                    } else {
                        dateString = msg.getDate_format() != null ? msg.getDate_format() : "";
                    }
                    aq.id(R.id.chatItemUserTime).text(dateString);

                    // The failure marker is hidden first, so only FAIL shows it. Waiting and
                    // failed messages are drawn at 60% opacity, and any other status leaves the
                    // alpha as inflated.
                    aq.id(R.id.chatItemMsgStatus).gone();
                    if (msg.getSendMsgStatus() == SetMessage.Message.SUCCESS) {
                        aq.id(R.id.chatItemBlock).getView().setAlpha(1f);
                    } else if (msg.getSendMsgStatus() == SetMessage.Message.WAIT) {
                        aq.id(R.id.chatItemBlock).getView().setAlpha(0.6f);
                    } else if (msg.getSendMsgStatus() == SetMessage.Message.FAIL) {
                        aq.id(R.id.chatItemBlock).getView().setAlpha(0.6f);
                        aq.id(R.id.chatItemMsgStatus).visible();
                    }

                } else {
                    v = inflater.inflate(R.layout.item_chat_other_user, null);
                    AQuery aq = new AQuery(v);

                    // Message
                    int resid = combine(msg.getMessage());
                    if (resid > 0) {
                        aq.id(R.id.chatItemMsgEmo).image(resid).visible();
                        aq.id(R.id.chatItemUserStatus).text("").gone();
                    } else {
                        aq.id(R.id.chatItemUserStatus)
                                .text(msg.getMessage() != null ? msg.getMessage() : "").visible();
                        aq.id(R.id.chatItemMsgEmo).gone();
                    }
                    // A null sender name falls back to the unknown-user string.
                    aq.id(R.id.chatItemUserName)
                            .text(msg.getName() != null ? msg.getName() : context.getResources()
                                    .getString(R.string.unknown));
                    aq.id(R.id.chatItemUserTime)
                            .text(msg.getDate_format() != null ? msg.getDate_format() : "");

                    Bitmap preset = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.img_loading);
                    if (msg.getPhoto() != null) {
                        Bitmap cached = aq.getCachedImage(msg.getPhoto());
                        if (cached != null) {
                            aq.id(R.id.chatItemUserThumbnail).image(cached);
                        } else {
                            aq.id(R.id.chatItemUserThumbnail).image(msg.getPhoto(), false, true, 0,
                                    0, preset, AQuery.FADE_IN);
                        }
                    } else {
                        aq.id(R.id.chatItemUserThumbnail).image(R.drawable.img_noimage);
                    }

                    // QuickAction
                    if (!isPrivateChat) {
                        initQuickAction(msg);
                        if (mQuickAction != null) {
                            aq.id(R.id.chatItemUserThumbnail).clicked(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    mQuickAction.show(view);
                                }
                            });
                        }
                    }
                }
            }
            return v;
        }

        /**
         * Init Quick Action shown on click of the target user's thumbnail
         * 
         * @param msg
         */
        private void initQuickAction(final SetMessage.Message msg) {
            // The three items are added in the order chat, profile, report. Clicks are matched by
            // their ID constant, not by their position.
            ActionItem chatItem = new ActionItem(ID_CHAT, context.getResources().getDrawable(
                    R.drawable.action_btn_control_chat));
            ActionItem profileItem = new ActionItem(ID_PROFILE, context.getResources().getDrawable(
                    R.drawable.action_btn_control_profile));
            ActionItem reportItem = new ActionItem(ID_REPORT, context.getResources().getDrawable(
                    R.drawable.action_btn_control_delete));
            mQuickAction = new QuickAction(context);
            mQuickAction.addActionItem(chatItem);
            mQuickAction.addActionItem(profileItem);
            mQuickAction.addActionItem(reportItem);

            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    // Chat and profile each pass a User built only from the message's user id and
                    // name. They differ in the bundle key and the fragment id.
                    if (actionId == ID_CHAT) {
                        User u = new User();
                        u.setId(msg.getUser_id());
                        u.setName(msg.getName());
                        Bundle b = new Bundle();
                        b.putSerializable(PrivateChatFragment.TARGET_USER, u);
                        ac.setFragment(Utils.FRAGMENT_CHAT, b);
                    } else if (actionId == ID_PROFILE) {
                        if (ac != null) {
                            User u = new User();
                            u.setId(msg.getUser_id());
                            u.setName(msg.getName());
                            Bundle b = new Bundle();
                            b.putSerializable(HomeActivity.ANOTHER_PROFILE, u);
                            ac.setFragment(Utils.FRAGMENT_PROFILE_VIEW, b);
                        }
                    } else if (actionId == ID_REPORT) {
                        // The report dialog gets the logged-in user's id from storage and the
                        // sender's id from the message.
                        int targetid = msg.getUser_id();
                        int myid = Storage.getInstatnce(context).getUserInfo().getId();
                        new ProfileViewFragment.DialogReportUser(context, myid, targetid);
                    }
                }
            });
        }

        /**
         * Combine Emotion
         * 
         * @param glue
         * @return Resource ID
         */
        private int combine(String glue) {
            // Looks for a code equal to the whole string and returns the resource at the same
            // index of the parallel emoResId array; for example, a match at index 2 returns
            // emoResId[2]. A null string or no match gives 0, which callers treat as plain text.
            int resId = 0;

            int count = 0;
            for (String s : PrivateChatFragment.emoCode) {
                if (glue != null && glue.equals(s)) {
                    resId = PrivateChatFragment.emoResId[count];
                    break;
                }
                count++;
            }

            return resId;
        }
    }

}
