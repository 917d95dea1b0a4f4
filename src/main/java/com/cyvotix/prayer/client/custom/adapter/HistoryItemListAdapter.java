/*
 * Turns History items into list rows. It inflates or reuses a row and fills the title, dates and
 * counts. It sets a click listener that starts the message screen with the viewer's deviceKey and
 * profileId, plus the row's prayerId and its opener's profileId passed as openerProfileId.
 */
package com.cyvotix.prayer.client.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvotix.prayer.client.R;
import com.cyvotix.prayer.client.activity.MessageDetailActivity;
import com.cyvotix.prayer.client.model.History;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows of a prayer history. A tap on a row opens that prayer's messages for the viewer.
 */
public class HistoryItemListAdapter extends ArrayAdapter<History> {
	private final int resource;
	private final long profileId;
	private final String deviceKey;
	/**
	 * Month, day, AM/PM marker and 12-hour time; the marker text follows the default locale.
	 */
	private final SimpleDateFormat simpleFormat = new SimpleDateFormat("M월d일 aa h시m분");
	
	public HistoryItemListAdapter(Context context, int resource, List<History> historyList, long profileId, String deviceKey) {
		super(context, resource, historyList);
		this.resource = resource;
		this.profileId = profileId;
		this.deviceKey = deviceKey;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds the previous item's texts and listener; every field and the
		// listener are set again below, so nothing carries over.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		final History history = getItem(position);
		
		((TextView) row.findViewById(R.id.history_custom_title)).setText(history.getTitle());
		((TextView) row.findViewById(R.id.history_custom_registerDate)).setText(simpleFormat.format(history.getRegisterDate()));
		((TextView) row.findViewById(R.id.history_custom_finishDate)).setText(history.getFinishDate() == null ? "" : simpleFormat.format(history.getFinishDate()));
		((TextView) row.findViewById(R.id.history_custom_counts)).setText(getContext().getString(R.string.history_counts, history.getJoinCount(), history.getMessageCount()));
		
		// history is final so this listener captures the item of this position, not of whichever
		// item the row showed before.
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), MessageDetailActivity.class);
				intent.putExtra("deviceKey", deviceKey);
				intent.putExtra("profileId", profileId);
				intent.putExtra("prayerId", history.getPrayerId());
				intent.putExtra("openerProfileId", history.getProfileId());
				getContext().startActivity(intent);
			}
		});
		return row;
	}
}
