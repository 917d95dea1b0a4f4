/*
 * Shows one of two history lists for a profile, either the user's own prayers or those joined,
 * fetched from the server with the device key and profile id from the starting intent. The two tab
 * buttons route through onClick to setMyHistoryView or setJoinHistoryView, which show the list,
 * swap the button backgrounds and fetch. Each fetch posts to its own endpoint, then either binds a
 * fresh HistoryItemListAdapter or, for an empty result, switches to the no-history view; errors
 * only show a toast. The own-prayer list loads on create.
 */
package com.cyvotix.prayer.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvotix.prayer.client.R;
import com.cyvotix.prayer.client.custom.adapter.HistoryItemListAdapter;
import com.cyvotix.prayer.client.model.History;
import com.cyvotix.prayer.client.network.JsonDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseActivity {
	View noHistoryView;
	View historyView;
	ListView historyListView;
	
	String deviceKey;
	long profileId;
	
	HistoryItemListAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        adParentView = (LinearLayout) findViewById(R.id.history_adParentView);
        startAd();
        
		Intent intent = getIntent();
		deviceKey = intent.getStringExtra("deviceKey");
		// A missing profileId extra defaults to 0 and is still sent as "0"; a missing deviceKey
		// stays null in the request map.
		profileId = intent.getLongExtra("profileId", 0);

		noHistoryView = findViewById(R.id.history_noHistoryView);
		historyView = findViewById(R.id.history_historyView);
		
        // Runs after both views are found, since it changes their visibility.
        setMyHistoryView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Tab clicks reload from the server every time, even when the tapped tab is already active.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.history_myHistoryButton:
				setMyHistoryView();
				break;
			case R.id.history_joinHistoryButton:
				setJoinHistoryView();
				break;
				default:
					break;
		}
	}
	
    private void setNoHistoryView() {
        noHistoryView.setVisibility(View.VISIBLE);
        historyView.setVisibility(View.GONE);
    }
    
	private void setMyHistoryView() {
        // Visibility is reset before fetching because an earlier empty result may have left the
        // no-history view showing. If this fetch fails, the list stays visible with whatever
        // adapter it had.
        noHistoryView.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);
        
        // The two tab methods set opposite background pairs, so the buttons mark which tab is
        // active.
        findViewById(R.id.history_myHistoryButton).setBackgroundResource(R.drawable.button_myprayerl);
        findViewById(R.id.history_joinHistoryButton).setBackgroundResource(R.drawable.button_participatedprayd);
        
        getMyHistoryList();
	}
	
	private void setJoinHistoryView() {
        noHistoryView.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);
        
        findViewById(R.id.history_myHistoryButton).setBackgroundResource(R.drawable.button_myprayerd);
        findViewById(R.id.history_joinHistoryButton).setBackgroundResource(R.drawable.button_participatedprayl);
        
        getJoinHistoryList();
	}
	
	/**
	 * Same request and handling as getJoinHistoryList apart from the endpoint and the error toast
	 * text.
	 */
	private void getMyHistoryList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceKey", deviceKey);
        params.put("profileId", Long.toString(profileId));
        
        String returnValue;
        returnValue = httpInvocator.invokeByPost("/history/getMyHistoryList", params);
        if(returnValue == null) {
        	Toast.makeText(HistoryActivity.this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
        	JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
        	if(jsonDecoder.isDecodeError()) {
        		Toast.makeText(HistoryActivity.this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        	} else if(jsonDecoder.isSuccess()) {
	        	List<History> historyList = jsonDecoder.getHistoryList();
	        	// An empty list hides the list view; any earlier adapter stays attached but
	        	// unseen.
	        	if(historyList.size() == 0) {
	        		setNoHistoryView();
	        	} else {
	                historyListView = (ListView) findViewById(R.id.history_listView);
	                // A new adapter is built on each load with profileId and deviceKey alongside
	                // the rows, replacing whatever the other tab had set.
	                adapter = new HistoryItemListAdapter(this, R.layout.history_custom_layout, historyList, profileId, deviceKey);
	                historyListView.setAdapter(adapter);
	        	}
        	} else {
        		Toast.makeText(HistoryActivity.this, "내 기도 기록 조회 오류", Toast.LENGTH_SHORT).show();
        	}
        }		
	}
	
	private void getJoinHistoryList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceKey", deviceKey);
        params.put("profileId", Long.toString(profileId));
        
        String returnValue;
        returnValue = httpInvocator.invokeByPost("/history/getJoinHistoryList", params);
        if(returnValue == null) {
        	Toast.makeText(HistoryActivity.this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
        	JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
        	if(jsonDecoder.isDecodeError()) {
        		Toast.makeText(HistoryActivity.this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        	} else if(jsonDecoder.isSuccess()) {
	        	List<History> historyList = jsonDecoder.getHistoryList();
	        	if(historyList.size() == 0) {
	        		setNoHistoryView();
	        	} else {
	                historyListView = (ListView) findViewById(R.id.history_listView);
	                adapter = new HistoryItemListAdapter(this, R.layout.history_custom_layout, historyList, profileId, deviceKey);
	                historyListView.setAdapter(adapter);
	        	}
        	} else {
        		// A decoded reply without success shows a tab-specific error; the list keeps its
        		// earlier contents.
        		Toast.makeText(HistoryActivity.this, "참여 기도 기록 조회 오류", Toast.LENGTH_SHORT).show();
        	}
        }		
	}
}
