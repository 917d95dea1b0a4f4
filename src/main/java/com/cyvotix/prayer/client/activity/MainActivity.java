/*
 * Runs the home menu. On creation it loads the stored identity and settings from
 * sharedPreferences, starts or stops the push service based on them, and starts the ad. On every
 * start it asks the server for the user's last opened prayer and picks the register button's
 * background from the reply. Menu clicks open the other screens and pass deviceKey and profileId
 * to all of them except AboutActivity.
 */
package com.cyvotix.prayer.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvotix.prayer.client.R;
import com.cyvotix.prayer.client.network.JsonDecoder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends BaseActivity {
	String deviceKey;
	long profileId;
	String nickName;
	String gender;
	boolean pushFlag;
	boolean isSoundOn;
	Intent pushIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		adParentView = (LinearLayout) findViewById(R.id.main_adParentView);
		
        // These defaults describe an unregistered device, with an empty key and profile 0; push
        // and sound default to enabled.
        deviceKey = sharedPreferences.getString("device_key", "");
        profileId = sharedPreferences.getLong("profile_id", 0);
        nickName = sharedPreferences.getString("nick_name", "");
        gender = sharedPreferences.getString("gender", "");
        pushFlag = sharedPreferences.getBoolean("push_flag", true);
        isSoundOn = sharedPreferences.getBoolean("is_sound_on", true);
        
        // Intent by action string, scoped to this app's own package. The extras carry identity and
        // the sound setting, read when the preferences are loaded.
        pushIntent = new Intent("com.cyvotix.prayer.client.service.PushService");
        pushIntent.setPackage(getPackageName());
        pushIntent.putExtra("deviceKey", deviceKey);
        pushIntent.putExtra("profileId", profileId);
        pushIntent.putExtra("isSoundOn", isSoundOn);
        
        // The service runs only when push is enabled and both identity values are present. On a
        // fresh install, for example, deviceKey is empty and profileId is 0, so stopService is
        // called with the same intent instead, which also stops a previously started service.
        if (pushFlag && StringUtils.isNotBlank(deviceKey) && profileId != 0) {
        	this.startService(pushIntent);
        } else {
        	this.stopService(pushIntent);
        }
        
        startAd();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Refreshed on each start so that the register button's background follows the server's
		// state when the user returns from MyPrayerActivity or another screen.
		getMyLastOpenedPrayer();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each screen except AboutActivity receives deviceKey and profileId as extras;
	 * JoinPrayerActivity, for one, reads them in its onCreate.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
        case R.id.main_registerButton:
        	Intent registerPrayerActivityIntent = new Intent(this, MyPrayerActivity.class);
        	registerPrayerActivityIntent.putExtra("deviceKey", deviceKey);
        	registerPrayerActivityIntent.putExtra("profileId", profileId);
        	this.startActivity(registerPrayerActivityIntent);
        	break;
        case R.id.main_joinButton:
        	Intent joinPrayerActivityIntent = new Intent(this, JoinPrayerActivity.class);
        	joinPrayerActivityIntent.putExtra("deviceKey", deviceKey);
        	joinPrayerActivityIntent.putExtra("profileId", profileId);
        	this.startActivity(joinPrayerActivityIntent);
        	break;
        case R.id.main_historyButton:
        	Intent historyActivityIntent = new Intent(this, HistoryActivity.class);
        	historyActivityIntent.putExtra("deviceKey", deviceKey);
        	historyActivityIntent.putExtra("profileId", profileId);
        	this.startActivity(historyActivityIntent);
        	break;
        case R.id.main_environmentButton:
        	Intent environmentActivityIntent = new Intent(this, EnvironmentActivity.class);
        	environmentActivityIntent.putExtra("deviceKey", deviceKey);
        	environmentActivityIntent.putExtra("profileId", profileId);
        	this.startActivity(environmentActivityIntent);
        	break;
        case R.id.main_aboutButton:
        	Intent aboutActivityIntent = new Intent(this, AboutActivity.class);
        	this.startActivity(aboutActivityIntent);
        	break;
		default:
        	break;
        }
	}

	/**
	 * Success sets main_menu11 as the register button's background and fail code 200 sets
	 * main_menu1. A null reply, a decode error or any other code leaves the background unchanged
	 * and shows a toast.
	 */
	private void getMyLastOpenedPrayer() {
		Button myPrayerButton = (Button) findViewById(R.id.main_registerButton);

		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("profileId", Long.toString(profileId));
		
		String returnValue = httpInvocator.invokeByPost("/prayer/getMyLastOpenedPrayer", params);
        
        if (returnValue == null) {
        	Toast.makeText(this, "서버에 연결할 수 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
        	JsonDecoder jsonDecoder = new JsonDecoder(returnValue);
		
        	if (jsonDecoder.isDecodeError()) {
        		Toast.makeText(this, "서버에서 데이터를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
        	} else if (jsonDecoder.isSuccess()) {
        		myPrayerButton.setBackgroundResource(R.drawable.main_menu11);
        	} else if (jsonDecoder.getFailCode() == 200) {
        		myPrayerButton.setBackgroundResource(R.drawable.main_menu1);
        	} else {
        		Toast.makeText(this, "내 기도 상태 조회 오류", Toast.LENGTH_SHORT).show();
        	}
        }
	}
}
