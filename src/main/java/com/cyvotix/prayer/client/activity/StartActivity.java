/*
 * Routes once on launch by the first_login flag, which counts as true when unset, then finishes so
 * Back from the next screen does not return here.
 */
package com.cyvotix.prayer.client.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start. A new user fills in the profile first; a registered one goes straight to the
 * home screen.
 */
public class StartActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (sharedPreferences.getBoolean("first_login", true)) {
			startActivity(new Intent(this, FirstStartSettingActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
