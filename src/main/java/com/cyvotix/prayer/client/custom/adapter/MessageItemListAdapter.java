/*
 * Fills message rows with the writer, text and time. It colors each row by comparing the writer
 * against two ids fixed at construction: the prayer opener's and the viewer's.
 */
package com.cyvotix.prayer.client.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvotix.prayer.client.R;
import com.cyvotix.prayer.client.model.Message;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows of the messages on one prayer. The prayer opener's messages and the viewer's own take
 * their own background, so they stand apart from the others.
 */
public class MessageItemListAdapter extends ArrayAdapter<Message> {
	private final int resource;
	private final long profileId;
	private final long openerProfileId;
	/**
	 * Same pattern as the history rows, so both lists show times alike.
	 */
	private final SimpleDateFormat simpleFormat = new SimpleDateFormat("M월d일 aa h시m분");
	
	public MessageItemListAdapter(Context context, int resource, List<Message> messageList, long profileId, String deviceKey, long openerProfileId) {
		super(context, resource, messageList);
		this.resource = resource;
		this.profileId = profileId;
		this.openerProfileId = openerProfileId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		Message message = getItem(position);
		
		((TextView) row.findViewById(R.id.message_custom_nickName)).setText(message.getNickName());
		((TextView) row.findViewById(R.id.message_custom_content)).setText(message.getContent());
		((TextView) row.findViewById(R.id.message_custom_registerDate)).setText(simpleFormat.format(message.getRegisterDate()));
		
		// The opener check comes first: when the viewer is the opener, their own messages take the
		// opener color, not the mine color.
		if (message.getProfileId() == openerProfileId) {
			row.setBackgroundResource(R.color.message_opener);
		} else if (message.getProfileId() == profileId) {
			row.setBackgroundResource(R.color.message_mine);
		} else {
			// A recycled row already carries a background, so every branch sets one.
			row.setBackgroundResource(R.color.message_other);
		}
		return row;
	}
}
