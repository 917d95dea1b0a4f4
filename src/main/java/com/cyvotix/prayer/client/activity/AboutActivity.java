/*
 * Shows a fixed layout and nothing else; it reads no preferences and calls no server.
 */
package com.cyvotix.prayer.client.activity;

import android.os.Bundle;

import com.cyvotix.prayer.client.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
