/*
 * Shows the two push switches from the stored preferences. On every click it saves the clicked
 * switch, then starts or stops the push service from the switches' current states. The deviceKey
 * and profileId extras come from the opening intent and are passed on to the service unchanged.
 */
package com.cyvotix.prayer.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.cyvotix.prayer.client.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Settings: push and its sound. Each change is stored and takes effect at once on the push
 * service.
 */
public class EnvironmentActivity extends BaseActivity {
	String deviceKey;
	long profileId;
	
	CheckBox pushCheckBox;
	CheckBox soundCheckBox;
	
	// UI ------------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.environment);
		
		Intent intent = getIntent();
		deviceKey = intent.getStringExtra("deviceKey");
		// 0 stands for no registration; applyPush then only ever stops the service.
		profileId = intent.getLongExtra("profileId", 0);
		
		// Push and sound default to on when unset, as on the home screen.
		pushCheckBox = (CheckBox) findViewById(R.id.environment_pushCheckBox);
		soundCheckBox = (CheckBox) findViewById(R.id.environment_soundCheckBox);
		pushCheckBox.setChecked(sharedPreferences.getBoolean("push_flag", true));
		soundCheckBox.setChecked(sharedPreferences.getBoolean("is_sound_on", true));
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.environment_pushCheckBox:
			editor.putBoolean("push_flag", pushCheckBox.isChecked());
			break;
		case R.id.environment_soundCheckBox:
			editor.putBoolean("is_sound_on", soundCheckBox.isChecked());
			break;
		default:
			break;
		}
		// commit writes synchronously; applyPush reads the checkboxes rather than the file, so the
		// order here does not change what the service gets.
		editor.commit();
		
		applyPush();
	}
	
	// Action --------------------------------------------------------------------------------------------
	
	/**
	 * Same intent and rule as MainActivity: the service runs only when push is on and a
	 * registration is stored, and is stopped otherwise.
	 */
	private void applyPush() {
		Intent pushIntent = new Intent("com.cyvotix.prayer.client.service.PushService");
		pushIntent.setPackage(getPackageName());
		pushIntent.putExtra("deviceKey", deviceKey);
		pushIntent.putExtra("profileId", profileId);
		pushIntent.putExtra("isSoundOn", soundCheckBox.isChecked());
		
		// Example: push on, key "k", profile 7 starts the service; push off or profile 0 stops it.
		// Starting a running service hands it the new extras again, so a sound change alone
		// reaches it this way.
		if (pushCheckBox.isChecked() && StringUtils.isNotBlank(deviceKey) && profileId != 0) {
			startService(pushIntent);
		} else {
			stopService(pushIntent);
		}
	}
}
