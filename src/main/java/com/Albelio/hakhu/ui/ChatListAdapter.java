/*
 * Renders chat rows by delegating to each Items entry: the item reports its view type and builds
 * or reuses its own view from the inflater, so no layout code lives here.
 */
package com.Albelio.hakhu.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Albelio.hakhu.ui.ChatItem.Items;

import java.util.List;

/**
 * Chat rows. Keeps the caller's list itself: add to it, then call notifyDataSetChanged.
 */
public class ChatListAdapter extends BaseAdapter {

	/**
	 * The ordinals are the view types.
	 */
	public enum RowType {
		/**
		 * Android requires every getViewType result to lie between 0 and getViewTypeCount minus
		 * one, so a new row kind must be added here.
		 */
		CHAT_ITEM, SEPARATE_ITEM
	}

	private Context context;
	private LayoutInflater inflater;
	private List<Items> items;

	public ChatListAdapter(Context context, LayoutInflater inflater, List<Items> items) {
		this.context = context;
		this.inflater = inflater;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Items getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows are inserted.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).getView(inflater, convertView);
	}
}
