/*
 * Shows the messages attached to one prayer and lets the user post a new one. onCreate reads
 * deviceKey, profileId, prayerId and openerProfileId from the launching intent and calls
 * getMessageList right away. getMessageList posts them to the server, decodes the reply with
 * JsonDecoder, and then either shows the empty placeholder or binds the list to a
 * MessageItemListAdapter. The add button checks the edit text and asks for confirmation;
 * onAddMessageClick then runs writeMessage, which posts the text and on success clears the field
 * and reloads through getMessageList. Both requests read the same fields, so those fields must be
 * set in onCreate before either request runs.
 */
package com.cyvotix.prayer.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvotix.prayer.client.R;
import com.cyvotix.prayer.client.custom.adapter.MessageItemListAdapter;
import com.cyvotix.prayer.client.model.Message;
import com.cyvotix.prayer.client.network.JsonDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MessageDetailActivity extends BaseActivity {
	
	String deviceKey;
	long profileId;
	
	long prayerId;
	
	/**
	 * Replaced on each successful load; writeMessage reads its size after reloading to choose the
	 * row to scroll to.
	 */
	List<Message> messageList;
	
	MessageItemListAdapter adapter;
	/**
	 * Passed unchanged to the adapter; MyPrayerActivity sends its own profileId here, so the value
	 * can equal profileId.
	 */
	long openerProfileId;
	
	ListView messageListView;
	
	View noMessageView;
	View messageView;
	
	// UI ------------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.message_detail);
		
		adParentView = (LinearLayout) findViewById(R.id.message_detail_adParentView);
		startAd();
		
		Intent intent = getIntent();

		deviceKey = intent.getStringExtra("deviceKey");
		// A missing extra defaults to 0, which is then sent to the server as "0".
		profileId = intent.getLongExtra("profileId", 0);
		prayerId = intent.getLongExtra("prayerId", 0);
		openerProfileId = intent.getLongExtra("openerProfileId", 0);
		
		noMessageView = findViewById(R.id.message_detail_noMessageView);
		messageView = findViewById(R.id.message_detail_messageView);
		
		// Loading here rather than in onStart means that coming back to this screen does not
		// refresh the list; only a successful post reloads it.
		getMessageList();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only the add button is handled; text that StringUtils.isBlank rejects (null, empty or
	 * whitespace only) gets an alert and no request.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.message_detail_addMessageButton:
			String newMessage = getEditTextText(R.id.message_detail_messageEditText);
			if (StringUtils.isBlank(newMessage)) {
				alertBuilder.setMessage("한마디를 입력해 주세요.").setPositiveButton("확인", null).show();
			}
			else {
				// Both buttons share onAddMessageClick, which tells them apart by the which
				// argument.
				new AlertDialog.Builder(this).setTitle("확인").setMessage("한마디를 등록하시겠습니까?").setPositiveButton("예", onAddMessageClick).setNegativeButton("아니오", onAddMessageClick).show();
			}
			break;
		}
	}
	
	/**
	 * Only BUTTON_POSITIVE posts; the negative case just lets the dialog close.
	 */
	DialogInterface.OnClickListener onAddMessageClick = new DialogInterface.OnClickListener() {  
        @Override
        public void onClick(DialogInterface dialog, int which) {  
            switch (which){  
            case DialogInterface.BUTTON_POSITIVE:
            	writeMessage();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }  
        }  
    };  
	
	/**
	 * Exactly one of the two containers is visible after either helper runs.
	 */
	private void setNoMessageView() {
		noMessageView.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
	}
	
	private void setMessageView() {
		noMessageView.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
	}
	
	// Action --------------------------------------------------------------------------------------------
	private void getMessageList() {

		// Each failure path (no reply, a reply that can't be decoded, or a failure reported by the
		// server) only shows a toast and leaves the current views as they were.
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		params.put("prayerId", Long.toString(prayerId));
		
		String returnValue = httpInvocator.invokeByPost("/message/getMessageList", params);
		
		if (returnValue == null) {
			Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
		else {
			JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
			
			if (jsonDecoder.isDecodeError()) {
				Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			else if (jsonDecoder.isSuccess()) {
				
				messageList = jsonDecoder.getMessageList();
				
				// An empty list shows the placeholder, and no ListView or adapter is created on
				// that path.
				if (messageList.size() == 0) {
					setNoMessageView();
				}
				else {
					setMessageView();
					
					messageListView = (ListView) findViewById(R.id.message_detail_messageListView);
					
					// A new adapter is built on each load that finds messages, so the reload after
					// posting replaces the old adapter instead of updating it.
					adapter = new MessageItemListAdapter(
							this,
							R.layout.message_custom_layout,
							messageList,
							profileId,
							deviceKey,
							openerProfileId
							);

					messageListView.setAdapter(adapter);
				}
			}
			else {
				Toast.makeText(this, "한마디 조회 오류", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void writeMessage() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		params.put("prayerId", Long.toString(prayerId));
		// The content is sent without being checked again; onClick already refused blank text
		// before the dialog opened.
		params.put("content", getEditTextText(R.id.message_detail_messageEditText));

		String returnValue = httpInvocator.invokeByPost("/message/write", params);
		
		if (returnValue == null) {
			Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
		else {
			JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
			
			if (jsonDecoder.isDecodeError()) {
				Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			else if (jsonDecoder.isSuccess()) {
				// The field is cleared before the reload, so it ends up empty whether or not the
				// reload succeeds.
				setEditTextText(R.id.message_detail_messageEditText, "");
				getMessageList();
				// The list view is set only by a load that found messages; a failed reload after
				// an empty first load leaves it null.
				if (messageListView != null) {
					// Selects the last row, e.g. with 5 messages it selects index 4.
					messageListView.setSelection(messageList.size()-1);
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(findViewById(R.id.message_detail_messageEditText).getWindowToken(), 0);
			}
			else {
				// Fail code 1 carries a message written by the server, which is shown as is in an
				// alert; every other code gets a generic toast.
				if (jsonDecoder.getFailCode() == 1) {
					alertBuilder.setMessage(jsonDecoder.getMessage()).setPositiveButton("확인", null).show();
				}
				else {
					Toast.makeText(this, "한마디 조회 오류", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
